/*
 * Extends the Wi-Fi network list screen with a title bar, device gauge, status message, error
 * block and two beacon animations, one by the phone and one by the device. newInstance inflates
 * the layout, which binds the fields, adds a WifiBeaconView to each beacon container and attaches
 * the result to the parent. Each overridden state method calls the parent's version first and then
 * adjusts the extra views: the two progress states start the beacons and hideProgress stops them.
 * startAnimation and stopAnimation share a Handler so that a delayed beacon start can be
 * cancelled.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.kenmore.airconditioner.R;

import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;
import io.drarino.tokui.drawables.GaugeDrawable;
import io.drarino.tokui.drawables.HexDrawable;

public class WifiNetworkListGenericView extends WifiNetworkListView {

    public static WifiNetworkListGenericView newInstance(ViewGroup parent) {
        WifiNetworkListGenericView view = (WifiNetworkListGenericView) LayoutInflater.
                from(parent.getContext()).inflate(R.layout.view_wifi_network_list_generic, parent, false);
        // Both beacon containers are bound once inflate returns, so each beacon view can be built
        // and added straight into its container.
        view.mPhoneBeaconView = WifiBeaconView.newInstance(view.mPhoneBeaconConainer);
        view.mDeviceBeaconView = WifiBeaconView.newInstance(view.mDeviceBeaconConainer);
        parent.addView(view);
        return view;
    }

    @Bind(R.id.title_bar) TitleBarView mTitleBar;
    @Bind(R.id.wifi_connect_progress) View mProgressView;
    @Bind(R.id.wifi_connect_title_label) TextView mTitleText;
    @Bind(R.id.wifi_connect_message_label) TextView mMessageText;
    @Bind(R.id.network_error) View mErrorContainer;
    @Bind(R.id.device_gauge_view) DeviceGaugeView mDeviceView;
    @Bind(R.id.wifi_connect_phone) View mBeaconPhone;
    @Bind(R.id.phone_beacon_container) ViewGroup mPhoneBeaconConainer;
    @Bind(R.id.device_beacon_container) ViewGroup mDeviceBeaconConainer;

    /**
     * Set only by newInstance, which the animation helpers depend on.
     */
    WifiBeaconView mPhoneBeaconView;
    WifiBeaconView mDeviceBeaconView;

    /**
     * Holds the pending delayed start of the device beacon; null until the first startAnimation.
     */
    private Handler mAnimationHandler;


    public WifiNetworkListGenericView(Context context) {
        super(context);
    }

    public WifiNetworkListGenericView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WifiNetworkListGenericView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void setDeviceGaugeDrawable(HexDrawable drawable) {
        drawable.setScale(1.5f);
        mDeviceView.setDeviceGaugeDrawable(drawable);
    }

    @OnClick(R.id.left_menu_button)
    void onClickCancel(View v) {
        // Cancel goes through the inherited presenter's cancel, where the connect screens call
        // finish.
        mPresenter.cancel();
    }

    private void startAnimation() {
        // Stopping first removes any pending delayed start from an earlier call, so repeated
        // progress states never leave two device-beacon starts queued.
        stopAnimation();

        mPhoneBeaconView.startAnimation();

        // Start the device beacon slightly after the phone beacon
        mAnimationHandler = new Handler();
        // Example: the phone beacon starts at 0 ms and the device beacon at 500 ms, unless
        // stopAnimation runs in between and removes this callback.
        mAnimationHandler.postDelayed(new Runnable() {
            public void run() {
                mDeviceBeaconView.startAnimation();
            }
        }, 500L);
    }

    private void stopAnimation() {
        if (mAnimationHandler != null) {
            // A null token removes every callback and message on this Handler, including the
            // pending device-beacon start, so it cannot restart the beacon after a stop.
            mAnimationHandler.removeCallbacksAndMessages(null);
        }
        mPhoneBeaconView.stopAnimation();
        mDeviceBeaconView.stopAnimation();
    }

    @Override
    public void start(DeviceModel deviceModel) {
        // The parent's start runs first, then the gauge and title are filled in; a device without
        // a gauge gets no drawable.
        super.start(deviceModel);

        DeviceProfile.Gauge gauge = deviceModel.getPresentation().getGauge();
        if (gauge != null) {
            setDeviceGaugeDrawable(new GaugeDrawable(getContext(), deviceModel, gauge, true));
        }
        mTitleBar.setCancelMenuButton();
        mTitleText.setText(deviceModel.getName());
    }

    @Override
    public void showEmptyView() {
        super.showEmptyView();

        mProgressView.setVisibility(View.GONE);
        mErrorContainer.setVisibility(View.GONE);
    }

    @Override
    public void showListView() {
        super.showListView();

        mProgressView.setVisibility(View.GONE);
        mErrorContainer.setVisibility(View.GONE);
    }

    @Override
    public void showLookingProgress() {
        super.showLookingProgress();

        // Both progress states show the same views and differ only in the message text.
        mBeaconPhone.setVisibility(VISIBLE);
        mProgressView.setVisibility(View.VISIBLE);
        mErrorContainer.setVisibility(View.GONE);
        mMessageText.setText(getResources().getString(R.string.wifi_looking_for_device));

        startAnimation();
    }

    @Override
    public void showConnectProgress() {
        super.showConnectProgress();

        mBeaconPhone.setVisibility(VISIBLE);
        mProgressView.setVisibility(View.VISIBLE);
        mErrorContainer.setVisibility(View.GONE);
        mMessageText.setText(getResources().getString(R.string.wifi_connecting_to_device));

        startAnimation();
    }

    @Override
    public void hideProgress() {
        super.hideProgress();

        // Only the phone beacon area is hidden; mProgressView and the error block keep their
        // current state.
        mBeaconPhone.setVisibility(GONE);

        stopAnimation();
    }

    @Override
    public void showErrorView() {
        super.showErrorView();

        mMessageText.setText(getResources().getString(R.string.wifi_cant_connect_to_device));
        // Unlike the empty and list states, the error state shows mProgressView together with the
        // error block.
        mProgressView.setVisibility(View.VISIBLE);
        mErrorContainer.setVisibility(View.VISIBLE);
    }

}
