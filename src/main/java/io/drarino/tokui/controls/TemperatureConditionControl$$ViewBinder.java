/*
 * Wires a TemperatureConditionControl's views to its fields and its click handler, and clears them
 * again. bind looks up each view by id under the source and stores it on the target. It also gives
 * the text container a debounced click listener that calls onClickTemperatureUnit. unbind sets
 * every bound field back to null, so the target cannot use them again until bind runs once more.
 */
package io.drarino.tokui.controls;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kenmore.airconditioner.R;

public class TemperatureConditionControl$$ViewBinder<T extends TemperatureConditionControl> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent, so each of these
    // views must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.temperature_text_container, "field 'mTemperatureTextContainer' and method 'onClickTemperatureUnit'");
    target.mTemperatureTextContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickTemperatureUnit(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.temperature_text, "field 'mTemperatureTextView'");
    target.mTemperatureTextView = finder.castView(view, R.id.temperature_text, "field 'mTemperatureTextView'");
    view = finder.findRequiredView(source, R.id.min_temp_text, "field 'mMinTempText'");
    target.mMinTempText = finder.castView(view, R.id.min_temp_text, "field 'mMinTempText'");
    view = finder.findRequiredView(source, R.id.max_temp_text, "field 'mMaxTempText'");
    target.mMaxTempText = finder.castView(view, R.id.max_temp_text, "field 'mMaxTempText'");
    view = finder.findRequiredView(source, R.id.temperature_seekbar, "field 'mTemperatureSeekBar'");
    target.mTemperatureSeekBar = finder.castView(view, R.id.temperature_seekbar, "field 'mTemperatureSeekBar'");
    view = finder.findRequiredView(source, R.id.rule_operation, "field 'mOperationControl'");
    target.mOperationControl = finder.castView(view, R.id.rule_operation, "field 'mOperationControl'");
  }

  @Override
  public void unbind(T target) {
    target.mTemperatureTextContainer = null;
    target.mTemperatureTextView = null;
    target.mMinTempText = null;
    target.mMaxTempText = null;
    target.mTemperatureSeekBar = null;
    target.mOperationControl = null;
  }
}
