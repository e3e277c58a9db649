/*
 * Edits one rule condition as a single-thumb range slider, a value label and an operation picker,
 * acting as the view for a SliderConditionPresenter. create inflates the layout, which runs
 * onFinishInflate to bind the child views and register listeners, and adds the control to the
 * parent. The caller then calls bind with the criteria to build the presenter. Dragging sends the
 * upper thumb value to the presenter as a preview, and releasing sends it as a commit; the
 * presenter pushes text and values back through the setters. Detaching from the window resets the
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

import io.drarino.sdk.client.drarino.models.DeviceRules.DeviceFilterCriteria;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;
import io.drarino.tokui.presenters.SliderConditionPresenter;
import io.drarino.tokui.views.RuleCriteriaOperationView;

import org.florescu.android.rangeseekbar.RangeSeekBar;

public class SliderConditionControl extends LinearLayout
        implements ConditionControl, SliderConditionPresenter.SliderConditionView, RangeSeekBar.OnRangeSeekBarChangeListener {

    /**
     * Created in bind. Slider callbacks, reset and release all dereference it, so bind must run
     * before the user drags the slider or the view is detached.
     */
    private SliderConditionPresenter presenter;

    @Bind(R.id.rule_operation)
    RuleCriteriaOperationView mOperationControl;

    @Bind(R.id.device_slider)
    RangeSeekBar mSeekBar;

    @Bind(R.id.device_value)
    TextView mValueTextView;

    public SliderConditionControl (final Context context) {
        super(context);
    }

    public SliderConditionControl (final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public SliderConditionControl (final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public static SliderConditionControl create(final ViewGroup parentView) {
        // attachToRoot is false, so inflate returns the control itself rather than the parent and
        // the cast holds. The control is added to the parent on the next line.
        final SliderConditionControl control = (SliderConditionControl) LayoutInflater.from(parentView.getContext()).inflate(R.layout.condition_slider, parentView, false);
        parentView.addView(control);
        return control;
    }

    protected void release() {
        presenter.reset();
        ButterKnife.unbind(this);
    }

    @Override
    public void bind(final DeviceRuleCriteria criteria, final DeviceProfile.Control control, final DeviceModel model) {
        presenter = new SliderConditionPresenter(this, criteria);
        presenter.bind(control, model);
    }

    @Override
    public void onStartTrackingTouch (final RangeSeekBar bar) {
    }

    @Override
    public void onRangeSeekBarValuesChanged (final RangeSeekBar bar, final double minvalue, final double maxvalue) {
        // Only the upper bound carries the value because the bar runs with one thumb. Dragging
        // only previews; a commit waits for the touch to end.
        presenter.previewValue(maxvalue);
    }

    @Override
    public void onStopTrackingTouch (final RangeSeekBar bar) {
        presenter.commitValue(bar.getMaxValue());
    }

    @Override
    public void reset() {
        // Commits whatever the slider currently holds rather than restoring any stored value. The
        // operation-change subscription in onFinishInflate reaches this.
        presenter.commitValue(mSeekBar.getMaxValue());
    }

    public String getDisplayValue() {
        return mValueTextView.getText().toString();
    }

    @Override
    public DeviceFilterCriteria.Operation getOperation() {
        return mOperationControl.getOperation();
    }

    public SliderConditionPresenter getPresenter() {
        return presenter;
    }

    public double getSliderValue() {
        return mSeekBar.getMaxValue();
    }

    public String getThumbDisplayValue() {
        return mSeekBar.getMaxValueForDisplay();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ButterKnife.bind(this);

        // With one thumb the bar acts as a plain slider, read and written through the max-value
        // accessors.
        mSeekBar.setSingleThumb(true);
        mSeekBar.setOnRangeSeekBarChangeListener(this);
        mSeekBar.setTextAboveThumbsColorResource(R.color.colors_secondary_foreground_01);

        // Removes the NONE choice from the picker.
        mOperationControl.hideOperation(DeviceFilterCriteria.Operation.NONE);
        // Re-commit the current slider value whenever the operation changes
        mOperationControl.getObservable().subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object operation) {
                SliderConditionControl.this.reset();
            }
        });
    }

    @Override
    public void setDisplayValue (final String displayValue) {
        // The label and the caption above the thumb get the same string.
        mValueTextView.setText(displayValue);
        mSeekBar.setMaxValueForDisplay(displayValue);
    }

    public void setIsReadOnly (final boolean readOnly) {
        mSeekBar.setIsReadOnly(readOnly);
    }

    @Override
    public void setOperation(DeviceFilterCriteria.Operation operation) {
        mOperationControl.setOperation(operation);
    }

    @Override
    public void setSliderValue (final double value) {
        mSeekBar.setMaxValue(value);
    }

    @Override
    public void setThumbDisplayValue (final String value) {
        mSeekBar.setMaxValueForDisplay(value);
    }
}
