/*
 * Reply of token sign-in, with the same fields as ExchangeTokensResponse except that expires_in is
 * read as a string.
 */
package io.drarino.client.kenmore.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class TokenSignInResponse {
    public String access_token;
    public String refresh_token;
    public String expires_in;
}
