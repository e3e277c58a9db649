package io.drarino.sdk.client.drarino;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

import io.drarino.sdk.client.AfHttpClient;
import io.drarino.sdk.client.drarino.api.DrarinoClientAPI;
import io.drarino.sdk.client.drarino.models.AccessToken;
import io.drarino.sdk.client.drarino.models.DeviceAssociateBody;
import io.drarino.sdk.client.drarino.models.DeviceAssociateResponse;
import io.drarino.sdk.client.drarino.models.ErrorBody;
import io.drarino.sdk.client.drarino.models.TokenRequest;
import io.drarino.sdk.utils.Analytics;

import okhttp3.Authenticator;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Route;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;
import rx.Observable;
import rx.Observer;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

/**
 * The REST client of the cloud API. init() builds it; get() gives the API.
 *
 * Every call carries "Authorization: Bearer" with the access token set here. When the API answers
 * a call with 401, the client renews the token once with the refresh token (the token endpoint's
 * refresh_token grant), publishes the new token on tokenRefreshObservable() and repeats the call
 * with it. If the token endpoint refuses the refresh token (400, 401 or 403), the session is over:
 * the token is dropped and tokenRefreshObservable() ends with that error. signOut() ends it too,
 * with completion. Either way the app signs out; a later sign-in gets a new observable.
 */
public class DrarinoClient {

    private static final String AUTHORIZATION = "Authorization";
    private static final String ERROR_TRANSFER_VERIFICATION_REQUIRED = "transfer_verification_required";

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

    private static final Object SESSION_LOCK = new Object();
    private static final Object REFRESH_LOCK = new Object();

    private static volatile DrarinoClientAPI api;
    private static volatile String baseUrl;
    private static volatile AccessToken token;
    private static Subject<AccessToken, AccessToken> refreshSubject = PublishSubject.<AccessToken>create().toSerialized();

    /**
     * Error bodies read so far, by the exception that carried them: a body can be read only once.
     */
    private static final Map<HttpException, ErrorBody> errorBodies = new WeakHashMap<>();

    /**
     * Thrown (as an Observable error) when the device to associate belongs to another account and
     * the user must confirm moving it; then deviceAssociateVerified moves it.
     */
    public static class TransferVerificationRequired extends Exception {
        public TransferVerificationRequired(Throwable cause) {
            super("The device belongs to another account; its transfer must be confirmed", cause);
        }
    }

    /**
     * Builds the client for the API at baseUrl. level null logs nothing. The token, if any, and
     * the token refresh observable stay as they are.
     */
    public static void init(String baseUrl, HttpLoggingInterceptor.Level level, int timeoutSeconds) {
        String url = baseUrl;
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(level != null ? level : HttpLoggingInterceptor.Level.NONE);

        OkHttpClient client = AfHttpClient.get().newBuilder()
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .addInterceptor(new BearerInterceptor())
                .addInterceptor(logging)
                .authenticator(new TokenRefreshAuthenticator())
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url + "/")
                .client(client)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .addConverterFactory(JacksonConverterFactory.create(MAPPER))
                .build();

        DrarinoClient.baseUrl = url;
        api = retrofit.create(DrarinoClientAPI.class);
    }

    public static DrarinoClientAPI get() {
        DrarinoClientAPI current = api;
        if (current == null) {
            throw new IllegalStateException("DrarinoClient.init has not been called");
        }
        return current;
    }

    /**
     * The API's base URL without a trailing slash.
     */
    public static String getBaseUrl() {
        return baseUrl;
    }

    public static AccessToken getToken() {
        return token;
    }

    /**
     * Sets the token the calls carry; null sends calls without one.
     */
    public static void setToken(AccessToken accessToken) {
        synchronized (SESSION_LOCK) {
            token = accessToken;
        }
    }

    /**
     * Emits each renewed token. Ends with an error when the refresh token is refused, and
     * completes on signOut().
     */
    public static Observable<AccessToken> tokenRefreshObservable() {
        synchronized (SESSION_LOCK) {
            return refreshSubject.asObservable();
        }
    }

    /**
     * Tells the cloud that this installation signs out (without waiting for its answer, whose
     * failure is only logged), then ends the session here: the token is dropped and
     * tokenRefreshObservable() completes.
     */
    public static void signOut(String userId, String installationId) {
        AccessToken current = token;
        DrarinoClientAPI client = api;
        if (client != null && current != null && notEmpty(userId) && notEmpty(installationId)) {
            client.signOut(bearer(current.accessToken), userId, installationId).subscribe(new Observer<ResponseBody>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    Analytics.logError("Sign out request failed: " + e);
                }

                @Override
                public void onNext(ResponseBody body) {
                    if (body != null) {
                        body.close();
                    }
                }
            });
        }
        endSession(null, null);
    }

    /**
     * The HTTP status of the API answer behind this error (looking through its causes), or 0 when
     * the error is not an HTTP answer (no network, a parse failure, ...).
     */
    public static int getStatusCode(Throwable error) {
        HttpException httpException = findHttpException(error);
        return (httpException != null) ? httpException.code() : 0;
    }

    /**
     * The JSON error body of the API answer behind this error, or null when there is none or it
     * can't be read. May be called more than once for the same error.
     */
    public static ErrorBody getErrorBody(Throwable error) {
        HttpException httpException = findHttpException(error);
        if (httpException == null) {
            return null;
        }
        synchronized (errorBodies) {
            if (errorBodies.containsKey(httpException)) {
                return errorBodies.get(httpException);
            }
            ErrorBody body = readErrorBody(httpException);
            errorBodies.put(httpException, body);
            return body;
        }
    }

    /**
     * Associates the device as deviceAssociate does, except that a device which must first be
     * transferred from another account ends in TransferVerificationRequired: the API answers such
     * a request with 409 and the error "transfer_verification_required". Any other error passes
     * through as it is.
     */
    public static Observable<DeviceAssociateResponse> deviceAssociateWithTransferVerificationCheck(
            String accountId, DeviceAssociateBody body, String locale, DrarinoClientAPI.ImageSize imageSize) {
        String imageSizeSpecifier = (imageSize != null) ? imageSize.toImageSizeSpecifier() : null;
        return get().deviceAssociate(accountId, body, locale, imageSizeSpecifier)
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends DeviceAssociateResponse>>() {
                    @Override
                    public Observable<? extends DeviceAssociateResponse> call(Throwable error) {
                        if (isTransferVerificationRequired(error)) {
                            return Observable.error(new TransferVerificationRequired(error));
                        }
                        return Observable.error(error);
                    }
                });
    }

    private static boolean isTransferVerificationRequired(Throwable error) {
        if (getStatusCode(error) != 409) {
            return false;
        }
        ErrorBody body = getErrorBody(error);
        return body != null && body.isError(ERROR_TRANSFER_VERIFICATION_REQUIRED);
    }

    /**
     * The HTTP error anywhere in the cause chain, or null.
     */
    public static HttpException findHttpException(Throwable error) {
        Throwable t = error;
        while (t != null) {
            if (t instanceof HttpException) {
                return (HttpException) t;
            }
            if (t.getCause() == t) {
                break;
            }
            t = t.getCause();
        }
        return null;
    }

    private static ErrorBody readErrorBody(HttpException httpException) {
        return readErrorBody(httpException, ErrorBody.class);
    }

    /**
     * Parses the JSON error body of an HTTP error; null when there is none or it can't be read.
     * The body can be read only once.
     */
    public static <T> T readErrorBody(HttpException httpException, Class<T> type) {
        retrofit2.Response<?> response = httpException.response();
        ResponseBody errorBody = (response != null) ? response.errorBody() : null;
        if (errorBody == null) {
            return null;
        }
        try {
            String text = errorBody.string();
            if (text.trim().isEmpty()) {
                return null;
            }
            return MAPPER.readValue(text, type);
        } catch (IOException | RuntimeException e) {
            Analytics.logError("Unreadable error body: " + e);
            return null;
        }
    }

    private static boolean notEmpty(String s) {
        return s != null && !s.isEmpty();
    }

    private static String bearer(String accessToken) {
        return "Bearer " + accessToken;
    }

    private static boolean isTokenRequest(Request request) {
        return request.url().encodedPath().equals(DrarinoClientAPI.TOKEN_PATH);
    }

    /**
     * Drops the token and ends the current refresh observable, with the error or, when it is
     * null, with completion; the next subscriber gets a new observable. With an expected token,
     * nothing happens unless that token is still the current one.
     */
    private static void endSession(AccessToken expected, Throwable error) {
        Subject<AccessToken, AccessToken> ended;
        synchronized (SESSION_LOCK) {
            if (expected != null && token != expected) {
                return;
            }
            token = null;
            ended = refreshSubject;
            refreshSubject = PublishSubject.<AccessToken>create().toSerialized();
        }
        if (error != null) {
            ended.onError(error);
        } else {
            ended.onCompleted();
        }
    }

    /**
     * Renews the token that the API refused with 401 (failedAuthorization is the header that
     * call carried) and answers the token to repeat the call with, or null to give up. Renewals
     * run one at a time, so calls refused together renew once: the later ones find the token
     * already renewed. A token set or dropped meanwhile (sign-in, sign-out) wins over the renewal.
     */
    private static AccessToken renewRefusedToken(String failedAuthorization) {
        synchronized (REFRESH_LOCK) {
            AccessToken current = token;
            if (current == null || current.accessToken == null) {
                return null;
            }
            if (!bearer(current.accessToken).equals(failedAuthorization)) {
                return current;
            }
            if (!notEmpty(current.refreshToken)) {
                return null;
            }

            TokenRequest request = new TokenRequest(TokenRequest.GRANT_REFRESH_TOKEN);
            request.refreshToken = current.refreshToken;
            AccessToken renewed;
            try {
                renewed = get().postToken(request).toBlocking().single();
            } catch (RuntimeException e) {
                int status = getStatusCode(e);
                if (status == 400 || status == 401 || status == 403) {
                    Analytics.logError("Refresh token refused (" + status + "), session ended");
                    endSession(current, e);
                } else {
                    Analytics.logError("Token refresh failed: " + e);
                }
                return null;
            }
            if (renewed == null || !notEmpty(renewed.accessToken)) {
                return null;
            }
            // A refresh that doesn't rotate the refresh token keeps the one we have.
            if (!notEmpty(renewed.refreshToken)) {
                renewed = new AccessToken(renewed.accessToken, current.refreshToken);
            }
            Subject<AccessToken, AccessToken> subject;
            synchronized (SESSION_LOCK) {
                if (token != current) {
                    return null;
                }
                token = renewed;
                subject = refreshSubject;
            }
            subject.onNext(renewed);
            return renewed;
        }
    }

    /**
     * Adds the bearer token to every API call that doesn't name its own authorization, except
     * calls to the token endpoint.
     */
    private static class BearerInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            AccessToken current = token;
            if (current != null && current.accessToken != null
                    && request.header(AUTHORIZATION) == null && !isTokenRequest(request)) {
                request = request.newBuilder().header(AUTHORIZATION, bearer(current.accessToken)).build();
            }
            return chain.proceed(request);
        }
    }

    /**
     * Answers a 401 by renewing the token and repeating the call once with the new one.
     */
    private static class TokenRefreshAuthenticator implements Authenticator {
        @Override
        public Request authenticate(Route route, Response response) throws IOException {
            Request request = response.request();
            String failedAuthorization = request.header(AUTHORIZATION);
            if (failedAuthorization == null || isTokenRequest(request) || wasRepeatedAfter401(response)) {
                return null;
            }
            AccessToken renewed = renewRefusedToken(failedAuthorization);
            if (renewed == null) {
                return null;
            }
            return request.newBuilder().header(AUTHORIZATION, bearer(renewed.accessToken)).build();
        }

        private static boolean wasRepeatedAfter401(Response response) {
            for (Response prior = response.priorResponse(); prior != null; prior = prior.priorResponse()) {
                if (prior.code() == 401) {
                    return true;
                }
            }
            return false;
        }
    }
}
