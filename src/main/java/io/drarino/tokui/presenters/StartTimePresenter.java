/*
 * Lets the user pick a schedule's start time and blocks moving on when that time is taken. load
 * shows a stored time or the current time rounded to 15 minutes; applyTime stores the choice in
 * the shared schedule state and looks for an existing event at the same days and time; refresh
 * repeats that check for a stored time.
 */
package io.drarino.tokui.presenters;

import io.drarino.sdk.scheduler.OfflineSchedule;
import io.drarino.tokui.views.OfflineScheduleStartTimeView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class StartTimePresenter {
    private final OfflineSchedule scheduleManager;
    private final OfflineScheduleStartTimeView view;
    private final OfflineSchedulePresenter.ScheduleState model;
    /**
     * Twelve-hour clock with no AM/PM marker: 14:05 shows as "02:05".
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm", Locale.US);

    public StartTimePresenter(OfflineScheduleStartTimeView view, OfflineSchedulePresenter.ScheduleState model, OfflineSchedule scheduleManager) {
        this.view = view;
        this.model = model;
        this.scheduleManager = scheduleManager;
    }

    public void release() {
    }


    public void load() {
        int hour, minute;
        if(model.startHour != null) {
            hour = model.startHour;
            minute = model.startMinute;
            view.showTimeSummary();
        } else {
            Calendar cal = Calendar.getInstance();
            hour = cal.get(Calendar.HOUR_OF_DAY);
            minute = cal.get(Calendar.MINUTE);

            // Round minute to the nearest 15
            minute = ((minute + 7) / 15) * 15;
            if(minute == 60) {
                minute = 0;
                hour = (hour + 1) % 24;
            }
        }

        view.setTime(hour, minute);
        showTime(hour, minute);

        // The rounded default is only shown, not stored, so Next stays off until a time is
        // applied.
        view.enableNext(model.startHour != null);
    }

    public void applyTime(int hour, int minute) {
        model.startHour = hour;
        model.startMinute = minute;

        showTime(hour, minute);

        // Check for conflicts with existing events
        boolean enabled = true;
        ArrayList<Integer> gmtDays = null;
        // Each selected weekday is converted together with the start time, and the weekday of the
        // result is what gets searched; with no days chosen, null is passed to findEvent.
        if(model.days != null) {
            gmtDays = new ArrayList<>(model.days.size());
        }
        if(gmtDays != null) {
            for(Integer dow : model.days) {
                Calendar gcal = OfflineSchedule.toCalendar(dow, model.startHour, model.startMinute);
                gmtDays.add(gcal.get(Calendar.DAY_OF_WEEK));
            }
        }
        // The hour and minute to search come from converting the time with day 1.
        Calendar cal = OfflineSchedule.toCalendar(1, model.startHour, model.startMinute);
        if(scheduleManager.findEvent(gmtDays, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)) != null)
            enabled = false;
        view.enableNext(enabled);
        view.showTimeSlotOccupiedWarning(!enabled);
    }

    public boolean hasTime() {
        return model.startHour != null;
    }

    public void refresh() {
        if(model.startHour != null) {
            applyTime(model.startHour, model.startMinute);
        }
    }

    private void showTime(int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);

        view.setTimeText(timeFormat.format(cal.getTime()));
    }
}
