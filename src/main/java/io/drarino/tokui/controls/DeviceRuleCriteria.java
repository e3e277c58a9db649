/*
 * Wraps one rule and one device id so condition editors can read and write that device's filter
 * criteria, keyed by attribute id. Reads go through findCriteria and never change the rule.
 * setOperation and setValue go through getOrCreateCriteria, which appends a new criterion to the
 * rule when none exists. removeValue hands removal to the rule itself.
 */
package io.drarino.tokui.controls;

import io.drarino.sdk.client.drarino.models.DeviceRules;
import io.drarino.sdk.device.DeviceModel;

public class DeviceRuleCriteria {

    private final String deviceId;
    private final DeviceRules.Rule rule;

    /**
     * Only the device id is kept, captured once at construction, so later changes to the device
     * model do not affect which criteria are addressed.
     */
    public DeviceRuleCriteria(DeviceModel device, DeviceRules.Rule rule) {
        this.deviceId = device.getId();
        this.rule = rule;
    }

    private DeviceRules.DeviceFilterCriteria findCriteria(int attributeId) {
        return rule.getDeviceFilterCriteriaById(deviceId, attributeId);
    }

    /**
     * A new criterion starts with trigger set to true, the EQUALS operation and this device id. It
     * is added to the rule before the caller sets any fields, so later setters act on an object
     * the rule already holds.
     */
    private DeviceRules.DeviceFilterCriteria getOrCreateCriteria(int attributeId) {
        DeviceRules.DeviceFilterCriteria criteria = findCriteria(attributeId);
        if (criteria == null) {
            criteria = new DeviceRules.DeviceFilterCriteria();
            criteria.setTrigger(true);
            criteria.setOperation(DeviceRules.DeviceFilterCriteria.Operation.EQUALS);
            criteria.setDeviceId(deviceId);

            rule.addDeviceFilterCriteria(criteria);
        }

        return criteria;
    }

    /**
     * Returns NONE rather than null when the device has no criterion for this attribute.
     */
    public DeviceRules.DeviceFilterCriteria.Operation getOperation(int attributeId) {
        DeviceRules.DeviceFilterCriteria criteria = findCriteria(attributeId);
        return (criteria != null ? criteria.getOperation() : DeviceRules.DeviceFilterCriteria.Operation.NONE);
    }

    public void setOperation(int attributeId, DeviceRules.DeviceFilterCriteria.Operation operation) {
        DeviceRules.DeviceFilterCriteria criteria = getOrCreateCriteria(attributeId);

        criteria.setOperation(operation);
    }

    /**
     * Reuses the criterion's existing ActionValue and keeps its id. Only when that value is absent
     * does it create one carrying attributeId. The final setAttribute attaches a newly created
     * value and just reassigns an existing one.
     */
    public void setValue(int attributeId, String value) {
        DeviceRules.DeviceFilterCriteria criteria = getOrCreateCriteria(attributeId);

        DeviceRules.ActionValue attr = criteria.getAttribute();
        if (attr == null) {
            attr = new DeviceRules.ActionValue();
            attr.setId(attributeId);
        }

        attr.setValue(value);
        criteria.setAttribute(attr);
    }

    /**
     * Returns null if either the criterion or its ActionValue is missing.
     */
    public String getValue(int attributeId) {
        String value = null;

        DeviceRules.DeviceFilterCriteria criteria = findCriteria(attributeId);
        if (criteria != null) {
            DeviceRules.ActionValue attr = criteria.getAttribute();
            if (attr != null) {
                value = attr.getValue();
            }
        }

        return value;
    }

    public void removeValue(int attributeId) {
        rule.clearDeviceFilterCriteria(deviceId, attributeId);
    }
}
