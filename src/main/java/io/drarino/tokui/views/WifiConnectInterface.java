/*
 * Common contract for the Wi-Fi connect screens: start and stop bound a run, the show* methods set
 * its visible state, and getObservable exposes the results.
 */
package io.drarino.tokui.views;

import rx.Observable;

import io.drarino.sdk.wifi.DeviceService;
import io.drarino.tokui.presenters.WifiSetupPresenter;

public interface WifiConnectInterface {

    void start(DeviceService service, String ssid, String password);
    void stop();

    void showError(int stringResourceId);
    void showError();
    void showConnecting();
    void showSuccess();

    Observable<WifiSetupPresenter.WifiSetupResult> getObservable();

}
