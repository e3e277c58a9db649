/*
 * Drives the screen that edits one scheduled event: its weekday, time and attribute values. start
 * copies the event's attributes into a DeviceAction, builds controls bound to that action, and
 * fills the day and time pickers; save later reads the pickers and controls back into the same
 * event. Results reach listeners as SAVE or REMOVE items on a subject, and complete ends that
 * stream. start must run before save or getEvent, since it sets the event and device they use.
 */
package io.drarino.tokui.presenters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import rx.Observable;
import rx.subjects.PublishSubject;

import io.drarino.sdk.client.drarino.models.AttributeValue;
import io.drarino.sdk.client.drarino.models.DeviceRules;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;
import io.drarino.sdk.scheduler.OfflineScheduleEvent;
import io.drarino.sdk.scheduler.OfflineSchedule;
import io.drarino.tokui.views.OfflineScheduleEventEditorView;
import io.drarino.tokui.views.RuleActionControlView;

import java.util.ArrayList;
import java.util.Calendar;

public class EventEditorPresenter {
    /**
     * Items emitted to listeners; the presenter never acts on them itself.
     */
    public enum EditorAction {
        REMOVE,
        SAVE
    }

    private final PublishSubject<EditorAction> resultSubject = PublishSubject.create();
    private final OfflineScheduleEventEditorView view;
    private DeviceModel device;
    private OfflineScheduleEvent event;
    private DeviceRules.DeviceAction deviceAction;
    /**
     * Controls made for the current event; save asks each active one to update its model.
     */
    private ArrayList<RuleActionControlView> controlViews = new ArrayList<>();

    public EventEditorPresenter(OfflineScheduleEventEditorView view) {
        this.view = view;
    }

    public void onPause() {

    }

    public void onStop() {

    }

    public void start(OfflineScheduleEvent event, DeviceModel device) {
        this.event = event;
        this.device = device;

        // A separate DeviceAction holds the event's values as strings for the controls to work on
        // until save.
        deviceAction = new DeviceRules.DeviceAction();
        int size = event.getAttributeCount();
        for(int i = 0; i < size; ++i)
            deviceAction.addAttribute(event.getAttributeId(i), event.getAttributeValue(i).toString());

        createControlViews();
        Calendar cal = event.getDisplayCalendar();
        view.setSelectedDayAndTime(cal.get(Calendar.DAY_OF_WEEK), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
        // Only an event already in the schedule can be removed, so a new event hides the button.
        view.setRemoveButtonVisible(event.isScheduled());
    }

    public OfflineScheduleEvent getEvent() {
        return event;
    }

    public Observable<EditorAction> getObservable() {
        return resultSubject;
    }

    public void save() {
        Calendar cal = OfflineSchedule.toCalendar(view.getSelectedDay(), view.getSelectedHour(), view.getSelectedMinute());
        event.setDay(cal.get(Calendar.DAY_OF_WEEK));
        event.setHour(cal.get(Calendar.HOUR_OF_DAY));
        event.setMinute(cal.get(Calendar.MINUTE));

        // The action is emptied first so that only values written by active controls reach the
        // event.
        deviceAction.clearAttributes();
        for(RuleActionControlView ctrl : controlViews) {
            if (ctrl.isActive())
                ctrl.updateModel();
        }
        event.clearAttributes();
        for(DeviceRules.ActionValue value : deviceAction.getAttributes()) {
            DeviceProfile.Attribute attr = device.getAttributeById(value.getId());
            // Each string value is retyped with the device attribute's data type.
            event.putAttribute(value.getId(), new AttributeValue(value.getValue(), attr.getDataType()));
        }

        // The stream is not completed here; the listener decides when to close the editor.
        resultSubject.onNext(EditorAction.SAVE);
    }

    public void complete() {
        resultSubject.onCompleted();
    }

    public void remove() {
        resultSubject.onNext(EditorAction.REMOVE);
    }

    public boolean hasPendingChanges() {
        boolean result = false;

        return result;
    }

    private void createControlViews() {
        DeviceProfile profile = device.getProfile();
        DeviceProfile.Presentation presentation = device.getPresentation();
        ViewGroup parent = view.getAttributeControlContainer();
        LayoutInflater inflater = LayoutInflater.from(view.getContext());

        for(DeviceProfile.Control ctrlModel : presentation.getControls()) {
            // Only controls tied to an attribute that can be scheduled on this device get a view;
            // each is activated and has deactivation disabled before it joins controlViews.
            if(ctrlModel.refersToSchedulableAttribute(profile, device.getId())) {
                RuleActionControlView ctrlView = RuleActionControlView.create(inflater, device, deviceAction, ctrlModel, parent);
                ctrlView.activate();
                ctrlView.disableDeactivate();
                controlViews.add(ctrlView);
            }
        }
    }
}
