/*
 * Shows a device's battery level with three views: a single-thumb seek bar that ignores touch, a
 * value label and a charging indicator. create inflates and attaches the control, then bind builds
 * a BatteryLevelPresenter and calls update, which, like start, asks the presenter to refresh. The
 * presenter writes results back through setLevelValue, setValueText and setIsChargingValue. In the
 * ControlView lifecycle, commit tells the presenter it is detached and stop disposes it, while
 * pause, resume and setLayoutOrientation do nothing.
 */
package io.drarino.tokui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

import io.drarino.sdk.device.ControlModel;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;
import io.drarino.tokui.presenters.BatteryLevelPresenter;

import org.florescu.android.rangeseekbar.RangeSeekBar;

public class BatteryLevelControl
        extends LinearLayout
        implements ControlView {

    @Override
    public void start() {
        presenter.refresh();
    }

    @Override
    public void update() {
        presenter.refresh();
    }

    @Override
    public void commit() {
        presenter.onDetached();
    }

    @Override
    public void pause() {

    }

    @Override
    public void stop() {
        release();
    }

    @Override
    public void resume() {

    }

    @Override
    public void setLayoutOrientation(ControlView.LayoutOrientation layoutOrientation) {

    }

    @Bind(R.id.device_value)TextView mValueTextView;
    @Bind(R.id.device_progress)RangeSeekBar mSeekBar;
    @Bind(R.id.charging_container)View mChargingView;

    public static final Alignment orientations[] = null;

    private BatteryLevelPresenter presenter;

    public BatteryLevelControl(Context context) {
        super(context);
    }

    public BatteryLevelControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BatteryLevelControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The parameter named controlView is a ControlModel and is handed straight to the presenter.
     * Binding happens before the method returns, so the caller gets a control that already shows
     * the presenter's values.
     */
    public static BatteryLevelControl create(ControlModel controlView,
                                              DeviceProfile.Control profileControl,
                                              DeviceModel deviceModel,
                                              ViewGroup viewGroup) {

        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        BatteryLevelControl control = (BatteryLevelControl)inflater.inflate(R.layout.profile_battery_level, viewGroup, false);
        viewGroup.addView(control);

        control.bind(controlView, profileControl, deviceModel);

        return control;
    }

    /**
     * Called by stop. It requires bind to have run, because presenter is only assigned there.
     */
    public void release() {
        presenter.dispose();
    }

    public void bind(ControlModel controlView,
                     DeviceProfile.Control profileControl,
                     DeviceModel deviceModel) {

        // profileControl and deviceModel reach the presenter twice, through the constructor and
        // again through bind.
        presenter = new BatteryLevelPresenter(this, controlView, profileControl, deviceModel);

        presenter.bind(profileControl, deviceModel);
        update();
    }

    public double getLevelValue() {
        return mSeekBar.getMaxValue();
    }

    @Override
    public String getValueImageName() {
        // No image stands for a battery value, so this is always null.
        return null;
    }

    @Override
    public String getValueString() {
        // Returns whatever text setValueText last put on the label.
        return mValueTextView.getText().toString();
    }

    /*
        Android View overrides
    */

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);

        mSeekBar.setSingleThumb(true);
        // Read-only, so the user cannot move the thumb; the max value shows the level that
        // setLevelValue sets.
        mSeekBar.setIsReadOnly(true);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // View.setEnabled does not cascade to children, so the seek bar is switched explicitly.
        mSeekBar.setEnabled(enabled);
    }

    /*
        Setters for property attributes
     */

    public void setIsChargingValue(boolean state) {
        // INVISIBLE rather than GONE keeps the indicator's space when not charging.
        mChargingView.setVisibility(state ? VISIBLE : INVISIBLE);
    }

    public void setLevelValue(double value) {
        mSeekBar.setMaxValue(value);
    }

    public void setValueText(CharSequence text) {
        mValueTextView.setText(text);
    }

}
