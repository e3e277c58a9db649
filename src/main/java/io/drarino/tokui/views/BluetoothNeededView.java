/*
 * Full-screen panel asking the user to turn on Bluetooth, with a title, a message, a progress bar,
 * a device gauge and animated phone beacons. Callers create it with newInstance, which inflates
 * it, builds the beacons and attaches it, and then call start to create the BluetoothPresenter.
 * Button taps, setModel and getObservable all go through that presenter, so they need start first.
 * stop ends the presenter and detaches the panel from its parent.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kenmore.airconditioner.R;

import rx.Observable;

import io.drarino.sdk.utils.Analytics;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.tokui.drawables.HexDrawable;
import io.drarino.tokui.presenters.BluetoothPresenter;

public class BluetoothNeededView extends FrameLayout {

    @Bind(R.id.title_bar)
    TitleBarView mTitleBar;

    @Bind(R.id.bluetooth_progress)
    ProgressBar mProgress;

    @Bind(R.id.bluetooth_needed_title_label)
    TextView mBluetoothTitle;

    @Bind(R.id.bluetooth_needed_message_label)
    TextView mBluetoothMessage;

    @Bind(R.id.device_gauge_view)
    DeviceGaugeView mDeviceView;

    @Bind(R.id.generic_connect_phone)
    View mGenericPhone;

    @Bind(R.id.generic_phone_beacon_container)
    ViewGroup mGenericPhoneBeaconContainer;
    /**
     * Created in newInstance, not by binding, so it is null if the view is inflated any other way.
     */
    WifiBeaconView mGenericPhoneBeaconView;

    @Bind(R.id.device_connect_phone)
    View mDevicePhone;

    @Bind(R.id.device_phone_beacon_container)
    ViewGroup mDevicePhoneBeacon;
    WifiBeaconView mDevicePhoneBeaconView;

    @Bind(R.id.button_bluetooth_spacer)
    View mButtonSpacer;

    private BluetoothPresenter mPresenter;


    public BluetoothNeededView(Context context) {
        super(context);
    }

    public BluetoothNeededView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BluetoothNeededView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflates without attaching so the beacons can be built inside the bound containers first.
     * Binding has already happened in onFinishInflate, during inflate.
     */
    public static BluetoothNeededView newInstance(ViewGroup parent) {
        BluetoothNeededView view = (BluetoothNeededView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_bluetooth_needed, parent, false);
        view.mGenericPhoneBeaconView = WifiBeaconView.newInstance(view.mGenericPhoneBeaconContainer);
        view.mDevicePhoneBeaconView = WifiBeaconView.newInstance(view.mDevicePhoneBeacon);
        parent.addView(view);
        return view;
    }

    public Observable<BluetoothPresenter.BluetoothResult> getObservable() {
        return mPresenter.getObservable();
    }

    public void hideProgress() {
        mProgress.setVisibility(GONE);
    }

    @OnClick(R.id.button_turn_on_bluetooth)
    void onClickTurnOnBluetooth() {
        mPresenter.turnOnBluetooth();
    }

    @OnClick(R.id.left_menu_button)
    void onClickCancel() {
        mPresenter.cancel();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
        mTitleBar.setCancelMenuButton();
        Analytics.trackScreen("BluetoothNeededView");
    }

    public void setDeviceGaugeDrawable(HexDrawable drawable) {
        // Doubles a base factor of 0.75, giving a scale of 1.5 on the passed drawable, which is
        // changed in place.
        drawable.setScale(0.75f * 2f);
        mDeviceView.setDeviceGaugeDrawable(drawable);
    }


    public void setMessage(int resId) {
        mBluetoothMessage.setText(resId);
    }

    /**
     * Switches from the generic phone illustration to the device phone illustration. The spacer is
     * made INVISIBLE rather than GONE, so it still takes its layout space.
     */
    public void setModel(DeviceModel deviceModel) {
        mPresenter.setModel(deviceModel);
        mGenericPhoneBeaconView.startAnimation();
        mDevicePhoneBeaconView.startAnimation();

        mGenericPhone.setVisibility(GONE);
        mButtonSpacer.setVisibility(INVISIBLE);
        mDevicePhone.setVisibility(VISIBLE);
    }

    public void setTitle(String title) {
        mBluetoothTitle.setText(title);
    }

    public void showProgress() {
        mProgress.setVisibility(VISIBLE);
    }

    /**
     * Must run before any method that uses the presenter. Only the generic beacon animates until
     * setModel starts both.
     */
    public void start() {
        mPresenter = new BluetoothPresenter(this);
        mPresenter.start();
        mGenericPhoneBeaconView.startAnimation();
    }

    public void stop() {
        mPresenter.stop();

        // Skips removal when the panel is already detached, so stop can be called on a panel that
        // has no parent.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
