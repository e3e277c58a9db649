/*
 * Card that shows a device's id, MAC address, serial number and firmware version. It is backed by
 * a DeviceInfoPresenter, which the card creates after inflation and then feeds with device models
 * and selection events. A long press on the firmware text asks the presenter to fetch versions
 * into a LabelAndValueItemsView that is created on demand. showVersions swaps the info items for
 * that list. hideVersions, or any touch on the list, swaps them back and discards the list. The
 * card's colours come from a theme colour area that is read from XML attributes at construction
 * and applied once inflation has finished.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnLongClick;

import com.kenmore.airconditioner.R;

import rx.Observable;
import rx.Subscription;

import io.drarino.sdk.utils.RxUtils;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.tokui.presenters.DeviceInfoPresenter;
import io.drarino.tokui.util.ThemeColors;

public class DeviceInfoCardView extends FrameLayout implements DeviceModelUpdater, ColorAreaAdaptable  {

    /**
     * These fields are null until onFinishInflate binds them.
     */
    @Bind(R.id.device_info_container)               ViewGroup mDeviceInfoContainer;
    @Bind(R.id.device_info_items_container)         ViewGroup mDeviceInfoItemsContainer;
    @Bind(R.id.device_firmware_version_text)        TextView mDeviceFirmwareVersionText;
    @Bind(R.id.device_id_text)                      TextView mDeviceIdText;
    @Bind(R.id.device_mac_address_text)             TextView mMacAddressText;
    @Bind(R.id.device_serial_number_text)           TextView mSerialNumberText;

    /**
     * Created in onFinishInflate. Calling getEventObservable, onSelected or updateDeviceModel
     * before then throws a NullPointerException.
     */
    private DeviceInfoPresenter mPresenter;
    /**
     * Built on the first long press and discarded by hideVersions, so the next long press builds a
     * fresh one.
     */
    private LabelAndValueItemsView mDeviceVersionsView;
    /**
     * Non-null and still subscribed while a version fetch is running. The long-press guard checks
     * it.
     */
    private Subscription mFetchVersionsSubscription;

    /**
     * Read at construction and held until onFinishInflate applies it through setColorArea.
     */
    private ThemeColors.ColorArea mColorArea;

    public DeviceInfoCardView(Context context) {
        super(context);
        init(null);
    }

    public DeviceInfoCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public DeviceInfoCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // attrs is null when the card is built with the single-argument constructor.
        mColorArea = ThemeColors.readArea(getContext(), attrs);
    }

    public static DeviceInfoCardView newInstance(ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Passing false for attachToRoot means the caller must add the card to the parent itself;
        // the parent is used only to supply layout params. The cast requires the layout's root to
        // be a DeviceInfoCardView.
        DeviceInfoCardView view = (DeviceInfoCardView) layoutInflater.inflate(R.layout.view_device_info_card, parent, false);
        return view;
    }

    public Observable<DeviceInfoPresenter.InfoCount> getEventObservable() {
        return mPresenter.getStateObservable();
    }

    public void hideVersions() {
        // Cancels any running fetch before the list is stopped, so a late result can't fill a list
        // that has been discarded.
        mFetchVersionsSubscription = RxUtils.unsubscribe(mFetchVersionsSubscription);

        if (mDeviceVersionsView != null) {
            mDeviceVersionsView.stop();
            mDeviceVersionsView = null;
        }

        mDeviceInfoItemsContainer.setVisibility(View.VISIBLE);
    }

    @OnLongClick(R.id.device_firmware_version_text)
    boolean onClickFirmwareVersion(View view) {
        // A new fetch starts only when none has started yet or the last one has ended, so repeated
        // long presses do not overlap. The method returns true either way to consume the long
        // press.
        if ((mFetchVersionsSubscription == null) || mFetchVersionsSubscription.isUnsubscribed()) {
            if (mDeviceVersionsView == null) {
                mDeviceVersionsView = LabelAndValueItemsView.newInstance(mDeviceInfoContainer);
                // The list starts out GONE until showVersions reveals it. Any touch on it hides
                // the versions and consumes the event.
                mDeviceVersionsView.setVisibility(View.GONE);
                mDeviceVersionsView.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        hideVersions();
                        return true;
                    }
                });
            }

            mFetchVersionsSubscription = mPresenter.fetchVersions(mDeviceVersionsView);
        }

        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ButterKnife.bind(this);

        // The presenter is created after binding because it is handed this card. The colour area
        // is applied last, once the child views exist.
        mPresenter = new DeviceInfoPresenter(this);
        setColorArea(mColorArea);
    }

    public void onSelected() {
        // Each selection asks the presenter for the info again.
        mPresenter.fetchInfo();
    }

    @Override
    public void updateDeviceModel(DeviceModel deviceModel) {
        mPresenter.bindDevice(deviceModel);
    }

    @Override
    public boolean setColorArea(ThemeColors.ColorArea area) {
        mColorArea = area;
        // The background takes the area's background-role colour. The method always returns true.
        setBackgroundColor(ThemeColors.resolveColor(getContext(), mColorArea, ThemeColors.ColorRole.background));
        ThemeColors.applyColorArea(this, mColorArea);
        return true;
    }

    public void setDeviceId(String deviceId) {
        mDeviceIdText.setText(deviceId);
    }

    public void setFirmwareVersion(String versionString) {
        mDeviceFirmwareVersionText.setText(versionString);
    }

    public void setMacAddress(String address) {
        // A null address leaves the previous text in place. setDeviceId and setFirmwareVersion, by
        // contrast, pass null on, and TextView shows null as empty text.
        if (address != null) {
            mMacAddressText.setText(address);
        }
    }

    public void setSerialNumber(String serialNumber) {
        if (serialNumber != null) {
            mSerialNumberText.setText(serialNumber);
        }
    }

    public void showVersions() {
        // Ending the fetch subscription here lets the long-press guard start a new fetch later.
        mFetchVersionsSubscription = RxUtils.unsubscribe(mFetchVersionsSubscription);

        if (mDeviceVersionsView != null) {
            // If no list exists yet, only the info items are hidden, which leaves the card blank.
            mDeviceVersionsView.setVisibility(View.VISIBLE);
        }

        mDeviceInfoItemsContainer.setVisibility(View.GONE);
    }
}
