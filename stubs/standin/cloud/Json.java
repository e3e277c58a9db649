// Stand-in for the cloud service: JSON helpers of the stand-in server. Not the real service.
package standin.cloud;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * The stand-in's JSON: one Jackson mapper, and helpers to build and read trees.
 */
public final class Json {

    public static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private Json() {
    }

    public static ObjectNode object() {
        return MAPPER.createObjectNode();
    }

    public static ArrayNode array() {
        return MAPPER.createArrayNode();
    }

    /** The text of a field, or null when it is missing, null or not text-like. */
    public static String text(JsonNode node, String field) {
        JsonNode value = (node != null) ? node.get(field) : null;
        return (value != null && value.isValueNode() && !value.isNull()) ? value.asText() : null;
    }

    /** The text of a field; a missing or blank one is a 400 with this API error shape. */
    public static String requiredText(JsonNode node, String field) {
        String value = text(node, field);
        if (value == null || value.trim().isEmpty()) {
            throw HttpError.api(400, "invalid_request", "Missing " + field);
        }
        return value;
    }
}
