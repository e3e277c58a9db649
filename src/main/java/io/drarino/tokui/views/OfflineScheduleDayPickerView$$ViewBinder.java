/*
 * Attaches an OfflineScheduleDayPickerView to its inflated layout. bind lets the parent page
 * binder fill its own fields first. It then looks up each required child by resource id, casts it
 * to the field's type and stores it on the target. unbind calls the parent first and then nulls
 * the same six fields. The description string passed with each lookup names the field, so a
 * missing or mistyped view is reported against that field.
 */
package io.drarino.tokui.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

public class OfflineScheduleDayPickerView$$ViewBinder<T extends OfflineScheduleDayPickerView> extends OfflineScheduleWizardPageView$$ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    // The parent binder runs first, so fields declared on OfflineScheduleWizardPageView are set
    // before this subclass's fields.
    super.bind(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.offline_schedule_day_picker, "field 'mDayPicker'");
    target.mDayPicker = finder.castView(view, R.id.offline_schedule_day_picker, "field 'mDayPicker'");
    view = finder.findRequiredView(source, R.id.day_picker_hint_text, "field 'mHintView'");
    // mHintView is declared as a plain View, so the found view is stored without a cast.
    target.mHintView = view;
    view = finder.findRequiredView(source, R.id.day_picker_summary_container, "field 'mDaySummaryContainer'");
    target.mDaySummaryContainer = finder.castView(view, R.id.day_picker_summary_container, "field 'mDaySummaryContainer'");
    view = finder.findRequiredView(source, R.id.day_picker_weekdays_text, "field 'mWeekdaysText'");
    target.mWeekdaysText = finder.castView(view, R.id.day_picker_weekdays_text, "field 'mWeekdaysText'");
    view = finder.findRequiredView(source, R.id.day_picker_weekends_text, "field 'mWeekendsText'");
    target.mWeekendsText = finder.castView(view, R.id.day_picker_weekends_text, "field 'mWeekendsText'");
    view = finder.findRequiredView(source, R.id.day_picker_everyday_text, "field 'mEverydayText'");
    target.mEverydayText = finder.castView(view, R.id.day_picker_everyday_text, "field 'mEverydayText'");
  }

  @Override
  public void unbind(T target) {
    // Mirrors bind: the parent fields are cleared first, then this class's fields. Code touching
    // these fields after unbind sees null.
    super.unbind(target);
    target.mDayPicker = null;
    target.mHintView = null;
    target.mDaySummaryContainer = null;
    target.mWeekdaysText = null;
    target.mWeekendsText = null;
    target.mEverydayText = null;
  }
}
