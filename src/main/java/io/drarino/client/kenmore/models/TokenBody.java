/*
 * Request body wrapping a single token string for the /v1/tokens exchange.
 */
package io.drarino.client.kenmore.models;

public class TokenBody {
    public String token;

    public TokenBody(String token) {
        this.token = token;
    }
}
