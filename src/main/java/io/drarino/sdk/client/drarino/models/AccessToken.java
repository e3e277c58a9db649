package io.drarino.sdk.client.drarino.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The bearer token sent with every API call and the refresh token that renews it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AccessToken {
    public String accessToken;
    public String refreshToken;

    public AccessToken(String accessToken, String refreshToken) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    /**
     * For Jackson, which fills the fields from the token endpoint's answer.
     */
    private AccessToken() {
    }
}
