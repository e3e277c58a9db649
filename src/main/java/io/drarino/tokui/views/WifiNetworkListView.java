/*
 * Lists Wi-Fi networks for a device, drives its state through a WifiNetworkListPresenter, and
 * hosts three sub-flows: a Bluetooth prompt, a password entry view and a Wi-Fi connect view. start
 * must run after inflation has bound the views, because it creates the presenter and attaches the
 * swipe-refresh listener. Every click handler and getObservable then reach that presenter. The
 * show methods set which of the list and empty containers is visible, and onBackPressed closes
 * open sub-flows. stop tears down the presenter and removes the view from its parent.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.kenmore.airconditioner.R;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;

import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.wifi.DeviceService;
import io.drarino.sdk.utils.Analytics;
import io.drarino.sdk.utils.RxUtils;
import io.drarino.tokui.AppSettings;
import io.drarino.tokui.adapters.WifiNetworkListAdapter;
import io.drarino.tokui.presenters.BluetoothPresenter;
import io.drarino.tokui.presenters.WifiNetworkListPresenter;
import io.drarino.tokui.presenters.WifiPasswordPresenter;
import io.drarino.tokui.presenters.WifiSetupPresenter;
import io.daltalix.hubby.WifiSSIDEntry;

public class WifiNetworkListView extends FrameLayout {

    /**
     * Null until start runs; the click handlers, getObservable and stop all dereference it, so
     * they would throw if called earlier.
     */
    protected WifiNetworkListPresenter mPresenter;

    @Bind(R.id.network_list_container)
    View mListContainer;
    @Bind(R.id.network_list_refresh)
    SwipeRefreshLayout mListRefresh;
    @Bind(R.id.network_list)
    ListView mListView;
    @Bind(R.id.network_list_empty_container)
    View mEmptyListContainer;
    @Bind(R.id.wifi_password_view)
    WifiPasswordView mWifiPasswordView;

    /**
     * Set by startWifiConnect and cleared by stopWifiConnect. onBackPressed treats a non-null
     * value as an open connect flow.
     */
    private WifiConnectInterface mWifiConnectView;
    private Subscription mWifiConnectSubscription;
    /**
     * Non-null while the Bluetooth prompt is shown; askUserToTurnOnBluetooth checks it to avoid
     * creating a second prompt.
     */
    private BluetoothNeededView mBluetoothNeededView;
    private Subscription mBluetoothNeededSubscription;
    private Subscription mWifiPasswordSubscription;

    protected WifiNetworkListView(Context context) {
        super(context);
    }

    protected WifiNetworkListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected WifiNetworkListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Binding here, once the layout's children exist, fills the @Bind fields that start and
        // the show methods use.
        ButterKnife.bind(this);
        Analytics.trackScreen("WiFi Network List");
    }

    public void start(DeviceModel deviceModel) {
        mPresenter = new WifiNetworkListPresenter(this, deviceModel);
        mPresenter.start();

        // The swipe listener is attached only after the presenter exists, so a refresh cannot
        // reach a null presenter.
        mListRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPresenter.refresh();
            }
        });
    }

    public void stop() {
        mPresenter.stop();
        mWifiPasswordSubscription = RxUtils.unsubscribe(mWifiPasswordSubscription);

        // Detaches itself only while it still has a parent, so a stop after removal skips this
        // step.
        if (getParent() != null)
            ((ViewGroup) getParent()).removeView(this);
    }

    public Observable<WifiNetworkListView> getObservable() {
        return mPresenter.getObservable();
    }

    public void askUserToTurnOnBluetooth(DeviceModel deviceModel) {
        // A second call while the prompt is open does nothing, so the prompt and its subscription
        // are created at most once until stopBluetoothNeeded clears the field.
        if (mBluetoothNeededView == null) {
            // The prompt is placed in this view's parent rather than in this view, so the parent
            // must be a ViewGroup at this point.
            mBluetoothNeededView = BluetoothNeededView.newInstance((ViewGroup) getParent());
            mBluetoothNeededView.start();
            mBluetoothNeededView.setModel(deviceModel);

            mBluetoothNeededSubscription = mBluetoothNeededView.getObservable().subscribe(new Action1<BluetoothPresenter.BluetoothResult>() {
                @Override
                public void call(BluetoothPresenter.BluetoothResult result) {
                    // Any result other than DONE is reported to the presenter as cancelled.
                    if (result == BluetoothPresenter.BluetoothResult.DONE ) {
                        mPresenter.onBluetoothDone();
                    } else {
                        mPresenter.onBluetoothCancelled();
                    }
                }
            });
        }
    }

    public Observable<WifiSetupPresenter.WifiSetupResult> startWifiConnect(DeviceService deviceService, String ssid, String password) {
        // The debug-log setting picks the hex connect view; otherwise the generic one is used.
        // Either is created with this view as its parent.
        if (AppSettings.DefaultSettings.enableDebugLog) {
            mWifiConnectView = WifiConnectHexView.newInstance(this);
        } else {
            mWifiConnectView = WifiConnectGenericView.newInstance(this);
        }

        mWifiConnectView.start(deviceService, ssid, password);

        // Results are delivered on the Android main thread, so subscribers can update views
        // directly.
        return mWifiConnectView.getObservable().observeOn(AndroidSchedulers.mainThread());
    }

    public void stopWifiConnect() {
        // The null check lets this run safely when no connect flow is open.
        if (mWifiConnectView != null) {
            mWifiConnectView.stop();
            mWifiConnectView = null;
        }
        mWifiConnectSubscription = RxUtils.unsubscribe(mWifiConnectSubscription);
    }

    public void stopBluetoothNeeded() {
        if (mBluetoothNeededView != null) {
            mBluetoothNeededView.stop();
            mBluetoothNeededView = null;
        }
        mBluetoothNeededSubscription = RxUtils.unsubscribe(mBluetoothNeededSubscription);
    }

    public void hideProgress() {
        mListRefresh.setRefreshing(false);
    }

    public void setAdapter(WifiNetworkListAdapter adapter) {
        mListView.setAdapter(adapter);
    }

    public void showLookingProgress() {
        mEmptyListContainer.setVisibility(GONE);
        mListContainer.setVisibility(GONE);
    }

    public void showEmptyView() {
        mEmptyListContainer.setVisibility(VISIBLE);
        mListContainer.setVisibility(GONE);
    }

    public void showConnectProgress() {
        mEmptyListContainer.setVisibility(GONE);
        mListContainer.setVisibility(GONE);
    }

    public void showListView() {
        mEmptyListContainer.setVisibility(GONE);
        mListContainer.setVisibility(VISIBLE);
    }

    public void showErrorView() {
        mEmptyListContainer.setVisibility(GONE);
        mListContainer.setVisibility(GONE);
    }

    @OnClick({R.id.refresh_button, R.id.empty_refresh_button, R.id.wifi_error_try_again_button})
    void onClickRefresh(View view) {
        mPresenter.refresh();
    }

    @OnClick(R.id.wifi_error_cancel_button)
    void onClickCancel() {
        mPresenter.onCancel();
    }

    @OnClick({R.id.manual_wifi_button, R.id.empty_manual_wifi_button})
    void onClickManualSSID() {
        mPresenter.onManualSSID();
    }

    @OnItemClick(R.id.network_list)
    public void onNetworkListItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        mPresenter.onNetworkSelected(i);
    }

    public Observable<WifiPasswordPresenter.WifiPasswordResult> startWifiPassword(WifiSSIDEntry scanResult) {
        // The password view builds a fresh presenter on each start, so the observable must be
        // taken after this call.
        mWifiPasswordView.start(scanResult);

        // The Action0 given to doOnCompleted() stops the password view and releases mWifiPasswordSubscription.
        return mWifiPasswordView.getObservable().doOnCompleted(new Action0() {
            @Override
            public void call() {
                mWifiPasswordView.stop();
                mWifiPasswordSubscription = RxUtils.unsubscribe(mWifiPasswordSubscription);
            }
        });
    }

    public void stopWifiPassword() {
        // Stopping only while visible leaves the presenter and keyboard untouched when the view is
        // already hidden.
        if (mWifiPasswordView.isActive()) {
            mWifiPasswordView.stop();
        }
    }

    public boolean onBackPressed() {
        // Closes at most one of the password and connect flows per press, password first. The
        // Bluetooth prompt is closed in addition, but that alone does not count as handled. For
        // example, with only the prompt open, the prompt is stopped and false is returned.
        boolean handled = true;

        if (mBluetoothNeededView != null) {
            stopBluetoothNeeded();
        }

        if (mWifiPasswordView.isActive()) {
            stopWifiPassword();
        } else if (mWifiConnectView != null) {
            stopWifiConnect();
        } else {
            handled = false;
        }

        return handled;
    }
}
