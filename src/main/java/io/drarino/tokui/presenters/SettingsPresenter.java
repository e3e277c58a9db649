/*
 * Backs the settings screen. start fills the view with the version, account email, device-info
 * flag and temperature-unit choices, and records the device-info flag so that computeExitResult
 * can report Reset if it has changed by exit. Each toggle setter writes straight to
 * AppPreferences. signOut calls the client and shows progress, which isBusy and onClose then use
 * to hold back completion of the getResults stream. Terms and privacy links open through a view
 * Intent. start must run first, as every other method uses the stored view.
 */
package io.drarino.tokui.presenters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;

import com.kenmore.airconditioner.R;

import rx.Observable;

import io.drarino.sdk.client.drarino.DrarinoClient;
import io.drarino.tokui.AppSettings;
import io.drarino.tokui.prefs.AppPreferences;
import io.drarino.tokui.util.InstallationId;
import io.drarino.tokui.views.SettingsView;

public class SettingsPresenter {

    public enum SettingsEvent {
        ON_CHANGE_SESSION_TRACING,
    }

    public enum SettingsExit {
        OK,
        Reset,
        Signout,
        Exit,
    }

    private SettingsView view;
    /**
     * Set only by start; openUrl compares against it.
     */
    private long lastClickTime;
    /**
     * The device-info preference as read at start, compared again on exit.
     */
    private boolean initialSetting;

    private AppSettings.CloudProvider navigator;

    /**
     * Emits ON_CHANGE_SESSION_TRACING when that setting changes, and completes on onClose.
     */
    private rx.subjects.PublishSubject<SettingsEvent> resultSubject = rx.subjects.PublishSubject.create();

    public SettingsPresenter() {

    }

    /**
     * Ignores any call made less than 1000 ms after lastClickTime. Since only start sets that
     * value, links do nothing during the first second after start. A null or empty URL also does
     * nothing; otherwise an ACTION_VIEW intent is started from the view's context.
     */
    private void openUrl(String url) {

        long now = SystemClock.elapsedRealtime();
        if ((now - lastClickTime) < 1000) {
            return;
        }

        String tosUrl = url;

        Context context = view.getContext();
        if (tosUrl != null && !tosUrl.isEmpty()) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tosUrl));
            context.startActivity(intent);
        }
    }

    /**
     * Offers a choice only when AppSettings lists more than one unit. Titles follow the order of
     * AppSettings.temperatureUnits, so a selected index maps straight back through
     * setTemperatureUnit. If the stored unit is not in the list, the initial selection stays -1.
     */
    private void setupTemperatureUnits() {
        if (AppSettings.temperatureUnits.length > 1) {
            AppSettings.TemperatureUnit temperatureUnit = AppPreferences.getTemperatureScale(view.getContext());
            int[] titleResources = new int[AppSettings.temperatureUnits.length];

            int initialSelection = -1;

            for (int i = 0; i < AppSettings.temperatureUnits.length; i++) {

                AppSettings.TemperatureUnit unit = AppSettings.temperatureUnits[i];

                if (temperatureUnit.equals(unit)) {
                    initialSelection = i;
                }
                // A unit with no case here leaves its title entry at 0.
                switch (unit) {
                    case CELSIUS:
                        titleResources[i] = R.string.temperature_celsius_full;
                        break;
                    case FAHRENHEIT:
                        titleResources[i] = R.string.temperature_fahrenheit_full;
                        break;
                    case KELVIN:
                        titleResources[i] = R.string.temperature_kelvin_full;
                        break;
                }
            }

            view.setupTemperatureControl(titleResources, initialSelection);

        }
        else {
            view.hideTemperatureControl();
        }
    }


    /**
     * *****************************************************************
     * Public interface
     * ******************************************************************
     */

    public Observable<SettingsEvent> getResults() {
        return resultSubject;
    }

    public void setCloudProvider(AppSettings.CloudProvider navigator) {
        this.navigator = navigator;
    }

    public void start(SettingsView view) {
        this.view = view;

        Context context = view.getContext();

        this.view.setVersion("1.1.420");
        String email = AppPreferences.getAccountName(context);
        this.view.setAccountEmail(email);

        initialSetting = AppPreferences.isDeviceInfoEnabled(context);
        this.view.setDeviceInfo(initialSetting);

        this.view.showDebugSettings(false);

        setupTemperatureUnits();

        lastClickTime = SystemClock.elapsedRealtime();
    }

    /**
     * The index points into AppSettings.temperatureUnits, in the order setupTemperatureUnits used.
     * An out-of-range index throws, and a null Integer throws on unboxing.
     */
    public void setTemperatureUnit(Integer index) {
        AppSettings.TemperatureUnit temperatureUnit = AppSettings.temperatureUnits[index];
        AppPreferences.setTemperatureScale(view.getContext(), temperatureUnit);
    }

    public void setPushEnabled(boolean on) {
        AppPreferences.setDeviceDebug(view.getContext(), on);
    }

    public void setSessionTracing(boolean on) {
        AppPreferences.setSessionTracingEnabled(view.getContext(), on);
        resultSubject.onNext(SettingsEvent.ON_CHANGE_SESSION_TRACING);
    }

    public void setLocationEnabled(boolean on) {
        AppPreferences.setHubbyEnabled(view.getContext(), on);
    }

    public boolean isBusy() {
        return view.isProgressVisible();
    }

    /**
     * While sign-out progress is showing, the close request is ignored and the stream stays open.
     * After completion, later setSessionTracing events no longer reach subscribers.
     */
    public void onClose() {
        if (!isBusy()) {
            resultSubject.onCompleted();
        }
    }

    public void setCrashReporting(boolean on) {
        AppPreferences.setOobeDisplayed(view.getContext(), on);
    }

    public void signOut() {
        DrarinoClient.signOut(
                AppPreferences.getUserId(view.getContext()), 
                InstallationId.getUniqueId(view.getContext())
        );
        view.showProgress();
    }

    public void setVerboseLogging(boolean on) {
        AppPreferences.setAppNoticeDisplayed(view.getContext(), on);
    }

    public void onTermsClicked() {
        String tosUrl = (AppSettings.DefaultSettings.authStage == AppSettings.AuthStage.POST_AUTH) ?
            AppPreferences.getTosUrl(view.getContext()) :
            "https://www.appliances.example/terms-of-use";

        openUrl(tosUrl);
    }

    public void onPrivacyClicked() {
        openUrl("https://www.appliances.example/privacy-policy");
    }


    /**
     * Returns Reset only when the device-info preference differs from the value read at start; for
     * example, off at start and on now gives Reset, and anything else gives OK.
     */
    public SettingsExit computeExitResult() {

        SettingsExit exitResult = SettingsExit.OK;

        boolean setting = AppPreferences.isDeviceInfoEnabled(view.getContext());
        if (initialSetting != setting) {
            exitResult = SettingsExit.Reset;
        }

        return exitResult;
    }
}
