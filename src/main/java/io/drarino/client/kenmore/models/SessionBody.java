/*
 * Logout body; the one-argument constructor leaves authToken null, so only sessionId is sent.
 */
package io.drarino.client.kenmore.models;

public class SessionBody {
    public String authToken;
    public String sessionId;

    public SessionBody(String sessionId) {
        this.sessionId = sessionId;
    }

    public SessionBody(String authToken, String sessionId) {
        this.authToken = authToken;
        this.sessionId = sessionId;
    }
}
