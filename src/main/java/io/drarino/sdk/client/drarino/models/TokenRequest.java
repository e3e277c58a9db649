package io.drarino.sdk.client.drarino.models;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Body of the token endpoint. grantType names the grant ("refresh_token" renews an access token
 * with refreshToken; "password" signs in with username and password). Unset fields are left out.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TokenRequest {
    public static final String GRANT_REFRESH_TOKEN = "refresh_token";
    public static final String GRANT_PASSWORD = "password";

    public String grantType;
    public String refreshToken;
    public String username;
    public String password;

    public TokenRequest(String grantType) {
        this.grantType = grantType;
    }
}
