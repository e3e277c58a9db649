package io.drarino.sdk.client.drarino.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The cloud's answer to a set of attribute writes, naming the request it accepted.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RequestResponse {
    public String requestId;
}
