/*
 * Runs a control's display rules against its control model. The rules processor is built from the
 * device profile and id the first time apply is called with a non-null attribute while the model
 * enables display rules. Later calls reuse that processor even if another attribute is passed, and
 * until it exists apply does nothing.
 */
package io.drarino.tokui.model2;

import io.drarino.sdk.device.ApplyParams;
import io.drarino.sdk.device.ControlModel;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;
import io.drarino.sdk.device.DisplayRulesProcessor;

public class DisplayRulesApplier {

    public enum Mode {
        ENABLED
    }

    private DisplayRulesProcessor displayRulesProcessor;

    private final DeviceProfile.Control control;

    private final ControlModel controlModel;

    private final DeviceModel deviceModel;

    public DisplayRulesApplier(DeviceProfile.Control control, ControlModel controlModel, DeviceModel deviceModel) {
        this.control = control;
        this.controlModel = controlModel;
        this.deviceModel = deviceModel;
    }

    public void apply(ApplyParams params, DeviceProfile.Attribute attribute) {

        // The processor is created lazily, once an attribute is known
        if (controlModel.enableDisplayRules() && displayRulesProcessor == null && attribute != null) {
            DeviceProfile profile = deviceModel.getProfile();

            displayRulesProcessor = control.getDisplayRulesProcessor(profile, deviceModel.getId(), attribute);
        }

        // Once built, the processor runs on every call, even if the model later reports display
        // rules as off.
        if (displayRulesProcessor != null) {
            displayRulesProcessor.process(params, controlModel);
        }
    }
}
