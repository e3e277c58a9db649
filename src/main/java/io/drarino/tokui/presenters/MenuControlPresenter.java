/*
 * Drives a menu control that reads and writes one device attribute through a ControlModel. The
 * constructor resolves the attribute from the control's "value" key and builds the items from its
 * value options or, failing those, its range options. start hands the items to the view in order,
 * subscribes to model updates on the main thread and refreshes once. refresh reads the pending
 * value, updates the enabled state, selects the matching item and calls the base class's
 * onValueUpdated. writeSelection writes the chosen item, or the first one if none is chosen, back
 * to the model.
 */
package io.drarino.tokui.presenters;

import io.drarino.sdk.client.drarino.models.AttributeValue;
import io.drarino.sdk.utils.Analytics;
import io.drarino.sdk.utils.RxUtils;
import io.drarino.sdk.device.ControlModel;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;

import java.math.BigDecimal;
import java.util.Vector;

public class MenuControlPresenter extends ControlPresenter {

    public static class MenuControlItem {
        public String label;
        public String imageName;
        public AttributeValue value;

        MenuControlItem(String label, String imageName, AttributeValue value) {
            this.label = label;
            this.value = value;
            this.imageName = imageName;
        }
    }

    public interface MenuControlView {
        void setIsReadOnly(boolean isReadOnly);
        void setEnabled(boolean enabled);
        void addItem(MenuControlItem item);
        MenuControlItem getSelectedMenuItem();
        void selectIndex(int index);
    }

    private MenuControlView view;
    private ControlModel controlModel;
    private rx.Subscription subscription;

    private Vector<MenuControlItem> menuItems = new Vector<>();
    private AttributeValue currentValue;
    private DeviceProfile.Attribute attribute;
    /**
     * This flag is set through setControlEnabled; the view is enabled only while this flag and the
     * model's availability both hold.
     */
    private boolean enabled = true;


    public MenuControlPresenter(MenuControlView view, ControlModel controlModel, DeviceProfile.Control control, DeviceModel deviceModel) {

        super(control, controlModel, deviceModel);

        this.view = view;
        this.controlModel = controlModel;

        // Id 0 falls back to the primary operation attribute. A negative id only logs and leaves
        // attribute null, so the menu stays empty.
        int attributeId = control.getAttributeIdByKey("value");
        if (attributeId > 0) {
            attribute = deviceModel.getAttributeById(attributeId);
        } else if (attributeId == 0) {
            attribute = deviceModel.getPrimaryOperationAttribute();
            Analytics.e("MenuControl: attribute id=0, using primary attribute instead");
        } else {
            Analytics.e("MenuControl: invalid attribute id=" + attributeId);
        }

        if(attribute != null) {

            DeviceProfile.AttributeOptions attributeOptions =
                    deviceModel.getPresentation().getAttributeOptionsById(attribute.getId());

            // set the isReadOnly flag, based on the attribute writable property
            boolean readOnly = !attribute.isWritable();
            view.setIsReadOnly(readOnly);

            if(attributeOptions != null) {
                // add the menu items
                DeviceProfile.DisplayRule[] rules = attributeOptions.getValueOptions();
                if (rules != null) {
                    // Value-option items carry the rule's image name; range items are built
                    // without one.
                    addValueOptions(rules);
                } else {
                    DeviceProfile.RangeOptions rangeOptions = attributeOptions.getRangeOptions();
                    if (rangeOptions != null) {
                        addRangeOptions(rangeOptions);
                    }
                }
            }
        }
    }

    private void updateEnabledState() {
        view.setEnabled(enabled && controlModel.isAvailable());
    }

    public void start() {

        // Items are added in menuItems order so that the indices passed to selectIndex in refresh
        // point at the same entries in the view.
        for (MenuControlItem item : menuItems) {
            view.addItem(item);
        }

        // Every model update triggers refresh on the main thread. The extra refresh after
        // subscribing shows the current value without waiting for the first update.
        subscription = controlModel.getUpdateObservable().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        refresh();
                    }
                });

        refresh();
    }

    public void addRangeOptions(DeviceProfile.RangeOptions rangeOptions) {
        BigDecimal vmin = rangeOptions.getMin();
        BigDecimal vmax = rangeOptions.getMax();
        BigDecimal step = rangeOptions.getStep();
        String unit = (rangeOptions.unitLabel != null) ? rangeOptions.unitLabel : "";

        // This caps the menu at 20 items; for example, min 16, max 30 and step 0.5 stops at 25.5
        // instead of reaching 30.
        final int MAX_COUNT = 20;
        int count = 0;

        // A positive step counts up from min and a negative step counts down from max. A zero step
        // gives only the end points, so min 0, max 1 and step 0 gives items 0 and 1.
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

    public void addMenuItem(String label, String imageName, AttributeValue value) {

        MenuControlItem item = new MenuControlItem(label, imageName, value);
        menuItems.add(item);
    }

    public void addRangeItem(String label, BigDecimal value) {

        AttributeValue attrValue = new AttributeValue(attribute.getDataType());
        attrValue.setValue(value);

        MenuControlItem item = new MenuControlItem(label, null, attrValue);
        menuItems.add(item);
    }

    @Override
    protected void setControlEnabled(boolean enabled) {
        this.enabled = enabled;
        updateEnabledState();
    }

    public void addValueOptions(DeviceProfile.DisplayRule[] rules) {

        AttributeValue.DataType dt = attribute.getDataType();

        for(DeviceProfile.DisplayRule rule : rules) {
            try {
                // A rule whose match string does not parse into the attribute's type is skipped,
                // and the rest of the menu is still built.
                AttributeValue value = new AttributeValue(rule.match, dt);
                addMenuItem(rule.getApplyLabel(), rule.getApplyImageName(), value);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
                continue;
            }
        }
    }

    public void release() {
        subscription = RxUtils.unsubscribe(subscription);
    }

    public void refresh() {

        // The pending value is read from the model. When it is null, the selection is left alone,
        // but the enabled state and onValueUpdated still run.
        currentValue = controlModel.readPendingValue(attribute);
        updateEnabledState();

        if(currentValue != null) {
            int count = menuItems.size();
            for (int i = 0; i < count; i++) {
                // With duplicate values, each match is selected in turn, so the last one wins.
                if (menuItems.elementAt(i).value.compareTo(currentValue) == 0) {
                    view.selectIndex(i);
                }
            }
        }

        onValueUpdated();
    }

    public boolean canEditReadOnly() {
        return controlModel.enableReadOnlyControls();
    }

    @Override
    protected void bindProperty(String key, Object value) {
    }

    @Override
    protected DeviceProfile.Attribute getAttribute() {
        return attribute;
    }

    public void writeSelection() {

        MenuControlItem item = view.getSelectedMenuItem();
        // When nothing is selected, the first item is selected and used. With an empty menu the
        // item is still null and nothing is written.
        if(item == null) {
            view.selectIndex(0);
            item = view.getSelectedMenuItem();
        }

        if(item != null) {
            // currentValue follows the written item until the next refresh replaces it with the
            // model's pending value.
            currentValue = item.value;
            controlModel.writeModelValue(attribute, currentValue);
        }

    }
}
