/*
 * Keeps an info bar in step with one device. It shows or hides the connectivity view as
 * availability changes, and it shows the device's last error in a dismissible error view. bind
 * replaces any earlier subscriptions with new ones on the model's update and error streams, both
 * delivered on the main thread, and then applies the current state at once. The two handler fields
 * are created once per presenter and reused on every bind.
 */
package io.drarino.tokui.presenters;

import io.drarino.sdk.utils.RxUtils;
import io.drarino.sdk.client.drarino.models.DrarinoError;
import io.drarino.sdk.device.ControlModel;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.tokui.views.InfoBarDeviceErrorView;
import io.drarino.tokui.views.InfoBarView;

import rx.Subscription;

public class InfoBarPresenter {

    private DeviceModel deviceModel = null;
    private InfoBarView infoBar = null;
    private Subscription updateSubscription;
    private Subscription errorSubscription;
    private Subscription eventSubscription;
    private ErrorHandler errorHandler = new ErrorHandler(this);
    private ModelHandler modelHandler = new ModelHandler(this);

    /**
     * When the device is unavailable, the bound model's stored error is cleared and the
     * connectivity view is shown. The error view is hidden only when the model reports no last
     * error; an existing error stays visible.
     */
    private void updateConnectivity(final DeviceModel dm) {
        if (dm != null) {
            if (!dm.isAvailable()) {
                deviceModel.clearLastError();
                infoBar.showConnectivityView();
            } else {
                infoBar.hideConnectivityView();
            }
            if (dm.getLastError() == null) {
                infoBar.hideDeviceError();
            }
        }
    }

    public void clearError() {
        infoBar.hideDeviceError();
        deviceModel.clearLastError();
    }

    /**
     * Each shown error replaces the subscription to the previous error view's events, so only the
     * latest view's completion clears the error.
     */
    public void showError(DrarinoError deviceError) {
        if (deviceError != null) {
            InfoBarDeviceErrorView infoBarDeviceErrorView = infoBar.showDeviceError();
            if (infoBarDeviceErrorView != null) {
                infoBarDeviceErrorView.setDeviceError(deviceError);
                eventSubscription = RxUtils.unsubscribe(eventSubscription);
                eventSubscription = infoBarDeviceErrorView.getEventObservable().subscribe(new ErrorEventHandler(this));
            }
        }
    }

    /**
     * Completion of the error view's event stream removes the error from both the bar and the
     * model; single events are ignored.
     */
    private class ErrorEventHandler extends RxUtils.ViewObserver<InfoBarDeviceErrorView.Event, InfoBarPresenter> {

        ErrorEventHandler(InfoBarPresenter target) {
            super(target);
        }

        @Override
        public void onNext(InfoBarPresenter presenter, InfoBarDeviceErrorView.Event event) {

        }

        @Override
        public void onCompleted(InfoBarPresenter presenter) {
            presenter.clearError();
        }

        @Override
        public void onError(InfoBarPresenter presenter, Throwable error) {

        }
    }

    /**
     * Earlier subscriptions are dropped first, so rebinding stops updates from the old model. A
     * null model leaves the bar with no subscriptions.
     */
    public void bind(final InfoBarView infoBar, DeviceModel dm) {
        this.infoBar = infoBar;
        this.deviceModel = dm;

        updateSubscription = RxUtils.unsubscribe(updateSubscription);
        errorSubscription = RxUtils.unsubscribe(errorSubscription);
        eventSubscription = RxUtils.unsubscribe(eventSubscription);

        if (this.deviceModel != null) {
            updateSubscription = this.deviceModel.getUpdateObservable()
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(modelHandler);

            errorSubscription = this.deviceModel.getErrorObservable()
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(errorHandler);

            updateConnectivity(this.deviceModel);
            // A stored error is shown immediately instead of waiting for the error stream to emit.
            if (this.deviceModel.getLastError() != null) {
                showError(this.deviceModel.getLastError());
            }
        }
    }

    private class ModelHandler extends RxUtils.ViewObserver<ControlModel, InfoBarPresenter> {

        ModelHandler(InfoBarPresenter target) {
            super(target);
        }

        @Override
        public void onNext(InfoBarPresenter presenter, ControlModel model) {
            presenter.updateConnectivity((DeviceModel) model);
        }

        @Override
        public void onError(InfoBarPresenter presenter, Throwable error) {

        }

        @Override
        public void onCompleted(InfoBarPresenter presenter) {

        }
    }

    private class ErrorHandler extends RxUtils.ViewObserver<DrarinoError, InfoBarPresenter> {

        ErrorHandler(InfoBarPresenter target) {
            super(target);
        }

        @Override
        public void onNext(InfoBarPresenter presenter, DrarinoError error) {
            presenter.showError(error);
        }

        @Override
        public void onCompleted(InfoBarPresenter presenter) {

        }

        @Override
        public void onError(InfoBarPresenter presenter, Throwable error) {
        }
    }
}
