/*
 * Binds the simple temperature layout's views into a SimpleViewLogic's fields, routes its
 * clickable views to that object's handlers, and nulls the twelve fields on unbind. Each view is
 * found by id in source through the finder and cast where the field has a narrower type. The
 * quoted text names the field or method in the failure raised for a missing or mistyped view. All
 * four arrows are bound and wired here whatever the orientation, because the logic later chooses
 * which pair to show.
 */
package io.drarino.tokui.controls;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kenmore.airconditioner.R;

public class TemperatureControl$SimpleViewLogic$$ViewBinder<T extends TemperatureControl.SimpleViewLogic> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.target_temp_container, "field 'mTargetTempContainer'");
    target.mTargetTempContainer = view;
    // The same view fills a field and gets a click handler; in the logic, that handler only
    // dismisses the popup if one exists.
    view = finder.findRequiredView(source, R.id.target_temp_text_container, "field 'mTargetTempTextContainer' and method 'onClickTargetTemperatureText'");
    target.mTargetTempTextContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickTargetTemperatureText(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.target_temp_view, "field 'mTargetTempView'");
    target.mTargetTempView = finder.castView(view, R.id.target_temp_view, "field 'mTargetTempView'");
    view = finder.findRequiredView(source, R.id.target_temp_text, "field 'mTargetTempTextView'");
    target.mTargetTempTextView = finder.castView(view, R.id.target_temp_text, "field 'mTargetTempTextView'");
    // Tapping the current-temperature container opens the target editor in the simple logic, so
    // this view carries both a typed field and a handler on the same object.
    view = finder.findRequiredView(source, R.id.temperature_container, "field 'mCurrentTempContainer' and method 'onClickTemperature'");
    target.mCurrentTempContainer = finder.castView(view, R.id.temperature_container, "field 'mCurrentTempContainer'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickTemperature(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.current_temp_text, "field 'mCurrentTempTextView'");
    target.mCurrentTempTextView = finder.castView(view, R.id.current_temp_text, "field 'mCurrentTempTextView'");
    view = finder.findRequiredView(source, R.id.status_text, "field 'mStatusText'");
    target.mStatusText = finder.castView(view, R.id.status_text, "field 'mStatusText'");
    // Left and down both lower the target, while right and up both raise it; the logic shows only
    // one pair at a time.
    view = finder.findRequiredView(source, R.id.target_temp_left_arrow, "field 'mLeftArrowView' and method 'onClickLeftArrow'");
    target.mLeftArrowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickLeftArrow(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.target_temp_right_arrow, "field 'mRightArrowView' and method 'onClickRightArrow'");
    target.mRightArrowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickRightArrow(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.target_temp_up_arrow, "field 'mUpArrowView' and method 'onClickUpArrow'");
    target.mUpArrowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickUpArrow(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.target_temp_down_arrow, "field 'mDownArrowView' and method 'onClickDownArrow'");
    target.mDownArrowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickDownArrow(clickedView);
      }
    });
    // Taps on the scrim behind the target editor dismiss the popup.
    view = finder.findRequiredView(source, R.id.target_temp_scrim, "field 'mTargetTempScrim' and method 'onClickDismiss'");
    target.mTargetTempScrim = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickDismiss(clickedView);
      }
    });
  }

  /**
   * Only the fields are cleared: the click listeners set in bind stay on the views and still refer
   * to target.
   */
  @Override
  public void unbind(T target) {
    target.mTargetTempContainer = null;
    target.mTargetTempTextContainer = null;
    target.mTargetTempView = null;
    target.mTargetTempTextView = null;
    target.mCurrentTempContainer = null;
    target.mCurrentTempTextView = null;
    target.mStatusText = null;
    target.mLeftArrowView = null;
    target.mRightArrowView = null;
    target.mUpArrowView = null;
    target.mDownArrowView = null;
    target.mTargetTempScrim = null;
  }
}
