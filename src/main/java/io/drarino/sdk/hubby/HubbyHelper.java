package io.drarino.sdk.hubby;

import android.content.Context;

import java.io.File;
import java.util.HashMap;

import io.daltalix.hubby.Account;
import io.daltalix.hubby.Hubby;
import io.daltalix.hubby.InitCallback;
import io.daltalix.hubby.NewTokenCallback;
import io.daltalix.hubby.OtaCallback;
import io.drarino.sdk.AuthSession;
import io.drarino.sdk.AuthSessionHolder;
import io.drarino.sdk.client.drarino.api.DrarinoClientAPI;
import io.drarino.sdk.client.drarino.models.ConclaveAccess;
import io.drarino.sdk.client.drarino.models.ConclaveAccessRequest;
import io.drarino.sdk.conclave.ConclaveAccessManager;
import io.drarino.sdk.utils.Analytics;
import io.drarino.sdk.utils.RxUtils;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Runs the Bluetooth hub (io.daltalix.hubby.Hubby) for the active account, so that devices in
 * Bluetooth reach are proxied to the cloud.
 *
 * <p>start() asks for the account's event stream access (the one the stream holds when it is for
 * this account, else a new one from the API) and starts the hub with it: the hub id is the
 * installation id and its service is the stream's URL. When the hub wants a new token for an
 * account, a new access is asked for and the account updated. pause() and resume() tell the hub
 * whether the app is in view; resume() starts the hub again, for the signed-in account, when it
 * was started before and stopped since. setAccountId() restarts a running hub with the new account.
 * stop() may be called at any time; it stops the hub only when this helper started it.
 *
 * <p>On a device whose manufacturer is unknown (an emulator) the hub's native library is not
 * loaded, so the hub is never started there.
 */
public class HubbyHelper {

    private static final String CLIENT_TYPE = "hubby";
    private static final String LOG_LEVEL = "INFO";
    /**
     * Access that expires within this time is asked for again.
     */
    private static final long EXPIRY_MARGIN_MILLIS = 60 * 1000;

    private final ConclaveAccessManager accessManager;
    private final DrarinoClientAPI api;
    private final boolean unknownManufacturer;

    private Context context;
    private String accountId;
    private String installationId;

    /**
     * Start requested and not stopped since.
     */
    private boolean running;
    /**
     * Hubby.start() ran for the current run.
     */
    private boolean hubStarted;
    private boolean inView = true;

    /**
     * The hub holds the native handles of these accounts, so they are kept reachable.
     */
    private Account primaryAccount;
    private final HashMap<String, Account> updatedAccounts = new HashMap<>();

    private Subscription startSubscription;

    /**
     * The helper whose start runs the process's one hub, so a helper stops only a hub it started.
     */
    private static HubbyHelper hubOwner;

    public HubbyHelper(ConclaveAccessManager accessManager, DrarinoClientAPI api, boolean isUnknownManufacturer) {
        this.accessManager = accessManager;
        this.api = api;
        this.unknownManufacturer = isUnknownManufacturer;
    }

    public synchronized boolean isRunning() {
        return running;
    }

    /**
     * Starts the hub for the account unless it runs already.
     */
    public void start(Context context, String accountId, String installationId) {
        if (unknownManufacturer) {
            Analytics.info("HubbyHelper: the hub library is not loaded on this device, hub not started");
            return;
        }
        if (accountId == null || accountId.isEmpty()) {
            Analytics.info("HubbyHelper: no account, hub not started");
            return;
        }
        synchronized (this) {
            if (running) {
                return;
            }
            running = true;
            this.context = context.getApplicationContext();
            this.accountId = accountId;
            this.installationId = installationId;
        }

        Analytics.info("HubbyHelper: starting the hub for " + accountId);
        startSubscription = RxUtils.unsubscribe(startSubscription);
        startSubscription = requestAccess(accountId, false)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ConclaveAccess>() {
                    @Override
                    public void call(ConclaveAccess access) {
                        startHub(access);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        Analytics.error("HubbyHelper: no access for the hub: " + error);
                        synchronized (HubbyHelper.this) {
                            running = false;
                        }
                    }
                });
    }

    public void stop() {
        startSubscription = RxUtils.unsubscribe(startSubscription);
        synchronized (this) {
            if (!running) {
                return;
            }
            running = false;
            if (!hubStarted) {
                return;
            }
            hubStarted = false;
        }
        boolean owned;
        synchronized (HubbyHelper.class) {
            owned = hubOwner == this;
            if (owned) {
                hubOwner = null;
            }
        }
        if (owned) {
            Analytics.info("HubbyHelper: stopping the hub");
            try {
                Hubby.stop();
            } catch (IllegalStateException notStarted) {
                Analytics.logException(notStarted);
            }
        }
        synchronized (this) {
            primaryAccount = null;
            updatedAccounts.clear();
        }
    }

    /**
     * The app left the screen: the hub is told the account's devices are not in view.
     */
    public void pause() {
        String viewed;
        synchronized (this) {
            inView = false;
            viewed = hubStarted ? accountId : null;
        }
        if (viewed != null) {
            Hubby.localViewingStateChange(viewed, false);
        }
    }

    /**
     * The app is on screen again: a running hub is told so; a hub started before and stopped since
     * starts again for the signed-in session's account, so none after sign-out.
     */
    public void resume() {
        String viewed = null;
        boolean restart = false;
        synchronized (this) {
            inView = true;
            if (hubStarted) {
                viewed = accountId;
            } else if (!running && context != null) {
                restart = true;
            }
        }
        if (viewed != null) {
            Hubby.localViewingStateChange(viewed, true);
        } else if (restart) {
            AuthSession session = AuthSessionHolder.getInstance();
            start(context, (session != null) ? session.getAuthToken() : null, installationId);
        }
    }

    /**
     * The active account changed: a running hub starts again with it.
     */
    public void setAccountId(String accountId) {
        boolean restart;
        synchronized (this) {
            if (accountId == null ? this.accountId == null : accountId.equals(this.accountId)) {
                return;
            }
            restart = running;
            this.accountId = accountId;
        }
        if (restart) {
            stop();
            start(context, accountId, installationId);
        }
    }

    /**
     * The stream's access when it is for this account and still valid (unless a fresh one is
     * needed), else a new access from the API.
     */
    private Observable<ConclaveAccess> requestAccess(String forAccountId, boolean fresh) {
        ConclaveAccess current = accessManager.getCurrentAccess();
        if (!fresh && current != null && forAccountId.equals(current.accountId)
                && current.token != null && !current.isExpired(System.currentTimeMillis(), EXPIRY_MARGIN_MILLIS)) {
            return Observable.just(current);
        }
        String installation;
        synchronized (this) {
            installation = installationId;
        }
        return api.postConclaveAccess(new ConclaveAccessRequest(forAccountId, null, CLIENT_TYPE, installation, false));
    }

    private void startHub(ConclaveAccess access) {
        String startAccountId;
        Context startContext;
        synchronized (this) {
            if (!running || hubStarted) {
                return;
            }
            startAccountId = accountId;
            startContext = context;
        }

        try {
            Hubby.initialize(startContext);
        } catch (IllegalStateException alreadyInitialized) {
            // The hub is initialized once per process; a helper of an earlier activity did it.
            Analytics.debug("HubbyHelper: hub already initialized");
        }

        HashMap<Hubby.Config, String> configs = new HashMap<>();
        configs.put(Hubby.Config.HUB_ID, installationId);
        configs.put(Hubby.Config.SERVICE, access.url);
        configs.put(Hubby.Config.OTA_WORKING_PATH, directory(startContext.getCacheDir(), "hubby-ota"));
        configs.put(Hubby.Config.PROFILE_PATH, directory(startContext.getFilesDir(), "hubby-profiles"));
        configs.put(Hubby.Config.LOG_LEVEL, LOG_LEVEL);

        Account account = new Account(startAccountId, access.token, tokenCallback);
        synchronized (this) {
            primaryAccount = account;
            hubStarted = true;
        }
        synchronized (HubbyHelper.class) {
            hubOwner = this;
        }
        try {
            Hubby.start(configs, account, initCallback, otaCallback);
        } catch (IllegalStateException alreadyStarted) {
            // A helper of an earlier activity left the hub running: it runs now for this account.
            Analytics.info("HubbyHelper: restarting the hub left running");
            Hubby.stop();
            Hubby.start(configs, account, initCallback, otaCallback);
        }
    }

    private static String directory(File parent, String name) {
        File dir = new File(parent, name);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Analytics.logError("HubbyHelper: can't make " + dir);
        }
        return dir.getAbsolutePath();
    }

    private final InitCallback initCallback = new InitCallback() {
        @Override
        public void initFinished() {
            String viewed;
            boolean viewing;
            synchronized (HubbyHelper.this) {
                viewed = hubStarted ? accountId : null;
                viewing = inView;
            }
            Analytics.info("HubbyHelper: hub running");
            if (viewed != null) {
                Hubby.localViewingStateChange(viewed, viewing);
            }
        }
    };

    private final NewTokenCallback tokenCallback = new NewTokenCallback() {
        @Override
        public void needNewToken(final String userID) {
            Analytics.info("HubbyHelper: new token for " + userID);
            requestAccess(userID, true).subscribe(new Action1<ConclaveAccess>() {
                @Override
                public void call(ConclaveAccess access) {
                    Account account = new Account(userID, access.token, tokenCallback);
                    synchronized (HubbyHelper.this) {
                        if (!hubStarted) {
                            return;
                        }
                        updatedAccounts.put(userID, account);
                    }
                    Hubby.updateAccount(account);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable error) {
                    Analytics.error("HubbyHelper: no new token for " + userID + ": " + error);
                }
            });
        }
    };

    private final OtaCallback otaCallback = new OtaCallback() {
        @Override
        public void otaProgress(int state, String deviceName, int bytesSoFar, int totalBytes) {
            // The device's OTA state reaches its model from the cloud; the hub's view is logged.
            String stateName = String.valueOf(state);
            for (OtaCallback.OtaState otaState : OtaCallback.OtaState.values()) {
                if (otaState.getValue() == state) {
                    stateName = otaState.name();
                }
            }
            Analytics.logStatus("Hub OTA " + stateName + " " + deviceName + ": " + bytesSoFar + "/" + totalBytes);
        }
    };
}
