/*
 * Runs the list of scheduled events for one device and a master switch kept in one device
 * attribute. bind loads the schedule from the device, wires it into a list adapter and listens for
 * device updates; openEditor opens an event editor whose SAVE and REMOVE results become schedule
 * changes written back to the device. editor and editorSubscription are set and cleared together,
 * so at most one editor is open at a time. bind must run before the other methods, since they use
 * the device, schedule and adapter it creates.
 */
package io.drarino.tokui.presenters;

import android.view.View;
import android.view.ViewGroup;

import com.kenmore.airconditioner.R;

import rx.functions.Action1;
import rx.Observable;
import rx.Observer;
import rx.subjects.PublishSubject;

import io.drarino.sdk.client.drarino.models.AttributeValue;
import io.drarino.sdk.device.ControlModel;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;
import io.drarino.sdk.scheduler.OfflineScheduleEvent;
import io.drarino.sdk.scheduler.OfflineSchedule;
import io.drarino.sdk.utils.RxUtils;
import io.drarino.tokui.adapters.OfflineScheduleAdapter;
import io.drarino.tokui.views.OfflineScheduleEventEditorView;
import io.drarino.tokui.views.OfflineScheduleListView;
import io.drarino.tokui.views.PopupDialog;

import java.util.Calendar;

public class ScheduleListPresenter {
    private final OfflineScheduleListView view;
    private DeviceModel device;
    private OfflineSchedule scheduleManager;
    private OfflineScheduleAdapter adapter;
    private final PublishSubject<Object> resultSubject = PublishSubject.create();
    private OfflineScheduleEventEditorView editor;
    private rx.Subscription editorSubscription;
    /**
     * Device update stream; cancelled in release.
     */
    private rx.Subscription updateSubscription;

    public ScheduleListPresenter(OfflineScheduleListView view) {
        this.view = view;
    }

    /**
     * Throws NullPointerException if bind was never called, because the schedule and adapter are
     * still null.
     */
    public void release() {
        updateSubscription = RxUtils.safeUnsubscribe(updateSubscription);
        scheduleManager.stop();
        adapter.clear();
        closeEditor();
    }

    public void bind(DeviceModel device) {
        this.device = device;
        scheduleManager = new OfflineSchedule();

        scheduleManager.start(device);
        scheduleManager.readFromDevice();

        adapter = new OfflineScheduleAdapter(scheduleManager);
        view.setAdapter(adapter);


        // Updates are buffered rather than dropped when the main thread lags, and delivered on it
        // because the handler touches views; the update's content is ignored and the switch is
        // simply re-read.
        updateSubscription = this.device.getUpdateObservable().onBackpressureBuffer().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Action1<ControlModel>() {
            @Override
            public void call(ControlModel ctrlModel) {
                handleUpdate(ctrlModel);
            }

            public void handleUpdate(ControlModel ctrlModel) {
                refreshMasterSwitch();
            }
        });

        refreshMasterSwitch();
    }

    public void setMasterSwitch(boolean on) {
        // A device without attribute 59001 has no master switch, and the call does nothing.
        DeviceProfile.Attribute attr = device.getAttributeById(59001);
        if(attr != null) {
            AttributeValue value = new AttributeValue(on ? "1" : "0", attr.getDataType());
            device.writeAttribute(attr, value);
        }
    }

    public Observable<Object> getObservable() {
        return resultSubject;
    }

    public void addSchedule() {
        Calendar cal = OfflineSchedule.getCurrentCalendar();
        OfflineScheduleEvent event = new OfflineScheduleEvent();
        event.setDay(cal.get(Calendar.DAY_OF_WEEK));
        event.setHour(cal.get(Calendar.HOUR_OF_DAY));
        event.setMinute(cal.get(Calendar.MINUTE));
        openEditor(event);
    }

    /**
     * Returns true whenever an editor is open, even when the editor handled the press itself; only
     * an unhandled press closes it. With no editor, false lets the caller handle the press.
     */
    public boolean onBackPressed() {
        boolean handled = false;
        if(editor != null) {
            handled = true;
            if(!editor.onBackPressed())
                closeEditor();
        }
        return handled;
    }

    public void showEditor(OfflineScheduleEvent event) {
        openEditor(event);
    }

    private void openEditor(OfflineScheduleEvent event) {
        // Show the editor for picking a day of the week and time
        if(editor == null) {
            // The editor is created in the list view's parent container.
            editor = OfflineScheduleEventEditorView.newInstance((ViewGroup) view.getParent());
            editor.start(event, device);
            editorSubscription = editor.getObservable().subscribe(new Observer<EventEditorPresenter.EditorAction>() {
                @Override
                public void onCompleted() {
                    closeEditor();
                }

                @Override
                public void onError(Throwable throwable) {
                }

                @Override
                public void onNext(EventEditorPresenter.EditorAction action) {
                    handleAction(action);
                }

                // SAVE commits and closes at once; REMOVE first asks for confirmation, and the
                // editor stays open until the remove button is clicked.
                private void handleAction(EventEditorPresenter.EditorAction action) {
                    switch(action) {
                        case SAVE:
                            saveEvent();
                            closeEditor();
                            break;
                        case REMOVE:
                            confirmRemove();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    private void saveEvent() {
        OfflineScheduleEvent event = editor.getEvent();
        // An event not yet in the schedule is new, and adding the first one also turns the master
        // switch on; for an event already scheduled only the adapter is told of the change.
        if(!event.isScheduled()) {
            if(scheduleManager.getEventCount() == 0)
                setMasterSwitch(true);
            scheduleManager.addEvent(event);
            adapter.addEvent(event);
        }
        else {
            adapter.onEventChanged(event);
        }

        // Every save rewrites the schedule to the device, then refreshes the switch and the add
        // button.
        scheduleManager.writeToDevice();
        refreshMasterSwitch();
    }

    private void confirmRemove() {
        // Confirm remove
        PopupDialog.create(view)
                .setMessage(R.string.offline_event_remove_confirm)
                .addButton(R.id.cancel_button, R.string.button_title_cancel_all_caps)
                .addButton(R.id.offline_event_remove_button, R.string.offline_event_remove_button_title_all_caps)
                .show()
                .getObservable().subscribe(new Action1<View>() {
                    @Override
                    public void call(View view) {
                        handleClick(view);
                    }

                    // Only the remove button acts; cancel or any other button leaves the event and
                    // the editor as they were.
                    public void handleClick(View v) {
                        if(v.getId() == R.id.offline_event_remove_button) {
                            removeEvent();
                            closeEditor();
                        }
                    }
        });
    }

    private void removeEvent() {
        OfflineScheduleEvent event = editor.getEvent();
        scheduleManager.removeEvent(event);
        adapter.removeEvent(event);
        scheduleManager.writeToDevice();
        refreshMasterSwitch();
    }

    private void refreshMasterSwitch() {
        // Adding is disabled once the schedule reports it is full.
        view.setAddScheduleEnable(!scheduleManager.isFull());

        DeviceProfile.Attribute attr = device.getAttributeById(59001);
        if(attr != null) {
            AttributeValue value = device.getAttributeCurrentValue(attr);
            // Bit 0 of the value decides the switch: 3 shows on, 2 shows off, and a missing value
            // counts as 0.
            int flags = value != null ? value.numericValue().intValue() : 0;
            view.setMasterSwitchChecked((flags & 1) != 0 ? true : false);
        }
    }

    private void closeEditor() {
        // Guarded so repeat calls, such as SAVE closing the editor and a later completion, do
        // nothing; clearing editor lets openEditor create a new one.
        if(editor != null) {
            editor.stop();
            editorSubscription = RxUtils.safeUnsubscribe(editorSubscription);
            editor = null;
        }
    }
}
