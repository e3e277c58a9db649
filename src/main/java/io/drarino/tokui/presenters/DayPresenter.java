/*
 * Presents one weekday of an offline schedule: its name, the selected event or the day details,
 * event times and whether the clear buttons are enabled. It tracks a selected event and a selected
 * set-point time. refreshEvent looks the selected event up again by id after the schedule changes.
 * Removing one event or all of the day's events goes through the schedule, which is then written
 * to the device with writeToDevice.
 */
package io.drarino.tokui.presenters;

import io.drarino.sdk.scheduler.OfflineSchedule;
import io.drarino.sdk.scheduler.OfflineScheduleEvent;
import io.drarino.tokui.views.OfflineScheduleDayView;

import java.text.DateFormatSymbols;
import java.util.Calendar;

public class DayPresenter {

    private final OfflineScheduleDayView view;

    private final rx.subjects.PublishSubject<Object> changes = rx.subjects.PublishSubject.create();
    private int day;
    private OfflineScheduleEvent selectedEvent;
    private OfflineScheduleDayEditorPresenter.TimeOfDay selectedSetPoint;
    private OfflineSchedule schedule;

    public DayPresenter(OfflineScheduleDayView view) {
        this.view = view;
    }

    public rx.Observable<Object> events() {
        return changes;
    }

    public void bindDay(int day, OfflineSchedule schedule) {
        this.day = day;
        this.schedule = schedule;

        // getWeekdays returns an array indexed by the Calendar day constants, with index 0 unused,
        // so day must be between SUNDAY and SATURDAY; for example, 2 yields the locale's name for
        // Monday.
        String[] dows = DateFormatSymbols.getInstance().getWeekdays();
        view.setDayText(dows[day]);

        refreshEvent(schedule);
    }

    public void showEvent(OfflineScheduleEvent setPoint) {
        if(setPoint != null)
            view.showEventDetails(setPoint);
        else
            view.showDayDetails();

        selectedEvent = setPoint;
    }

    public void showEventTime(OfflineScheduleEvent setPoint, OfflineScheduleDayEditorPresenter.TimeOfDay time) {

        // Only the hour and minute of the event's display calendar are replaced. For example, a
        // time of 7:30 shows the event's date at 07:30, and the other fields stay as the event has
        // them.
        Calendar calendar = setPoint.getDisplayCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, time.hour);
        calendar.set(Calendar.MINUTE, time.minute);
        view.showEventTime(calendar.getTime());
    }

    public void refreshEvent(OfflineSchedule schedule) {

        if(selectedEvent != null) {
            // The event is looked up by id so that selectedEvent follows the schedule's current
            // object after a change; the selection becomes whatever getEvent returns for that id.
            selectedEvent = schedule.getEvent(selectedEvent.getId());
        }

        view.selectEvent(selectedEvent);

        // The clear buttons are enabled only when the device is available and the day has at least
        // one event.
        boolean enabled = schedule.getDeviceModel().isAvailable() && (schedule.getEventCountForDay(day) > 0);
        view.setClearButtonsEnabled(enabled);
    }

    public void showSetPoint(OfflineScheduleDayEditorPresenter.TimeOfDay time) {
        view.showSetPoint(time);
        selectedSetPoint= time;
    }

    public void refreshSchedule(OfflineScheduleEvent setPoint, OfflineScheduleDayEditorPresenter.TimeOfDay time) {

        schedule.writeToDevice();
    }

    public void stop() {
    }

    public boolean onBackPressed() {
        view.stop();
        return true;
    }

    public void refreshEvents() {

        // The predicate selects events whose display-calendar weekday equals this presenter's day.
        schedule.removeEvents(new rx.functions.Func1() {

            @Override
            public Object call(Object o) {
                return (((OfflineScheduleEvent) o).getDisplayCalendar().get(Calendar.DAY_OF_WEEK) == day);
            }
        });

        schedule.writeToDevice();
    }

    public void clearEvent() {

        if(selectedEvent != null) {
            schedule.removeEvent(selectedEvent);
            schedule.writeToDevice();
        }
    }

    public void startOfflineSchedule() {

        // Nothing is opened until showSetPoint has recorded a time.
        if(selectedSetPoint != null) {
            view.startOfflineSchedule(day, selectedSetPoint.hour, selectedSetPoint.minute, schedule.getDeviceModel());
        }
    }
}
