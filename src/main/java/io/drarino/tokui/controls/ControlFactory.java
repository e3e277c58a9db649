/*
 * Turns a device profile control into a UI object by upper-casing its type string and comparing it
 * with the ControlType names in a fixed chain of branches. Three builders share that chain: one
 * makes condition editors for rule screens, one makes control views, and one makes a control view
 * only when the requested alignment appears in the array that view class publishes. Menu controls
 * can take a popup or an inline form, chosen either by a "viewstyle" display rule or by alignment.
 * Any type with no branch gives null. Labels come from mapping the type to an attribute key, then
 * the key to an id, then the id to presentation options.
 */
package io.drarino.tokui.controls;

import android.view.ViewGroup;

import io.drarino.sdk.device.ApplyParams;
import io.drarino.sdk.device.ControlModel;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;
import io.drarino.tokui.presenters.TemperaturePresenter;

@SuppressWarnings("unused")
public class ControlFactory {

    /**
     * Picks the attribute-map key from the type: "value" for menu, slider, string and switch;
     * "chargeLevel" for battery; the temperature presenter's key for climate and temperature;
     * "mode" for power mode. It returns the id stored under that key. An unknown type or a missing
     * entry gives 0, which getControlLabel treats as no attribute.
     */
    private static int getAttributeId(DeviceProfile.Control control) {
        String key = null;
        // Upper-casing makes the match case-insensitive, so a profile type of "slider" matches
        // SLIDER.
        String type = control.getType().toUpperCase();

        if (type.equals(ControlType.MENUCONTROL.toString())) {
            key = "value";
        } else if (type.equals(ControlType.BATTERYLEVEL.toString())) {
            key = "chargeLevel";
        } else if (type.equals(ControlType.CLIMATECONTROL.toString()) || type.equals(ControlType.TEMPERATURE.toString())) {
            key = TemperaturePresenter.TEMPERATURE_KEY;
        } else if (type.equals(ControlType.SLIDER.toString())) {
            key = "value";
        } else if (type.equals(ControlType.STRINGCONTROL.toString())) {
            key = "value";
        } else if (type.equals(ControlType.SWITCH.toString())) {
            key = "value";
        } else if (type.equals(ControlType.POWERMODE.toString())) {
            key = "mode";
        }

        if (key != null) {
            Integer id = (Integer) control.getAttributeMap().get(key);
            if (id != null) {
                return id;
            }
        }

        return 0;
    }

    /**
     * POWERMODE has no branch here, so it returns null, as unknown types do. Only STRINGCONTROL
     * receives the device and control at creation; every other editor is created from the parent
     * alone.
     */
    public static ConditionControl createConditionControl(DeviceModel device, DeviceProfile.Control control, ViewGroup parent) {

        ConditionControl ctrl = null;

        String type = control.getType().toUpperCase();

        if (type.equals(ControlType.MENUCONTROL.toString())) {
            ctrl = MenuConditionControl.create(parent);
        } else if (type.equals(ControlType.BATTERYLEVEL.toString())) {
            ctrl = BatteryLevelConditionControl.create(parent);
        } else if (type.equals(ControlType.CLIMATECONTROL.toString()) || type.equals(ControlType.TEMPERATURE.toString())) {
            ctrl = TemperatureConditionControl.create(parent);
        } else if (type.equals(ControlType.SLIDER.toString())) {
            ctrl = SliderConditionControl.create(parent);
        } else if (type.equals(ControlType.STRINGCONTROL.toString())) {
            ctrl = ValueConditionControl.create(device, control, parent);
        } else if (type.equals(ControlType.SWITCH.toString())) {
            ctrl = SwitchConditionControl.create(parent);
        }

        return ctrl;
    }

    /**
     * Every type that createControlIfAllowed handles is built here without any alignment check. An
     * unknown type returns null.
     */
    static public ControlView createControl(ControlModel controlModel,
                                           DeviceModel device,
                                           DeviceProfile.Control control,
                                           ViewGroup parent)
    {
        ControlView ctrl = null;

        String type = control.getType().toUpperCase();

        if (type.equals(ControlType.MENUCONTROL.toString())) {
            // The style comes from display rules evaluated against the device's current state. The
            // comparison is case-sensitive: only "POPUP" selects the popup form, while null or any
            // other string falls through to MenuControl.
            String style = getViewStyle(control, device);
            if (style != null && style.equals("POPUP")) {
                ctrl = PopupMenuControl.create(controlModel, control, device, parent);
            } else {
                ctrl = MenuControl.create(controlModel, control, device, parent);
            }
        } else if (type.equals(ControlType.BATTERYLEVEL.toString())) {
            ctrl = BatteryLevelControl.create(controlModel, control, device, parent);
        } else if (type.equals(ControlType.CLIMATECONTROL.toString()) || type.equals(ControlType.TEMPERATURE.toString())) {
            ctrl = TemperatureControl.create(controlModel, control, device, parent);
        } else if (type.equals(ControlType.SLIDER.toString())) {
            ctrl = SliderControl.create(controlModel, control, device, parent);
        } else if (type.equals(ControlType.STRINGCONTROL.toString())) {
            ctrl = ValueControl.create(controlModel, control, device, parent);
        } else if (type.equals(ControlType.SWITCH.toString())) {
            ctrl = SwitchControl.create(controlModel, control, device, parent);
        } else if (type.equals(ControlType.POWERMODE.toString())) {
            ctrl = PowerModeControl.create(controlModel, control, device, parent);
        }

        return ctrl;
    }

    /**
     * Each branch builds its view only if the alignment is listed in that view class's array, and
     * returns null otherwise. A null array never matches.
     */
    static public ControlView createControlIfAllowed(
            ControlView.Alignment alignment,
            ControlModel controlModel,
            DeviceModel device,
            DeviceProfile.Control control,
            ViewGroup parent)
    {

        ControlView ctrl = null;

        String type = control.getType().toUpperCase();

        if (type.equals(ControlType.MENUCONTROL.toString())) {

            // The popup check runs first and ignores viewstyle. If an alignment is listed by both
            // PopupMenuControl and MenuControl, it gets the popup; if it is listed by neither, the
            // result is null.
            if (contains(alignment, PopupMenuControl.DEFAULT_LAYOUTS)) {
                ctrl = PopupMenuControl.create(controlModel, control, device, parent);
            } else {
                if (contains(alignment, MenuControl.orientations)) {
                    ctrl = MenuControl.create(controlModel, control, device, parent);
                }
            }

        } else if (type.equals(ControlType.BATTERYLEVEL.toString())) {

            if (contains(alignment, BatteryLevelControl.orientations)) {
                ctrl = BatteryLevelControl.create(controlModel, control, device, parent);
            }

        } else if (type.equals(ControlType.CLIMATECONTROL.toString()) || type.equals(ControlType.TEMPERATURE.toString())) {

            if (contains(alignment, TemperatureControl.layoutTypes)) {
                ctrl = TemperatureControl.create(controlModel, control, device, parent);
            }

        } else if (type.equals(ControlType.SLIDER.toString())) {

            if (contains(alignment, SliderControl.EMPTY_ITEMS)) {
                ctrl = SliderControl.create(controlModel, control, device, parent);
            }

        } else if (type.equals(ControlType.STRINGCONTROL.toString())) {

            if (contains(alignment, ValueControl.entries)) {
                ctrl = ValueControl.create(controlModel, control, device, parent);
            }

        } else if (type.equals(ControlType.SWITCH.toString())) {

            if (contains(alignment, SwitchControl.EMPTY_ITEMS)) {
                ctrl = SwitchControl.create(controlModel, control, device, parent);
            }

        } else if (type.equals(ControlType.POWERMODE.toString())) {

            if (contains(alignment, PowerModeControl.SUPPORTED_LAYOUTS)) {
                ctrl = PowerModeControl.create(controlModel, control, device, parent);
            }
        }

        return ctrl;
    }

    /**
     * Runs the display rules of the control's "value" attribute into a fresh ApplyParams, then
     * reads the "viewstyle" entry from it. A non-String entry gives null. So does an exception at
     * any step, such as a missing attribute, and createControl then falls back to the inline menu.
     */
    private static String getViewStyle(DeviceProfile.Control control, DeviceModel device) {

        String viewstyle = null;

        try {
            ApplyParams applyParams = new ApplyParams();

            String key = "value";
            DeviceProfile.Attribute attribute = device.getAttributeById(control.getAttributeIdByKey(key));
            control.getDisplayRulesProcessor(device.getProfile(), device.getId(), attribute).process(applyParams, device);

            Object obj = applyParams.get("viewstyle");
            if (obj instanceof String) {
                viewstyle = (String)obj;
            }

        } catch (Exception ignored) {
        }

        return viewstyle;
    }

    /**
     * Returns null when the type maps to no attribute id (0), when presentation is null, or when
     * the presentation has no options for that id.
     */
    public static String getControlLabel(DeviceProfile.Control control, DeviceProfile.Presentation presentation) {
        String label = null;

        int attrId = getAttributeId(control);
        if (attrId != 0 && presentation != null) {
            DeviceProfile.AttributeOptions options = presentation.getAttributeOptionsById(attrId);
            if (options != null) {
                label = options.getLabel();
            }
        }

        return label;
    }

    /**
     * Uses == to compare, which is exact for enum constants. A null array gives false.
     */
    private static boolean contains(ControlView.Alignment val, ControlView.Alignment[] items) {
        boolean result = false;

        if (items != null) {
            for (ControlView.Alignment item : items) {
                if (item == val) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }
}
