package io.drarino.sdk.client.drarino.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Access to a device event stream: the stream's URL (absolute, or a path on the API host), the
 * token that opens it, the account whose devices it carries, and when the token expires
 * (milliseconds since the epoch; 0 when it doesn't).
 *
 * <pre>
 * {"url": "http://127.0.0.1:8080/v1/conclave/stream", "token": "c2f0...", "accountId": "acc-1",
 *  "expiresAt": 1514768400000}
 * </pre>
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConclaveAccess {
    public String url;
    public String token;
    public String accountId;
    public long expiresAt;

    public boolean isExpired(long now, long marginMillis) {
        return expiresAt > 0 && now + marginMillis >= expiresAt;
    }
}
