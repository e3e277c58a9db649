/*
 * Binds one row of the rule-action editor to a single device control. The embedded control edits a
 * DeviceActionControlModel built on the rule action, and the row starts active only when the
 * action already sets one of the control's attributes. toggle switches the row on and off, and
 * stopControl ends the control when the row goes away.
 */
package io.drarino.tokui.presenters;

import android.view.ViewGroup;

import io.drarino.sdk.client.drarino.models.DeviceRules;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;
import io.drarino.tokui.controls.ControlFactory;
import io.drarino.tokui.controls.ControlView;
import io.drarino.tokui.drawables.GaugeDrawable;
import io.drarino.tokui.model.DeviceActionControlModel;
import io.drarino.tokui.views.RuleActionControlView;

import java.util.Map;

public class RuleActionControlPresenter {

    private RuleActionControlView view;
    private DeviceModel deviceModel;
    private DeviceActionControlModel controlAction;

    private DeviceRules.DeviceAction action;
    private ControlView control;

    public void bind(RuleActionControlView view, DeviceModel deviceModel, DeviceRules.DeviceAction deviceAction, DeviceProfile.Control control, ViewGroup controlParentView) {
        this.view = view;
        this.deviceModel = deviceModel;
        this.action = deviceAction;

        // Wraps the action so the embedded control reads from and writes to it rather than the
        // live device.
        controlAction = new DeviceActionControlModel(action, false);

        this.control = ControlFactory.createControl(controlAction, this.deviceModel, control, controlParentView);
        if (this.control != null) {
            this.control.setLayoutOrientation(ControlView.LayoutOrientation.HORIZONTAL);
            // The control is started and drawn right away. stopControl must run later to end it.
            this.control.start();
            this.control.updateView();
        }

        DeviceProfile.Presentation presentation = deviceModel.getPresentation();
        DeviceProfile.Group group = presentation.findGroupThatReferencesControl(control);

        DeviceProfile.Gauge gauge = group != null ? group.getGauge() : null;
        if (gauge != null) {
            // Icon comes from the gauge of the group that references this control, if there is
            // one.
            view.setIcon(new GaugeDrawable(view.getContext(), null, gauge));
        }

        String label = ControlFactory.getControlLabel(control, presentation);
        if (label != null) {
            view.setLabel(label);
        }

        boolean active = false;
        Map<String, Integer> attrs = control.getAttributeMap();
        // Once any of the control's attribute ids is found in the action, active stays true. For
        // ids {4, 7} with the action setting 7, the result is true.
        for (int id : attrs.values()) {
            active = !active && action.hasAttribute(id) ? true : active;
        }
        // Availability follows the active state, so a control with nothing in the action starts
        // unavailable.
        controlAction.setAvailable(active);

        if (active) {
            view.activate();
        } else {
            view.deactivate();
        }
    }

    /**
     * Does nothing when bind created no control. The control writes the value it shows to the
     * action, so an editor that emptied the action gets this row's values back.
     */
    public void refreshControl() {
        if (control != null) {
            control.commit();
        }
    }

    public void toggle() {
        if (view.isActive()) {
            // A row marked as not deactivatable stays active.
            if (view.isDeactivateEnabled()) {
                view.deactivate();
            }
        } else {
            view.activate();
            if (control != null) {
                // On activation the control is refreshed, so it shows its current value.
                control.refresh();
            }
        }
    }

    public void stopControl() {
        if (control != null) {
            control.stop();
        }
    }

}
