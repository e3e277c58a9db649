package io.drarino.sdk.client.drarino.models;

import io.drarino.sdk.client.AccountServiceClient;

/**
 * What a successful sign-in yields: the tokens, the user's details from the API, and the user's
 * profile from the account service.
 */
public class LoginResponse {
    public final AccessToken token;
    public final UserDetails userDetails;
    public final AccountServiceClient.Profile userProfile;

    public LoginResponse(AccessToken token, UserDetails userDetails, AccountServiceClient.Profile userProfile) {
        this.token = token;
        this.userDetails = userDetails;
        this.userProfile = userProfile;
    }
}
