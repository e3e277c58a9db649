package io.drarino.client.kenmore.api;

import a.ac;

import c.c.a_2;
import c.c.b_2;
import c.c.f;
import c.c.o;
import c.c.p;
import c.c.t;

import d.e_2;

import io.drarino.client.kenmore.models.AuthenticateResponse;
import io.drarino.client.kenmore.models.EmailBody;
import io.drarino.client.kenmore.models.EmailPasswordBody;
import io.drarino.client.kenmore.models.ProfileBody;
import io.drarino.client.kenmore.models.SessionBody;
import io.drarino.client.kenmore.models.TokenSignInResponse;
import io.drarino.sdk.client.AccountServiceClient;

/**
 * Account endpoints. Each call names its path relative to a base address supplied elsewhere.
 */
public interface KenmoreClientAPI {
    @o(a = "/account/v1/usermgt/authenticate")
    e_2<AuthenticateResponse> userAuthenticate(@a_2 EmailPasswordBody emailPasswordBody);

    @o(a = "/account/v1/usermgt/logout")
    e_2<ac> userLogout(@a_2 SessionBody body);

    @o(a = "/account/v1/usermgt/generatecreateaccounttoken")
    e_2<ac> generateCreateAccountToken(@a_2 EmailPasswordBody body);

    @o(a = "/account/v1/usermgt/generateresetpasswordtoken")
    e_2<ac> resetUserPassword(@a_2 EmailBody body);

    /**
     * Goes to the same path as deleteUserWithAutoToken and differs only in passing sessionId
     * instead of authToken.
     */
    @b_2(a = "/account/v1/usermgt/deleteprofile")
    e_2<ac> deleteUserWithSessionId(@t(a = "sessionId") String sessionId);

    @b_2(a = "/account/v1/usermgt/deleteprofile")
    e_2<ac> deleteUserWithAutoToken(@t(a = "authToken") String authToken);

    @f(a = "/account/v1/usermgt/getaccountprofile")
    e_2<AccountServiceClient.Profile> getAccountProfile();

    @p(a = "/account/v1/usermgt/updateprofile")
    e_2<ac> updateAccountProfile(@a_2 ProfileBody body);

    /**
     * Sends an EmailBody to the generic manage path rather than a verification-specific one.
     */
    @p(a = "/account/v1/usermgt/manage")
    e_2<ac> verifyEmail(@a_2 EmailBody body);

    @o(a = "/account/v1/usermgt/regeneratecreateaccounttoken")
    e_2<ac> regenerateCreateAccountToken(@a_2 EmailBody body);

    /**
     * TokenSignInResponse carries expires_in as a String, unlike ExchangeTokensResponse, which
     * uses a long.
     */
    @f(a = "/account/v1/usermgt/tokensignin")
    e_2<TokenSignInResponse> tokenSignIn(@t(a = "token") String token);

    /**
     * Client app ids for production and development.
     */
    public static final String CLIENT_APP_ID_PROD = "<prod-client-app-id>";
    public static final String CLIENT_APP_ID_DEV = "<dev-client-app-id>";
}
