/*
 * Binds BatteryChargeStateView's button. One lookup serves both the mButton field and a debounced
 * click listener that forwards clicks to onClickChargeStateButton. unbind clears only the field
 * and leaves the listener on the view.
 */
package io.drarino.tokui.views;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kenmore.airconditioner.R;

public class BatteryChargeStateView$$ViewBinder<T extends BatteryChargeStateView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // This is a required lookup, so a missing button id makes binding fail.
    view = finder.findRequiredView(source, R.id.battery_charge_state_button, "field 'mButton' and method 'onClickChargeStateButton'");
    target.mButton = finder.castView(view, R.id.battery_charge_state_button, "field 'mButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClickChargeStateButton(v);
      }
    });
  }

  @Override public void unbind(T target) {
    target.mButton = null;
  }
}
