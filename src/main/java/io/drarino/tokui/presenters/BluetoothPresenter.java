package io.drarino.tokui.presenters;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import rx.Observable;

import io.drarino.sdk.utils.Analytics;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;
import io.drarino.tokui.drawables.GaugeDrawable;
import io.drarino.tokui.views.BluetoothNeededView;

/**
 * Drives BluetoothNeededView: turning Bluetooth on for the user, or letting the user cancel. The
 * result (DONE once the adapter is on, CANCELLED when the user cancels) is emitted once, then the
 * stream completes; stop() ends the stream without a result.
 */
public class BluetoothPresenter {

    /**
     * What the Bluetooth screen reports.
     */
    public interface Event {
    }

    public enum BluetoothResult implements Event {
        DONE,
        CANCELLED
    }

    private final BluetoothNeededView view;
    private final rx.subjects.PublishSubject<BluetoothResult> resultSubject = rx.subjects.PublishSubject.create();
    private boolean finished;
    private boolean receiverRegistered;

    /**
     * The system reports the adapter's state changes; STATE_ON ends the screen with DONE.
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())
                    && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
                finish(BluetoothResult.DONE);
            }
        }
    };

    public BluetoothPresenter(BluetoothNeededView view) {
        this.view = view;
    }

    public void start() {
        view.hideProgress();
        view.getContext().registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        receiverRegistered = true;
        Analytics.logStatus("BluetoothPresenter.start");
    }

    public void stop() {
        if (receiverRegistered) {
            receiverRegistered = false;
            view.getContext().unregisterReceiver(stateReceiver);
        }
        if (!finished) {
            finished = true;
            resultSubject.onCompleted();
        }
    }

    public Observable<BluetoothResult> getObservable() {
        return resultSubject;
    }

    /**
     * Shows the device the Bluetooth link is for.
     */
    public void setModel(DeviceModel deviceModel) {
        if (deviceModel == null) {
            return;
        }
        view.setTitle(deviceModel.getName());
        DeviceProfile.Presentation presentation = deviceModel.getPresentation();
        DeviceProfile.Gauge gauge = (presentation != null) ? presentation.getGauge() : null;
        if (gauge != null) {
            view.setDeviceGaugeDrawable(new GaugeDrawable(view.getContext(), deviceModel, gauge, true));
        }
    }

    /**
     * Asks the adapter to turn on. The screen ends when the adapter reports it is on; if the app may
     * not switch it, the system's request to turn Bluetooth on is shown to the user.
     */
    public void turnOnBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            Analytics.logError("BluetoothPresenter: no Bluetooth adapter");
            finish(BluetoothResult.CANCELLED);
            return;
        }
        if (adapter.isEnabled()) {
            finish(BluetoothResult.DONE);
            return;
        }

        view.showProgress();
        boolean switching;
        try {
            switching = adapter.enable();
        } catch (SecurityException e) {
            Analytics.logException(e);
            switching = false;
        }

        if (adapter.isEnabled()) {
            finish(BluetoothResult.DONE);
        } else if (!switching) {
            Intent request = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            if (!(view.getContext() instanceof android.app.Activity)) {
                request.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            view.getContext().startActivity(request);
        }
    }

    public void cancel() {
        finish(BluetoothResult.CANCELLED);
    }

    private void finish(BluetoothResult result) {
        if (finished) {
            return;
        }
        finished = true;
        Analytics.logStatus("BluetoothPresenter: " + result);
        view.hideProgress();
        resultSubject.onNext(result);
        resultSubject.onCompleted();
    }
}
