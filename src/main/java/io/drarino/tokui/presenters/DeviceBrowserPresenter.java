package io.drarino.tokui.presenters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.kenmore.airconditioner.R;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

import io.drarino.sdk.DeviceCollectionHolder;
import io.drarino.sdk.device.DeviceCollection;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.utils.Analytics;
import io.drarino.sdk.utils.RxUtils;
import io.drarino.tokui.adapters.DeviceCollectionAdapter;
import io.drarino.tokui.util.DialogUtils;
import io.drarino.tokui.views.DeviceBrowserCardView;
import io.drarino.tokui.views.PopupDialog;

import java.util.Vector;

/**
 * Drives the card device browser: gives its list a DeviceCollectionAdapter over the account's
 * DeviceCollection, shows the no-device view once a loaded device list turns out empty, and acts
 * on the cards' events: the offline schedule, Wi-Fi setup and location overlays, removing a
 * device (after the user confirms) and keeping a renamed device in name order. Each card event
 * is passed on through getObservable() once it is handled.
 */
public class DeviceBrowserPresenter {

    private final DeviceBrowserCardView view;
    private final PublishSubject<Object> eventSubject = PublishSubject.create();

    private DeviceCollection collection;
    private DeviceCollectionAdapter adapter;
    private RecyclerView.AdapterDataObserver adapterObserver;
    private Subscription cardSubscription;
    private Subscription snapshotSubscription;
    private PopupDialog removeDialog;

    /**
     * Set once the collection has delivered a device list, so an empty list before it loads is
     * not mistaken for an account without devices.
     */
    private boolean loaded;
    private Boolean noDevicesShown;

    public DeviceBrowserPresenter(DeviceBrowserCardView view) {
        this.view = view;
    }

    /**
     * Binds the list to the collection held by DeviceCollectionHolder. Calling it again while
     * started does nothing.
     */
    public void start() {
        if (adapter != null) {
            return;
        }
        collection = DeviceCollectionHolder.getDevices();
        if (collection == null) {
            Analytics.logError("DeviceBrowserPresenter: no device collection to show");
            return;
        }

        adapter = new DeviceCollectionAdapter(collection);
        adapterObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                updateNoDevices();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                updateNoDevices();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                updateNoDevices();
            }
        };
        adapter.registerAdapterDataObserver(adapterObserver);
        view.setAdapter(adapter);

        cardSubscription = adapter.getCardSelections().subscribe(new Action1<DeviceCardPresenter.CardEvent>() {
            @Override
            public void call(DeviceCardPresenter.CardEvent event) {
                onCardEvent(event);
            }
        });

        // The adapter fills itself on the main thread from the same snapshots; this runs after it
        // because it subscribed later.
        snapshotSubscription = collection.observeSnapshots()
                .onBackpressureBuffer()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Vector<DeviceModel>>() {
                    @Override
                    public void call(Vector<DeviceModel> devices) {
                        loaded = true;
                        updateNoDevices();
                    }
                });

        // Nothing is known before the first list arrives.
        noDevicesShown = null;
        showNoDevices(false);
    }

    /**
     * Unbinds the list from the collection and closes the remove confirmation.
     */
    public void stop() {
        dismissRemoveDialog();
        cardSubscription = RxUtils.unsubscribe(cardSubscription);
        snapshotSubscription = RxUtils.unsubscribe(snapshotSubscription);
        if (adapter != null) {
            adapter.unregisterAdapterDataObserver(adapterObserver);
            adapter.unsubscribe();
            view.setAdapter(null);
            adapter = null;
            adapterObserver = null;
        }
        collection = null;
        loaded = false;
    }

    /**
     * The card events this presenter handled (DeviceCardPresenter.CardEvent).
     */
    public Observable<Object> getObservable() {
        return eventSubject;
    }

    /**
     * An open remove confirmation takes the back press and closes; otherwise the browser has
     * nothing to go back from.
     */
    public boolean onBackPressed() {
        if (removeDialog != null) {
            dismissRemoveDialog();
            return true;
        }
        return false;
    }

    public DeviceCollectionAdapter getAdapter() {
        return adapter;
    }

    private void updateNoDevices() {
        if (adapter != null && loaded) {
            showNoDevices(adapter.getItemCount() == 0);
        }
    }

    /**
     * Tells the view only when the state changes, since showing the empty view may start the
     * add-device flow.
     */
    private void showNoDevices(boolean visible) {
        if (noDevicesShown == null || noDevicesShown != visible) {
            noDevicesShown = visible;
            view.displayNoDevices(visible);
        }
    }

    private void onCardEvent(DeviceCardPresenter.CardEvent event) {
        DeviceModel deviceModel = event.deviceModel;
        if (deviceModel == null || event.action == null) {
            return;
        }
        switch (event.action) {
            case OFFLINE_SCHEDULES:
                view.startOfflineSchedule(deviceModel);
                break;
            case WIFI_SETUP:
                view.startWifiSetup(deviceModel);
                break;
            case EDIT_LOCATION:
                view.startEditLocation(deviceModel);
                break;
            case REMOVE_DEVICE:
                confirmRemove(deviceModel);
                break;
            case DEVICE_NAME_CHANGED:
                // The adapter moves the device to its place in name order.
                if (adapter != null) {
                    adapter.addDevice(deviceModel);
                }
                break;
        }
        eventSubject.onNext(event);
    }

    private void confirmRemove(final DeviceModel deviceModel) {
        if (removeDialog != null) {
            return;
        }
        removeDialog = PopupDialog.create(view)
                .setMessage(R.string.dialog_message_remove_device)
                .addButton(R.id.cancel_button, R.string.button_title_cancel_all_caps)
                .addButton(R.id.remove_device_button, R.string.dialog_button_remove_device)
                .show();
        removeDialog.getObservable()
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        removeDialog = null;
                    }
                })
                .subscribe(new Action1<View>() {
                    @Override
                    public void call(View button) {
                        if (button.getId() == R.id.remove_device_button) {
                            removeDevice(deviceModel);
                        }
                    }
                });
    }

    private void dismissRemoveDialog() {
        if (removeDialog != null) {
            PopupDialog dialog = removeDialog;
            removeDialog = null;
            dialog.hide();
        }
    }

    /**
     * The card leaves the list when the collection reports the device deleted; a failure is shown
     * as an error dialog.
     */
    private void removeDevice(DeviceModel deviceModel) {
        DeviceCollection devices = (collection != null) ? collection : DeviceCollectionHolder.getDevices();
        if (devices == null) {
            return;
        }
        devices.deleteDevice(deviceModel)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DialogUtils.ErrorSubscriber<okhttp3.ResponseBody>(view.getContext()));
    }
}
