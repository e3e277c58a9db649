/*
 * Drives the hexagon-style Wi-Fi connect screen, which has separate progress, success and error
 * containers; each show* method makes exactly one of them visible. newInstance inflates the
 * layout, binding the fields in onFinishInflate, and attaches it to the parent. start creates a
 * WifiSetupPresenter with this view and starts it, and getObservable, stop and both button
 * handlers use that presenter, so start must run first. showConnecting starts the WifiProgressView
 * and leaving that state stops it.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kenmore.airconditioner.R;

import rx.Observable;

import io.drarino.sdk.utils.Analytics;
import io.drarino.sdk.wifi.DeviceService;
import io.drarino.tokui.presenters.WifiSetupPresenter;

public class WifiConnectHexView extends FrameLayout implements WifiConnectInterface {

    public static WifiConnectHexView newInstance(ViewGroup parent) {
        WifiConnectHexView view = (WifiConnectHexView) LayoutInflater.
                from(parent.getContext()).inflate(R.layout.view_wifi_connect, parent, false);
        parent.addView(view);
        return view;
    }

    @Bind(R.id.connecting_progress_container) View mProgressContainer;
    @Bind(R.id.connecting_success_container) View mSuccessContainer;
    @Bind(R.id.connecting_error_container) View mErrorContainer;
    @Bind(R.id.wifi_error_text) TextView mErrorTextView;
    @Bind(R.id.wifi_progress_view) WifiProgressView mWifiProgressView;

    private WifiSetupPresenter mPresenter;


    public WifiConnectHexView(Context context) {
        super(context);
    }

    public WifiConnectHexView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WifiConnectHexView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @OnClick(R.id.next_button)
    void onClickNext(View v) {
        mPresenter.emitSuccess();
    }

    @OnClick(R.id.try_again_button)
    void onClickTryAgain(View v) {
        mPresenter.finish();
    }

    /**
     * Called from stop, showError and showSuccess, so leaving the connecting state always halts
     * the progress view.
     */
    private void stopAnimation() {
        mWifiProgressView.stop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ButterKnife.bind(this);

        Analytics.trackScreen("WiFi Connect");
    }

    @Override
    public Observable<WifiSetupPresenter.WifiSetupResult> getObservable() {
        return mPresenter.getObservable();
    }

    @Override
    public void start(DeviceService service, String ssid, String password) {
        mPresenter = new WifiSetupPresenter(this);
        mPresenter.start(service, ssid, password);
    }

    @Override
    public void stop() {
        mPresenter.stop();
        stopAnimation();

        // The parent check lets stop run on a view that has already been detached.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    public void showError(int stringResourceId) {
        // Hiding the other two containers first leaves only the error state on screen, whatever
        // state came before.
        mProgressContainer.setVisibility(View.GONE);
        mSuccessContainer.setVisibility(View.GONE);
        mErrorContainer.setVisibility(View.VISIBLE);

        mErrorTextView.setText(stringResourceId);
        stopAnimation();
    }

    @Override
    public void showError() {
        showError(R.string.wifi_cant_connect_to_drarino_cloud);
    }

    @Override
    public void showConnecting() {
        mProgressContainer.setVisibility(View.VISIBLE);
        mSuccessContainer.setVisibility(View.GONE);
        mErrorContainer.setVisibility(View.GONE);

        // The progress view runs only in this state; every other state path calls stopAnimation.
        mWifiProgressView.start();
    }

    @Override
    public void showSuccess() {
        mProgressContainer.setVisibility(View.GONE);
        mSuccessContainer.setVisibility(View.VISIBLE);
        mErrorContainer.setVisibility(View.GONE);

        stopAnimation();
    }
}
