/*
 * Finds the dial and the AM/PM text among the layout's child views by id, and assigns them to the
 * WheelOfTimeView's fields. findRequiredView fails if either id is missing. unbind nulls both
 * references so the view no longer holds them.
 */
package io.drarino.tokui.views;

import android.view.View;

import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

public class WheelOfTimeView$$ViewBinder<T extends WheelOfTimeView> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.wot_wheel_of_fortune, "field 'mWheelOfFortune'");
    target.mWheelOfFortune = finder.castView(view, R.id.wot_wheel_of_fortune, "field 'mWheelOfFortune'");

    view = (View) finder.findRequiredView(source, R.id.wot_ampm_text, "field 'mAMPMText'");
    target.mAMPMText = finder.castView(view, R.id.wot_ampm_text, "field 'mAMPMText'");
  }

  @Override
  public void unbind(T target) {
    target.mWheelOfFortune = null;
    target.mAMPMText = null;
  }
}
