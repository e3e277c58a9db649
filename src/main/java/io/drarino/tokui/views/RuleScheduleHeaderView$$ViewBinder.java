/*
 * Finds the clock image, trigger label and summary text and stores each in the target, cast to its
 * field type; unbind nulls all three. If a view is missing, the lookup fails and names its field.
 */
package io.drarino.tokui.views;

import android.view.View;

import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

public class RuleScheduleHeaderView$$ViewBinder<T extends RuleScheduleHeaderView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.schedule_clock, "field 'mClockView'");
    target.mClockView = finder.castView(view, R.id.schedule_clock, "field 'mClockView'");
    view = finder.findRequiredView(source, R.id.schedule_trigger_text, "field 'mTriggerLabelText'");
    target.mTriggerLabelText = finder.castView(view, R.id.schedule_trigger_text, "field 'mTriggerLabelText'");
    view = finder.findRequiredView(source, R.id.summary_text, "field 'mSummaryText'");
    target.mSummaryText = finder.castView(view, R.id.summary_text, "field 'mSummaryText'");
  }

  @Override public void unbind(T target) {
    target.mClockView = null;
    target.mTriggerLabelText = null;
    target.mSummaryText = null;
  }
}
