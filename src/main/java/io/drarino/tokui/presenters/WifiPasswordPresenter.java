package io.drarino.tokui.presenters;

import com.kenmore.airconditioner.R;

import rx.Observable;

import io.drarino.sdk.utils.Analytics;
import io.drarino.tokui.views.WifiPasswordView;
import io.daltalix.hubby.WifiSSIDEntry;

/**
 * Drives WifiPasswordView for one network: a scanned one (its name is the title), or a network
 * typed by hand (no entry; the name field is shown). Emits one WifiPasswordResult, the network and
 * password to connect with or a cancel, then completes. Stopping before that completes without a
 * result.
 */
public class WifiPasswordPresenter {

    public static class WifiPasswordResult {
        public final boolean cancelled;
        public final String ssid;
        public final String password;
        /**
         * The scanned network, or null for a network typed by hand.
         */
        public final WifiSSIDEntry entry;

        private WifiPasswordResult(boolean cancelled, String ssid, String password, WifiSSIDEntry entry) {
            this.cancelled = cancelled;
            this.ssid = ssid;
            this.password = password;
            this.entry = entry;
        }

        static WifiPasswordResult connect(String ssid, String password, WifiSSIDEntry entry) {
            return new WifiPasswordResult(false, ssid, password, entry);
        }

        static WifiPasswordResult cancel(WifiSSIDEntry entry) {
            return new WifiPasswordResult(true, null, null, entry);
        }
    }

    private final WifiPasswordView view;
    private final rx.subjects.PublishSubject<WifiPasswordResult> resultSubject = rx.subjects.PublishSubject.create();
    private WifiSSIDEntry entry;
    private boolean finished;

    public WifiPasswordPresenter(WifiPasswordView view) {
        this.view = view;
    }

    public void start(WifiSSIDEntry wifiSSIDEntry) {
        entry = wifiSSIDEntry;
        if (entry != null) {
            view.setTitle(entry.getSSID());
            view.setSSIDVisible(false);
        } else {
            view.setTitle(view.getContext().getString(R.string.wifi_connect_to_wifi));
            view.setSSIDVisible(true);
        }
        Analytics.trackScreen("WiFi Password");
    }

    public void stop() {
        if (!finished) {
            finished = true;
            resultSubject.onCompleted();
        }
    }

    public Observable<WifiPasswordResult> getObservable() {
        return resultSubject;
    }

    /**
     * The keyboard's done action on the password field.
     */
    public void onPasswordEntered(String password) {
        connect(password);
    }

    public void onConnect() {
        connect(view.getPasswordText());
    }

    public void onCancel() {
        finish(WifiPasswordResult.cancel(entry));
    }

    /**
     * A network typed by hand needs a name; without one nothing happens.
     */
    private void connect(String password) {
        String ssid = (entry != null) ? entry.getSSID() : view.getSSID().trim();
        if (ssid.isEmpty()) {
            Analytics.logDebug("WifiPasswordPresenter: no network name");
            return;
        }
        finish(WifiPasswordResult.connect(ssid, password, entry));
    }

    private void finish(WifiPasswordResult result) {
        if (finished) {
            return;
        }
        finished = true;
        resultSubject.onNext(result);
        resultSubject.onCompleted();
    }
}
