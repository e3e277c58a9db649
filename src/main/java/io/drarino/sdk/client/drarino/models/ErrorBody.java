package io.drarino.sdk.client.drarino.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The body of an API error answer: a machine-readable error code (such as "invalid_grant") and a
 * message for people.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ErrorBody {
    public String error;
    public String message;

    public boolean isError(String code) {
        return error != null && error.equals(code);
    }
}
