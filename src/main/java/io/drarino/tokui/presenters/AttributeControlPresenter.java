/*
 * Shows one device-profile control inside an offline-schedule attribute row, with the control's
 * label and a compact summary of its current value. The constructor subscribes to the store's
 * value updates on the Android main thread. An update whose attribute id this control refers to
 * rebuilds the summary from the control view that attach creates. copyAttributeValues copies the
 * store's action values for this control's attributes into the shared schedule state, each typed
 * by the device model's attribute data type.
 */
package io.drarino.tokui.presenters;

import android.view.ViewGroup;

import io.drarino.sdk.client.drarino.models.AttributeValue;
import io.drarino.sdk.client.drarino.models.DeviceRules;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;
import io.drarino.tokui.controls.ControlFactory;
import io.drarino.tokui.controls.ControlView;
import io.drarino.tokui.model.DeviceActionControlModel;
import io.drarino.tokui.views.OfflineScheduleAttributeControlView;

public class AttributeControlPresenter {

    private final OfflineScheduleAttributeControlView view;
    private final DeviceModel deviceModel;
    private final DeviceProfile.Control control;
    private final OfflineSchedulePresenter.ScheduleState state;
    private final DeviceActionControlModel store;
    private ControlView controlView;

    public AttributeControlPresenter(OfflineScheduleAttributeControlView view,
                                     DeviceModel deviceModel,
                                     DeviceProfile.Control control,
                                     DeviceActionControlModel store,
                                     OfflineSchedulePresenter.ScheduleState state) {
        this.view = view;
        this.deviceModel = deviceModel;
        this.control = control;
        this.state = state;
        this.store = store;

        // Updates are observed on the main thread because the handler ends in view calls such as
        // setValueSummary.
        store.getValueUpdates().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
                new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        onActionChanged((DeviceRules.ActionValue) o);
                    }
                });
    }

    private void onActionChanged(DeviceRules.ActionValue actionValue) {
        // The store's device action can hold values for several attributes, so only changes to
        // attributes mapped by this control refresh this row's summary.
        if (control.refersToAttributeId(actionValue.getId())) {
            updateSummary();
        }
    }

    private void updateSummary() {
        String label = controlView.getValueString();
        String image = controlView.getValueImageName();
        // A null label leaves the previous summary in place; the image name is passed on as
        // returned, null included.
        if (label != null) {
            view.setValueSummary(label, image);
        }
    }

    public void release() {
    }

    public void attach(ViewGroup parentView) {

        // The factory may return no control, in which case nothing is added to parentView and
        // isControlEnabled reports false.
        controlView = ControlFactory.createControlIfAllowed(ControlView.Alignment.COMPACT_LAYOUT,
                store, deviceModel, control, parentView);

        if (controlView != null) {
            controlView.setLayoutOrientation(ControlView.LayoutOrientation.HORIZONTAL);
            controlView.initView();
            controlView.start();
        }

        DeviceProfile.Presentation presentation = deviceModel.getPresentation();
        // The label comes from the control and the device presentation; when it is null, the view
        // keeps whatever label it already had.
        String label = ControlFactory.getControlLabel(control, presentation);
        if (label != null) {
            view.setLabel(label);
        }
    }

    public boolean isControlEnabled() {
        return controlView != null && controlView.isEnabled();
    }

    public void copyAttributeValues() {
        DeviceRules.DeviceAction deviceAction = store.getDeviceAction();
        // The loop walks the attribute ids, which are the map's values rather than its keys. Ids
        // with no value in the device action are skipped, so the state only gains entries for
        // attributes the action actually holds.
        for (Integer attributeId : control.getAttributeMap().values()) {
            DeviceRules.ActionValue actionValue = deviceAction.getAttributeById(attributeId);
            if (actionValue != null) {
                DeviceProfile.Attribute attribute = deviceModel.getAttributeById(actionValue.getId());
                state.attributeValues.put(actionValue.getId(), new AttributeValue(actionValue.getValue(), attribute.getDataType()));
            }
        }
    }
}
