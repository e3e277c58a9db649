/*
 * Binds one device attribute to an editable value control. The constructor resolves the attribute,
 * using the device's primary operation attribute for id 0. It then sets the keyboard input type,
 * reads the value options and subscribes to the model's update stream, which runs refreshValue on
 * the main thread. applyOptions builds the match/label maps, offers option labels for writable
 * attributes and sets read-only state. refreshValue shows the pending value through its label, and
 * writeValue turns the control text back into a match and writes it to the model. dispose releases
 * the update subscription.
 */
package io.drarino.tokui.presenters;

import android.text.InputType;

import com.kenmore.airconditioner.R;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import io.drarino.sdk.utils.Analytics;
import io.drarino.sdk.utils.RxUtils;
import io.drarino.sdk.client.drarino.models.AttributeValue;
import io.drarino.sdk.device.ControlModel;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;
import io.drarino.tokui.controls.ValueControl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public class ValueControlPresenter extends ControlPresenter {

    private final ValueControl control;
    private ControlModel controlModel;
    private final DeviceProfile.Attribute attribute;
    /**
     * Holds the last value string shown. The control text is rewritten only when a new value
     * differs, so repeated updates with the same value leave it untouched.
     */
    private String lastMatch;
    /**
     * Stays null unless the options hold at least one rule or applyOptions generates the boolean
     * pair.
     */
    private DeviceProfile.DisplayRule[] displayRules;
    private HashMap<String, String> labelsByMatch;
    private HashMap<String, String> matchesByLabel;
    private Subscription subscription;
    /**
     * Holds the availability last reported through onAvailabilityChanged. updateEnabled combines
     * it with the model's availability.
     */
    private boolean enabled = true;


    public ValueControlPresenter(ValueControl control, ControlModel controlModel, DeviceProfile.Control controlMeta, DeviceModel deviceModel) {
        super(controlMeta, controlModel, deviceModel);

        this.control = control;
        this.controlModel = controlModel;

        int id = controlMeta.getAttributeIdByKey("value");
        if (id > 0) {
            attribute = deviceModel.getAttributeById(id);
        } else if (id == 0) {
            attribute = deviceModel.getPrimaryOperationAttribute();
            Analytics.logError("ControlModel: attribute id=0, using primary attribute instead");
        } else {
            attribute = null;
            Analytics.logError("ControlModel: invalid attribute id=" + id);
        }

        if (attribute != null) {
            this.control.setInputType(inputTypeFor(attribute, deviceModel));
            DeviceProfile.Presentation presentation = deviceModel.getPresentation();
            // The lookup uses the original id, so for id 0 it asks for options under 0 rather than
            // the primary attribute's id. When it finds nothing, the primary attribute options are
            // used.
            DeviceProfile.AttributeOptions attrOptions = presentation.getAttributeOptionsById(id);
            if (attrOptions == null) {
                attrOptions = presentation.getPrimaryAttributeOptions();
            }
            if (attrOptions != null) {
                DeviceProfile.DisplayRule[] displayRules = attrOptions.getValueOptions();
                if (displayRules != null && displayRules.length > 0) {
                    this.displayRules = displayRules;
                }
            }
        }

        // Updates are observed on the Android main thread so refreshValue can change the control
        // directly. dispose ends the subscription.
        subscription = controlModel.getUpdateObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        refreshValue();
                    }
                });
    }

    /**
     * This method is static so ValueConditionPresenter can share it. A decimal attribute whose
     * range minimum is -10 gets TYPE_CLASS_NUMBER with the decimal and signed flags. An integer
     * attribute with minimum 0 gets TYPE_CLASS_NUMBER only, and a non-numeric attribute gets
     * TYPE_CLASS_TEXT with no flags.
     */
    public static int inputTypeFor(DeviceProfile.Attribute attribute, DeviceModel deviceModel) {
        int inputFlags = InputType.TYPE_CLASS_TEXT;
        if (attribute.isNumericType()) {
            inputFlags = InputType.TYPE_CLASS_NUMBER;
            if (attribute.isNumericDecimalType()) {
                inputFlags = InputType.TYPE_CLASS_NUMBER |
                        InputType.TYPE_NUMBER_FLAG_DECIMAL;
            }

            // always enable sign if there are no range options or if the range options contain a -
            DeviceProfile.RangeOptions rangeOptions = null;
            DeviceProfile.AttributeOptions attrOptions = deviceModel.getPresentation().getAttributeOptionsById(attribute.getId());
            if (attrOptions != null) {
                rangeOptions = attrOptions.getRangeOptions();
            }
            if (rangeOptions != null) {
                // Only a strictly negative minimum adds the sign flag. A minimum of exactly zero
                // leaves it off.
                if (rangeOptions.getMin().compareTo(BigDecimal.ZERO) < 0) {
                    inputFlags = inputFlags | InputType.TYPE_NUMBER_FLAG_SIGNED;
                }
            }
            else {
                inputFlags = inputFlags | InputType.TYPE_NUMBER_FLAG_SIGNED;
            }
        }

        return inputFlags;
    }

    private void updateEnabled() {
        control.setEnabled(enabled && controlModel.isAvailable());
    }

    public void applyOptions() {
        // boolean attributes without value options get true/false options
        if (attribute != null && attribute.getDataType() == AttributeValue.DataType.BOOLEAN && this.displayRules == null) {
            this.displayRules = new DeviceProfile.DisplayRule[2];
            DeviceProfile.DisplayRule displayRule = new DeviceProfile.DisplayRule();
            displayRule.match = Boolean.TRUE.toString();
            displayRule.setApplyLabel(control.getResources().getString(R.string.label_true));
            this.displayRules[0] = displayRule;

            displayRule = new DeviceProfile.DisplayRule();
            displayRule.match = Boolean.FALSE.toString();
            displayRule.setApplyLabel(control.getResources().getString(R.string.label_false));
            this.displayRules[1] = displayRule;
        }


        if (displayRules != null && attribute != null) {
            // Both maps are rebuilt on each call and replace any earlier ones.
            labelsByMatch = new HashMap<>(displayRules.length);
            matchesByLabel = new HashMap<>(displayRules.length);
            for (DeviceProfile.DisplayRule displayRule : displayRules) {
                String label = displayRule.getApplyLabel();
                if (label == null) label = "<Missing Label>";
                labelsByMatch.put(displayRule.match, label);
                // Lower-cased keys let readInputValue match typed labels regardless of case. A
                // later rule whose label differs only in case overwrites an earlier one.
                matchesByLabel.put(label.toLowerCase(), displayRule.match);
            }


            // option labels are only offered for writable attributes
            if (attribute.isWritable()) {
                ArrayList<String> spinnerOptions = new ArrayList<>(displayRules.length);
                for (DeviceProfile.DisplayRule option : displayRules) {
                    String label = option.getApplyLabel();
                    if (label == null)
                        label = "<Missing Label>";
                    spinnerOptions.add(label);
                }

                control.setOptions(spinnerOptions);
            }
        }

        // A missing or non-writable attribute makes the control read-only, even if option labels
        // were built.
        control.setReadOnly(attribute == null ||
                !attribute.isWritable());

        // Ends with refreshValue, which also recomputes the enabled state.
        refreshValue();
    }

    @Override
    protected void onStateChanged(String controlKey, Object value) {

    }

    @Override
    protected void onAvailabilityChanged(boolean isAvailable) {
        enabled = isAvailable;
        updateEnabled();
    }

    public void dispose() {
        subscription = RxUtils.unsubscribe(subscription);
    }

    public void refreshValue() {
        // Without an attribute nothing happens here, not even the enabled-state update.
        if (attribute != null) {
            AttributeValue value = controlModel.readPendingValue(attribute);
            String currentValue = null;
            if (value != null) {
                currentValue = value.toString();
            }

            // Without a pending value, the first display rule's match is shown. For example, a
            // boolean with generated options shows its true label.
            if (currentValue == null && displayRules != null && displayRules.length > 0) {
                currentValue = displayRules[0].match;
            }

            if (currentValue != null) {
                if (lastMatch == null || !lastMatch.equals(currentValue)) {
                    lastMatch = currentValue;
                    String label = currentValue;
                    if (labelsByMatch != null) {
                        // A value that is missing from the map is shown as its raw string.
                        label = labelsByMatch.get(currentValue);
                        if (label == null) {
                            label = currentValue;
                        }
                    }

                    control.setText(label);
                }
            }

            updateEnabled();

            // Notifies the base presenter after each refresh that had an attribute.
            onValueRefreshed();
        }
    }

    @Override
    protected DeviceProfile.Attribute getAttribute() {
        return attribute;
    }

    public void writeValue() {
        // Writes nothing when no attribute was resolved.
        if (attribute != null) {
            AttributeValue modelValue = readInputValue();
            controlModel.writeModelValue(attribute, modelValue);
        }
    }

    public AttributeValue readInputValue() {
        // With a rule labelled "High" for match "1", the text "high" becomes "1". Any other text
        // passes unchanged and is converted using the attribute's data type.
        String value = control.getText();
        AttributeValue modelValue;
        if (matchesByLabel != null) {
            String match = matchesByLabel.get(value.toLowerCase());
            if (match != null)
                value = match;
        }
        modelValue = new AttributeValue(value, attribute.getDataType());

        return modelValue;
    }


}
