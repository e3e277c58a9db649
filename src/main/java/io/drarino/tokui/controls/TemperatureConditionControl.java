/*
 * Shows a temperature rule condition as a single-thumb range seek bar with a label that follows
 * the thumb, plus an operation picker, and passes user input to a TemperatureConditionPresenter.
 * After inflation, onFinishInflate binds the views and subscribes to operation changes; bind then
 * creates the presenter, registers a layout listener and sets the thumb offset. Dragging sends
 * each value to presenter.previewValue and releasing sends it to commitValue, while the presenter
 * writes text, slider value and operation back through the setters. Each global layout recomputes
 * containerOffset and moves the label; detaching resets the presenter, removes the listener and
 * unbinds the views.
 */
package io.drarino.tokui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kenmore.airconditioner.R;

import io.drarino.sdk.client.drarino.models.DeviceRules.DeviceFilterCriteria.Operation;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;
import io.drarino.tokui.presenters.TemperatureConditionPresenter;
import io.drarino.tokui.util.WeakLayoutListener;
import io.drarino.tokui.views.RuleCriteriaOperationView;

import org.florescu.android.rangeseekbar.RangeSeekBar;

public class TemperatureConditionControl extends LinearLayout
        implements ViewTreeObserver.OnGlobalLayoutListener,
        ConditionControl, RangeSeekBar.OnRangeSeekBarChangeListener
{
    @Bind(R.id.temperature_text_container) View mTemperatureTextContainer;
    @Bind(R.id.temperature_text) TextView mTemperatureTextView;
    @Bind(R.id.min_temp_text) TextView mMinTempText;
    @Bind(R.id.max_temp_text) TextView mMaxTempText;
    @Bind(R.id.temperature_seekbar) RangeSeekBar mTemperatureSeekBar;
    @Bind(R.id.rule_operation) RuleCriteriaOperationView mOperationControl;

    private TemperatureConditionPresenter presenter;
    private float containerOffset;
    private float thumbOffset;
    private WeakLayoutListener thumbLayoutListener;

    public TemperatureConditionControl(Context context) {
        super(context);
    }

    public TemperatureConditionControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TemperatureConditionControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static TemperatureConditionControl create(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        TemperatureConditionControl control = (TemperatureConditionControl) inflater.inflate(R.layout.condition_temperature, parent, false);
        parent.addView(control);
        return control;
    }

    // Centers the temperature text above the seek bar thumb
    private void positionTemperatureText() {
        // The bar width minus thumbOffset, scaled by getMaxValue, gives the thumb position, and
        // containerOffset shifts it into the container's coordinates. For example, width 600,
        // thumbOffset 90, a value of 0.5 and containerOffset 45 give 255 + 45 = 300.
        float translationX = (float) ((mTemperatureSeekBar.getWidth() - thumbOffset) * mTemperatureSeekBar.getMaxValue()) + containerOffset;
        // Subtracting half the label width centres the label on the thumb, so a 100-wide container
        // with the thumb at 300 is translated to 250. The halving is integer division.
        translationX -= (mTemperatureTextContainer.getWidth() / 2);
        mTemperatureTextContainer.setTranslationX(translationX);
    }

    protected void release() {

        // Runs before ButterKnife.unbind while the views are still bound, and expects bind to have
        // set presenter and thumbLayoutListener.
        presenter.reset();
        mTemperatureSeekBar.getViewTreeObserver().removeOnGlobalLayoutListener(thumbLayoutListener);
        // Sets every bound view field to null, which is why onGlobalLayout checks
        // mTemperatureSeekBar for null.
        ButterKnife.unbind(this);
    }

    // ConditionControl interface
    @Override
    public void bind(DeviceRuleCriteria criteria, DeviceProfile.Control control, DeviceModel device) {
        presenter = new TemperatureConditionPresenter(this, criteria);
        presenter.bind(control, device);
        thumbLayoutListener = new WeakLayoutListener(this);
        mTemperatureSeekBar.getViewTreeObserver().addOnGlobalLayoutListener(thumbLayoutListener);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // 30dp converted to pixels for the current density, e.g. 90 px at density 3.0;
        // positionTemperatureText subtracts it from the bar width.
        thumbOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, metrics);
        mTemperatureSeekBar.setOnRangeSeekBarChangeListener(this);
    }

    @Override
    public void onStartTrackingTouch(RangeSeekBar bar) {
        // noop
    }

    @Override
    public void onRangeSeekBarValuesChanged(RangeSeekBar bar, double minValue, double maxValue) {
        // Single-thumb mode only moves the max value, so minValue is ignored; drag updates are
        // previews, and the value is committed only in onStopTrackingTouch.
        presenter.previewValue(maxValue);
    }

    @Override
    public void onStopTrackingTouch(RangeSeekBar bar) {

        presenter.commitValue(bar.getMaxValue());
    }

    @Override
    public void reset() {
        // Commits the slider's current value again; also called whenever the operation picker
        // emits a change.
        presenter.commitValue(mTemperatureSeekBar.getMaxValue());
    }

    public String getDisplayValue() {
        return mTemperatureTextView.getText().toString();
    }

    public Operation getOperation() {
        return mOperationControl.getOperation();
    }

    public TemperatureConditionPresenter getPresenter() {
        return presenter;
    }

    public double getTemperatureSliderValue() {
        return mTemperatureSeekBar.getMaxValue();
    }

    public String getThumbDisplayValue() {
        return mTemperatureSeekBar.getMaxValueForDisplay();
    }

    @OnClick(R.id.temperature_text_container)
    void onClickTemperatureUnit(View view) {

        presenter.toggleUnit();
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
        mTemperatureSeekBar.setSingleThumb(true);
        mTemperatureSeekBar.setOnRangeSeekBarChangeListener(this);
        mTemperatureSeekBar.setTextAboveThumbsColorResource(R.color.colors_secondary_foreground_01);
        // NONE is not offered in the picker, and setOperation maps an incoming NONE to LESS_THAN.
        mOperationControl.hideOperation(Operation.NONE);
        mOperationControl.getObservable().subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object operation) {

                reset();
            }
        });
    }

    @Override
    public void onGlobalLayout() {

        // Layout callbacks can still arrive after release has unbound the views, leaving this
        // field null.
        if (mTemperatureSeekBar != null) {
            DisplayMetrics metrics = mTemperatureSeekBar.getResources().getDisplayMetrics();
            containerOffset = (float) mTemperatureSeekBar.getLeft();
            // containerOffset is the bar's left edge plus 15dp, e.g. left 20 plus 45 px at density
            // 3.0 gives 65.
            containerOffset += TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, metrics);
            positionTemperatureText();
        }
    }

    public void setDisplayValue(String displayValue) {
        mTemperatureTextView.setText(displayValue);
        mTemperatureSeekBar.setMaxValueForDisplay(displayValue);
    }

    public void setIsReadOnly(boolean isReadOnly) {
        mTemperatureSeekBar.setIsReadOnly(isReadOnly);
    }

    public void setMaxTemperatureText(CharSequence text) {
        mMaxTempText.setText(text);
    }

    public void setMinTemperatureText(CharSequence text) {
        mMinTempText.setText(text);
    }

    public void setOperation(Operation operation) {

        // NONE is shown as LESS_THAN, so the picker and the fill mode get a concrete operation.
        if (operation == Operation.NONE) {
            operation = Operation.LESS_THAN;
        }

        mOperationControl.setOperation(operation);

        // LESS_THAN fills inside the thumb range, GREATER_THAN fills outside it and EQUALS fills
        // nothing; any other operation leaves the fill mode unchanged.
        switch (operation) {
            case LESS_THAN:
                mTemperatureSeekBar.setFillMode(RangeSeekBar.FillMode.INSIDE);
                break;

            case GREATER_THAN:
                mTemperatureSeekBar.setFillMode(RangeSeekBar.FillMode.OUTSIDE);
                break;

            case EQUALS:
                mTemperatureSeekBar.setFillMode(RangeSeekBar.FillMode.NONE);
                break;
        }
    }

    public void setTemperatureSliderValue(double temp) {
        mTemperatureSeekBar.setMaxValue(temp);
    }

    public void setTemperatureText(CharSequence text) {
        mTemperatureTextView.setText(text);
    }
}
