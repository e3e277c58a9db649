/*
 * Shows a device's settings panel: its name, address, Wi-Fi status and firmware text, plus buttons
 * that open sub-views (activity list, Wi-Fi network list, offline schedule, location editor) in a
 * second container. createView inflates and binds the layout and sets its first state, onShown
 * listens for device updates to refresh Wi-Fi and address, and open fetches the location when
 * analytics are enabled and the stored location is invalid. Each sub-view is held in a field while
 * it is open; its completion or a back press stops it, and onHidden stops all of them along with
 * the update subscription. A name edit is stored on the device, sent to the server and announced
 * through eventSubject.
 */
package io.drarino.tokui.controllers;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.kenmore.airconditioner.R;

import rx.Observable;
import rx.Subscription;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

import io.drarino.sdk.AuthSessionHolder;
import io.drarino.sdk.DeviceCollectionHolder;
import io.drarino.sdk.scheduler.OfflineSchedule;
import io.drarino.sdk.utils.Analytics;
import io.drarino.sdk.utils.RxUtils;
import io.drarino.sdk.client.drarino.DrarinoClient;
import io.drarino.sdk.client.drarino.models.AttributeValue;
import io.drarino.sdk.client.drarino.models.Location;
import io.drarino.sdk.client.drarino.models.LocationState;
import io.drarino.sdk.client.drarino.models.NameDeviceBody;
import io.drarino.sdk.device.ControlModel;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;
import io.drarino.tokui.AppSettings;
import io.drarino.tokui.prefs.AppPreferences;
import io.drarino.tokui.util.DeviceUiHelper;
import io.drarino.tokui.util.DialogUtils;
import io.drarino.tokui.views.ActivityListView;
import io.drarino.tokui.views.DrarinoEditText;
import io.drarino.tokui.views.LocationView;
import io.drarino.tokui.views.OfflineScheduleListView;
import io.drarino.tokui.views.PopupDialog;
import io.drarino.tokui.views.WifiBarsView;
import io.drarino.tokui.views.WifiNetworkListGenericView;
import io.drarino.tokui.views.WifiNetworkListHexView;
import io.drarino.tokui.views.WifiNetworkListView;

/**
 * createView, onShown and onHidden override hooks of the base class; the view fields are only
 * usable after createView has bound them.
 */
public class DeviceSettingsViewController extends LazyViewController {

    /**
     * Values published on eventSubject; this class publishes DEVICE_NAME_CHANGE after a name save
     * and when an open activity list is closed.
     */
    public enum DeviceSettingsEvent {
        DEVICE_NAME_CHANGE,
        UPDATE
    }

    /**
     * The device whose settings are shown; the anonymous update and dialog subscribers also read
     * it.
     */
    private DeviceModel device;
    /**
     * Set in onShown and released first thing in onHidden, so device updates only reach the views
     * while the panel is shown.
     */
    private Subscription updateSubscription;

    @Bind(R.id.device_settings_name)
    TextView mNameView;
    @Bind(R.id.device_settings_name_edit)
    DrarinoEditText mNameEditText;
    @Bind(R.id.location_container)
    View mLocationContainer;
    @Bind(R.id.address_text)
    TextView mAddressText;
    @Bind(R.id.remove_device_button)
    Button mRemoveDeviceButton;
    @Bind(R.id.offline_schedule_button)
    Button mOfflineScheduleButton;
    @Bind(R.id.device_wifi_setup_button)
    Button mWifiSetupButton;
    @Bind(R.id.device_wifi_settings_container)
    View mWifiSettingsContainer;
    @Bind(R.id.wifi_ssid_text)
    TextView mWifiSSIDText;
    @Bind(R.id.wifi_rssi_text)
    TextView mWifiRSSIText;
    @Bind(R.id.wifi_bars_view)
    WifiBarsView mWifiBarsView;
    @Bind(R.id.device_firmware_version_text)
    TextView mFirmwareVersionText;

    /**
     * A PublishSubject gives each subscriber only the events sent after it subscribed.
     */
    private PublishSubject<DeviceSettingsEvent> eventSubject = PublishSubject.create();
    /**
     * Sub-views and the remove dialog are created in container2, while container goes to the base
     * class for the panel itself.
     */
    private ViewGroup container2;
    /**
     * Each sub-view field is non-null only while that sub-view is open; the stop methods reset it
     * to null.
     */
    private ActivityListView activityList;
    private WifiNetworkListView wifiNetworkList;
    private LocationView locationView;
    private OfflineScheduleListView offlineScheduleList;
    /**
     * Each subscription pairs with its sub-view field and is released in the matching stop method.
     */
    private Subscription locationSubscription;
    private Subscription wifiListSubscription;
    private Subscription offlineScheduleSubscription;

    public DeviceSettingsViewController(ViewGroup container2, ViewGroup container, DeviceModel device) {
        super(container);

        this.container2 = container2;
        this.device = device;
    }

    @OnClick(R.id.device_settings_name)
    void onClickDeviceNameButton(View view) {
        startNameEdit();
    }

    @OnClick(R.id.edit_address_button)
    void onClickEditLocationButton(View view) {
        // The null check makes repeat taps do nothing while a location view is already open.
        if (locationView == null) {
            locationView = LocationView.newInstance(container2);
            locationView.start(device);

            // Completion of the location view calls stopLocationView, which clears the field so
            // that the next tap opens a fresh view.
            locationSubscription = locationView.getObservable()
                    .doOnCompleted(new Action0() {
                                         @Override
                                         public void call() {
                                             stopLocationView();
                                         }
                                     }
                    ).subscribe();
        }

    }

    @OnClick(R.id.offline_schedule_button)
    void onClickOfflineSchedule() {
        if (offlineScheduleList == null) {
            offlineScheduleList = OfflineScheduleListView.newInstance(container2);
            offlineScheduleList.start(device);

            offlineScheduleSubscription = offlineScheduleList.getObservable()
                    .doOnCompleted(new Action0() {
                                         @Override
                                         public void call() {
                                             stopOfflineSchedule();
                                         }
                                     }
                    ).subscribe();
        }

    }

    @OnClick(R.id.remove_device_button)
    void onClickRemoveDeviceButton(View view) {
        showRemoveDeviceDialog();
    }

    @OnClick(R.id.device_wifi_setup_button)
    void onClickHubSetupButton(View view) {
        if (wifiNetworkList == null) {
            // The debug-log flag chooses the hex variant of the network list; otherwise the
            // generic one is used.
            if (AppSettings.DefaultSettings.enableDebugLog) {
                wifiNetworkList = WifiNetworkListHexView.newInstance(container2);
            }
            else {
                wifiNetworkList = WifiNetworkListGenericView.newInstance(container2);
            }
            wifiNetworkList.start(device);

            wifiListSubscription = wifiNetworkList.getObservable()
                    .doOnCompleted(new Action0() {
                                         @Override
                                         public void call() {
                                             stopWifiNetworkList();
                                         }
                                     }
                    ).subscribe();
        }

    }

    @OnClick(R.id.device_activity_button)
    void onClickDeviceActivityButton(View view) {
        startActivityList();
    }

    @OnEditorAction(R.id.device_settings_name_edit)
    public boolean onEditorActionName(TextView v, int actionId, KeyEvent event) {
        // The name is saved only for a done action; returning true consumes every editor action,
        // so the field's default handling never runs.
        if (DrarinoEditText.isDone(actionId, event)) {
            saveDeviceName(v);
        }
        return true;
    }


    @Override
    protected View createView(Context ctx, ViewGroup container) {
        // Inflated without attaching to container; the view is returned to the caller.
        View vg = LayoutInflater.from(ctx).inflate(R.layout.view_device_settings, container, false);
        // Binding has to come before any use of the fields below, which are null until then.
        ButterKnife.bind(this, vg);

        final String profileName = device.getName();
        mNameView.setText(profileName);
        mNameEditText.setText(profileName);
        mFirmwareVersionText.setText(DeviceUiHelper.buildStatusText(device));

        // The panel starts in display mode, with the label visible and the edit field hidden.
        endNameEdit();

        // Removal is enabled only when an account is authenticated.
        final boolean isOwner = AuthSessionHolder.getInstance().isAccountAuthenticated();
        mRemoveDeviceButton.setEnabled(isOwner);

        final DeviceProfile deviceProfile = device.getProfile();
        // The whole Wi-Fi section is hidden when the profile cannot do Wi-Fi setup, and its setup
        // button is disabled while the device is unavailable.
        mWifiSettingsContainer.setVisibility(deviceProfile.isWifiSetupCapable() ? View.VISIBLE : View.GONE);
        mWifiSetupButton.setEnabled(device.isAvailable());
        // The numeric RSSI text appears only when the device-debug preference is on; the bars view
        // does not depend on it.
        mWifiRSSIText.setVisibility(AppPreferences.isDeviceDebug(ctx) ? View.VISIBLE : View.GONE);

        updateWifiStatus();

        mOfflineScheduleButton.setVisibility(OfflineSchedule.isSupported(device) ? View.VISIBLE : View.GONE);
        mOfflineScheduleButton.setEnabled(device.isAvailable());

        return vg;
    }

    @Override
    protected void onShown() {
        // Updates are moved to the main thread because the handler changes views.
        updateSubscription = device.getUpdateObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        // The argument is cast to ControlModel but not used; handleUpdate reads
                        // the outer device through the qualified this, since its parameter hides
                        // the field name.
                        handleUpdate((ControlModel) o);
                    }

                    private void handleUpdate(ControlModel device) {
                        // The Wi-Fi views are refreshed only when the section is visible, that is,
                        // for Wi-Fi-capable profiles.
                        if (mWifiSettingsContainer.getVisibility() == View.VISIBLE) {
                            mWifiSetupButton.setEnabled(DeviceSettingsViewController.this.device.isAvailable());
                            updateWifiStatus();
                        }
                        updateAddress();
                    }
                });
    }

    @Override
    public void open() {
        super.open();

        // With analytics off, the location section is hidden and no location is fetched.
        if (AppSettings.DefaultSettings.enableAnalytics) {
            LocationState locationState = device.getLocationState();
            // A fetch happens only for an Invalid state; updateAddress then shows whatever address
            // the device already holds.
            if (locationState.getState() == LocationState.State.Invalid) {
                fetchLocation();
            }
            updateAddress();
        }
        else {
            mLocationContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Checks in a fixed order (name edit, activity list, Wi-Fi list, offline schedule, location
     * view) and handles only the first that applies; false tells the caller that nothing here took
     * the press.
     */
    public boolean handleBackPress() {
        boolean handled = true;

        if (mNameEditText.getVisibility() == View.VISIBLE) {
            endNameEdit();
            // Leaving edit mode by back press puts the device's stored name back, so unsaved
            // typing is dropped.
            mNameEditText.setText(device.getName());
        }
        else if (activityList != null) {
            stopActivityList();
        }
        else if (wifiNetworkList != null) {
            // The sub-view gets the press first and is closed only when it does not handle it
            // itself.
            if (!wifiNetworkList.onBackPressed()) {
                stopWifiNetworkList();
            }
        }
        else if (offlineScheduleList != null) {
            if(!offlineScheduleList.onBackPressed()) {
                stopOfflineSchedule();
            }
        }
        else if (locationView != null) {
            if (!locationView.onBackPressed()) {
                stopLocationView();
            }
        }
        else {
            handled = false;
        }

        return handled;
    }

    public Observable<DeviceSettingsEvent> getEventSubject() {
        return eventSubject;
    }

    @Override
    protected void onHidden() {
        // Updates stop before the sub-views are torn down, so no update handler runs during
        // teardown.
        updateSubscription = RxUtils.unsubscribe(updateSubscription);
        stopActivityList();
        stopWifiNetworkList();
        stopOfflineSchedule();
        stopLocationView();
        // The keyboard is hidden only when the name field is the current input target.
        if (mNameEditText.isInputMethodTarget()) {
            InputMethodManager imm = (InputMethodManager) mNameEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mNameEditText.getApplicationWindowToken(), 0);
        }
    }

    /**
     * Safe to call when nothing is open; the field is cleared before the subscription is released.
     */
    private void stopLocationView() {
        if (locationView != null) {
            locationView.stop();
            locationView = null;
            locationSubscription = RxUtils.unsubscribe(locationSubscription);
        }
    }

    void stopWifiNetworkList() {
        if (wifiNetworkList != null) {
            wifiNetworkList.stop();
            wifiNetworkList = null;
            wifiListSubscription = RxUtils.unsubscribe(wifiListSubscription);
        }
    }

    void stopOfflineSchedule() {
        if (offlineScheduleList != null) {
            offlineScheduleList.stop();
            offlineScheduleList = null;
            offlineScheduleSubscription = RxUtils.unsubscribe(offlineScheduleSubscription);
        }
    }

    /**
     * The event is sent only when a list was actually open and is now closed.
     */
    private void stopActivityList() {
        if (activityList != null) {
            activityList.stop();
            activityList = null;

            eventSubject.onNext(DeviceSettingsEvent.DEVICE_NAME_CHANGE);
        }
    }

    private void startActivityList() {
        // The activity list is filtered to entries for this device's id.
        activityList = ActivityListView.newInstance(container2);
        activityList.setDeviceFilter(device.getId());
        activityList.start();
    }

    /**
     * Only the remove button acts; cancel falls through the switch with no effect. Deletion errors
     * are shown through an ErrorSubscriber built on this controller's context.
     */
    private void showRemoveDeviceDialog() {
        PopupDialog.create(container2)
                .setMessage(R.string.dialog_message_remove_device)
                .addButton(R.id.cancel_button, R.string.button_title_cancel_all_caps)
                .addButton(R.id.remove_device_button, R.string.dialog_button_remove_device)
                .show()
                .getObservable()
                .subscribe(new Action1() {
                    @Override
                    public void call(Object view) {
                        handleDialogButton((View) view);
                    }

                    private void handleDialogButton(View view) {
                        switch (view.getId()) {
                            case R.id.remove_device_button:
                                DeviceCollectionHolder.getDevices().deleteDevice(device)
                                        .subscribe(new DialogUtils.ErrorSubscriber(getContext()));
                                break;
                        }
                    }
                });
    }

    private void startNameEdit() {
        mNameView.setVisibility(View.GONE);
        mNameEditText.setVisibility(View.VISIBLE);
        mNameEditText.requestFocus();
        // Puts the cursor after the last character; for example, a name of length 7 gives
        // selection 7.
        mNameEditText.setSelection(mNameEditText.getText().length());
        mNameEditText.showKeyboard();
    }

    private void endNameEdit() {
        mNameView.setVisibility(View.VISIBLE);
        mNameEditText.setVisibility(View.GONE);
        mNameEditText.clearFocus();
        mNameEditText.hideKeyboard();
    }

    private void saveDeviceName(TextView textView) {
        // The text is used as typed, with no trimming or length check.
        String name = textView.getText().toString();

        // The device and the label change before the request is sent, so the new name shows even
        // if the request fails; a failure is reported by the ErrorSubscriber.
        device.setName(name);
        mNameView.setText(name);

        String accountId = AuthSessionHolder.getInstance().getAccountId();
        DrarinoClient.get().putFriendlyName(accountId, device.getId(), new NameDeviceBody(name))
                .subscribe(new DialogUtils.ErrorSubscriber(mNameView.getContext()));

        endNameEdit();

        // Sent after edit mode has ended, once the label already shows the new name.
        eventSubject.onNext(DeviceSettingsEvent.DEVICE_NAME_CHANGE);
    }

    /**
     * Without the SSID attribute nothing is changed, and the Wi-Fi views keep their current
     * content.
     */
    private void updateWifiStatus() {
        // attribute holding the SSID of the connected Wi-Fi network
        final DeviceProfile.Attribute ssidAttr = device.getAttributeById(65004);
        if (ssidAttr != null) {
            final boolean isHubOnline = device.isAvailable();
            final AttributeValue ssidValue = device.getAttributeCurrentValue(ssidAttr);
            String ssid = (ssidValue != null) ? ssidValue.toString() : "";
            // An empty SSID or an offline device both show the not-connected string.
            if (ssid.isEmpty() || !isHubOnline) {
                ssid = mWifiSSIDText.getResources().getString(R.string.wifi_not_connected);
            }
            mWifiSSIDText.setText(ssid);

            if (isHubOnline) {
                // RSSI defaults to 0 when the attribute or its value is missing; a value of -62 is
                // shown as "-62" and passed to the bars view.
                int rssi = 0;
                // attribute holding the Wi-Fi signal strength (RSSI)
                final DeviceProfile.Attribute rssiAttr = device.getAttributeById(65005);
                if (rssiAttr != null) {
                    final AttributeValue rssiValue = device.getAttributeCurrentValue(rssiAttr);
                    // intValue drops any fractional part of the numeric value.
                    rssi = (rssiValue != null) ? rssiValue.numericValue().intValue() : 0;
                }

                mWifiRSSIText.setText(String.valueOf(rssi));
                mWifiBarsView.setRSSI(rssi);
                mWifiBarsView.setVisibility(View.VISIBLE);
            }
            else {
                // Offline, the RSSI text is blanked and the bars are made invisible, which keeps
                // their space in the layout.
                mWifiRSSIText.setText("");
                mWifiBarsView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void updateAddress() {
        // Same analytics gate as open. With the flag off this does nothing.
        if (AppSettings.DefaultSettings.enableAnalytics) {
            LocationState locationState = device.getLocationState();
            // Only a Valid state shows an address; any other state hides the text.
            if (locationState.getState() == LocationState.State.Valid) {
                mAddressText.setText(locationState.getAddress());
                mAddressText.setVisibility(View.VISIBLE);
            }
            else {
                mAddressText.setVisibility(View.GONE);
            }
        }
    }

    private void fetchLocation() {
        // The fetched location is stored on the device on the main thread; a failure is only
        // logged, and the address text is not touched here.
        final String accountId = AuthSessionHolder.getInstance().getAccountId();
        DrarinoClient.get().getDeviceLocation(accountId, device.getId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Location>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Analytics.log("Unable to get location " + e);
                    }

                    @Override
                    public void onNext(Location location) {
                        // The location is wrapped in a new LocationState and replaces the one held
                        // by the device.
                        device.setLocation(new LocationState(location));
                    }
                });
    }
}
