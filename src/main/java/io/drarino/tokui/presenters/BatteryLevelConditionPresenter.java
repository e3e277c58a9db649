/*
 * Connects a battery-condition control to a store of per-attribute rule values and operations.
 * bind must run first: it looks up to four battery attributes through the control description and
 * device model, settles the range options (falling back to 0 to 100 in steps of 1), and hides the
 * operation or ignore choices when only one attribute is present. loadFromStore pushes stored
 * values into the control, and saveToStore reads the control back into the store. Both, and
 * updateValueLabel, rely on the fields bind sets.
 */
package io.drarino.tokui.presenters;

import io.drarino.sdk.client.drarino.models.DeviceRules;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;
import io.drarino.tokui.controls.BatteryLevelConditionControl;
import io.drarino.tokui.controls.DeviceRuleCriteria;

import java.math.BigDecimal;

public class BatteryLevelConditionPresenter {

    private final BatteryLevelConditionControl control;
    /**
     * Holds a value string and an operation per attribute id. This presenter reads it in
     * loadFromStore and writes it in saveToStore.
     */
    private final DeviceRuleCriteria valueStore;


    // preserve profile info between calls
    private DeviceProfile.RangeOptions rangeOptions;
    /**
     * Set by bind; it stays null when the key is absent or the model has no attribute for the id.
     */
    private DeviceProfile.Attribute chargeLevelAttribute;
    private DeviceProfile.Attribute chargingAttribute;
    private DeviceProfile.Attribute timeRemainingAttribute;
    private DeviceProfile.Attribute maxChargeLevelAttribute;
    /**
     * True when bind found more than one of the four attributes. It decides the defaults in
     * loadFromStore and whether bind hides options.
     */
    private boolean hasExtraAttributes;


    public BatteryLevelConditionPresenter(BatteryLevelConditionControl control, DeviceRuleCriteria valueCriteria) {
        this.control = control;
        this.valueStore = valueCriteria;
    }

    public void release() {
    }

    /**
     * levelValue is a proportion of the range, as the level control reports it. rangeOptions must
     * already be set by bind.
     */
    public void updateValueLabel(double levelValue) {
        BigDecimal value = rangeOptions.getValueByProportion(levelValue);
        String valueStr = value + rangeOptions.unitLabel;
        control.setValueText(valueStr);
    }

    public void bind(DeviceProfile.Control controlDesc, DeviceModel model) {
        int numAttributes = 0;

        int attributeId = controlDesc.getAttributeIdByKey("chargeLevel");
        // Ids of zero or below mean the key is absent. The field is then left as it was, so a
        // second bind keeps the attribute from the first.
        if(attributeId > 0) {
            chargeLevelAttribute = model.getAttributeById(attributeId);
        }

        if(chargeLevelAttribute != null) {
            numAttributes++;
            // The range comes from the charge-level attribute's presentation options, when it has
            // any.
            DeviceProfile.AttributeOptions attributeOptions = model.getPresentation().getAttributeOptionsById(chargeLevelAttribute.getId());
            if(attributeOptions != null) {
                rangeOptions = attributeOptions.getRangeOptions();
            }
        }

        // The other three attributes count toward numAttributes only when the model resolves their
        // id.
        attributeId = controlDesc.getAttributeIdByKey("isCharging");
        if(attributeId > 0) {
            chargingAttribute = model.getAttributeById(attributeId);
            if(chargingAttribute != null) {
                numAttributes++;
            }
        }

        attributeId = controlDesc.getAttributeIdByKey("chargeTimeRemaining");
        if(attributeId > 0) {
            timeRemainingAttribute = model.getAttributeById(attributeId);
            if(timeRemainingAttribute != null) {
                numAttributes++;
            }
        }

        attributeId = controlDesc.getAttributeIdByKey("maxChargeLevel");
        if(attributeId > 0) {
            maxChargeLevelAttribute = model.getAttributeById(attributeId);
            if(maxChargeLevelAttribute != null) {
                numAttributes++;
            }
        }

        // These options replace the range only when the id looked up last is the charge-level
        // attribute's and the presentation has options for it.
        DeviceProfile.AttributeOptions attributeOptions = model.getPresentation().getAttributeOptionsById(attributeId);
        if(attributeOptions != null && chargeLevelAttribute != null && attributeId == chargeLevelAttribute.getId()) {
            rangeOptions = attributeOptions.getRangeOptions();
        }

        // When neither lookup gave options, a 0 to 100 range with step 1 is used.
        if(rangeOptions == null) {
            rangeOptions = new DeviceProfile.RangeOptions();
            rangeOptions.setMin(0);
            rangeOptions.setMax(100);
            rangeOptions.setStep(1);
        }

        // An empty label keeps string concatenation from appending the text "null" to every value.
        if(rangeOptions.unitLabel == null) {
            rangeOptions.unitLabel = "";
        }

        // With at most one attribute there is nothing to combine, so the choices that would switch
        // that attribute off or change how it compares are hidden.
        hasExtraAttributes = numAttributes > 1;
        if(hasExtraAttributes == false) {
            if(chargingAttribute != null) {
                control.hideIgnoreOption();
            }

            if(chargeLevelAttribute != null) {
                control.hideChargeLevelOperation();
            }
        }
    }

    public void loadFromStore() {
        if(chargeLevelAttribute != null) {
            int attributeId = chargeLevelAttribute.getId();

            String valueStr = valueStore.getValue(attributeId);
            // With no stored value the level starts at the middle of the range (proportion 0.5).
            if(valueStr == null) {
                valueStr = rangeOptions.getValueByProportion(0.5).toString();
            }

            // A stored string that is not a decimal number makes the BigDecimal constructor throw
            // NumberFormatException.
            BigDecimal value = new BigDecimal(valueStr);

            double levelValue = rangeOptions.getProportionByValue(value);
            String valueDescription = valueStr + rangeOptions.unitLabel;
            control.setValueText(valueDescription);
            control.showLevelControl();
            control.setLevelValue(levelValue);

            DeviceRules.DeviceFilterCriteria.Operation operation = valueStore.getOperation(attributeId);
            // When charge level is the only condition, a NONE operation becomes LESS_THAN so the
            // level always takes part in the rule.
            if(operation == DeviceRules.DeviceFilterCriteria.Operation.NONE && hasExtraAttributes == false) {
                operation = DeviceRules.DeviceFilterCriteria.Operation.LESS_THAN;
            }
            control.setChargeLevelOperation(operation);

            // The level control is shown above so its value can be set, then hidden again when the
            // operation is NONE.
            if(operation != DeviceRules.DeviceFilterCriteria.Operation.NONE) {
                control.showLevelControl();
            }
            else {
                control.hideLevelControl();
            }
        }

        if(chargingAttribute != null) {
            int attributeId = chargingAttribute.getId();

            String valueStr = valueStore.getValue(attributeId);
            if(valueStr != null) {
                // Boolean.valueOf gives true only for "true" in any case, so any other stored text
                // loads as NOT_CHARGING.
                boolean isSet = Boolean.valueOf(valueStr);
                control.setChargingState(isSet ? BatteryLevelConditionControl.ChargingState.CHARGING : BatteryLevelConditionControl.ChargingState.NOT_CHARGING);
            }
            else {
                // With no stored value, a lone charging condition defaults to CHARGING, and with
                // other attributes present it defaults to NONE, meaning ignored.
                BatteryLevelConditionControl.ChargingState state = hasExtraAttributes == false ? BatteryLevelConditionControl.ChargingState.CHARGING : BatteryLevelConditionControl.ChargingState.NONE;
                control.setChargingState(state);
            }
        }
    }

    /**
     * A save followed by a load makes the label, operation and level visibility show what was just
     * stored.
     */
    public void onLevelChanged(double levelValue) {
        saveToStore();
        loadFromStore();
    }

    /**
     * The label is refreshed from the control even when no charge-level attribute exists. A NONE
     * operation removes the attribute's value instead of storing it.
     */
    public void saveToStore() {
        double levelValue = control.getLevelValue();
        String levelValueStr = String.valueOf(rangeOptions.getValueByProportion(levelValue));
        String valueDescription = levelValueStr + rangeOptions.unitLabel;
        control.setValueText(valueDescription);

        if(chargeLevelAttribute != null) {
            int attributeId = chargeLevelAttribute.getId();

            DeviceRules.DeviceFilterCriteria.Operation operation = control.getChargeLevelOperation();
            if(operation != DeviceRules.DeviceFilterCriteria.Operation.NONE) {
                control.showLevelControl();

                valueStore.setValue(attributeId, levelValueStr);
                valueStore.setOperation(attributeId, operation);
            }
            else {
                control.hideLevelControl();
                valueStore.removeValue(attributeId);
            }
        }

        if(chargingAttribute != null) {
            int attributeId = chargingAttribute.getId();

            BatteryLevelConditionControl.ChargingState chargingState = control.getChargingState();
            if(chargingState != BatteryLevelConditionControl.ChargingState.NONE) {
                // Stored as "true" or "false" with EQUALS, the form loadFromStore parses back.
                valueStore.setValue(attributeId, Boolean.toString(chargingState == BatteryLevelConditionControl.ChargingState.CHARGING));
                valueStore.setOperation(attributeId, DeviceRules.DeviceFilterCriteria.Operation.EQUALS);
            }
            else {
                valueStore.removeValue(attributeId);
            }
        }
    }
}
