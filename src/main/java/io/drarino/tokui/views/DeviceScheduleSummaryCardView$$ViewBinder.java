/*
 * Connects a DeviceScheduleSummaryCardView to its layout. It stores the day container, scheduler
 * container, empty-schedule view, master switch and create button in fields. Debounced clicks go
 * from the create button to onClickButton and from seven day buttons to onClickDay. The day
 * buttons get listeners but no fields, so unbind clears the five fields and leaves every listener
 * in place.
 */
package io.drarino.tokui.views;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kenmore.airconditioner.R;

public class DeviceScheduleSummaryCardView$$ViewBinder<T extends DeviceScheduleSummaryCardView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.offline_schedule_days, "field 'mDayContainer'");
    // castView checks that the day container is a ViewGroup, the field's type; findRequiredView
    // fails with the quoted description if an id is missing.
    target.mDayContainer = finder.castView(view, R.id.offline_schedule_days, "field 'mDayContainer'");
    view = finder.findRequiredView(source, R.id.scheduler_container, "field 'mSchedulerContainer'");
    target.mSchedulerContainer = view;
    view = finder.findRequiredView(source, R.id.empty_schedule, "field 'mEmptyScheduleView'");
    target.mEmptyScheduleView = view;
    view = finder.findRequiredView(source, R.id.schedule_master_switch, "field 'mMasterSwitch'");
    target.mMasterSwitch = finder.castView(view, R.id.schedule_master_switch, "field 'mMasterSwitch'");
    view = finder.findRequiredView(source, R.id.offline_schedule_button, "field 'mCreateOfflineScheduleButton' and method 'onClickButton'");
    target.mCreateOfflineScheduleButton = finder.castView(view, R.id.offline_schedule_button, "field 'mCreateOfflineScheduleButton'");
    // A click is dropped if it comes before the re-enable posted by a previous click has run, and
    // this applies across every debouncing listener, the day buttons included.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClickButton(v);
      }
    });
    // Each day id is looked up only to attach a listener, so the description names the method
    // rather than a field.
    view = finder.findRequiredView(source, R.id.offline_schedule_day_0, "method 'onClickDay'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        // castParam casts the clicked view to OfflineScheduleDayButton and names onClickDay's
        // first parameter in the error if the view is some other type.
        target.onClickDay(finder.<io.drarino.tokui.views.OfflineScheduleDayButton>castParam(v, "doClick", 0, "onClickDay", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.offline_schedule_day_1, "method 'onClickDay'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClickDay(finder.<io.drarino.tokui.views.OfflineScheduleDayButton>castParam(v, "doClick", 0, "onClickDay", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.offline_schedule_day_2, "method 'onClickDay'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClickDay(finder.<io.drarino.tokui.views.OfflineScheduleDayButton>castParam(v, "doClick", 0, "onClickDay", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.offline_schedule_day_3, "method 'onClickDay'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClickDay(finder.<io.drarino.tokui.views.OfflineScheduleDayButton>castParam(v, "doClick", 0, "onClickDay", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.offline_schedule_day_4, "method 'onClickDay'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClickDay(finder.<io.drarino.tokui.views.OfflineScheduleDayButton>castParam(v, "doClick", 0, "onClickDay", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.offline_schedule_day_5, "method 'onClickDay'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClickDay(finder.<io.drarino.tokui.views.OfflineScheduleDayButton>castParam(v, "doClick", 0, "onClickDay", 0));
      }
    });
    // All seven buttons share one handler, which reads the day from the button itself rather than
    // from the id.
    view = finder.findRequiredView(source, R.id.offline_schedule_day_6, "method 'onClickDay'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClickDay(finder.<io.drarino.tokui.views.OfflineScheduleDayButton>castParam(v, "doClick", 0, "onClickDay", 0));
      }
    });
  }

  @Override public void unbind(T target) {
    target.mDayContainer = null;
    target.mSchedulerContainer = null;
    target.mEmptyScheduleView = null;
    target.mMasterSwitch = null;
    target.mCreateOfflineScheduleButton = null;
  }
}
