/*
 * Runs a device's wifi setup and turns its progress into view updates and a final result. start
 * keeps the device service and subscribes to the setup states of its connect call. START shows
 * progress, FAILED, CANCELLED and TIMED_OUT show a generic error, and DONE switches to watching
 * the device's wifi state. CONNECTED passes the current session id to the service and shows
 * success, while each failure is recorded in lastWifiState and shown with its own message. finish
 * turns that record into a result, emitSuccess publishes SUCCESS and completes the stream, and
 * stop drops both subscriptions.
 */
package io.drarino.tokui.presenters;

import com.kenmore.airconditioner.R;

import rx.Observer;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import io.drarino.sdk.AuthSessionHolder;
import io.drarino.sdk.wifi.DeviceService;
import io.drarino.sdk.utils.Analytics;
import io.drarino.sdk.utils.RxUtils;
import io.drarino.tokui.views.WifiConnectInterface;
import io.daltalix.hubby.SetupWifiCallback;

/**
 * Drives wifi setup in two stages. It follows the connect call's setup states, then after DONE the
 * device's wifi state, and reports an outcome through getObservable.
 */
public class WifiSetupPresenter {

    private final WifiConnectInterface view;

    /**
     * Kept so finish can resubscribe to the same connect stream instead of calling connect again.
     */
    private Observable<SetupWifiCallback.SetupWifiState> setupStates;
    private Subscription connectSubscription, stateSubscription;
    private DeviceService wifiService;
    private DeviceService.WifiSetupState lastWifiState;
    /**
     * A PublishSubject delivers only results emitted after a subscriber attaches, so getObservable
     * must be subscribed before finish or emitSuccess runs.
     */
    private final rx.subjects.PublishSubject<WifiSetupResult> resultSubject = rx.subjects.PublishSubject.create();

    public enum WifiSetupResult {
        SUCCESS,
        TRY_AGAIN,
        TRY_AGAIN_PASSWORD
    };

    public WifiSetupPresenter(WifiConnectInterface view) {
        this.view = view;
    }

    private void showErrorAndStop(int errorResId) {
        // Dropping the state subscription stops further wifi states after an error. The connect
        // subscription stays active.
        cancelStateSubscription();
        view.showError(errorResId);
    }

    private void subscribeToStates(Observable<SetupWifiCallback.SetupWifiState> setupStates) {
        this.setupStates = setupStates;
        // Any earlier connect subscription is released first, so resubscribing from finish leaves
        // only one active.
        connectSubscription = RxUtils.unsubscribe(connectSubscription);
        connectSubscription = setupStates
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A stream error shows the generic error without recording a wifi state. A
                        // later finish then resubscribes to the setup states rather than reporting
                        // a retry.
                        view.showError();
                    }

                    @Override
                    public void onNext(Object object) {
                        handleSetupState((SetupWifiCallback.SetupWifiState) object);
                    }
                });
    }

    private void handleSetupState(final SetupWifiCallback.SetupWifiState state) {
        switch (state) {
            case START: {
                view.showConnecting();
                break;
            }
            // DONE only starts observing the device's wifi state; handleWifiState decides between
            // success and failure.
            case DONE: {
                observeWifiState();
                break;
            }

            case FAILED:
            case CANCELLED:
            case TIMED_OUT: {
                view.showError();
                break;
            }
        }
    }


    private void observeWifiState() {
        // Wifi states arrive on the main thread. The subscription lasts until CONNECTED, a
        // recorded failure, or stop.
        stateSubscription = wifiService.observeWifiState()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1() {
                @Override
                public void call(Object newValue) {
                    handleWifiState((DeviceService.WifiSetupState) newValue);
                }
            });
    }

    private void cancelStateSubscription()
    {
        stateSubscription = RxUtils.unsubscribe(stateSubscription);
    }

    private void handleWifiState(DeviceService.WifiSetupState wifiSetupState) {

        Analytics.logDebug("onWifiSetupStateChange: wifiSetupState=" + wifiSetupState.toString());

        switch (wifiSetupState) {

            case CONNECTED: {
                cancelStateSubscription();
                // The service is given the current session id only once the device has connected.
                wifiService.setSessionId(AuthSessionHolder.getInstance().getSessionId());
                // CONNECTED leaves lastWifiState untouched, so the SUCCESS result comes from
                // emitSuccess rather than from finish.
                view.showSuccess();
                break;
            }
            case HANDSHAKE_FAILED: {
                lastWifiState = wifiSetupState;
                showErrorAndStop(R.string.wifi_unable_to_authenticate);
                break;
            }
            case ECHO_FAILED: {
                lastWifiState = wifiSetupState;
                showErrorAndStop(R.string.wifi_unable_to_reach_drarino);
                break;
            }
            case ASSOCIATION_FAILED:
            case SSID_NOT_FOUND:
            case UNKNOWN_FAILURE: {
                // These three failures share the association message, and finish maps them to
                // TRY_AGAIN.
                lastWifiState = wifiSetupState;
                showErrorAndStop(R.string.wifi_unable_to_associate);
                break;
            }
        }
    }

    public void stop() {
        // stop leaves lastWifiState and the result stream as they are.
        connectSubscription = RxUtils.unsubscribe(connectSubscription);
        cancelStateSubscription();
    }

    public void start(DeviceService wifiService,
                        String ssid,
                        String passphrase) {

        this.wifiService = wifiService;
        // connect is called once per start, and its stream is kept for reuse by finish.
        subscribeToStates(wifiService.connect(ssid, passphrase));
    }

    public Observable<WifiSetupResult> getObservable() {
        return resultSubject;
    }

    public void emitSuccess() {
        resultSubject.onNext(WifiSetupResult.SUCCESS);
        // After onCompleted the subject delivers nothing more, so later finish or emitSuccess
        // calls reach no subscriber.
        resultSubject.onCompleted();
    }

    /**
     * Requires start to have run, since the null branch reuses its setup states.
     * HANDSHAKE_FAILED asks for a password retry, the other recorded failures for a plain retry.
     */
    public void finish() {
        // if still in midst of connecting, resume observing connection callback states
        if (lastWifiState == null) {
            subscribeToStates(setupStates);
        }
        else {
            switch (lastWifiState) {
                case SSID_NOT_FOUND:
                case ASSOCIATION_FAILED:
                case ECHO_FAILED:
                case UNKNOWN_FAILURE:
                    resultSubject.onNext(WifiSetupResult.TRY_AGAIN);
                    break;
                case HANDSHAKE_FAILED:
                    resultSubject.onNext(WifiSetupResult.TRY_AGAIN_PASSWORD);
                    break;
                default:
                    resultSubject.onNext(WifiSetupResult.SUCCESS);
            }
        }
    }



}
