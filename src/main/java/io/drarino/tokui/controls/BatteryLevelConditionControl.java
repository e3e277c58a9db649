/*
 * Edits a battery-level rule condition with four views bound from the inflated layout in
 * onFinishInflate: a single-thumb range seek bar for the level, a value label, a charge-state
 * picker and a comparison-operation picker. bind creates a BatteryLevelConditionPresenter for the
 * criteria and then calls refresh, which asks the presenter to load from its store; the presenter
 * pushes values back through the setters and the show/hide methods. User edits flow the other way.
 * Dragging only updates the label, releasing the thumb reports the level, and any change on either
 * picker calls reset, which makes the presenter save to its store. Detaching from the window
 * releases the presenter and unbinds the views.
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

import io.drarino.sdk.client.drarino.models.DeviceRules;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;
import io.drarino.tokui.presenters.BatteryLevelConditionPresenter;
import io.drarino.tokui.views.BatteryChargeStateView;
import io.drarino.tokui.views.RuleCriteriaOperationView;

import org.florescu.android.rangeseekbar.RangeSeekBar;

public class BatteryLevelConditionControl extends LinearLayout implements ConditionControl, RangeSeekBar.OnRangeSeekBarChangeListener {


    /**
     * Charge-state choices, as read back from the picker by getChargingState and applied by
     * setChargingState.
     */
    public enum ChargingState {
        NONE,
        CHARGING,
        NOT_CHARGING
    }

    @Bind(R.id.device_value)
    TextView mValueTextView;

    @Bind(R.id.device_progress)
    RangeSeekBar mSeekBar;

    @Bind(R.id.charge_state_picker)
    BatteryChargeStateView mChargeStatePicker;

    @Bind(R.id.rule_operation)
    RuleCriteriaOperationView mChargeLevelOperationControl;

    @Bind(R.id.charging_container)
    ViewGroup mChargingView;

    private BatteryLevelConditionPresenter presenter;

    public BatteryLevelConditionControl(Context context) {
        super(context);
    }

    public BatteryLevelConditionControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BatteryLevelConditionControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflates with the parent only for layout params (attachToRoot false) and then adds the
     * control explicitly. The caller must still call bind, because presenter stays null until then
     * and refresh, reset and detaching all use it.
     */
    public static BatteryLevelConditionControl create(ViewGroup viewGroup) {

        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        BatteryLevelConditionControl control = (BatteryLevelConditionControl)inflater.inflate(R.layout.condition_battery_level, viewGroup, false);
        viewGroup.addView(control);

        return control;
    }

    /**
     * Runs from onDetachedFromWindow, so the control must have been bound before it is detached.
     * presenter is only set in bind.
     */
    protected void release() {
        presenter.release();
        ButterKnife.unbind(this);
    }

    @Override
    public void bind(final DeviceRuleCriteria criteria, final DeviceProfile.Control profileControl, final DeviceModel deviceModel) {
        // The presenter is built from the criteria and bound to the profile control and device
        // model before refresh loads the stored state into the views.
        presenter = new BatteryLevelConditionPresenter(this, criteria);
        presenter.bind(profileControl, deviceModel);

        refresh();
    }

    @Override
    public void onStartTrackingTouch(RangeSeekBar rangeSeekBar) {
    }

    @Override
    public void onRangeSeekBarValuesChanged(RangeSeekBar rangeSeekBar, double min, double max) {
        // In single-thumb mode the thumb position is the max value, so max is passed on and min is
        // ignored. Only the label follows the drag; the level itself is not reported here.
        presenter.updateValueLabel(max);
    }

    @Override
    public void onStopTrackingTouch(RangeSeekBar rangeSeekBar) {
        // The level is reported to the presenter only when the touch ends, and it is read from the
        // bar's current max value.
        presenter.onLevelChanged(rangeSeekBar.getMaxValue());
    }

    public void hideChargeLevelOperation() {
        mChargeLevelOperationControl.hideOperation(DeviceRules.DeviceFilterCriteria.Operation.NONE);
    }

    public void hideIgnoreOption() {
        mChargeStatePicker.hideIgnoreOption();
    }

    public void showLevelControl() {
        // The level views are shown and hidden as a pair: the bar is enabled and disabled, and the
        // label switches between VISIBLE and INVISIBLE.
        mSeekBar.setEnabled(true);
        mValueTextView.setVisibility(View.VISIBLE);
    }

    public void hideLevelControl() {
        mSeekBar.setEnabled(false);
        // INVISIBLE rather than GONE keeps the label's space, so the layout does not shift when
        // showLevelControl brings it back.
        mValueTextView.setVisibility(View.INVISIBLE);
    }

    public void refresh() {
        presenter.loadFromStore();
    }

    @Override
    public void reset() {
        // Here reset saves the current view state instead of clearing it. Both picker
        // subscriptions call it on every change.
        presenter.saveToStore();
    }


    public DeviceRules.DeviceFilterCriteria.Operation getChargeLevelOperation() {
        return mChargeLevelOperationControl.getOperation();
    }

    public ChargingState getChargingState() {
        return mChargeStatePicker.getChargeState();
    }

    public double getLevelValue() {
        // With a single thumb, the max value is the thumb, so getLevelValue and setLevelValue both
        // use max.
        return mSeekBar.getMaxValue();
    }

    public BatteryLevelConditionPresenter getPresenter() {
        return presenter;
    }

    /*
        Android View overrides
     */

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Must run first: the seek bar and pickers used below are null until ButterKnife fills
        // them.
        ButterKnife.bind(this);

        mSeekBar.setSingleThumb(true);
        // Makes this control receive the drag and release callbacks above.
        mSeekBar.setOnRangeSeekBarChangeListener(this);

        // Every operation the picker emits triggers reset, so the presenter saves the new choice
        // at once.
        mChargeLevelOperationControl.getObservable().subscribe(new rx.functions.Action1<DeviceRules.DeviceFilterCriteria.Operation>() {
            @Override
            public void call(DeviceRules.DeviceFilterCriteria.Operation operation) {
                reset();
            }
        });

        // Charge-state changes are saved the same way, through reset.
        mChargeStatePicker.getObservable().subscribe(new rx.functions.Action1<ChargingState>() {
            @Override
            public void call(ChargingState chargingState) {
                reset();
            }
        });
    }

    /*
        Setters for property attributes
     */

    public void setChargeLevelOperation(DeviceRules.DeviceFilterCriteria.Operation operation) {
        mChargeLevelOperationControl.setOperation(operation);
        // Picks the fill mode: EQUALS uses NONE, LESS_THAN uses INSIDE and GREATER_THAN uses
        // OUTSIDE. Any other value, NONE included, leaves the fill mode unchanged. A null
        // operation throws at the switch.
        switch(operation) {
            case EQUALS:
                mSeekBar.setFillMode(RangeSeekBar.FillMode.NONE);
                break;
            case LESS_THAN:
                mSeekBar.setFillMode(RangeSeekBar.FillMode.INSIDE);
                break;
            case GREATER_THAN:
                mSeekBar.setFillMode(RangeSeekBar.FillMode.OUTSIDE);
                break;
        }
    }

    public void setChargingState(ChargingState state) {
        // Setting a state also shows the charging container, and nothing in this class hides it
        // again.
        mChargingView.setVisibility(VISIBLE);
        mChargeStatePicker.setChargeState(state);
    }

    public void setLevelValue(double value) {
        mSeekBar.setMaxValue(value);
    }

    public void setValueText(CharSequence text) {
        mValueTextView.setText(text);
    }

}
