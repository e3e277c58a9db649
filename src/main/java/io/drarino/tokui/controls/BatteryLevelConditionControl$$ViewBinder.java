/*
 * Looks up five required child views of a BatteryLevelConditionControl by resource id and stores
 * each, cast to its field's type, in the matching field. Unbind nulls the same five fields, so the
 * control no longer holds those views.
 */
package io.drarino.tokui.controls;

import android.view.View;

import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

public class BatteryLevelConditionControl$$ViewBinder<T extends io.drarino.tokui.controls.BatteryLevelConditionControl> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent under source, and the quoted field name goes
    // into that error; castView uses the same pair if the view's type does not fit the field.
    view = finder.findRequiredView(source, R.id.device_value, "field 'mValueTextView'");
    target.mValueTextView = finder.castView(view, R.id.device_value, "field 'mValueTextView'");
    view = finder.findRequiredView(source, R.id.device_progress, "field 'mSeekBar'");
    target.mSeekBar = finder.castView(view, R.id.device_progress, "field 'mSeekBar'");
    view = finder.findRequiredView(source, R.id.charge_state_picker, "field 'mChargeStatePicker'");
    target.mChargeStatePicker = finder.castView(view, R.id.charge_state_picker, "field 'mChargeStatePicker'");
    view = finder.findRequiredView(source, R.id.rule_operation, "field 'mChargeLevelOperationControl'");
    target.mChargeLevelOperationControl = finder.castView(view, R.id.rule_operation, "field 'mChargeLevelOperationControl'");
    view = finder.findRequiredView(source, R.id.charging_container, "field 'mChargingView'");
    target.mChargingView = finder.castView(view, R.id.charging_container, "field 'mChargingView'");
  }

  @Override public void unbind(T target) {
    target.mValueTextView = null;
    target.mSeekBar = null;
    target.mChargeStatePicker = null;
    target.mChargeLevelOperationControl = null;
    target.mChargingView = null;
  }
}
