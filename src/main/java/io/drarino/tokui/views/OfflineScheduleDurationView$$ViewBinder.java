/*
 * Looks up each child view of the duration page by its resource id in `source` and stores it in
 * the matching field of `target`, then clears those fields again on unbind. It extends the wizard
 * page binder, so `bind` and `unbind` first call the parent binder to handle the fields declared
 * by the base page class. Fields typed as plain View are assigned directly. Typed fields go
 * through `castView`, which checks the view's class against the field.
 */
package io.drarino.tokui.views;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

// Generated code from Butter Knife. Do not modify!
public class OfflineScheduleDurationView$$ViewBinder<T extends io.drarino.tokui.views.OfflineScheduleDurationView> extends io.drarino.tokui.views.OfflineScheduleWizardPageView$$ViewBinder<T> {
  /**
   * The description string passed with each lookup names the target field, so a missing or
   * mistyped view reports which field failed. Every view here is required, so a layout without one
   * of these ids fails binding rather than leaving a null field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The parent binder runs first, so base page fields are set before this page's own fields.
    super.bind(finder, target, source);

    View view;
    view = (View) finder.findRequiredView(source, R.id.scheduler_wheel_of_duration, "field 'mWheelOfDuration'");
    // The wheel is cast to WheelOfDurationView, so the layout element with this id must be that
    // class or a subclass.
    target.mWheelOfDuration = (WheelOfDurationView) finder.castView(view, R.id.scheduler_wheel_of_duration, "field 'mWheelOfDuration'");
    view = (View) finder.findRequiredView(source, R.id.scheduler_duration_summary_container, "field 'mDurationSummaryContainer'");
    // Containers and hint views are only shown or hidden, so they keep the View type and need no
    // cast.
    target.mDurationSummaryContainer = view;
    view = (View) finder.findRequiredView(source, R.id.scheduler_hint_container, "field 'mHintContainer'");
    target.mHintContainer = view;
    view = (View) finder.findRequiredView(source, R.id.scheduler_duration_text, "field 'mDurationText'");
    target.mDurationText = (TextView) finder.castView(view, R.id.scheduler_duration_text, "field 'mDurationText'");
    view = (View) finder.findRequiredView(source, R.id.scheduler_turn_off_time_text, "field 'mTurnOffTimeText'");
    target.mTurnOffTimeText = (TextView) finder.castView(view, R.id.scheduler_turn_off_time_text, "field 'mTurnOffTimeText'");
    view = (View) finder.findRequiredView(source, R.id.scheduler_hour_label, "field 'mHourLabelText'");
    target.mHourLabelText = (TextView) finder.castView(view, R.id.scheduler_hour_label, "field 'mHourLabelText'");
    view = (View) finder.findRequiredView(source, R.id.scheduler_duration_scroll_hint, "field 'mScrollHint'");
    target.mScrollHint = view;
    view = (View) finder.findRequiredView(source, R.id.scheduler_wheel_arrow, "field 'mWheelArrow'");
    target.mWheelArrow = view;
  }

  @Override public void unbind(T target) {
    // The parent fields are cleared first, then this page's fields. The order mirrors `bind`, and
    // no field keeps a reference to a detached view.
    super.unbind(target);

    target.mWheelOfDuration = null;
    target.mDurationSummaryContainer = null;
    target.mHintContainer = null;
    target.mDurationText = null;
    target.mTurnOffTimeText = null;
    target.mHourLabelText = null;
    target.mScrollHint = null;
    target.mWheelArrow = null;
  }
}
