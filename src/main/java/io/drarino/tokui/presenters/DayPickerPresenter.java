/*
 * Links the day picker view to the shared schedule state. start restores the saved selection into
 * the view, disables days the schedule reports as full and copies the selection back.
 * updateDayState keeps state.days in step with the view and enables Next only while at least one
 * day is picked.
 */
package io.drarino.tokui.presenters;

import io.drarino.sdk.scheduler.OfflineSchedule;
import io.drarino.sdk.scheduler.OfflineScheduleEvent;
import io.drarino.tokui.views.OfflineScheduleDayPickerView;

import java.util.Calendar;

public class DayPickerPresenter {

    private final OfflineScheduleDayPickerView view;
    private final OfflineSchedulePresenter.ScheduleState state;
    private final OfflineSchedule schedule;

    public DayPickerPresenter(OfflineScheduleDayPickerView view, OfflineSchedulePresenter.ScheduleState state, OfflineSchedule schedule) {
        this.view = view;
        this.state = state;
        this.schedule = schedule;
    }

    private void enableDayButtons() {
        // Calendar.SUNDAY through Calendar.SATURDAY are 1 to 7, so every weekday button is visited
        // exactly once.
        for (int day=Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
                view.setDayEnabled(day, !schedule.isDayFull(day));
        }
    }

    public void start() {
        // This has to run before updateDayState, which overwrites state.days with whatever the
        // view now holds.
        view.setDayPickerState(state.days);
        enableDayButtons();
        updateDayState();
    }

    public void onScheduleChanged(OfflineScheduleEvent setPoint) {
        enableDayButtons();
    }

    public void stop() {
    }

    public void updateDayState() {
        state.days = view.getDayPickerState();
        view.enableNext(view.getDayPickerState().isEmpty() == false);
    }

    public boolean hasSelectedDays() {
        return (state.days != null) && !state.days.isEmpty();
    }
}
