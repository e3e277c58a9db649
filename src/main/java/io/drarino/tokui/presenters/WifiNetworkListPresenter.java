package io.drarino.tokui.presenters;

import android.bluetooth.BluetoothAdapter;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.functions.Action1;

import io.drarino.sdk.utils.Analytics;
import io.drarino.sdk.utils.RxUtils;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.wifi.DeviceService;
import io.drarino.tokui.adapters.WifiNetworkListAdapter;
import io.drarino.tokui.views.WifiNetworkListView;
import io.daltalix.hubby.WifiSSIDEntry;

/**
 * Drives the Wi-Fi setup of one device from WifiNetworkListView: Bluetooth must be on (else the
 * user is asked to turn it on), the device's networks are listed, a picked network (or one typed by
 * hand) gets its password, and the device is connected to it. Success, a cancel, or Bluetooth left
 * off ends the setup: the view is emitted and the stream completes. A failed connection offers the
 * list again, or the password again when the network refused it.
 */
public class WifiNetworkListPresenter {

    private final WifiNetworkListView view;
    private final DeviceModel deviceModel;
    private final DeviceService deviceService;
    private final rx.subjects.PublishSubject<WifiNetworkListView> resultSubject = rx.subjects.PublishSubject.create();

    private WifiNetworkListAdapter adapter;
    private Subscription scanSubscription;
    private Subscription passwordSubscription;
    private Subscription connectSubscription;
    /**
     * The network last picked (null when typed by hand), asked again after a refused password.
     */
    private WifiSSIDEntry selectedEntry;
    private boolean finished;

    public WifiNetworkListPresenter(WifiNetworkListView view, DeviceModel deviceModel) {
        this.view = view;
        this.deviceModel = deviceModel;
        this.deviceService = new DeviceService(deviceModel);
    }

    public void start() {
        adapter = new WifiNetworkListAdapter(view.getContext(), deviceService);
        view.setAdapter(adapter);

        if (isBluetoothOn()) {
            refresh();
        } else {
            view.showLookingProgress();
            view.askUserToTurnOnBluetooth(deviceModel);
        }
    }

    public void stop() {
        stopScan();
        passwordSubscription = RxUtils.unsubscribe(passwordSubscription);
        connectSubscription = RxUtils.unsubscribe(connectSubscription);
    }

    public Observable<WifiNetworkListView> getObservable() {
        return resultSubject;
    }

    /**
     * Lists the device's networks again.
     */
    public void refresh() {
        if (!isBluetoothOn()) {
            view.askUserToTurnOnBluetooth(deviceModel);
            return;
        }
        stopScan();
        adapter.clear();
        view.showLookingProgress();

        scanSubscription = adapter.startScan().subscribe(new Observer<WifiNetworkListAdapter>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Analytics.log("WifiNetworkListPresenter: no network list: " + e);
                view.hideProgress();
                view.showErrorView();
            }

            @Override
            public void onNext(WifiNetworkListAdapter networks) {
                view.hideProgress();
                if (networks.getCount() > 0) {
                    view.showListView();
                } else {
                    view.showEmptyView();
                }
            }
        });
    }

    public void onBluetoothDone() {
        view.stopBluetoothNeeded();
        refresh();
    }

    /**
     * Without Bluetooth the device can't be reached, so the setup ends.
     */
    public void onBluetoothCancelled() {
        view.stopBluetoothNeeded();
        finish();
    }

    /**
     * The error view's cancel button.
     */
    public void onCancel() {
        finish();
    }

    /**
     * The title bar's cancel button.
     */
    public void cancel() {
        finish();
    }

    public void onManualSSID() {
        askPassword(null);
    }

    /**
     * An open network is joined at once; a secured one asks for its password first.
     */
    public void onNetworkSelected(int position) {
        if (position < 0 || position >= adapter.getCount()) {
            return;
        }
        WifiSSIDEntry entry = adapter.getItem(position);
        if (entry.isSecure()) {
            askPassword(entry);
        } else {
            selectedEntry = entry;
            connect(entry.getSSID(), "");
        }
    }

    private void askPassword(WifiSSIDEntry entry) {
        selectedEntry = entry;
        passwordSubscription = RxUtils.unsubscribe(passwordSubscription);
        passwordSubscription = view.startWifiPassword(entry).subscribe(new Action1<WifiPasswordPresenter.WifiPasswordResult>() {
            @Override
            public void call(WifiPasswordPresenter.WifiPasswordResult result) {
                if (!result.cancelled) {
                    connect(result.ssid, result.password);
                }
            }
        });
    }

    private void connect(String ssid, String password) {
        stopScan();
        Analytics.logStatus("WifiNetworkListPresenter: connecting " + deviceModel.getId() + " to " + ssid);
        connectSubscription = RxUtils.unsubscribe(connectSubscription);
        connectSubscription = view.startWifiConnect(deviceService, ssid, password).subscribe(new Action1<WifiSetupPresenter.WifiSetupResult>() {
            @Override
            public void call(WifiSetupPresenter.WifiSetupResult result) {
                onConnectResult(result);
            }
        });
    }

    private void onConnectResult(WifiSetupPresenter.WifiSetupResult result) {
        Analytics.logStatus("WifiNetworkListPresenter: Wi-Fi setup " + result);
        view.stopWifiConnect();
        connectSubscription = RxUtils.unsubscribe(connectSubscription);
        switch (result) {
            case SUCCESS:
                finish();
                break;
            case TRY_AGAIN_PASSWORD:
                askPassword(selectedEntry);
                break;
            case TRY_AGAIN:
                refresh();
                break;
        }
    }

    private void stopScan() {
        scanSubscription = RxUtils.unsubscribe(scanSubscription);
        if (adapter != null) {
            adapter.stopScan();
        }
    }

    private void finish() {
        if (finished) {
            return;
        }
        finished = true;
        stop();
        resultSubject.onNext(view);
        resultSubject.onCompleted();
    }

    private static boolean isBluetoothOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }
}
