/*
 * Drives the generic Wi-Fi connect screen: the device name and gauge, a status message, a beacon
 * animation and next/try-again buttons, with the connection work handed to a WifiSetupPresenter.
 * newInstance inflates the layout, which binds the fields, then places a WifiBeaconView in the
 * beacon container before attaching the screen to its parent. start creates the presenter with
 * this view and starts it, and getObservable exposes that presenter's result stream. The show*
 * methods swap the message and button visibility and start or stop the beacon. The presenter
 * exists only after start, so start must come before getObservable, stop or any button click.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kenmore.airconditioner.R;

import rx.Observable;

import io.drarino.sdk.utils.Analytics;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;
import io.drarino.sdk.wifi.DeviceService;
import io.drarino.tokui.drawables.GaugeDrawable;
import io.drarino.tokui.drawables.HexDrawable;
import io.drarino.tokui.presenters.WifiSetupPresenter;

public class WifiConnectGenericView extends FrameLayout implements WifiConnectInterface {

    public static WifiConnectGenericView newInstance(ViewGroup parent) {
        WifiConnectGenericView view = (WifiConnectGenericView) LayoutInflater.
                from(parent.getContext()).inflate(R.layout.view_wifi_connect_generic, parent, false);
        // mDeviceBeaconConainer is already bound here because onFinishInflate ran during inflate;
        // the beacon goes into that container, not into the parent.
        view.mDeviceBeaconView = WifiBeaconView.newInstance(view.mDeviceBeaconConainer);
        parent.addView(view);
        return view;
    }

    @Bind(R.id.title_bar) TitleBarView mTitleBar;
    @Bind(R.id.wifi_connect_progress) View mProgressView;
    @Bind(R.id.wifi_connect_title_label) TextView mTitleTextView;
    @Bind(R.id.wifi_connect_message_label) TextView mMessageTextView;
    @Bind(R.id.device_gauge_view) DeviceGaugeView mDeviceView;
    @Bind(R.id.next_button) Button mNextButton;
    @Bind(R.id.try_again_button) Button mTryAgainButton;
    @Bind(R.id.device_beacon_container) ViewGroup mDeviceBeaconConainer;

    /**
     * Set only by newInstance, which the animation helpers depend on.
     */
    WifiBeaconView mDeviceBeaconView;

    private WifiSetupPresenter mPresenter;


    public WifiConnectGenericView(Context context) {
        super(context);
    }

    public WifiConnectGenericView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WifiConnectGenericView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void setDeviceGaugeDrawable(HexDrawable drawable) {
        // The drawable gets a scale of 1.5 before it is handed to the gauge view.
        drawable.setScale(1.5f);
        mDeviceView.setDeviceGaugeDrawable(drawable);
    }

    /**
     * Cancel and try again both end the flow through finish; only next reports success, through
     * emitSuccess.
     */
    @OnClick(R.id.left_menu_button)
    void onClickCancle(View v) {
        mPresenter.finish();
    }

    @OnClick(R.id.next_button)
    void onClickNext(View v) {
        mPresenter.emitSuccess();
    }

    @OnClick(R.id.try_again_button)
    void onClickTryAgain(View v) {
        mPresenter.finish();
    }

    private void startAnimation() {
        mDeviceBeaconView.startAnimation();
    }

    private void stopAnimation() {
        mDeviceBeaconView.stopAnimation();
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
        DeviceModel deviceModel = service.getDeviceModel();
        DeviceProfile.Gauge gauge = deviceModel.getPresentation().getGauge();
        // A device with no gauge gets no drawable, and the gauge view keeps whatever it shows by
        // default.
        if (gauge != null) {
            setDeviceGaugeDrawable(new GaugeDrawable(getContext(), deviceModel, gauge, true));
        }
        mTitleBar.setCancelMenuButton();
        mTitleTextView.setText(deviceModel.getName());

        // A new presenter is made on each start, so getObservable returns the stream of the latest
        // run.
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
        mMessageTextView.setText(stringResourceId);
        // Only the try-again button is shown; the next button keeps whatever visibility it had.
        mTryAgainButton.setVisibility(View.VISIBLE);
        stopAnimation();
    }

    @Override
    public void showError() {
        showError(R.string.wifi_cant_connect_to_drarino_cloud);
    }

    @Override
    public void showConnecting() {
        mMessageTextView.setText(R.string.wifi_please_wait);
        // Both buttons are hidden while connecting, so a try-again shown by an earlier error
        // disappears on retry.
        mTryAgainButton.setVisibility(View.GONE);
        mNextButton.setVisibility(View.GONE);

        startAnimation();
    }

    @Override
    public void showSuccess() {
        mMessageTextView.setText(R.string.wifi_your_device_is_now_connected);
        mNextButton.setVisibility(View.VISIBLE);
        stopAnimation();
    }

}
