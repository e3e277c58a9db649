package io.drarino.client.kenmore;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

import io.drarino.client.kenmore.api.DrarinoKenmoreAPI;
import io.drarino.client.kenmore.api.KenmoreClientAPI;
import io.drarino.client.kenmore.models.ErrorBody;
import io.drarino.sdk.client.AfHttpClient;
import io.drarino.sdk.client.drarino.DrarinoClient;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;
import rx.schedulers.Schedulers;

/**
 * The clients of the account service (KenmoreClientAPI, at the appliance URL) and of the token
 * exchange that turns its sign-in into an API token (DrarinoKenmoreAPI, at the OAuth URL).
 * init() builds them.
 *
 * The account service knows a signed-in user by the auth token of the last sign-in (setSession):
 * its calls carry it as "Authorization: Bearer". Token exchanges carry the app's client id as the
 * query parameter client_id.
 */
public class KenmoreClient {

    private static final String AUTHORIZATION = "Authorization";
    private static final String CLIENT_ID = "client_id";

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

    private static volatile KenmoreClientAPI api;
    private static volatile DrarinoKenmoreAPI oauthApi;
    private static volatile String clientId;

    private static final Object SESSION_LOCK = new Object();
    private static String authToken;
    private static String sessionId;

    /**
     * Error bodies read so far, by the exception that carried them: a body can be read only once.
     */
    private static final Map<HttpException, ErrorBody> errorBodies = new WeakHashMap<>();

    /**
     * Builds both clients. level null logs nothing. The session, if any, stays as it is.
     */
    public static void init(String applianceUrl, String oauthUrl, String clientId, HttpLoggingInterceptor.Level level, int timeoutSeconds) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(level != null ? level : HttpLoggingInterceptor.Level.NONE);

        OkHttpClient base = AfHttpClient.get().newBuilder()
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .build();

        OkHttpClient applianceClient = base.newBuilder()
                .addInterceptor(new SessionInterceptor())
                .addInterceptor(logging)
                .build();
        OkHttpClient oauthClient = base.newBuilder()
                .addInterceptor(new ClientIdInterceptor())
                .addInterceptor(logging)
                .build();

        KenmoreClient.clientId = clientId;
        api = retrofit(applianceUrl, applianceClient).create(KenmoreClientAPI.class);
        oauthApi = retrofit(oauthUrl, oauthClient).create(DrarinoKenmoreAPI.class);
    }

    private static Retrofit retrofit(String baseUrl, OkHttpClient client) {
        String url = baseUrl;
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return new Retrofit.Builder()
                .baseUrl(url + "/")
                .client(client)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .addConverterFactory(JacksonConverterFactory.create(MAPPER))
                .build();
    }

    public static KenmoreClientAPI get() {
        KenmoreClientAPI current = api;
        if (current == null) {
            throw new IllegalStateException("KenmoreClient.init has not been called");
        }
        return current;
    }

    public static DrarinoKenmoreAPI getOAuth() {
        DrarinoKenmoreAPI current = oauthApi;
        if (current == null) {
            throw new IllegalStateException("KenmoreClient.init has not been called");
        }
        return current;
    }

    /**
     * Keeps the auth token and session id of a sign-in; null ends the session.
     */
    public static void setSession(String authToken, String sessionId) {
        synchronized (SESSION_LOCK) {
            KenmoreClient.authToken = authToken;
            KenmoreClient.sessionId = sessionId;
        }
    }

    public static String getAuthToken() {
        synchronized (SESSION_LOCK) {
            return authToken;
        }
    }

    public static String getSessionId() {
        synchronized (SESSION_LOCK) {
            return sessionId;
        }
    }

    /**
     * The account service's error body behind this error (looking through its causes). Never
     * null: when there is no HTTP answer or its body can't be read, the body has a status whose
     * code is 0 and whose texts are null. May be called more than once for the same error.
     */
    public static ErrorBody getErrorBody(Throwable error) {
        HttpException httpException = DrarinoClient.findHttpException(error);
        ErrorBody body = null;
        if (httpException != null) {
            synchronized (errorBodies) {
                if (errorBodies.containsKey(httpException)) {
                    body = errorBodies.get(httpException);
                } else {
                    body = DrarinoClient.readErrorBody(httpException, ErrorBody.class);
                    errorBodies.put(httpException, body);
                }
            }
        }
        if (body == null) {
            body = new ErrorBody();
        }
        if (body.responseStatus == null) {
            body.responseStatus = new ErrorBody.Status();
        }
        return body;
    }

    /**
     * Adds the session's auth token to account service calls that don't name their own
     * authorization.
     */
    private static class SessionInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String token = getAuthToken();
            if (token != null && !token.isEmpty() && request.header(AUTHORIZATION) == null) {
                request = request.newBuilder().header(AUTHORIZATION, "Bearer " + token).build();
            }
            return chain.proceed(request);
        }
    }

    /**
     * Adds the app's client id to token exchanges.
     */
    private static class ClientIdInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String id = clientId;
            if (id != null && !id.isEmpty() && request.url().queryParameter(CLIENT_ID) == null) {
                HttpUrl url = request.url().newBuilder().addQueryParameter(CLIENT_ID, id).build();
                request = request.newBuilder().url(url).build();
            }
            return chain.proceed(request);
        }
    }
}
