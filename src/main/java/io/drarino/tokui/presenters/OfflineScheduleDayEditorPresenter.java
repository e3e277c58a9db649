/*
 * Edits the set points of one weekday of an offline schedule on a 24-hour dial. load creates an
 * action store and, when the device has a "Mode" attribute with a power-mode control, a compact
 * control view, then calls reload. reload indexes the day's events by seconds since midnight and
 * adds each to the view, with an image name obtained by replaying the event's attributes through
 * the control. Gestures become ScheduleEvent messages on the subject returned by events().
 * selectedPoint is shared by selection, moving and findFreeSlot, and load has to run before reload
 * or setSchedule because applyPointAttributes uses the store.
 */
package io.drarino.tokui.presenters;

import android.util.SparseArray;

import io.drarino.sdk.scheduler.OfflineSchedule;
import io.drarino.sdk.scheduler.OfflineScheduleEvent;
import io.drarino.sdk.client.drarino.models.AttributeValue;
import io.drarino.sdk.client.drarino.models.DeviceRules;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;
import io.drarino.tokui.controls.ControlFactory;
import io.drarino.tokui.controls.ControlType;
import io.drarino.tokui.controls.ControlView;
import io.drarino.tokui.model.DeviceActionControlModel;
import io.drarino.tokui.views.OfflineScheduleDayEditorView;

import java.util.Calendar;

public class OfflineScheduleDayEditorPresenter {

    private final OfflineScheduleDayEditorView view;
    private final int dayOfWeek;
    private OfflineSchedule schedule;

    private final rx.subjects.PublishSubject<ScheduleEvent> events = rx.subjects.PublishSubject.create();
    /**
     * Keys are seconds since midnight at minute precision (hour*3600 + minute*60). Each key holds
     * one event, so a later event at the same minute replaces the earlier one.
     */
    private final SparseArray<OfflineScheduleEvent> setPoints = new SparseArray<>();
    private DeviceActionControlModel store;
    private ControlView controlView;
    private OfflineScheduleEvent selectedPoint;

    public static class TimeOfDay {
        public int hour;
        public int minute;

        TimeOfDay(int timeInSeconds) {
            // For example, 27000 seconds gives hour 7 and minute 30; leftover seconds are dropped.
            hour = timeInSeconds/3600;
            minute = (timeInSeconds % 3600)/60;
        }
    }

    public static class ScheduleEvent {
        public enum EventType {
            SET_POINT_SELECT,
            START_TIME_MOVE,
            SET_POINT_MOVE_COMPLETE,
            SET_POINT_MOVE
        }
        public EventType type;
        public TimeOfDay time;
        public OfflineScheduleEvent setPoint;

        ScheduleEvent(EventType type, OfflineScheduleEvent setPoint, int timeInSeconds) {
            this.type = type;
            this.setPoint = setPoint;
            // A negative time means no time. Selection events pass -1, so their time is null.
            this.time = (timeInSeconds >= 0) ? new TimeOfDay(timeInSeconds) : null;
        }
    }

    public OfflineScheduleDayEditorPresenter(OfflineScheduleDayEditorView view, int dayOfWeek, OfflineSchedule schedule) {

        this.view = view;
        this.dayOfWeek = dayOfWeek;
        this.schedule = schedule;
    }


    private String applyPointAttributes(OfflineScheduleEvent point) {

        // The shared action is cleared first so that attributes of a previously applied point do
        // not affect this point's image.
        store.getDeviceAction().clearAttributes();

        int count = point.getAttributeCount();
        for(int i = 0; i < count; i++) {
            AttributeValue value = point.getAttributeValue(i);
            int attrId = point.getAttributeId(i);
            DeviceProfile.Attribute attr = schedule.getDeviceModel().getAttributeById(attrId);
            if (attr != null) {
                // Attribute ids the device model does not know are skipped.
                store.writeModelValue(attr, value);
            }
        }

        String machineName = null;

        if (controlView != null) {
            // updateView makes the control re-read the store, so the image name reflects this
            // point. Without a control view, the name stays null.
            controlView.updateView();
            machineName = controlView.getValueImageName();
        }

        return machineName;
    }

    public rx.Observable<ScheduleEvent> events() {
        return events;
    }

    public void moveStartTime(float radians) {
        // The angle's fraction of a full turn is scaled to seconds of the day; for example, PI
        // radians gives 43200 (12:00). A negative angle yields a negative time, which the event
        // carries as null.
        int angle = (int) Math.round((radians / (2.0 * Math.PI)) * (24.0*3600.0));
        events.onNext(new ScheduleEvent(ScheduleEvent.EventType.START_TIME_MOVE, null, angle));
    }

    public void selectSetPoint(int timeInSeconds) {
        // Only an exact key selects a point. Any other time selects null, and the event is still
        // emitted with a null set point.
        selectedPoint = setPoints.get(timeInSeconds);
        events.onNext(new ScheduleEvent(ScheduleEvent.EventType.SET_POINT_SELECT, selectedPoint, -1));
    }

    public void selectTimeSetPoint(OfflineScheduleEvent setPoint) {

        int selectedIndex = -1;

        if(setPoint != null) {

            int key;
            int count = setPoints.size();

            for (int i = 0; i < count; i++) {
                // The dial key of the event with the same id is kept. selectedIndex stays -1 when
                // setPoint is null or not indexed for this day.
                key = setPoints.valueAt(i).getId() == setPoint.getId() ? setPoints.keyAt(i) : -1;
                if (key != -1) {
                    selectedIndex = key;
                }
            }
        }

        view.selectTimeSetPoint(selectedIndex);
    }


    public void setSchedule(OfflineSchedule schedule) {

        this.schedule = schedule;
        reload();
    }


    public void load() {

        DeviceModel model = schedule.getDeviceModel();
        DeviceProfile profile = model.getProfile();
        DeviceProfile.Presentation presentation = model.getPresentation();
        DeviceRules.DeviceAction deviceAction = new DeviceRules.DeviceAction();

        store = new DeviceActionControlModel(deviceAction, true);

        DeviceProfile.Control control = null;

        // Only a device with a "Mode" attribute and a power-mode control referencing it gets a
        // control view; otherwise the image names passed to the view are null.
        DeviceProfile.Attribute attribute = profile.findAttributeWithSemanticType("Mode");
        if(attribute != null) {
            control = presentation.findControlThatReferencesAttribute(attribute, ControlType.POWERMODE.toString());
        }

        if(control != null) {

            controlView = ControlFactory.createControlIfAllowed(ControlView.Alignment.COMPACT_LAYOUT, store, model, control, view);

            if (controlView != null) {
                controlView.setLayoutOrientation(ControlView.LayoutOrientation.VERTICAL);
                controlView.initView();
                controlView.start();
            }
        }

        reload();
    }


    public void moveSetPoint(int timeInSeconds) {

        // Moves are ignored until a set point has been selected.
        if(selectedPoint != null) {
            events.onNext(new ScheduleEvent(ScheduleEvent.EventType.SET_POINT_MOVE, selectedPoint, timeInSeconds));
        }
    }

    public void commit() {

        if (controlView != null) {
            controlView.stop();
        }
    }


    public void moveSetPointTo(int tod) {

        if(selectedPoint == null) return;

        // The delta is measured on the display calendar and added to the event's own calendar. For
        // example, moving from 07:00 (25200) to 07:15 (26100) adds 900000 ms. The weekday is read
        // back too, because a move can cross midnight.
        Calendar calendar = selectedPoint.getDisplayCalendar();

        int timeInSeconds = calendar.get(Calendar.HOUR_OF_DAY) * 3600 +
                            calendar.get(Calendar.MINUTE) * 60;
        int delta  = tod - timeInSeconds;

        calendar = selectedPoint.getCalendar();
        calendar.add(Calendar.MILLISECOND, delta*1000);

        selectedPoint.setDay(calendar.get(Calendar.DAY_OF_WEEK));
        selectedPoint.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        selectedPoint.setMinute(calendar.get(Calendar.MINUTE));

        // The point is re-keyed under its new time; put replaces any event already stored at tod,
        // which is why findFreeSlot exists to pick a free time first.
        setPoints.remove(timeInSeconds);
        setPoints.put(tod, selectedPoint);

        ScheduleEvent event = new ScheduleEvent(ScheduleEvent.EventType.SET_POINT_MOVE_COMPLETE, selectedPoint, tod);
        events.onNext(event);
    }


    // Finds the nearest free 15-minute slot when the given time is taken by another set point
    public int findFreeSlot(int timeInSeconds) {

        OfflineScheduleEvent conflict = setPoints.get(timeInSeconds);
        int freeSlot = timeInSeconds;

        // A time counts as taken only by a different point, so the selected point's own slot stays
        // free.
        if(conflict != null && conflict != selectedPoint) {

            int topSlot = -1;
            int bottomSlot = -1;

            // The search goes upward in 900-second steps from the requested time, so candidates
            // keep its offset within the quarter hour. For example, a conflict at 28800 with 29700
            // taken and 30600 free gives topSlot 30600.
            for (topSlot = timeInSeconds + 15*60; topSlot < 86400; topSlot += 15*60) {
                if ( setPoints.get(topSlot) == null) {
                    break;
                }
            }

            // When the search runs past the end of the day, there is no later free slot.
            topSlot = (topSlot >= 86400) ? -1 : topSlot;

            for (bottomSlot = timeInSeconds - 15*60; bottomSlot >= 0; bottomSlot -= 15*60) {
                if ( setPoints.get(bottomSlot) == null) {
                    break;
                }
            }

            // When the search runs below midnight, there is no earlier free slot.
            bottomSlot = bottomSlot < 0 ? -1 : bottomSlot;

            if((topSlot == -1) || (bottomSlot == -1)) {
                freeSlot = (topSlot == -1) ? bottomSlot : topSlot;
            } else {
                // The nearer slot wins, and a tie goes to topSlot because the comparison is
                // strict. If neither direction has a free slot, the result is -1.
                freeSlot = (Math.abs(timeInSeconds - topSlot) > Math.abs(timeInSeconds - bottomSlot)) ? bottomSlot : topSlot;
            }
        }

        return freeSlot;
    }

    public void reload() {

        // Both the index and the dial are cleared before rebuilding, so removed events disappear.
        setPoints.clear();
        view.clearTimeSetPoints();

        schedule.forEachEvent(new rx.functions.Action1() {
            @Override
            public void call(Object o) {

                OfflineScheduleEvent setPoint = (OfflineScheduleEvent) o;
                Calendar calendar = setPoint.getDisplayCalendar();

                // Only events whose display weekday matches this editor's day are shown.
                if (calendar.get(Calendar.DAY_OF_WEEK) == dayOfWeek) {

                    int timeInSeconds = calendar.get(Calendar.HOUR_OF_DAY) * 3600 +
                            calendar.get(Calendar.MINUTE) * 60;
                    String machineName =  applyPointAttributes(setPoint);

                    view.addTimeSetPoint(timeInSeconds, machineName);
                    setPoints.put(timeInSeconds, setPoint);
                }
            }
        });

        view.setSetPointMoveEnabled(schedule.getDeviceModel().isAvailable());
        // Moving set points needs an available device; the start-time cursor also needs the day
        // not to be full.
        view.setStartTimeCursorEnabled(schedule.getDeviceModel().isAvailable() && !schedule.isDayFull(dayOfWeek));
    }

}
