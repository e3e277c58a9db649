package io.drarino.sdk.utils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * JSON text to objects and back, with Jackson. Fields the class doesn't know are skipped when
 * reading.
 */
public class JsonUtils {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * Null text reads as null; text that isn't JSON of that shape throws IOException.
     */
    public static <T> T fromJson(String json, Class<T> type) throws IOException {
        if (json == null) {
            return null;
        }
        return MAPPER.readValue(json, type);
    }

    public static String toJson(Object value) throws IOException {
        return MAPPER.writeValueAsString(value);
    }
}
