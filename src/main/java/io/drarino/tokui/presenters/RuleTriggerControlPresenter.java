/*
 * Sets up one trigger-condition row for a rule. start binds a control handler from ControlFactory
 * to a DeviceRuleCriteria built from the device and rule, then sets the row's gauge icon, label
 * and initial active state. The row starts active when any of the control's attribute IDs is
 * already in the rule's device filter. release resets the handler. toggleActive flips the state,
 * but does not deactivate when the view has deactivation disabled.
 */
package io.drarino.tokui.presenters;

import io.drarino.sdk.client.drarino.models.DeviceRules;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;
import io.drarino.tokui.controls.ConditionControl;
import io.drarino.tokui.controls.ControlFactory;
import io.drarino.tokui.controls.DeviceRuleCriteria;
import io.drarino.tokui.drawables.GaugeDrawable;
import io.drarino.tokui.views.RuleTriggerControlView;

public class RuleTriggerControlPresenter {

    private RuleTriggerControlView view;
    private DeviceRuleCriteria binding;
    private ConditionControl controlHandler;

    public void start(RuleTriggerControlView view, DeviceRules.Rule rule, DeviceModel device, DeviceProfile.Group group, DeviceProfile.Control control) {
        this.view = view;

        binding = new DeviceRuleCriteria(device, rule);

        controlHandler = ControlFactory.createConditionControl(device, control, view.getControlContainer());
        // The factory may return null; the row then shows its icon and label with no bound
        // control, and release does nothing.
        if (controlHandler != null) {
            controlHandler.bind(binding, control, device);
        }

        DeviceProfile.Gauge gauge = group.getGauge();
        GaugeDrawable drawable = new GaugeDrawable(view.getContext(), null, gauge);
        view.setIcon(drawable);

        String label = ControlFactory.getControlLabel(control, device.getPresentation());
        view.setLabel(label);

        // check if any of the control attributes are in the active device filter
        boolean active = false;
        for (Integer attributeId : control.getAttributeMap().values()) {
            // Once one attribute matches, the remaining ones are not checked.
            if (!active) {
                active = rule.isAttributeInDeviceFilter(attributeId.intValue());
            }
        }
        if (active) {
            view.activate();
        }
        else {
            view.deactivate();
        }
    }

    public void release() {
        if (controlHandler != null) {
            controlHandler.reset();
        }
    }

    public void onResume() {

    }

    public void toggleActive() {
        if (view.isActive()) {
            if (view.isDeactivateEnabled()) {
                view.deactivate();
            }
        }
        else {
            view.activate();
        }
    }
}
