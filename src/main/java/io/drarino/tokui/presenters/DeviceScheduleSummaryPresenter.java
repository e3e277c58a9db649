/*
 * Fills the summary card for a device's offline schedule. bind reads the schedule and sets the
 * master switch, the schedule or empty view, and the create button, while item clicks go out as
 * ScheduleClickEvent on getObservable. The schedule field starts unset, so resetSchedule must run
 * before bind, setScheduleEnabled or openDayView.
 */
package io.drarino.tokui.presenters;

import rx.Observable;
import rx.subjects.PublishSubject;

import io.drarino.sdk.scheduler.OfflineSchedule;
import io.drarino.sdk.client.drarino.models.AttributeValue;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;
import io.drarino.tokui.views.DeviceScheduleSummaryCardView;

public class DeviceScheduleSummaryPresenter {
    private final PublishSubject<ScheduleClickEvent> eventSubject = PublishSubject.create();
    private final DeviceScheduleSummaryCardView cardView;
    private OfflineSchedule schedule;

    public DeviceScheduleSummaryPresenter(DeviceScheduleSummaryCardView view) {
        cardView = view;
    }

    public Observable<DeviceScheduleSummaryPresenter.ScheduleClickEvent> getObservable() {
        return eventSubject;
    }

    /**
     * Wraps the clicked position in an ON_CLICK event for subscribers.
     */
    public void onItemClick(int newEventPosition) {
        DeviceScheduleSummaryPresenter.ScheduleClickEvent event = new ScheduleClickEvent(ScheduleClickEvent.ClickType.ON_CLICK, newEventPosition);
        eventSubject.onNext(event);
    }

    /**
     * The switch shows bit 0 of the current value, and a missing value reads as off. The switch
     * can be toggled only while the device is available. updateScheduler runs whether or not the
     * schedule is empty.
     */
    public void bind(DeviceModel deviceModel) {
        schedule.setDeviceModel(deviceModel);
        schedule.readFromDevice();

        boolean isAvailable = deviceModel.isAvailable();

        boolean isChecked = false;
        DeviceProfile.Attribute masterAttr = deviceModel.getAttributeById(59001);
        if (masterAttr != null) {
            AttributeValue value = deviceModel.getAttributeCurrentValue(masterAttr);
            int flags = (value != null) ? value.numericValue().intValue() : 0;
            // bit 0 of attribute 59001 holds the master switch
            isChecked = ((flags & 0x00000001) != 0);
        }
        cardView.setMasterSwitchChecked(isChecked);
        cardView.setMasterSwitchEnabled(isAvailable);

        if (schedule.getEventCount() > 0) {
            cardView.showScheduler(schedule);
        } else {
            cardView.showEmptySchedulerView();
        }

        cardView.updateScheduler(schedule);

        // Adding needs an available device and free room: with a maximum of 6 and 6 events already
        // set, the button is disabled.
        boolean addScheduleEnable = true;
        if (! isAvailable || schedule.getEventCount() >= schedule.getMaxEventCount()) {
            addScheduleEnable = false;
        }
        cardView.setCreateScheduleButtonEnabled(addScheduleEnable);
    }

    public void setScheduleEnabled(boolean enabled) {
        schedule.setEnabled(enabled);
    }

    public void resetSchedule() {
        schedule = new OfflineSchedule();
    }

    public void openDayView(int day) {
        cardView.startDayView(day, schedule);
    }

    public static class ScheduleClickEvent {
        enum ClickType {
            ON_CLICK,
        }

        ScheduleClickEvent(ClickType eventType, int position) {
            this.type = eventType;
            this.position = position;
        }

        public ClickType type;
        public int position;
    }

    public void onReset() {
    }
}
