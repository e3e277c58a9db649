/*
 * Binds the time and summary TextViews of an OfflineScheduleEventViewHolder from its row view
 * through ButterKnife, failing if either id is missing from the layout and casting each to
 * TextView; unbind sets both fields back to null.
 */
package io.drarino.tokui.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

public class OfflineScheduleEventViewHolder$$ViewBinder<T extends OfflineScheduleEventViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.schedule_time_text, "field 'mTimeText'");
    target.mTimeText = finder.castView(view, R.id.schedule_time_text, "field 'mTimeText'");
    view = finder.findRequiredView(source, R.id.schedule_summary_text, "field 'mSummaryText'");
    target.mSummaryText = finder.castView(view, R.id.schedule_summary_text, "field 'mSummaryText'");
  }

  @Override public void unbind(T target) {
    target.mTimeText = null;
    target.mSummaryText = null;
  }
}
