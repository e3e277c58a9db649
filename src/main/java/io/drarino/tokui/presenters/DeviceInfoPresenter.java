/*
 * Fills a device info card for one bound device. bindDevice sets the firmware status text and id,
 * and hides the versions section when the device changes. fetchVersions adds version rows to a
 * label/value list, and fetchInfo requests the MAC and serial number once. Both requests use
 * DrarinoClient with the current auth token and deliver on the Android main thread. bindDevice
 * must run before either fetch, since both read the device id.
 */
package io.drarino.tokui.presenters;

import com.kenmore.airconditioner.R;

import rx.Observable;
import rx.Observer;

import io.drarino.sdk.AuthSessionHolder;
import io.drarino.sdk.client.drarino.DrarinoClient;
import io.drarino.sdk.client.drarino.models.DeviceInfoExtendedData;
import io.drarino.sdk.client.drarino.models.DeviceVersions;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.utils.RxUtils;
import io.drarino.tokui.util.DeviceUiHelper;
import io.drarino.tokui.views.DeviceInfoCardView;
import io.drarino.tokui.views.LabelAndValueItemsView;

import java.lang.ref.WeakReference;

public class DeviceInfoPresenter {
    public static class InfoCount {
        public int count;
    }


    /**
     * Handles the versions response: onNext adds six label/value rows if the list view is still
     * reachable. Completion shows the versions section and an error hides it, each only while the
     * presenter is still reachable. Weak references mean a pending request does not keep the
     * presenter or list alive.
     */
    private static class VersionsObserver implements Observer {
        WeakReference<DeviceInfoPresenter> presenterRef;
        WeakReference<LabelAndValueItemsView> viewRef;

        VersionsObserver(DeviceInfoPresenter presenter, LabelAndValueItemsView labelAndValue) {
            presenterRef = new WeakReference<>(presenter);
            viewRef = new WeakReference<>(labelAndValue);
        }

        public void addVersions(DeviceVersions versions) {
            LabelAndValueItemsView labelAndValueItemsView = viewRef.get();
            if (labelAndValueItemsView != null) {
                labelAndValueItemsView.addItem(R.string.device_bootloader_version_label, versions.bootloaderVersionString);
                labelAndValueItemsView.addItem(R.string.device_application_version_label, versions.applicationVersionString);
                labelAndValueItemsView.addItem(R.string.device_device_description_version_label, versions.deviceDescriptionVersionString);
                labelAndValueItemsView.addItem(R.string.device_softdevice_version_label, versions.softDeviceVersionString);
                labelAndValueItemsView.addItem(R.string.device_hub_version_label, versions.hubVersionString);
                labelAndValueItemsView.addItem(R.string.device_wifi_version_label, versions.wifiVersionString);
            }
        }

        @Override
        public void onCompleted() {
            DeviceInfoPresenter presenter = presenterRef.get();
            if (presenter != null) {
                presenter.view.showVersions();
            }
        }

        @Override
        public void onError(Throwable e) {
            DeviceInfoPresenter presenter = presenterRef.get();
            if (presenter != null) {
                presenter.view.hideVersions();
            }
        }

        @Override
        public void onNext(Object deviceVersions) {
            addVersions((DeviceVersions) deviceVersions);
        }
    }

    private final DeviceInfoCardView view;

    private rx.subjects.PublishSubject<InfoCount> stateSubject = rx.subjects.PublishSubject.create();
    private rx.Subscription versionsSubscription;
    private rx.Subscription infoSubscription;
    private DeviceModel device;
    /**
     * Set on the first fetchInfo call for a capable device and never reset here, so info is
     * requested at most once per presenter, even across bindDevice calls.
     */
    private boolean infoRequested = false;

    public Observable<InfoCount> getStateObservable() {
        return stateSubject;
    }

    public DeviceInfoPresenter(DeviceInfoCardView infoCardView) {
        super();
        this.view = infoCardView;
        view.setMacAddress("–");
        view.setSerialNumber("–");
    }

    /**
     * Cancels any earlier versions request before subscribing a new observer, so only one request
     * writes rows at a time. The returned subscription is also stored, which lets bindDevice or a
     * later call cancel it.
     */
    public rx.Subscription fetchVersions(LabelAndValueItemsView labelAndValue) {
        versionsSubscription = RxUtils.safeUnsubscribe(versionsSubscription);
        String authToken = AuthSessionHolder.getInstance().getAuthToken();

        VersionsObserver subscriber = new VersionsObserver(this, labelAndValue);

        versionsSubscription = DrarinoClient.get().getDeviceVersions(authToken, device.getId())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(subscriber);

        return versionsSubscription;
    }

    /**
     * Hides versions only when a different instance is bound. A versions request still in flight
     * is cancelled on every call, even for the same device.
     */
    public void bindDevice(DeviceModel device) {
        if (this.device != device) {
            // device changed - hide versions until next fetch
            view.hideVersions();
        }
        this.device = device;

        versionsSubscription = RxUtils.safeUnsubscribe(versionsSubscription);
        view.setFirmwareVersion(DeviceUiHelper.buildStatusText(device));
        view.setDeviceId(device.getId());
    }

    /**
     * Package-private so InfoSubscriber can write the fetched values.
     */
    void showInfo(String mac, String serial) {
        view.setMacAddress(mac);
        view.setSerialNumber(serial);
    }

    public void fetchInfo() {
        // Devices that cannot do wifi setup never request info, and the card keeps its initial
        // dashes.
        if (! infoRequested && device.isWifiSetupCapable()) {
            infoRequested = true;
            String authToken = AuthSessionHolder.getInstance().getAuthToken();

            infoSubscription = RxUtils.safeUnsubscribe(infoSubscription);
            infoSubscription = DrarinoClient.get().getDeviceInfo(authToken, device.getId())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new InfoSubscriber(this));
        }
    }

    /**
     * onNext writes the MAC and serial only when extended data is present; completion and errors
     * leave the card unchanged.
     */
    private static class InfoSubscriber extends RxUtils.ViewObserver<DeviceInfoExtendedData, DeviceInfoPresenter> {

        public InfoSubscriber(DeviceInfoPresenter presenter) {
            super(presenter);
        }

        @Override
        public void onCompleted(DeviceInfoPresenter presenter) {

        }

        @Override
        public void onNext(DeviceInfoPresenter presenter, DeviceInfoExtendedData state) {
            if (state.extendedData != null) {
                presenter.showInfo(state.extendedData.wifiMac, state.extendedData.serialNumber);
            }
        }

        @Override
        public void onError(DeviceInfoPresenter presenter, Throwable err) {

        }
    }
}
