/*
 * Drives the card that lists a device's offline schedule events and its master switch, and opens
 * an editor for one event at a time. bind reads the schedule from the device into an adapter and
 * subscribes to device updates so the switch follows the device. openEditor and onAddSchedule lead
 * to showEditor, whose actions save an event or, after a confirmation dialog, delete it. Each
 * change is written back to the device, and then the switch and the add button are refreshed.
 */
package io.drarino.tokui.presenters;

import android.view.View;
import android.view.ViewGroup;

import com.kenmore.airconditioner.R;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

import io.drarino.sdk.scheduler.OfflineSchedule;
import io.drarino.sdk.scheduler.OfflineScheduleEvent;
import io.drarino.sdk.utils.RxUtils;
import io.drarino.sdk.client.drarino.models.AttributeValue;
import io.drarino.sdk.device.ControlModel;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;
import io.drarino.tokui.adapters.OfflineScheduleAdapter;
import io.drarino.tokui.views.DeviceScheduleCardView;
import io.drarino.tokui.views.OfflineScheduleEventEditorView;
import io.drarino.tokui.views.PopupDialog;

import java.util.Calendar;

public class DeviceScheduleCardPresenter {
    private final PublishSubject<Object> eventSubject = PublishSubject.create();
    private OfflineScheduleEventEditorView editorView;
    private Subscription editorSubscription;
    private final DeviceScheduleCardView cardView;
    private Subscription updateSubscription;
    private OfflineScheduleAdapter adapter;
    private DeviceModel deviceModel;
    private OfflineSchedule schedule;

    public DeviceScheduleCardPresenter(DeviceScheduleCardView view) {
        cardView = view;
    }

    /**
     * Does nothing while an editor is open, so further requests are ignored until closeEditor
     * clears editorView. The editor uses the bound model, so bind must run first.
     */
    private void showEditor(OfflineScheduleEvent event) {
        if (editorView == null) {
            editorView = OfflineScheduleEventEditorView.newInstance((ViewGroup) cardView.getParent());
            editorView.start(event, deviceModel);
            // Completion closes the editor, SAVE saves and then closes it, and REMOVE only asks
            // for confirmation, so the editor stays open if the user cancels.
            editorSubscription = editorView.getObservable().subscribe(new Observer<EventEditorPresenter.EditorAction>() {
                @Override
                public void onCompleted() {
                    closeEditor();
                }

                @Override
                public void onError(Throwable error) {

                }

                @Override
                public void onNext(EventEditorPresenter.EditorAction item) {
                    switch (item) {
                        case SAVE:
                            saveEvent();
                            closeEditor();
                            break;

                        case REMOVE:
                            confirmRemove();
                            break;
                    }
                }
            });
        }
    }

    /**
     * Reads the event from the open editor, which is why callers close it only afterwards. A new
     * event is added to both the schedule and the adapter. An existing one was edited in place, so
     * only the adapter is told. Either way the whole schedule is then written to the device.
     */
    private void saveEvent() {
        OfflineScheduleEvent event = editorView.getEvent();
        if (! event.isScheduled()) {
            // add
            if (schedule.getEventCount() == 0) {
                // turn on the master switch when adding the first event
                writeMasterSwitch(true);
            }
            schedule.addEvent(event);
            adapter.addEvent(event);

        } else {
            // update
            adapter.onEventChanged(event);
        }
        schedule.writeToDevice();
        refreshMasterSwitch();
    }

    /**
     * Only the remove button acts; cancel leaves the event and the editor untouched.
     */
    private void confirmRemove() {
        PopupDialog dialog = PopupDialog.create(cardView);
        dialog.setMessage(R.string.offline_event_remove_confirm)
                .addButton(R.id.cancel_button, R.string.button_title_cancel_all_caps)
                .addButton(R.id.offline_event_remove_button, R.string.offline_event_remove_button_title_all_caps)
                .show()
                .getObservable()
                .subscribe(new Action1<View>() {
                    @Override
                    public void call(View view) {
                        if (view.getId() == R.id.offline_event_remove_button) {
                            deleteEvent();
                            closeEditor();
                        }
                    }
                });
    }

    /**
     * Writes the shortened schedule to the device; the caller closes the editor afterwards because
     * the event is read from it here.
     */
    private void deleteEvent() {
        OfflineScheduleEvent event = editorView.getEvent();
        schedule.removeEvent(event);
        adapter.removeEvent(event);
        schedule.writeToDevice();
        refreshMasterSwitch();
    }

    /**
     * Disables adding once the schedule is full, then shows bit 0 of the current value: flags 3
     * (binary 11) show on, flags 2 (binary 10) show off. A missing value counts as 0, which is
     * off. A missing attribute leaves the switch as it was.
     */
    private void refreshMasterSwitch() {
        cardView.setAddScheduleEnable(! schedule.isFull());

        DeviceProfile.Attribute masterAttr = deviceModel.getAttributeById(59001);
        if (masterAttr != null) {
            AttributeValue value = deviceModel.getAttributeCurrentValue(masterAttr);
            int flags = (value != null) ? value.numericValue().intValue() : 0;

            // bit 0 of attribute 59001 holds the master switch
            cardView.setMasterSwitchChecked((flags & 0x00000001) != 0);
        }
    }

    /**
     * Returns at once when no editor is open, so save, delete and release can all call it;
     * clearing editorView lets the next showEditor build a fresh editor.
     */
    private void closeEditor() {
        if (editorView != null) {
            editorView.stop();
            editorSubscription = RxUtils.unsubscribe(editorSubscription);
            editorView = null;
        }
    }

    public void release() {
        updateSubscription = RxUtils.unsubscribe(updateSubscription);
        if (adapter != null) {
            adapter.clear();
        }
        closeEditor();
    }

    public void openEditor(OfflineScheduleEvent event) {
        showEditor(event);
    }

    public void bind(DeviceModel deviceModel) {
        // Binding the same model again does nothing unless release ran since. A different model
        // gets a new update subscription and a fresh read of its schedule.
        if (this.deviceModel != deviceModel || updateSubscription == null) {
            this.deviceModel = deviceModel;

            // refresh the master switch on device updates
            updateSubscription = RxUtils.unsubscribe(updateSubscription);
            // Updates are buffered under backpressure and handled on the Android main thread,
            // where each one re-reads the master switch.
            updateSubscription = this.deviceModel.getUpdateObservable()
                    .onBackpressureBuffer()
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object object) {
                            handleModelUpdate((ControlModel) object);
                        }

                        void handleModelUpdate(ControlModel deviceModel) {
                            refreshMasterSwitch();
                        }
                    });


            // The schedule and the adapter are created once and reused. Later binds reset the
            // schedule before reading the new device and refresh the adapter, which is already
            // attached to the card.
            if (schedule == null) {
                schedule = new OfflineSchedule();
            } else {
                schedule.reset();
            }

            schedule.setDeviceModel(deviceModel);
            schedule.readFromDevice();

            if (adapter == null) {
                adapter = new OfflineScheduleAdapter(schedule);
                cardView.setAdapter(adapter);
            } else {
                adapter.refresh();
            }

            refreshMasterSwitch();
        }
    }

    /**
     * Writes the whole attribute as 1 or 0 in its own data type; a device without the attribute is
     * left alone.
     */
    public void writeMasterSwitch(boolean on) {
        DeviceProfile.Attribute masterAttr = deviceModel.getAttributeById(59001);
        if (masterAttr != null) {
            AttributeValue newValue = new AttributeValue(on ? "1" : "0", masterAttr.getDataType());
            deviceModel.writeAttribute(masterAttr, newValue);
        }
    }

    public Observable<Object> getObservable() {
        return eventSubject;
    }

    /**
     * On a Tuesday at 14:05 this gives day 3 (Calendar.TUESDAY), hour 14, minute 5; nothing is
     * added until the editor reports SAVE.
     */
    public void onAddSchedule() {
        Calendar cal = OfflineSchedule.getCurrentCalendar();
        OfflineScheduleEvent event = new OfflineScheduleEvent();
        event.setDay(cal.get(Calendar.DAY_OF_WEEK));
        event.setHour(cal.get(Calendar.HOUR_OF_DAY));
        event.setMinute(cal.get(Calendar.MINUTE));
        showEditor(event);
    }
}
