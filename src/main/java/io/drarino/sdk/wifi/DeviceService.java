package io.drarino.sdk.wifi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import io.daltalix.hubby.Hubby;
import io.daltalix.hubby.SetupWifiCallback;
import io.daltalix.hubby.WifiSSIDEntry;
import io.drarino.sdk.client.drarino.DrarinoClient;
import io.drarino.sdk.client.drarino.models.SetupStateBody;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.utils.Analytics;
import io.drarino.sdk.utils.RxUtils;
import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;
import rx.subjects.Subject;
import rx.subscriptions.Subscriptions;

/**
 * Wi-Fi setup of one device, done over Bluetooth through the hub library (io.daltalix.hubby.Hubby).
 * The device is addressed in the hub by its device id.
 *
 * <p>getWifiSetup() reaches the device's Wi-Fi module: the networks it sees, and the credentials
 * sent to it. connect() follows the hub's setup states (SetupWifiCallback.SetupWifiState: START,
 * AVAILABLE, CONNECTED, then DONE once the device took the credentials, or FAILED, CANCELLED or a
 * TIMED_OUT_* state). After that the device reports how joining the network went in its Wi-Fi
 * setup state attribute (Hubby.WIFI_SETUP_STATE_ATTRIBUTE, a WifiSetupState value), which
 * observeWifiState() gives. setSessionId() closes the setup: the cloud is told that the device's
 * setup is complete.
 *
 * <p>One class for the names the callers use (io.drarino.sdk.device.DeviceService,
 * io.drarino.sdk.service.DeviceService, io.drarino.sdk.wifi.DeviceService).
 */
public class DeviceService {

    /**
     * The device's Wi-Fi setup state, as the numbers of its Wi-Fi setup state attribute.
     */
    public enum WifiSetupState {
        NOT_CONFIGURED(0),
        CONNECTING(1),
        CONNECTED(2),
        /**
         * The network refused the device, as with a wrong password.
         */
        HANDSHAKE_FAILED(3),
        ASSOCIATION_FAILED(4),
        SSID_NOT_FOUND(5),
        /**
         * The device joined the network but the cloud did not answer it.
         */
        ECHO_FAILED(6),
        UNKNOWN_FAILURE(7);

        private final int value;

        WifiSetupState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * The state that ends an attempt: connected or failed.
         */
        public boolean isFinal() {
            return this != NOT_CONFIGURED && this != CONNECTING;
        }

        /**
         * The state of an attribute value; an unknown or unreadable value is UNKNOWN_FAILURE.
         */
        public static WifiSetupState fromValue(String value) {
            try {
                int number = Integer.parseInt(value.trim());
                for (WifiSetupState state : values()) {
                    if (state.value == number) {
                        return state;
                    }
                }
            } catch (RuntimeException e) {
                Analytics.logError("Unreadable Wi-Fi setup state: " + value);
            }
            return UNKNOWN_FAILURE;
        }
    }

    /**
     * The hub ended a request without an answer (Bluetooth off, device not in reach, timed out,
     * cancelled, failed).
     */
    public static class HubRequestException extends Exception {
        public final SetupWifiCallback.SetupWifiState state;

        public HubRequestException(SetupWifiCallback.SetupWifiState state) {
            super("Hub request ended with " + state);
            this.state = state;
        }
    }

    /**
     * How long the device may take to report the outcome after it took the credentials.
     */
    private static final long WIFI_STATE_TIMEOUT_SECONDS = 90;

    /**
     * The device's Wi-Fi module as the hub reaches it.
     */
    public static class WifiSetup {
        private final String hubAccountId;

        WifiSetup(String hubAccountId) {
            this.hubAccountId = hubAccountId;
        }

        /**
         * The networks the device sees, strongest first, then completes. A hub request that ends
         * without a list is an error (HubRequestException). Unsubscribing before the answer
         * cancels the request.
         */
        public Observable<WifiSSIDEntry> getWifiSSIDList() {
            return Observable.create(new Observable.OnSubscribe<WifiSSIDEntry>() {
                @Override
                public void call(final Subscriber<? super WifiSSIDEntry> subscriber) {
                    final AtomicBoolean answered = new AtomicBoolean(false);

                    subscriber.add(Subscriptions.create(new Action0() {
                        @Override
                        public void call() {
                            if (answered.compareAndSet(false, true)) {
                                Hubby.cancelGetWifiSSIDListFromHub(hubAccountId);
                            }
                        }
                    }));

                    Hubby.getWifiSSIDListFromHub(hubAccountId, new SetupWifiCallback() {
                        @Override
                        public void wifiListResult(String accountId, List<WifiSSIDEntry> wifiSSIDList) {
                            if (!hubAccountId.equals(accountId) || !answered.compareAndSet(false, true)) {
                                return;
                            }
                            for (WifiSSIDEntry entry : sortByStrength(wifiSSIDList)) {
                                subscriber.onNext(entry);
                            }
                            subscriber.onCompleted();
                        }

                        @Override
                        public void setupState(String accountId, int setupState) {
                            SetupWifiCallback.SetupWifiState state = toSetupWifiState(setupState);
                            Analytics.logDebug("Wi-Fi list of " + accountId + ": " + state);
                            if (hubAccountId.equals(accountId) && isFailure(state) && answered.compareAndSet(false, true)) {
                                subscriber.onError(new HubRequestException(state));
                            }
                        }

                        @Override
                        public boolean writeAttribute(String accountId, int attributeId, String type, String value) {
                            return false;
                        }
                    });
                }
            });
        }

        /**
         * Sends the credentials to the device and gives the hub's setup states; completes with DONE
         * or with a failure state. wifiStates gets what the device reports in its Wi-Fi setup state
         * attribute. Unsubscribing before the end cancels the request.
         */
        Observable<SetupWifiCallback.SetupWifiState> sendCredentials(final String ssid, final String password,
                                                                     final Subject<WifiSetupState, WifiSetupState> wifiStates) {
            return Observable.create(new Observable.OnSubscribe<SetupWifiCallback.SetupWifiState>() {
                @Override
                public void call(final Subscriber<? super SetupWifiCallback.SetupWifiState> subscriber) {
                    final AtomicBoolean ended = new AtomicBoolean(false);

                    subscriber.add(Subscriptions.create(new Action0() {
                        @Override
                        public void call() {
                            if (ended.compareAndSet(false, true)) {
                                Hubby.cancelSendWifiCredentialToHub(hubAccountId);
                            }
                        }
                    }));

                    Hubby.sendWifiCredentialToHub(hubAccountId, ssid, password, new SetupWifiCallback() {
                        @Override
                        public void wifiListResult(String accountId, List<WifiSSIDEntry> wifiSSIDList) {
                            Analytics.logDebug("Wi-Fi setup of " + accountId + ": list of " + wifiSSIDList.size() + " networks ignored");
                        }

                        @Override
                        public void setupState(String accountId, int setupState) {
                            if (!hubAccountId.equals(accountId) || ended.get()) {
                                return;
                            }
                            SetupWifiCallback.SetupWifiState state = toSetupWifiState(setupState);
                            Analytics.logDebug("Wi-Fi setup of " + accountId + ": " + state);
                            subscriber.onNext(state);
                            if ((state == SetupWifiCallback.SetupWifiState.DONE || isFailure(state))
                                    && ended.compareAndSet(false, true)) {
                                subscriber.onCompleted();
                            }
                        }

                        @Override
                        public boolean writeAttribute(String accountId, int attributeId, String type, String value) {
                            if (!hubAccountId.equals(accountId) || attributeId != Hubby.WIFI_SETUP_STATE_ATTRIBUTE) {
                                return false;
                            }
                            WifiSetupState state = WifiSetupState.fromValue(value);
                            Analytics.logDebug("Wi-Fi setup state of " + accountId + ": " + state);
                            wifiStates.onNext(state);
                            return true;
                        }
                    });
                }
            });
        }
    }

    private final DeviceModel deviceModel;
    private final WifiSetup wifiSetup;

    /**
     * The states the device reports for the latest attempt; a new attempt starts a new one.
     */
    private volatile Subject<WifiSetupState, WifiSetupState> wifiStates = newWifiStates();
    private String sessionId;

    public DeviceService(DeviceModel deviceModel) {
        this.deviceModel = deviceModel;
        this.wifiSetup = new WifiSetup(deviceModel.getId());
    }

    public DeviceModel getDeviceModel() {
        return deviceModel;
    }

    public WifiSetup getWifiSetup() {
        return wifiSetup;
    }

    /**
     * Sends the network's credentials to the device; each subscription is one attempt. Gives the
     * hub's setup states and completes after DONE or a failure state.
     */
    public Observable<SetupWifiCallback.SetupWifiState> connect(final String ssid, final String password) {
        return Observable.defer(new Func0<Observable<SetupWifiCallback.SetupWifiState>>() {
            @Override
            public Observable<SetupWifiCallback.SetupWifiState> call() {
                Subject<WifiSetupState, WifiSetupState> attemptStates = newWifiStates();
                wifiStates = attemptStates;
                return wifiSetup.sendCredentials(ssid, password, attemptStates);
            }
        });
    }

    /**
     * The Wi-Fi setup states the device reports for the latest attempt, up to the final one
     * (CONNECTED or a failure); the last one reported comes first. Without a report for too long
     * it ends with UNKNOWN_FAILURE.
     */
    public Observable<WifiSetupState> observeWifiState() {
        return Observable.defer(new Func0<Observable<WifiSetupState>>() {
            @Override
            public Observable<WifiSetupState> call() {
                return wifiStates;
            }
        }).takeUntil(new Func1<WifiSetupState, Boolean>() {
            @Override
            public Boolean call(WifiSetupState state) {
                return state.isFinal();
            }
        }).timeout(WIFI_STATE_TIMEOUT_SECONDS, TimeUnit.SECONDS, Observable.just(WifiSetupState.UNKNOWN_FAILURE));
    }

    /**
     * The device is on the network for this session: the setup is complete, and the cloud is told
     * so (the Wi-Fi-capable device's setup state is not reported at association).
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
        String accountId = deviceModel.getAccountId();
        if (accountId == null || accountId.isEmpty()) {
            Analytics.logError("Wi-Fi setup of " + deviceModel.getId() + " done without an account; setup state not reported");
            return;
        }
        Analytics.logStatus("Wi-Fi setup of " + deviceModel.getId() + " complete in session " + sessionId);
        DrarinoClient.get().putSetupState(accountId, deviceModel.getId(), new SetupStateBody())
                .subscribe(new RxUtils.SetupStateObserver());
    }

    public String getSessionId() {
        return sessionId;
    }

    private static Subject<WifiSetupState, WifiSetupState> newWifiStates() {
        return BehaviorSubject.<WifiSetupState>create().toSerialized();
    }

    private static SetupWifiCallback.SetupWifiState toSetupWifiState(int value) {
        for (SetupWifiCallback.SetupWifiState state : SetupWifiCallback.SetupWifiState.values()) {
            if (state.getValue() == value) {
                return state;
            }
        }
        return SetupWifiCallback.SetupWifiState.FAILED;
    }

    private static boolean isFailure(SetupWifiCallback.SetupWifiState state) {
        switch (state) {
            case CANCELLED:
            case TIMED_OUT_NOT_AVAILABLE:
            case TIMED_OUT_CONNECT:
            case TIMED_OUT_COMMUNICATING:
            case TIMED_OUT:
            case FAILED:
                return true;
            default:
                return false;
        }
    }

    /**
     * Named networks only (a hidden network is typed by hand), strongest signal first.
     */
    private static List<WifiSSIDEntry> sortByStrength(List<WifiSSIDEntry> entries) {
        List<WifiSSIDEntry> sorted = new ArrayList<>();
        if (entries != null) {
            for (WifiSSIDEntry entry : entries) {
                if (entry != null && entry.getSSID() != null && !entry.getSSID().isEmpty()) {
                    sorted.add(entry);
                }
            }
        }
        Collections.sort(sorted, new Comparator<WifiSSIDEntry>() {
            @Override
            public int compare(WifiSSIDEntry a, WifiSSIDEntry b) {
                return Integer.compare(b.getRSSI(), a.getRSSI());
            }
        });
        return sorted;
    }
}
