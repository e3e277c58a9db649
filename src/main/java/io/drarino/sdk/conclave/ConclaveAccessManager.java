package io.drarino.sdk.conclave;

import io.drarino.sdk.client.drarino.DrarinoClient;
import io.drarino.sdk.client.drarino.api.DrarinoClientAPI;
import io.drarino.sdk.client.drarino.models.ConclaveAccess;
import io.drarino.sdk.client.drarino.models.ConclaveAccessRequest;
import okhttp3.HttpUrl;
import rx.Observable;
import rx.functions.Func1;

/**
 * Gets access to the device event stream from the API (POST /v1/conclave/access) and keeps it
 * while it is valid, so reconnecting doesn't ask again. A stream URL given as a path is taken on
 * the API's host.
 */
public class ConclaveAccessManager {

    /**
     * Access that expires within this time is asked for again.
     */
    private static final long EXPIRY_MARGIN_MILLIS = 30 * 1000;

    private final DrarinoClientAPI api;

    private ConclaveAccessRequest lastRequest;
    private ConclaveAccess access;

    public ConclaveAccessManager(DrarinoClientAPI api) {
        this.api = api;
    }

    public DrarinoClientAPI getApi() {
        return api;
    }

    /**
     * The access held for this request if it is still valid, else new access from the API.
     */
    public Observable<ConclaveAccess> getAccess(final ConclaveAccessRequest request) {
        synchronized (this) {
            if (access != null && request.sameAs(lastRequest) && !access.isExpired(System.currentTimeMillis(), EXPIRY_MARGIN_MILLIS)) {
                return Observable.just(access);
            }
        }
        return api.postConclaveAccess(request).map(new Func1<ConclaveAccess, ConclaveAccess>() {
            @Override
            public ConclaveAccess call(ConclaveAccess granted) {
                if (granted == null || granted.url == null || granted.token == null) {
                    throw new IllegalStateException("The event stream access has no URL or token");
                }
                granted.url = resolveUrl(granted.url);
                synchronized (ConclaveAccessManager.this) {
                    lastRequest = request;
                    access = granted;
                }
                return granted;
            }
        });
    }

    /**
     * The access last granted, or null.
     */
    public synchronized ConclaveAccess getCurrentAccess() {
        return access;
    }

    /**
     * Forgets the access (the stream refused its token), so the next connection asks again.
     */
    public synchronized void invalidate() {
        access = null;
        lastRequest = null;
    }

    private static String resolveUrl(String url) {
        HttpUrl absolute = HttpUrl.parse(url);
        if (absolute != null) {
            return absolute.toString();
        }
        String baseUrl = DrarinoClient.getBaseUrl();
        HttpUrl base = (baseUrl != null) ? HttpUrl.parse(baseUrl + "/") : null;
        HttpUrl resolved = (base != null) ? base.resolve(url) : null;
        if (resolved == null) {
            throw new IllegalStateException("Unusable event stream URL: " + url);
        }
        return resolved.toString();
    }
}
