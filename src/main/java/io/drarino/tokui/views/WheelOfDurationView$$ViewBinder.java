/*
 * Binds the single wheel view of WheelOfDurationView into its field, failing when the id is
 * absent, and nulls the field on unbind.
 */
package io.drarino.tokui.views;

import android.view.View;

import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

public class WheelOfDurationView$$ViewBinder<T extends WheelOfDurationView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.wot_wheel_of_fortune, "field 'mWheelOfFortune'");
    target.mWheelOfFortune = finder.castView(view, R.id.wot_wheel_of_fortune, "field 'mWheelOfFortune'");
  }

  @Override public void unbind(T target) {
    target.mWheelOfFortune = null;
  }
}
