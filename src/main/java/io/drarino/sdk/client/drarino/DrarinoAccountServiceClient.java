package io.drarino.sdk.client.drarino;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.functions.Func1;

import io.drarino.sdk.client.AccountServiceClient;
import io.drarino.sdk.client.drarino.models.AccessToken;
import io.drarino.sdk.client.drarino.models.ErrorBody;
import io.drarino.sdk.client.drarino.models.TokenRequest;
import io.drarino.sdk.client.drarino.models.UserAccountBody;

/**
 * The account service of the DRARINO provider: the cloud's own REST API, through DrarinoClient.
 * A sign-in is the token endpoint's password grant; the profile is the user's profile in the
 * API. The sign-up form asks for the name, so no user info is needed after sign-in.
 */
public class DrarinoAccountServiceClient implements AccountServiceClient {

    /**
     * The error with which the token endpoint refuses a user whose email address is not
     * confirmed yet.
     */
    public static final String ERROR_VERIFICATION_PENDING = "verification_pending";

    /**
     * The error with which the API refuses a profile's phone number.
     */
    public static final String ERROR_INVALID_PHONE_NUMBER = "invalid_phone_number";

    public DrarinoAccountServiceClient() {
    }

    @Override
    public Observable<LoginResult> login(final String email, String password) {
        TokenRequest request = new TokenRequest(TokenRequest.GRANT_PASSWORD);
        request.username = email;
        request.password = password;
        return DrarinoClient.get().postToken(request)
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends AccessToken>>() {
                    @Override
                    public Observable<? extends AccessToken> call(Throwable error) {
                        if (isError(error, ERROR_VERIFICATION_PENDING)) {
                            return Observable.error(new AccountVerificationPending(email));
                        }
                        return Observable.error(error);
                    }
                })
                .concatMap(new Func1<AccessToken, Observable<LoginResult>>() {
                    @Override
                    public Observable<LoginResult> call(final AccessToken token) {
                        // The client doesn't carry the new token yet: the caller sets it.
                        return DrarinoClient.get().getUserProfile("Bearer " + token.accessToken)
                                .map(new Func1<Profile, LoginResult>() {
                                    @Override
                                    public LoginResult call(Profile profile) {
                                        return new LoginResult(token, profile);
                                    }
                                });
                    }
                });
    }

    @Override
    public Observable<ResponseBody> createAccount(String email, String password, String firstName, String lastName) {
        UserAccountBody body = new UserAccountBody(email);
        body.password = password;
        body.firstName = firstName;
        body.lastName = lastName;
        return DrarinoClient.get().postUser(body);
    }

    @Override
    public Observable<ResponseBody> resetPassword(String email) {
        return DrarinoClient.get().postPasswordReset(new UserAccountBody(email));
    }

    @Override
    public Observable<ResponseBody> resendVerificationEmail(String email) {
        return DrarinoClient.get().postVerificationEmail(new UserAccountBody(email));
    }

    @Override
    public Observable<Profile> getProfile() {
        return DrarinoClient.get().getUserProfile(null);
    }

    @Override
    public Observable<ResponseBody> updateProfile(Profile profile) {
        return DrarinoClient.get().putUserProfile(profile)
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends ResponseBody>>() {
                    @Override
                    public Observable<? extends ResponseBody> call(Throwable error) {
                        if (isError(error, ERROR_INVALID_PHONE_NUMBER)) {
                            return Observable.error(new InvalidPhoneNumber(error));
                        }
                        return Observable.error(error);
                    }
                });
    }

    @Override
    public boolean isUserInfoRequired() {
        return false;
    }

    @Override
    public boolean isUserInfoComplete(Profile profile) {
        return Profile.isComplete(profile);
    }

    private static boolean isError(Throwable error, String code) {
        ErrorBody body = DrarinoClient.getErrorBody(error);
        return body != null && body.isError(code);
    }
}
