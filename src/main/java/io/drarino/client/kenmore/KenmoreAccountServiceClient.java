package io.drarino.client.kenmore;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.functions.Func1;

import io.drarino.client.kenmore.models.AuthenticateResponse;
import io.drarino.client.kenmore.models.EmailBody;
import io.drarino.client.kenmore.models.EmailPasswordBody;
import io.drarino.client.kenmore.models.ErrorBody;
import io.drarino.client.kenmore.models.ExchangeTokensResponse;
import io.drarino.client.kenmore.models.ProfileBody;
import io.drarino.client.kenmore.models.TokenBody;
import io.drarino.sdk.client.AccountServiceClient;
import io.drarino.sdk.client.drarino.models.AccessToken;

/**
 * The account service of the ASSURELINK provider, through KenmoreClient.
 *
 * A sign-in authenticates email and password with the account service, which answers with a
 * session (auth token and session id) and the user's profile, then trades the auth token for an
 * API token at the token exchange. An account whose email address is not confirmed yet
 * authenticates with the status STATUS_VERIFICATION_PENDING and no session.
 *
 * Accounts are created without a name: the service collects name and phone after sign-in
 * (isUserInfoRequired).
 */
public class KenmoreAccountServiceClient implements AccountServiceClient {

    /**
     * The authenticate status of an account whose email address is not confirmed yet.
     */
    public static final String STATUS_VERIFICATION_PENDING = "PENDING_VERIFICATION";

    /**
     * The error code with which the service refuses a profile's phone number.
     */
    public static final String ERROR_INVALID_PHONE_NUMBER = "INVALID_PHONE_NUMBER";

    public KenmoreAccountServiceClient() {
    }

    @Override
    public Observable<LoginResult> login(final String email, String password) {
        return KenmoreClient.get().userAuthenticate(new EmailPasswordBody(email, password))
                .concatMap(new Func1<AuthenticateResponse, Observable<LoginResult>>() {
                    @Override
                    public Observable<LoginResult> call(AuthenticateResponse auth) {
                        if (STATUS_VERIFICATION_PENDING.equalsIgnoreCase(auth.status)) {
                            return Observable.error(new AccountVerificationPending(email));
                        }
                        if (auth.authToken == null || auth.authToken.isEmpty()) {
                            return Observable.error(new IllegalStateException("The account service answered the sign-in without a session"));
                        }
                        KenmoreClient.setSession(auth.authToken, auth.sessionId);
                        return exchangeTokens(auth.authToken, new Profile(auth.firstName, auth.lastName, auth.phone));
                    }
                });
    }

    private static Observable<LoginResult> exchangeTokens(String authToken, final Profile profile) {
        return KenmoreClient.getOAuth().exchangeTokens(new TokenBody(authToken))
                .map(new Func1<ExchangeTokensResponse, LoginResult>() {
                    @Override
                    public LoginResult call(ExchangeTokensResponse tokens) {
                        return new LoginResult(new AccessToken(tokens.access_token, tokens.refresh_token), profile);
                    }
                });
    }

    @Override
    public Observable<ResponseBody> createAccount(String email, String password, String firstName, String lastName) {
        return KenmoreClient.get().generateCreateAccountToken(new EmailPasswordBody(email, password));
    }

    @Override
    public Observable<ResponseBody> resetPassword(String email) {
        return KenmoreClient.get().resetUserPassword(new EmailBody(email));
    }

    @Override
    public Observable<ResponseBody> resendVerificationEmail(String email) {
        return KenmoreClient.get().regenerateCreateAccountToken(new EmailBody(email));
    }

    /**
     * Asks whether this email address is confirmed: the answer is a success once it is, and an
     * error while it is not.
     */
    public Observable<ResponseBody> verifyEmail(String email) {
        return KenmoreClient.get().verifyEmail(new EmailBody(email));
    }

    @Override
    public Observable<Profile> getProfile() {
        return KenmoreClient.get().getAccountProfile();
    }

    /**
     * Sends the profile's fields that are set, with the session of the last sign-in.
     */
    @Override
    public Observable<ResponseBody> updateProfile(Profile profile) {
        ProfileBody body = new ProfileBody();
        body.authToken = KenmoreClient.getAuthToken();
        body.sessionId = KenmoreClient.getSessionId();
        body.firstName = profile.firstName;
        body.lastName = profile.lastName;
        body.phone = profile.phone;
        return KenmoreClient.get().updateAccountProfile(body)
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends ResponseBody>>() {
                    @Override
                    public Observable<? extends ResponseBody> call(Throwable error) {
                        ErrorBody errorBody = KenmoreClient.getErrorBody(error);
                        if (ERROR_INVALID_PHONE_NUMBER.equals(errorBody.responseStatus.errorCode)) {
                            return Observable.error(new InvalidPhoneNumber(error));
                        }
                        return Observable.error(error);
                    }
                });
    }

    @Override
    public boolean isUserInfoRequired() {
        return true;
    }

    @Override
    public boolean isUserInfoComplete(Profile profile) {
        return Profile.isComplete(profile);
    }
}
