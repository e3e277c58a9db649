/*
 * Fills the device settings card with the device's name, location, network name and color, and
 * signal strength, and renames the device on the server. bind must run before saveName, which uses
 * the bound model's id. The server's reply reaches onNameSaved through NameSaveCallback on the
 * main thread. Button clicks and completed renames both go to subscribers as SettingsEvent on one
 * subject, told apart by type.
 */
package io.drarino.tokui.presenters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.kenmore.airconditioner.R;

import rx.Observable;
import rx.subjects.PublishSubject;

import io.drarino.sdk.AuthSessionHolder;
import io.drarino.sdk.client.drarino.DrarinoClient;
import io.drarino.sdk.client.drarino.models.AttributeValue;
import io.drarino.sdk.client.drarino.models.LocationState;
import io.drarino.sdk.client.drarino.models.NameDeviceBody;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;
import io.drarino.tokui.util.DialogUtils;
import io.drarino.tokui.views.DeviceSettingsCardView;

import java.lang.ref.WeakReference;

public class DeviceSettingsPresenter {
    private final DeviceSettingsCardView cardView;

    private DeviceModel deviceModel;
    private PublishSubject<SettingsEvent> nameSubject = PublishSubject.create();

    /**
     * Holds the presenter only weakly, so a pending rename does not keep it alive; if the
     * presenter has been collected, the reply is dropped.
     */
    private static class NameSaveCallback extends DialogUtils.ErrorSubscriber<NameDeviceBody> {
        WeakReference<DeviceSettingsPresenter> presenterRef;

        NameSaveCallback(DeviceSettingsPresenter presenter) {
            super(presenter.cardView.getContext());
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void onNext(Context context, NameDeviceBody nameBody) {
            DeviceSettingsPresenter presenter = presenterRef.get();
            if (presenter != null) {
                presenter.onNameSaved(nameBody);
            }
        }
    }

    /**
     * Shows and emits the name as read back from the model after setName, not the raw reply field.
     */
    private void onNameSaved(NameDeviceBody nameBody) {
        deviceModel.setName(nameBody.friendlyName);
        cardView.setDeviceName(deviceModel.getName());

        SettingsEvent event = new SettingsEvent(SettingsEvent.SettingsEventType.DEVICE_NAME_CHANGED);
        event.name = deviceModel.getName();
        nameSubject.onNext(event);
    }

    /**
     * value is set only for button clicks, where it holds the view id, and name is set only for
     * renames.
     */
    public static class SettingsEvent {
        public enum SettingsEventType {
            ON_BUTTON_CLICK,
            DEVICE_NAME_CHANGED
        }

        SettingsEvent(SettingsEventType eventType) {
            type = eventType;
        }

        SettingsEvent(SettingsEventType eventType,int buttonId) {
            type = eventType;
            value = buttonId;
        }

        public SettingsEventType type;
        public int value;
        public String name;
    }

    public DeviceSettingsPresenter(DeviceSettingsCardView view) {
        cardView = view;
    }

    public Observable<DeviceSettingsPresenter.SettingsEvent> getObservable() {
        return nameSubject;
    }

    public void onButtonClick(View view) {
        SettingsEvent event = new SettingsEvent(SettingsEvent.SettingsEventType.ON_BUTTON_CLICK,view.getId());
        nameSubject.onNext(event);
    }


    /**
     * Sends the text as typed, with no trimming or empty check; the model and the view change only
     * once the server replies.
     */
    public void saveName(TextView textView) {
        String deviceName = textView.getText().toString();
        String accountId = AuthSessionHolder.getInstance().getAccountId();
        DrarinoClient.get().putFriendlyName(accountId, deviceModel.getId(), new NameDeviceBody(deviceName))
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(new NameSaveCallback(this));
    }


    public void bind(DeviceModel deviceModel) {
        this.deviceModel = deviceModel;


        cardView.setDeviceName(deviceModel.getName());

        // A valid location shows its address; any other state shows the edit-location label
        // instead.
        LocationState state = deviceModel.getLocationState();
        if (state.getState() == LocationState.State.Valid) {
            cardView.setDeviceLocation(state.getAddress());
        } else {
            cardView.setDeviceLocation(cardView.getResources().getString(R.string.button_edit_location));
        }

        boolean isDirect = deviceModel.isDirect();
        boolean isAvailable = deviceModel.isAvailable();

        cardView.setDeviceNetworkVisible(deviceModel.getProfile().isWifiSetupCapable());

        // The network name starts as an em dash in the brand color. If attribute 65004 exists, its
        // trimmed text replaces the dash. Empty or missing text shows the connect-to-wifi prompt.
        // Non-empty text gets the no-connection label and the error color when the device is
        // unavailable or not direct.
        int networkColor = R.color.colors_brand_color_01;
        cardView.setDeviceNetworkEnabled(isAvailable);
        String networkName = "\u2014";

        DeviceProfile.Attribute wifiIpAddressProfile = deviceModel.getAttributeById(65004);
        if (wifiIpAddressProfile != null) {
            AttributeValue wifiIpAddress = deviceModel.getAttributeCurrentValue(wifiIpAddressProfile);
            networkName = wifiIpAddress != null ? wifiIpAddress.toString().trim(): null;
            if (networkName == null || networkName.isEmpty()) {
                networkName = cardView.getResources().getString(R.string.wifi_connect_to_wifi);
            } else if (! isAvailable || ! isDirect) {
                networkName += " " + cardView.getResources().getString(R.string.wifi_no_connection_label);
                networkColor = R.color.colors_error_01;
            }
        }

        cardView.setNetworkName(networkName);
        cardView.setNetworkColor(networkColor);

        // Stays 0 while the device is unavailable. Otherwise it comes from attribute 65005 when
        // the profile defines it, and is 0 if that attribute has no value. Without that attribute
        // it comes from the model's getRSSI.
        int rssi = 0;
        if (deviceModel.isAvailable()) {
            DeviceProfile.Attribute rssiProfile = deviceModel.getAttributeById(65005);
            if (rssiProfile != null) {
                AttributeValue rssiValue = deviceModel.getAttributeCurrentValue(rssiProfile);
                rssi = rssiValue != null ? rssiValue.numericValue().intValue() : 0;
            } else {
                rssi = deviceModel.getRSSI();
            }
        }
        cardView.setRSSI(rssi);
    }
}
