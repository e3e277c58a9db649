package io.drarino.tokui.presenters;

import io.drarino.sdk.device.ApplyParams;
import io.drarino.sdk.device.ControlModel;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;
import io.drarino.sdk.utils.Analytics;
import io.drarino.tokui.model2.DisplayRulesApplier;

import java.util.Map;

/**
 * Base of the presenters of live device controls. It holds the control's profile entry, the
 * control model it reads and writes, and the device.
 *
 * A subclass subscribes to the control model's updates itself and refreshes its view; at the end
 * of each refresh it tells this class (onRefreshed, onValueRefreshed, onValueUpdated,
 * showControlView or updateControlState, whichever name it uses). This class then runs the
 * control's display rules against the control model, for the attribute the subclass reports, and
 * hands the result back through the hooks:
 * <ul>
 * <li>the ENABLED parameter (missing counts as enabled, a non-Boolean as disabled) to
 * onAvailabilityChanged, whenever it changes;</li>
 * <li>every other parameter to onProperty.</li>
 * </ul>
 * The subclasses override these hooks under several names. Each hook's default passes the call on
 * to the next name, so whichever name a subclass overrides receives it.
 */
public abstract class ControlPresenter {

    private static final String ENABLED_KEY = DisplayRulesApplier.Mode.ENABLED.toString();

    private final DeviceProfile.Control control;
    private final ControlModel controlModel;
    private final DeviceModel deviceModel;
    private final DisplayRulesApplier displayRules;
    private final ApplyParams applyParams = new ApplyParams();

    /**
     * The enabled state last handed to the availability hook. Controls start enabled, so the hook
     * runs only once the display rules disable the control.
     */
    private boolean controlEnabled = true;

    /**
     * Only stores its arguments: the subclass's fields are not set yet, so no hook may run here.
     */
    protected ControlPresenter(DeviceProfile.Control control, ControlModel controlModel, DeviceModel deviceModel) {
        this.control = control;
        this.controlModel = controlModel;
        this.deviceModel = deviceModel;
        this.displayRules = new DisplayRulesApplier(control, controlModel, deviceModel);
    }

    protected DeviceProfile.Control getControl() {
        return control;
    }

    protected ControlModel getControlModel() {
        return controlModel;
    }

    protected DeviceModel getDeviceModel() {
        return deviceModel;
    }

    /**
     * Whether the display rules currently let the control be used.
     */
    protected boolean isControlEnabled() {
        return controlEnabled;
    }

    /**
     * One display-rule pass. The parameters are collected into one reused ApplyParams that is
     * cleared first, so each pass sees only what its own rules produced. Without rules (or while
     * the model has display rules turned off) nothing is produced and the control stays enabled.
     */
    private void applyDisplayRules() {
        applyParams.clear();
        displayRules.apply(applyParams, getAttribute());

        boolean enabled = true;
        for (Map.Entry<String, Object> entry : applyParams.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (ENABLED_KEY.equalsIgnoreCase(key)) {
                enabled = value == null || value instanceof Boolean && (Boolean) value;
            } else {
                onProperty(key, value);
            }
        }

        if (enabled != controlEnabled) {
            controlEnabled = enabled;
            onAvailabilityChanged(enabled);
        }
    }

    // ---- Called by the subclasses once their view shows the model's values ----

    protected void onRefreshed() {
        applyDisplayRules();
    }

    protected void onValueRefreshed() {
        applyDisplayRules();
    }

    protected void onValueUpdated() {
        applyDisplayRules();
    }

    protected void showControlView() {
        applyDisplayRules();
    }

    protected void updateControlState() {
        applyDisplayRules();
    }

    // ---- Display-rule parameter: onProperty -> onStateChanged -> onValueChanged -> bindProperty
    //      -> applyOption ----

    protected void onProperty(String key, Object value) {
        onStateChanged(key, value);
    }

    protected void onStateChanged(String key, Object value) {
        onValueChanged(key, value);
    }

    protected void onValueChanged(String key, Object value) {
        bindProperty(key, value);
    }

    protected void bindProperty(String key, Object value) {
        applyOption(key, value);
    }

    /**
     * Last name of the parameter hook: a parameter no subclass takes is only logged.
     */
    protected void applyOption(String key, Object value) {
        Analytics.d("ControlPresenter: display parameter " + key + "=" + value + " not used by control " + control.getType());
    }

    // ---- Enabled by the display rules: onAvailabilityChanged -> onEnabledChanged
    //      -> setControlEnabled ----

    protected void onAvailabilityChanged(boolean available) {
        onEnabledChanged(available);
    }

    protected void onEnabledChanged(boolean enabled) {
        setControlEnabled(enabled);
    }

    /**
     * Last name of the availability hook: a control that does not take it keeps its view as it
     * is, and the state stays readable through isControlEnabled().
     */
    protected void setControlEnabled(boolean enabled) {
        Analytics.d("ControlPresenter: control " + control.getType() + (enabled ? " enabled" : " disabled") + " by display rules");
    }

    // ---- The attribute the display rules are evaluated for: getAttribute -> getPrimaryAttribute
    //      -> getTemperatureAttribute ----

    protected DeviceProfile.Attribute getAttribute() {
        return getPrimaryAttribute();
    }

    protected DeviceProfile.Attribute getPrimaryAttribute() {
        return getTemperatureAttribute();
    }

    /**
     * Last name of the attribute hook: the attribute under the control's "value" key, or null when
     * the control has none.
     */
    protected DeviceProfile.Attribute getTemperatureAttribute() {
        int id = control.getAttributeIdByKey("value");
        return id > 0 ? deviceModel.getAttributeById(id) : null;
    }
}
