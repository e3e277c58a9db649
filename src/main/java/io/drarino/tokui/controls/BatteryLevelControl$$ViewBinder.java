/*
 * Fills the three view fields of a BatteryLevelControl by resource id and clears them again in
 * unbind. The value label and the seek bar are cast to their field types, while the charging
 * container is stored as a plain View with no cast, since its field is declared as View.
 */
package io.drarino.tokui.controls;

import android.view.View;

import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

public class BatteryLevelControl$$ViewBinder<T extends io.drarino.tokui.controls.BatteryLevelControl> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.device_value, "field 'mValueTextView'");
    target.mValueTextView = finder.castView(view, R.id.device_value, "field 'mValueTextView'");
    view = finder.findRequiredView(source, R.id.device_progress, "field 'mSeekBar'");
    target.mSeekBar = finder.castView(view, R.id.device_progress, "field 'mSeekBar'");
    view = finder.findRequiredView(source, R.id.charging_container, "field 'mChargingView'");
    target.mChargingView = view;
  }

  @Override public void unbind(T target) {
    target.mValueTextView = null;
    target.mSeekBar = null;
    target.mChargingView = null;
  }
}
