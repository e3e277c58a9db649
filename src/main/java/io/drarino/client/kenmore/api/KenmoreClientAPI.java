/*
 * Retrofit interface for the account user-management service, where each method maps to one HTTP
 * call and returns an RxJava Observable that sends the request when subscribed. Sign-in, logout,
 * account creation, password reset, profile read, update and delete, and email verification take
 * small model bodies or query strings. Calls whose reply the client does not parse return the raw
 * OkHttp ResponseBody instead of a model.
 */
package io.drarino.client.kenmore.api;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

import rx.Observable;

import io.drarino.client.kenmore.models.AuthenticateResponse;
import io.drarino.client.kenmore.models.EmailBody;
import io.drarino.client.kenmore.models.EmailPasswordBody;
import io.drarino.client.kenmore.models.ProfileBody;
import io.drarino.client.kenmore.models.SessionBody;
import io.drarino.client.kenmore.models.TokenSignInResponse;
import io.drarino.sdk.client.AccountServiceClient;

public interface KenmoreClientAPI {
    @POST("/account/v1/usermgt/authenticate")
    Observable<AuthenticateResponse> userAuthenticate(@Body EmailPasswordBody emailPasswordBody);

    @POST("/account/v1/usermgt/logout")
    Observable<ResponseBody> userLogout(@Body SessionBody body);

    @POST("/account/v1/usermgt/generatecreateaccounttoken")
    Observable<ResponseBody> generateCreateAccountToken(@Body EmailPasswordBody body);

    @POST("/account/v1/usermgt/generateresetpasswordtoken")
    Observable<ResponseBody> resetUserPassword(@Body EmailBody body);

    /**
     * Both delete methods hit the same path and differ only in which query parameter identifies
     * the user: sessionId here, authToken in the next method.
     */
    @DELETE("/account/v1/usermgt/deleteprofile")
    Observable<ResponseBody> deleteUserWithSessionId(@Query("sessionId") String sessionId);

    @DELETE("/account/v1/usermgt/deleteprofile")
    Observable<ResponseBody> deleteUserWithAutoToken(@Query("authToken") String authToken);

    /**
     * This is the only call with no body or query, and its reply is deserialized straight into the
     * SDK's AccountServiceClient.Profile rather than a model from this package.
     */
    @GET("/account/v1/usermgt/getaccountprofile")
    Observable<AccountServiceClient.Profile> getAccountProfile();

    @PUT("/account/v1/usermgt/updateprofile")
    Observable<ResponseBody> updateAccountProfile(@Body ProfileBody body);

    /**
     * Email verification goes through the generic manage path with PUT, carrying only the email
     * address.
     */
    @PUT("/account/v1/usermgt/manage")
    Observable<ResponseBody> verifyEmail(@Body EmailBody body);

    @POST("/account/v1/usermgt/regeneratecreateaccounttoken")
    Observable<ResponseBody> regenerateCreateAccountToken(@Body EmailBody body);

    /**
     * The sign-in token travels as a query string on a GET, and the reply uses the snake_case
     * fields of TokenSignInResponse.
     */
    @GET("/account/v1/usermgt/tokensignin")
    Observable<TokenSignInResponse> tokenSignIn(@Query("token") String token);

    /**
     * Client app identifiers for production and development builds; no method in this interface
     * reads them.
     */
    public static final String CLIENT_APP_ID_PROD = "<prod-client-app-id>";
    public static final String CLIENT_APP_ID_DEV = "<dev-client-app-id>";
}
