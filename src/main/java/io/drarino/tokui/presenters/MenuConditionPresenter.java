/*
 * Builds a menu of choices for one rule-criteria attribute and keeps the view's selection in line
 * with the value held by the DeviceRuleCriteria. bind resolves the attribute and sets read-only
 * from its writability. It then fills menuItems from the attribute's value options or, when those
 * are null, from its range options. Items are pushed to the view in list order, so view indices
 * equal list indices. saveSelection writes the chosen item's value to the controller as a string
 * and then matches the selection again.
 */
package io.drarino.tokui.presenters;

import io.drarino.sdk.utils.Analytics;
import io.drarino.sdk.utils.RxUtils;
import io.drarino.sdk.client.drarino.models.AttributeValue;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;
import io.drarino.tokui.controls.DeviceRuleCriteria;

import java.math.BigDecimal;
import java.util.Vector;

public class MenuConditionPresenter {

    public static class MenuConditionItem {
        public String label;
        public AttributeValue value;

        MenuConditionItem(String label, AttributeValue value) {
            this.label = label;
            this.value = value;
        }
    }

    public interface MenuConditionView {
        void setIsReadOnly(boolean isReadOnly);
        void addItem(MenuConditionItem item);
        MenuConditionItem getSelectedMenuItem();
        void selectIndex(int index);
    }

    private final MenuConditionView view;
    private final DeviceRuleCriteria controller;

    private rx.Subscription subscription;

    private Vector<MenuConditionItem> menuItems = new Vector<>();
    private DeviceProfile.Attribute attribute;

    public MenuConditionPresenter(MenuConditionView view, DeviceRuleCriteria controller) {

        this.view = view;
        this.controller = controller;
    }

    public void release() {
        subscription = RxUtils.unsubscribe(subscription);
    }

    public void bind(final DeviceProfile.Control control, DeviceModel deviceModel) {

        DeviceProfile.AttributeOptions attributeOptions;

        // A positive id is looked up directly and id 0 falls back to the primary operation
        // attribute. A negative id only logs, which leaves attribute as it was (null on a first
        // bind), so no items are added.
        int attributeId = control.getAttributeIdByKey("value");
        if (attributeId > 0) {
            attribute = deviceModel.getAttributeById(attributeId);
        } else if (attributeId == 0) {
            attribute = deviceModel.getPrimaryOperationAttribute();
            Analytics.e("MenuConditionControl: attribute id=0, using primary attribute instead");
        } else {
            Analytics.e("MenuConditionControl: invalid attribute id=" + attributeId);
        }

        if(attribute != null) {

            attributeOptions = deviceModel.getPresentation().getAttributeOptionsById(attribute.getId());

            // set the isReadOnly flag, based on the attribute writable property
            boolean readOnly = !attribute.isWritable();
            view.setIsReadOnly(readOnly);

            if(attributeOptions != null) {
                // add the menu items
                DeviceProfile.DisplayRule[] rules = attributeOptions.getValueOptions();
                if (rules != null) {
                    addValueOptions(rules);
                } else {
                    DeviceProfile.RangeOptions rangeOptions = attributeOptions.getRangeOptions();
                    if (rangeOptions != null) {
                        addRangeOptions(rangeOptions);
                    }
                }
            }
        }

        for (MenuConditionItem item : menuItems) {
            view.addItem(item);
        }

        updateSelection();
    }

    public void addRangeOptions(DeviceProfile.RangeOptions rangeOptions) {
        BigDecimal vmin = rangeOptions.getMin();
        BigDecimal vmax = rangeOptions.getMax();
        BigDecimal step = rangeOptions.getStep();
        // The unit is appended to the number with no separator; for example, value 20 with unit
        // "%" gives the label "20%".
        String unit = (rangeOptions.unitLabel != null) ? rangeOptions.unitLabel : "";

        // This caps the menu at 20 items. For example, min 0, max 100 and step 1 gives only the
        // values 0 to 19.
        final int MAX_COUNT = 20;
        int count = 0;

        // BigDecimal.compareTo returns -1, 0 or 1. A positive step counts up from min. A negative
        // step counts down from max, so min 0, max 10 and step -5 gives 10, 5 and 0. A zero step
        // gives just min and max, or a single item when they are equal.
        switch (step.compareTo(BigDecimal.ZERO)) {
            case 1: {
                while((count++ < MAX_COUNT) && (vmin.compareTo(vmax) <= 0)) {
                    addRangeItem(vmin + unit, vmin);
                    vmin = vmin.add(step);
                }
                break;
            }
            case -1: {
                while((count++ < MAX_COUNT) && (vmax.compareTo(vmin) >= 0)) {
                    addRangeItem(vmax + unit, vmax);
                    vmax = vmax.add(step);
                }
                break;
            }
            default: {
                if (vmin.compareTo(vmax) != 0) {
                    addRangeItem(vmin + unit, vmin);
                    addRangeItem(vmax + unit, vmax);
                } else {
                    addRangeItem(vmin + unit, vmin);
                }
                break;
            }
        }
    }

    public void addMenuItem(String label, AttributeValue value) {

        MenuConditionItem item = new MenuConditionItem(label, value);
        menuItems.add(item);
    }

    public void addRangeItem(String label, BigDecimal value) {

        // This relies on bind having resolved attribute, because the item's data type comes from
        // it.
        AttributeValue attrValue = new AttributeValue(attribute.getDataType());
        attrValue.setValue(value);

        MenuConditionItem item = new MenuConditionItem(label, attrValue);
        menuItems.add(item);
    }

    public void addValueOptions(DeviceProfile.DisplayRule[] rules) {

        AttributeValue.DataType dt = attribute.getDataType();

        for(DeviceProfile.DisplayRule rule : rules) {
            try {
                // Each rule's match string is parsed into the attribute's data type; a rule that
                // fails to parse as a number is skipped and the remaining rules are still added.
                AttributeValue value = new AttributeValue(rule.match, dt);
                addMenuItem(rule.getApplyLabel(), value);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
                continue;
            }
        }
    }

    public void updateSelection() {

        AttributeValue value = matchAttributeValue();

        if(value != null) {
            int count = menuItems.size();
            for (int i = 0; i < count; i++) {
                // Every matching index is selected in turn, so with duplicate values the last
                // match wins; when nothing matches, the view's selection is left unchanged.
                if (menuItems.elementAt(i).value.compareTo(value) == 0) {
                    view.selectIndex(i);
                }
            }
        } else {
            // With no stored value, the first item is preselected; selectIndex(0) is called even
            // when the menu is empty.
            view.selectIndex(0);
        }
    }

    public void saveSelection() {

        MenuConditionItem item = view.getSelectedMenuItem();
        if(item != null) {
            // The value is stored in its string form, and updateSelection parses it back through
            // matchAttributeValue, so the highlighted item follows what the controller now holds.
            controller.setValue(attribute.getId(), item.value.toString());
            updateSelection();
        }
    }

    /**
     * Returns null when no attribute is resolved or the controller has no value for it; otherwise
     * the controller's string is parsed into the attribute's data type.
     */
    private AttributeValue matchAttributeValue() {

        AttributeValue value = null;
        if (attribute == null) {
            return null;
        }
        String strval = controller.getValue(attribute.getId());

        if(strval != null) {
            value = new AttributeValue(strval, attribute.getDataType());
        }

        return value;
    }
}
