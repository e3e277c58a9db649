/*
 * Shows a device control as a value label and a range seek bar, acting as the view for a
 * SliderPresenter. create inflates the layout, adds it to the parent and builds the presenter;
 * onFinishInflate, run during inflation, binds the child views and registers this as the bar's
 * listener. Dragging previews the upper thumb value and releasing commits it. After a commit, or
 * on update, the presenter refreshes the view through the setters. dispose unsubscribes the
 * presenter and unbinds the views.
 */
package io.drarino.tokui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

import io.drarino.sdk.device.ControlModel;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;
import io.drarino.tokui.presenters.SliderPresenter;

import org.florescu.android.rangeseekbar.RangeSeekBar;

public class SliderControl extends LinearLayout
    implements ControlView, SliderPresenter.SliderView, RangeSeekBar.OnRangeSeekBarChangeListener {

    public static final Alignment[] EMPTY_ITEMS = null;

    private SliderPresenter presenter;

    @Bind(R.id.device_slider)
    RangeSeekBar mSeekBar;

    @Bind(R.id.device_value)
    TextView mValueTextView;

    public SliderControl (final Context context) {
        super(context);
    }

    public SliderControl (final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public SliderControl (final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public static SliderControl create(final ControlModel controlModel,
            final DeviceProfile.Control controlProfile, final DeviceModel deviceModel, final ViewGroup parentView) {
        // attachToRoot is false, so the cast gets the control itself. It is attached by hand and
        // then bound, so the caller receives a control that is ready to use.
        final SliderControl control = (SliderControl) LayoutInflater.from(parentView.getContext()).inflate(R.layout.profile_slider, parentView, false);
        parentView.addView(control);
        control.bind(controlModel, controlProfile, deviceModel);
        return control;
    }

    @Override
    public void update() {
        presenter.refresh();
    }

    protected void release() {
        presenter.unsubscribe();

        ButterKnife.unbind(this);
    }

    protected void bind(final ControlModel controlModel,
            final DeviceProfile.Control controlProfile, final DeviceModel deviceModel) {

        this.presenter = new SliderPresenter(this, controlModel, controlProfile, deviceModel);

        // Runs the presenter's model-change path once, so the new view gets its first state
        // without waiting for update.
        presenter.onModelChanged();
    }

    @Override
    public void onShow() {

    }

    @Override
    public void dispose() {
        release();
    }

    @Override
    public void onHide() {

    }

    @Override
    public void onStartTrackingTouch (RangeSeekBar view) {

    }

    @Override
    public void onRangeSeekBarValuesChanged (RangeSeekBar view, double minval, double maxval) {
        // Only the max value is passed on; the min thumb's value is ignored.
        presenter.previewValue(maxval);
    }

    @Override
    public void onStopTrackingTouch (RangeSeekBar view) {
        presenter.commitValue(view.getMaxValue());
    }

    /**
     * Refreshes the view once a committed value is reported, the same action as update.
     */
    @Override
    public void onValueCommitted() {
        presenter.refresh();
    }

    @Override
    public void onSliderChanged() {
        // Re-commits the value the bar currently holds rather than a value passed in.
        presenter.commitValue(mSeekBar.getMaxValue());
    }

    public String getDisplayValue() {
        return mValueTextView.getText().toString();
    }

    public SliderPresenter getPresenter() {
        return presenter;
    }

    public double getSliderValue() {
        return mSeekBar.getMaxValue();
    }

    @Override
    public String getValueImageName() {
        return null;
    }

    @Override
    public String getValueString() {
        return mValueTextView.getText().toString();
    }

    public String getThumbDisplayValue() {
        return mSeekBar.getMaxValueForDisplay();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ButterKnife.bind(this);

        mSeekBar.setOnRangeSeekBarChangeListener(this);
        mSeekBar.setTextAboveThumbsColorResource(R.color.colors_secondary_foreground_01);
    }

    @Override
    public void setDisplayValue(final String displayValue) {
        mValueTextView.setText(displayValue);
        // The label and the thumb caption get the same string.
        mSeekBar.setMaxValueForDisplay(displayValue);
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        // A LinearLayout's own enabled flag does not pass to its children, so the bar is set as
        // well.
        mSeekBar.setEnabled(enabled);
    }

    @Override
    public void setIsReadOnly (final boolean readOnly) {
        mSeekBar.setIsReadOnly(readOnly);
    }

    @Override
    public void setLayoutOrientation(LayoutOrientation orientation) {
    }

    @Override
    public void setSliderValue(final double value) {
        mSeekBar.setMaxValue(value);
    }

    @Override
    public void setThumbDisplayValue(final String value) {
        mSeekBar.setMaxValueForDisplay(value);
    }
}
