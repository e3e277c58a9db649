/*
 * Reply of the token exchange, with field names matching the snake_case JSON and expires_in parsed
 * as a number.
 */
package io.drarino.client.kenmore.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ExchangeTokensResponse {
    public String access_token;
    public String refresh_token;
    public long expires_in;
}
