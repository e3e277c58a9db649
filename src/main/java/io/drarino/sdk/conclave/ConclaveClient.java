package io.drarino.sdk.conclave;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import io.drarino.sdk.client.AfHttpClient;
import io.drarino.sdk.client.drarino.models.ConclaveAccess;
import io.drarino.sdk.client.drarino.models.ConclaveAccessRequest;
import io.drarino.sdk.client.drarino.models.ConclaveMessage;
import io.drarino.sdk.utils.Analytics;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSource;
import retrofit2.HttpException;
import rx.Observable;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

/**
 * A connection to the device event stream ("Conclave"). While connected it reads the stream's
 * messages, one JSON object per line, on its own thread. When the connection fails or the server
 * ends it, the client connects again: 1 s after a connection that had opened, otherwise after a
 * delay that doubles from 1 s up to 30 s. It goes on until disconnect().
 *
 * <p>Each attempt first gets access (a URL and a token) from the ConclaveAccessManager, then
 * sends
 * <pre>GET {url}?token={token}[&amp;since={last sequence seen}][&amp;trace=1]
 * Accept: application/x-ndjson</pre>
 * and the server answers 200 and keeps the response open, writing one message per line (see
 * ConclaveMessage) and a ping at least every 30 s. Without since, or when it can't resume from
 * it, the server starts with a snapshot. Messages whose sequence was already seen are skipped;
 * snapshots always pass.
 */
public class ConclaveClient {

    public enum Status {
        CONNECTING,
        CONNECTED,
        DISCONNECTING,
        DISCONNECTED
    }

    /**
     * How one connection attempt ended: error is null when the stream opened.
     */
    public static class Attempt {
        public final Throwable error;

        Attempt(Throwable error) {
            this.error = error;
        }
    }

    private static final long MIN_RETRY_DELAY_MILLIS = 1000;
    private static final long MAX_RETRY_DELAY_MILLIS = 30 * 1000;

    /**
     * Longer than the server's ping interval, so a silent connection counts as broken.
     */
    private static final int READ_TIMEOUT_SECONDS = 75;

    private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final ConclaveAccessManager accessManager;
    private final OkHttpClient httpClient;

    private final BehaviorSubject<Status> statusSubject = BehaviorSubject.create(Status.DISCONNECTED);
    private final Subject<ConclaveMessage, ConclaveMessage> messageSubject = PublishSubject.<ConclaveMessage>create().toSerialized();
    private final Subject<Attempt, Attempt> attemptSubject = PublishSubject.<Attempt>create().toSerialized();

    private Session session;
    private ConclaveAccessRequest accessRequest;
    private long lastSequence;
    private Status status = Status.DISCONNECTED;

    public ConclaveClient(ConclaveAccessManager accessManager) {
        this(accessManager, AfHttpClient.get().newBuilder()
                .readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build());
    }

    public ConclaveClient(ConclaveAccessManager accessManager, OkHttpClient httpClient) {
        this.accessManager = accessManager;
        this.httpClient = httpClient;
    }

    public ConclaveAccessManager getAccessManager() {
        return accessManager;
    }

    /**
     * Connects with access for this request, unless a connection is already running; a running
     * one uses the request from its next attempt on, and one waiting to retry retries now.
     */
    public synchronized void connect(ConclaveAccessRequest request) {
        accessRequest = request;
        if (session == null) {
            session = new Session();
            Thread thread = new Thread(session, "conclave-client");
            thread.setDaemon(true);
            thread.start();
        } else {
            session.retryNow();
        }
    }

    /**
     * Closes the connection and stops connecting again. A stop asked for is DISCONNECTED at once:
     * it is no connection being lost, which the app waits on.
     */
    public void disconnect() {
        Session stopping;
        synchronized (this) {
            stopping = session;
            if (stopping == null) {
                return;
            }
            session = null;
            publishStatus(Status.DISCONNECTED);
        }
        stopping.stop();
    }

    /**
     * Forgets the last sequence seen, so the next connection starts with a snapshot.
     */
    public synchronized void resetSequence() {
        lastSequence = 0;
    }

    public synchronized long getLastSequence() {
        return lastSequence;
    }

    public synchronized Status getStatus() {
        return status;
    }

    public boolean isConnected() {
        return getStatus() == Status.CONNECTED;
    }

    /**
     * Whether connect() was called and disconnect() not since.
     */
    public synchronized boolean isRunning() {
        return session != null;
    }

    /**
     * The current status first, then every change.
     */
    public Observable<Status> observeStatus() {
        return statusSubject.asObservable();
    }

    public Observable<ConclaveMessage> observeMessages() {
        return messageSubject.asObservable();
    }

    /**
     * The end of every connection attempt from now on.
     */
    public Observable<Attempt> observeAttempts() {
        return attemptSubject.asObservable();
    }

    /**
     * Must be called holding the lock, which keeps the published order.
     */
    private void publishStatus(Status newStatus) {
        if (status != newStatus) {
            status = newStatus;
            statusSubject.onNext(newStatus);
        }
    }

    private void publishStatusFrom(Session from, Status newStatus) {
        synchronized (this) {
            if (session == from) {
                publishStatus(newStatus);
            }
        }
    }

    private synchronized ConclaveAccessRequest currentRequest() {
        return accessRequest;
    }

    private Request buildStreamRequest(ConclaveAccess access, ConclaveAccessRequest request) {
        HttpUrl url = HttpUrl.parse(access.url);
        if (url == null) {
            throw new IllegalStateException("Unusable event stream URL: " + access.url);
        }
        HttpUrl.Builder builder = url.newBuilder().setQueryParameter("token", access.token);
        long since = getLastSequence();
        if (since > 0) {
            builder.setQueryParameter("since", Long.toString(since));
        }
        if (request != null && request.sessionTracing) {
            builder.setQueryParameter("trace", "1");
        }
        return new Request.Builder()
                .url(builder.build())
                .header("Accept", "application/x-ndjson")
                .get()
                .build();
    }

    private void handleLine(String line) {
        String text = line.trim();
        if (text.isEmpty()) {
            return;
        }
        ConclaveMessage message;
        try {
            message = MAPPER.readValue(text, ConclaveMessage.class);
        } catch (IOException e) {
            Analytics.logError("Unreadable event stream message: " + e.getMessage());
            return;
        }
        if (message == null || message.type == null || message.isType(ConclaveMessage.PING)) {
            return;
        }
        synchronized (this) {
            if (message.sequence > 0) {
                if (message.sequence <= lastSequence && !message.isType(ConclaveMessage.SNAPSHOT)) {
                    return;
                }
                lastSequence = Math.max(lastSequence, message.sequence);
            }
        }
        messageSubject.onNext(message);
    }

    /**
     * An error answer of the stream as the HttpException that API calls fail with, so
     * DrarinoClient.getStatusCode reads it.
     */
    private static HttpException httpError(Response response) throws IOException {
        ResponseBody body = response.body();
        String text = (body != null) ? body.string() : "";
        return new HttpException(retrofit2.Response.error(response.code(), ResponseBody.create(TEXT, text)));
    }

    /**
     * One run of connecting, reading and connecting again, until stopped.
     */
    private class Session implements Runnable {
        private boolean stopped;
        private boolean retryNow;
        private Call call;

        synchronized void stop() {
            stopped = true;
            notifyAll();
            if (call != null) {
                call.cancel();
            }
        }

        synchronized void retryNow() {
            retryNow = true;
            notifyAll();
        }

        synchronized boolean isStopped() {
            return stopped;
        }

        private synchronized boolean setCall(Call newCall) {
            if (stopped) {
                return false;
            }
            call = newCall;
            return true;
        }

        private synchronized void waitBeforeRetry(long millis) {
            long end = System.currentTimeMillis() + millis;
            long left = millis;
            while (!stopped && !retryNow && left > 0) {
                try {
                    wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
                left = end - System.currentTimeMillis();
            }
            retryNow = false;
        }

        /**
         * Opens the stream; null when stopped meanwhile. Access the stream refuses is dropped,
         * and when it was held from before, new access is asked for and tried once.
         */
        private Response openStream(ConclaveAccessRequest request) throws IOException {
            for (int tries = 0; ; tries++) {
                ConclaveAccess held = accessManager.getCurrentAccess();
                ConclaveAccess access = accessManager.getAccess(request).toBlocking().first();
                Call newCall = httpClient.newCall(buildStreamRequest(access, request));
                if (!setCall(newCall)) {
                    return null;
                }
                Response response = newCall.execute();
                if (response.isSuccessful()) {
                    return response;
                }
                boolean refused = response.code() == 401 || response.code() == 403;
                if (refused) {
                    accessManager.invalidate();
                }
                HttpException error = httpError(response);
                response.close();
                if (!refused || access != held || tries > 0) {
                    throw error;
                }
            }
        }

        @Override
        public void run() {
            long delay = MIN_RETRY_DELAY_MILLIS;
            while (!isStopped()) {
                publishStatusFrom(this, Status.CONNECTING);
                boolean opened = false;
                Response response = null;
                try {
                    response = openStream(currentRequest());
                    if (response == null) {
                        break;
                    }

                    opened = true;
                    delay = MIN_RETRY_DELAY_MILLIS;
                    publishStatusFrom(this, Status.CONNECTED);
                    attemptSubject.onNext(new Attempt(null));

                    BufferedSource source = response.body().source();
                    String line;
                    while (!isStopped() && (line = source.readUtf8Line()) != null) {
                        handleLine(line);
                    }
                    if (!isStopped()) {
                        Analytics.log("Event stream ended by the server");
                    }
                } catch (Exception e) {
                    if (isStopped()) {
                        break;
                    }
                    Analytics.logError("Event stream connection failed: " + e);
                    if (!opened) {
                        attemptSubject.onNext(new Attempt(e));
                    }
                } finally {
                    if (response != null) {
                        response.close();
                    }
                    setCall(null);
                }
                if (isStopped()) {
                    break;
                }
                publishStatusFrom(this, Status.DISCONNECTED);
                if (opened) {
                    waitBeforeRetry(MIN_RETRY_DELAY_MILLIS);
                } else {
                    waitBeforeRetry(delay);
                    delay = Math.min(delay * 2, MAX_RETRY_DELAY_MILLIS);
                }
            }
        }
    }
}
