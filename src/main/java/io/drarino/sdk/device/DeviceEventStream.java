package io.drarino.sdk.device;

import io.drarino.sdk.AuthSession;
import io.drarino.sdk.AuthSessionHolder;
import io.drarino.sdk.client.drarino.models.ConclaveAccess;
import io.drarino.sdk.client.drarino.models.ConclaveAccessRequest;
import io.drarino.sdk.client.drarino.models.ConclaveMessage;
import io.drarino.sdk.client.drarino.models.InvalidateMessage;
import io.drarino.sdk.conclave.ConclaveAccessManager;
import io.drarino.sdk.conclave.ConclaveClient;
import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.AsyncSubject;

/**
 * The account's device events from the cloud: device snapshots, attribute updates, device
 * changes and deletions, device errors and invalidations, read from the Conclave event stream.
 * start() connects for the first time; stop() closes the connection and reconnect() opens it
 * again with the same session. The stream is opened for the account set with setAccountId, else
 * the signed-in session's account, else the account the cloud chooses for the user.
 */
public class DeviceEventStream {

    private final ConclaveAccessManager accessManager;
    private final ConclaveClient client;

    private boolean started;
    private String authToken;
    private String userId;
    private String clientType;
    private String installationId;
    private String accountId;
    private boolean sessionTracing;

    public DeviceEventStream(ConclaveAccessManager accessManager) {
        this(new ConclaveClient(accessManager));
    }

    public DeviceEventStream(ConclaveClient client) {
        this.client = client;
        this.accessManager = client.getAccessManager();
    }

    public ConclaveAccessManager getConclaveAccessManager() {
        return accessManager;
    }

    public ConclaveClient getConclaveClient() {
        return client;
    }

    /**
     * Connects the stream for the signed-in session (authToken is the session's token, and must
     * be there). Completes once the stream is open; errors if the first attempt fails, while the
     * stream goes on trying in the background.
     */
    public Observable<Object> start(String authToken, String userId, String clientType, String installationId) {
        if (authToken == null || authToken.isEmpty()) {
            return Observable.error(new IllegalStateException("The device event stream needs a signed-in session"));
        }
        synchronized (this) {
            if (this.authToken != null && !this.authToken.equals(authToken)) {
                // Another session: nothing of the last one's stream applies.
                client.resetSequence();
                accessManager.invalidate();
            }
            this.authToken = authToken;
            this.userId = userId;
            this.clientType = clientType;
            this.installationId = installationId;
            started = true;
        }
        return reconnect();
    }

    /**
     * Opens the stream again with what start() was given, closing it first when it is open.
     * Completes once it opens; errors if that attempt fails.
     */
    public Observable<Object> reconnect() {
        return Observable.defer(new rx.functions.Func0<Observable<Object>>() {
            @Override
            public Observable<Object> call() {
                if (!hasStarted()) {
                    return Observable.error(new IllegalStateException("The device event stream was not started"));
                }
                if (client.isConnected()) {
                    client.disconnect();
                }
                final AsyncSubject<Object> outcome = AsyncSubject.create();
                final Subscription attempt = client.observeAttempts().first().subscribe(new Action1<ConclaveClient.Attempt>() {
                    @Override
                    public void call(ConclaveClient.Attempt result) {
                        if (result.error != null) {
                            outcome.onError(result.error);
                        } else {
                            outcome.onCompleted();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        outcome.onError(error);
                    }
                });
                client.connect(buildAccessRequest());
                return outcome.doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        attempt.unsubscribe();
                    }
                });
            }
        });
    }

    /**
     * Closes the stream until the next reconnect().
     */
    public void stop() {
        client.disconnect();
    }

    /**
     * The next connection starts with a snapshot instead of resuming.
     */
    public void resetSequence() {
        client.resetSequence();
    }

    /**
     * The account whose devices the stream is to carry from the next connection on; null for the
     * session's account.
     */
    public synchronized void setAccountId(String accountId) {
        String newAccountId = (accountId != null && !accountId.isEmpty()) ? accountId : null;
        boolean changed = (newAccountId == null) ? this.accountId != null : !newAccountId.equals(this.accountId);
        this.accountId = newAccountId;
        if (changed) {
            // Neither the sequence nor the access of the other account apply.
            client.resetSequence();
            accessManager.invalidate();
        }
    }

    /**
     * The account the stream carries: the one the cloud granted for the open stream, else the one
     * asked for.
     */
    public String getAccountId() {
        ConclaveAccess access = accessManager.getCurrentAccess();
        if (access != null && access.accountId != null) {
            return access.accountId;
        }
        return requestedAccountId();
    }

    private synchronized String requestedAccountId() {
        if (accountId != null) {
            return accountId;
        }
        AuthSession session = AuthSessionHolder.getInstance();
        String sessionAccountId = (session != null) ? session.getAccountId() : null;
        return (sessionAccountId != null && !sessionAccountId.isEmpty()) ? sessionAccountId : null;
    }

    private ConclaveAccessRequest buildAccessRequest() {
        String account = requestedAccountId();
        synchronized (this) {
            return new ConclaveAccessRequest(account, userId, clientType, installationId, sessionTracing);
        }
    }

    /**
     * Session tracing asks the cloud to trace this session's stream; it applies from the next
     * connection.
     */
    public synchronized void setSessionTracing(boolean enabled) {
        sessionTracing = enabled;
    }

    public synchronized boolean isSessionTracingEnabled() {
        return sessionTracing;
    }

    public synchronized boolean hasStarted() {
        return started;
    }

    public boolean isConnected() {
        return client.isConnected();
    }

    /**
     * The connection status, the current one first; repeats are dropped.
     */
    public Observable<ConclaveClient.Status> observeConclaveStatus() {
        return client.observeStatus().distinctUntilChanged();
    }

    /**
     * Every message of the stream (pings aside).
     */
    public Observable<ConclaveMessage> observeMessages() {
        return client.observeMessages();
    }

    /**
     * The stream's invalidate messages: data of the kind named must be loaded again.
     */
    public Observable<InvalidateMessage> observeInvalidate() {
        return client.observeMessages()
                .filter(new Func1<ConclaveMessage, Boolean>() {
                    @Override
                    public Boolean call(ConclaveMessage message) {
                        return message.isType(ConclaveMessage.INVALIDATE);
                    }
                })
                .map(new Func1<ConclaveMessage, InvalidateMessage>() {
                    @Override
                    public InvalidateMessage call(ConclaveMessage message) {
                        InvalidateMessage invalidate = new InvalidateMessage();
                        invalidate.kind = message.kind;
                        return invalidate;
                    }
                });
    }
}
