/*
 * Binds the expert temperature layout's views into an ExpertViewLogic's fields and connects one
 * click handler, then clears those fields on unbind. Each view is found by id in source through
 * the finder and cast where the field has a narrower type. The temperature container gets a
 * listener but no field, so unbind clears only the seven fields.
 */
package io.drarino.tokui.controls;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kenmore.airconditioner.R;

public class TemperatureControl$ExpertViewLogic$$ViewBinder<T extends TemperatureControl.ExpertViewLogic> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent from source, and castView throws when the type
    // doesn't match; in both cases the quoted text names the field in the message.
    view = finder.findRequiredView(source, R.id.target_temp_container, "field 'mTargetTempContainer'");
    target.mTargetTempContainer = view;
    view = finder.findRequiredView(source, R.id.target_temp_text, "field 'mTargetTempTextView'");
    target.mTargetTempTextView = finder.castView(view, R.id.target_temp_text, "field 'mTargetTempTextView'");
    view = finder.findRequiredView(source, R.id.current_temp_text, "field 'mCurrentTempTextView'");
    target.mCurrentTempTextView = finder.castView(view, R.id.current_temp_text, "field 'mCurrentTempTextView'");
    view = finder.findRequiredView(source, R.id.min_temp_text, "field 'mMinTempText'");
    target.mMinTempText = finder.castView(view, R.id.min_temp_text, "field 'mMinTempText'");
    view = finder.findRequiredView(source, R.id.max_temp_text, "field 'mMaxTempText'");
    target.mMaxTempText = finder.castView(view, R.id.max_temp_text, "field 'mMaxTempText'");
    view = finder.findRequiredView(source, R.id.temperature_seekbar, "field 'mTemperatureSeekBar'");
    target.mTemperatureSeekBar = finder.castView(view, R.id.temperature_seekbar, "field 'mTemperatureSeekBar'");
    view = finder.findRequiredView(source, R.id.status_text, "field 'mStatusText'");
    target.mStatusText = finder.castView(view, R.id.status_text, "field 'mStatusText'");
    // This view is looked up only to take the click handler, which DebouncingOnClickListener
    // guards against rapid repeated clicks.
    view = finder.findRequiredView(source, R.id.temperature_container, "method 'onClickTemperature'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickTemperature(clickedView);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mTargetTempContainer = null;
    target.mTargetTempTextView = null;
    target.mCurrentTempTextView = null;
    target.mMinTempText = null;
    target.mMaxTempText = null;
    target.mTemperatureSeekBar = null;
    target.mStatusText = null;
  }
}
