package io.drarino.tokui.presenters;

import android.view.View;

import com.kenmore.airconditioner.R;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

import io.drarino.sdk.utils.Analytics;
import io.drarino.sdk.utils.RxUtils;
import io.drarino.tokui.views.WifiSetupBegView;

/**
 * Drives WifiSetupBegView, which asks the user to set up a device's Wi-Fi. Connect emits the
 * device's id (its account in the hub) for the caller to start the Wi-Fi setup with, then
 * completes; a cancel, once the user confirmed it, completes without a value.
 */
public class WifiSetupBegPresenter {

    private final WifiSetupBegView view;
    private final String accountId;
    private final rx.subjects.PublishSubject<Object> resultSubject = rx.subjects.PublishSubject.create();
    private Subscription confirmSubscription;
    private boolean finished;

    public WifiSetupBegPresenter(WifiSetupBegView view, String accountId) {
        this.view = view;
        this.accountId = accountId;
    }

    public void start() {
        Analytics.logStatus("WifiSetupBegPresenter.start " + accountId);
    }

    public void stop() {
        confirmSubscription = RxUtils.unsubscribe(confirmSubscription);
        finish(null);
    }

    public Observable<Object> getObservable() {
        return resultSubject;
    }

    public void onConnect() {
        finish(accountId);
    }

    /**
     * Asks the user to confirm; STOP SETUP ends, CONTINUE SETUP goes back to the screen.
     */
    public void onCancel() {
        if (confirmSubscription != null) {
            return;
        }
        confirmSubscription = view.confirmCancel().subscribe(new Action1<View>() {
            @Override
            public void call(View button) {
                confirmSubscription = RxUtils.unsubscribe(confirmSubscription);
                if (button.getId() == R.id.wifi_setup_cancel_button) {
                    finish(null);
                }
            }
        });
    }

    /**
     * Back asks to confirm the cancel, or closes the open confirmation.
     */
    public boolean onBackPressed() {
        if (confirmSubscription != null) {
            confirmSubscription = RxUtils.unsubscribe(confirmSubscription);
        } else {
            onCancel();
        }
        return true;
    }

    private void finish(String deviceAccountId) {
        if (finished) {
            return;
        }
        finished = true;
        if (deviceAccountId != null) {
            resultSubject.onNext(deviceAccountId);
        }
        resultSubject.onCompleted();
    }
}
