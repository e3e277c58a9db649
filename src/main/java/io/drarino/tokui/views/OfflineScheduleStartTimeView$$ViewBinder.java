/*
 * Finds each child view of the start-time page by resource id and stores it in the matching field
 * of the page, after the parent binder has wired the page's next and done buttons. Every lookup
 * here is required, so a layout that lacks any of these seven ids fails while binding, and the
 * quoted text names the missing field in the error. unbind clears the same fields so the page no
 * longer holds its views.
 */
package io.drarino.tokui.views;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

public class OfflineScheduleStartTimeView$$ViewBinder<T extends OfflineScheduleStartTimeView> extends OfflineScheduleWizardPageView$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The parent binder runs first, so mNextButton and mDoneButton are bound before the start-time
    // views.
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.scheduler_wheel_of_time, "field 'mWheelOfTime'");
    // castView converts the found view to the field's declared type, here WheelOfTimeView; the
    // fields declared as plain View are assigned directly with no cast.
    target.mWheelOfTime = finder.castView(view, R.id.scheduler_wheel_of_time, "field 'mWheelOfTime'");
    view = finder.findRequiredView(source, R.id.scheduler_time_summary_container, "field 'mTimeSummaryContainer'");
    target.mTimeSummaryContainer = view;
    view = finder.findRequiredView(source, R.id.scheduler_hint_container, "field 'mHintContainer'");
    target.mHintContainer = view;
    view = finder.findRequiredView(source, R.id.scheduler_start_time_text, "field 'mStartTimeText'");
    target.mStartTimeText = finder.castView(view, R.id.scheduler_start_time_text, "field 'mStartTimeText'");
    view = finder.findRequiredView(source, R.id.scheduler_ampm_text, "field 'mAMPMText'");
    target.mAMPMText = finder.castView(view, R.id.scheduler_ampm_text, "field 'mAMPMText'");
    view = finder.findRequiredView(source, R.id.scheduler_start_time_scroll_hint, "field 'mScrollHint'");
    target.mScrollHint = view;
    view = finder.findRequiredView(source, R.id.scheduler_start_time_occupied_text, "field 'mTimeSlotOccupiedText'");
    target.mTimeSlotOccupiedText = finder.castView(view, R.id.scheduler_start_time_occupied_text, "field 'mTimeSlotOccupiedText'");
  }

  @Override public void unbind(T target) {
    // The parent clears the button fields first, then this clears the page's own fields.
    super.unbind(target);

    target.mWheelOfTime = null;
    target.mTimeSummaryContainer = null;
    target.mHintContainer = null;
    target.mStartTimeText = null;
    target.mAMPMText = null;
    target.mScrollHint = null;
    target.mTimeSlotOccupiedText = null;
  }
}
