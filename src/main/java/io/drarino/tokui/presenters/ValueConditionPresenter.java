/*
 * Edits one value criterion of a device rule. The selected value and comparison operation live in
 * a criteria store keyed by attribute id, and the control shows and collects them. bind must run
 * first: it resolves the attribute and builds two maps between stored match strings and display
 * labels, taken from the value options or generated as true/false for booleans. It then hands the
 * labels to the control and calls refresh. refresh turns the stored match into a label, and
 * writeValue turns the typed label back into a match and saves it with the chosen operation.
 */
package io.drarino.tokui.presenters;

import com.kenmore.airconditioner.R;

import io.drarino.sdk.utils.Analytics;
import io.drarino.sdk.client.drarino.models.AttributeValue;
import io.drarino.sdk.client.drarino.models.DeviceRules;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;
import io.drarino.tokui.controls.DeviceRuleCriteria;
import io.drarino.tokui.controls.ValueConditionControl;

import java.util.ArrayList;
import java.util.HashMap;

public class ValueConditionPresenter {

    private ValueConditionControl control;
    private DeviceRuleCriteria store;

    private DeviceProfile.Attribute attribute;
    private DeviceProfile.DisplayRule[] displayRules;

    /**
     * Labels are looked up by exact match string. The reverse map is keyed by lower-cased label,
     * so writeValue can match typed text regardless of case.
     */
    private HashMap<String, String> labelsByMatch;
    private HashMap<String, String> matchesByLabel;
    /**
     * Holds the last match shown, so the control text is rewritten only when the stored value
     * changes.
     */
    private String currentMatch;


    public ValueConditionPresenter(ValueConditionControl control, DeviceRuleCriteria store) {
        this.control = control;
        this.store = store;
    }

    public void refresh() {
        // When nothing is stored yet, the first display rule's match is used as the default. For
        // example, a boolean attribute without value options starts on its true label.
        String currentValue = store.getValue(attribute.getId());
        if (currentValue == null && displayRules != null && displayRules.length > 0) {
            currentValue = displayRules[0].match;
        }

        if (currentValue != null) {
            // Skipping an unchanged value leaves the control's current text as it is, including
            // any edit not yet written back.
            if (currentMatch == null || !currentMatch.equals(currentValue)) {
                currentMatch = currentValue;
                String label = currentValue;
                if (labelsByMatch != null) {
                    // A match that is missing from the map is shown as the raw match string.
                    label = labelsByMatch.get(currentMatch);
                    if (label == null) {
                        label = currentMatch;
                    }
                }
                control.setValueText(label);
            }
        }

        DeviceRules.DeviceFilterCriteria.Operation currentOp = store.getOperation(attribute.getId());
        // A NONE operation is displayed as EQUALS, so the control always shows a concrete
        // comparison.
        if (currentOp == DeviceRules.DeviceFilterCriteria.Operation.NONE) {
            currentOp = DeviceRules.DeviceFilterCriteria.Operation.EQUALS;
        }
        control.setOperation(currentOp);
    }

    public void bind(DeviceProfile.Control controlMeta, DeviceModel deviceModel) {
        int id;
        // Only positive ids are looked up. Any other id is logged and leaves the attribute unset,
        // null on a first bind, which skips the option and input-type setup below.
        id = controlMeta.getAttributeIdByKey("value");
        if (id > 0) {
            attribute = deviceModel.getAttributeById(id);

        } else {
            Analytics.logError("ValueConditionControl: invalid attribute id=" + id);
        }

        if (attribute != null) {
            DeviceProfile.Presentation presentation = deviceModel.getPresentation();
            DeviceProfile.AttributeOptions attrOptions = presentation.getAttributeOptionsById(id);
            DeviceProfile.DisplayRule[] displayRules = null;
            if (attrOptions != null) {
                displayRules = attrOptions.getValueOptions();
                // An empty options array is ignored, so this.displayRules stays null and a boolean
                // attribute still gets its generated true/false rules.
                if (displayRules != null && displayRules.length > 0) {
                    this.displayRules = displayRules;
                }
            }

            // Non-numeric attributes lose the operation control here. Numeric ones keep it unless
            // value options are supplied below.
            if (!attribute.isNumericType()) {
                control.hideOperationControl();
            }

            // boolean attributes without value options get true/false options
            if (attribute.getDataType() == AttributeValue.DataType.BOOLEAN && this.displayRules == null) {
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
        }

        if (this.displayRules != null) {
            labelsByMatch = new HashMap<>(this.displayRules.length);
            matchesByLabel = new HashMap<>(this.displayRules.length);
            for (DeviceProfile.DisplayRule displayRule : this.displayRules) {
                String label = displayRule.getApplyLabel();
                // A null label maps as "<Missing Label>", the same text offered below.
                if (label == null) label = "<Missing Label>";
                labelsByMatch.put(displayRule.match, label);
                // When two rules share a label that differs only in case, the later rule's match
                // wins in the reverse map.
                matchesByLabel.put(label.toLowerCase(), displayRule.match);
            }

            // option labels offered by the control
            ArrayList<String> spinnerOptions = new ArrayList<>(this.displayRules.length);
            for (DeviceProfile.DisplayRule option : this.displayRules) {
                String label = option.getApplyLabel();
                if (label == null)
                    label = "<Missing Label>";
                spinnerOptions.add(label);
            }

            control.setOptions(spinnerOptions);

            // when options are supplied, hide operation control
            control.hideOperationControl();

        }

        if (attribute != null) {
            // Uses the same input-type rules as the value control: text, number, decimal and
            // signed.
            control.setValueInputType(ValueControlPresenter.inputTypeFor(attribute, deviceModel));
            // refresh reads the store by attribute id, so it is called only once an attribute
            // exists.
            refresh();
        }
    }

    public void writeValue() {
        if (attribute == null) {
            return;
        }
        // Typed text maps back to a match through its lower-cased label. For example, with a rule
        // labelled "On" for match "1", typing "on" stores "1". Text that matches no label is
        // stored as typed.
        String label = control.getValueText();
        String value = label;
        if (matchesByLabel != null) {
            String match = matchesByLabel.get(label.toLowerCase());
            if (match != null)
                value = match;
        }
        store.setValue(attribute.getId(), value);

        // The operation is stored as the control reports it, even when the operation control is
        // hidden.
        DeviceRules.DeviceFilterCriteria.Operation operation = control.getOperation();
        store.setOperation(attribute.getId(), operation);
    }

}
