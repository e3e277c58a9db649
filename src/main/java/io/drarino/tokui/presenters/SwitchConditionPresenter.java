/*
 * Drives an on/off switch that edits one condition of a device rule, saving the chosen attribute
 * value as text in a DeviceRuleCriteria store. bind resolves the attribute and reads the first two
 * display rules as the on and off values and their labels. It then pushes the labels to the view
 * and calls refresh. refresh turns the switch on only when the stored value equals the on value,
 * and commit stores the on or off value according to the view's current state.
 */
package io.drarino.tokui.presenters;

import io.drarino.sdk.client.drarino.models.AttributeValue;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;
import io.drarino.sdk.utils.Analytics;
import io.drarino.tokui.controls.DeviceRuleCriteria;

import java.math.BigDecimal;

public class SwitchConditionPresenter {

    public interface SwitchConditionView {
        void setOn(boolean isOn);
        boolean isOn();
        void setLabels(String onLabel, String offLabel);
    }

    private final SwitchConditionView view;
    private final DeviceRuleCriteria store;
    private DeviceProfile.Attribute attribute;
    private String onLabel;
    private String offLabel;
    private AttributeValue onValue;
    private AttributeValue offValue;


    public SwitchConditionPresenter(SwitchConditionView view, DeviceRuleCriteria store) {
        this.view = view;
        this.store = store;
    }

    /**
     * If the match text cannot be parsed, a value of the attribute's data type holding
     * defaultValue is used instead: zero for the on rule and one for the off rule.
     */
    private AttributeValue parseValue(String s, BigDecimal defaultValue) {
        AttributeValue v;
        try {
            v = new AttributeValue(s, attribute.getDataType());
        } catch (NumberFormatException e) {
            v = new AttributeValue(attribute.getDataType());
            v.setValue(defaultValue);
        }
        return v;
    }

    /**
     * Rule order carries the meaning: index 0 defines the on state and index 1 the off state; with
     * fewer rules the missing value and label stay null.
     */
    private void applyRules(DeviceProfile.DisplayRule[] rules) {
        if (rules.length > 0) {
            DeviceProfile.DisplayRule r = rules[0];
            onValue = parseValue(r.match, BigDecimal.ZERO);
            onLabel = r.getApplyLabel();
        }

        if (rules.length > 1) {
            DeviceProfile.DisplayRule r = rules[1];
            offValue = parseValue(r.match, BigDecimal.ONE);
            offLabel = r.getApplyLabel();
        }
    }


    public void reset() {

    }

    public void bind(DeviceProfile.Control controlProfile, DeviceModel deviceModel) {
        int id = controlProfile.getAttributeIdByKey("value");
        if (id > 0) {
            attribute = deviceModel.getAttributeById(id);
        } else {
            // A non-positive id is only logged; attribute is not set, the view receives null
            // labels, and refresh skips its work.
            Analytics.e("SwitchConditionControl: invalid attribute id=" + id);
        }

        if (attribute != null) {
            DeviceProfile.AttributeOptions ao = deviceModel.getPresentation().getAttributeOptionsById(id);
            if (ao != null) {
                DeviceProfile.DisplayRule[] rules = ao.getValueOptions();
                if (rules != null) {
                    applyRules(rules);
                }
            }
        }
        view.setLabels(onLabel, offLabel);

        refresh();
    }

    public void refresh() {
        if (attribute != null) {
            String attrValueStr = store.getValue(attribute.getId());
            // Without a stored value, the switch keeps whatever state the view already shows.
            if (attrValueStr != null) {
                AttributeValue attrValue = new AttributeValue(attrValueStr, attribute.getDataType());
                // Any stored value other than the on value, including one matching neither rule,
                // shows as off.
                view.setOn(onValue != null && onValue.compareTo(attrValue) == 0);
            }
        }
    }

    public void commit() {
        AttributeValue value = view.isOn() ? onValue : offValue;
        // Saved in the AttributeValue's text form, which refresh parses back with the attribute's
        // data type.
        store.setValue(attribute.getId(), value.toString());
    }

}
