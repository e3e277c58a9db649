/*
 * Drives a slider that edits one numeric condition of a device rule, keeping the chosen value and
 * comparison operation in a DeviceRuleCriteria store keyed by attribute id. bind must run before
 * the other methods, because it resolves the attribute and range that previewValue, refresh and
 * commitValue read. While dragging, previewValue only relabels the thumb. commitValue writes the
 * value and operation to the store, then refresh redraws slider, text and operation from what was
 * stored.
 */
package io.drarino.tokui.presenters;

import io.drarino.sdk.client.drarino.models.DeviceRules;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;
import io.drarino.tokui.controls.DeviceRuleCriteria;

import java.math.BigDecimal;

public class SliderConditionPresenter {

    public interface SliderConditionView {
        void setSliderValue(double value);
        void setDisplayValue(String value);
        void setThumbDisplayValue(String value);
        void setOperation(DeviceRules.DeviceFilterCriteria.Operation op);
        DeviceRules.DeviceFilterCriteria.Operation getOperation();
    }

    private final SliderConditionView view;
    private final DeviceRuleCriteria store;


    public SliderConditionPresenter(SliderConditionView view, DeviceRuleCriteria store) {
        this.view = view;
        this.store = store;
    }

    public void reset() {

    }

    /**
     * Set by bind and read without null checks by previewValue and commitValue, so those need bind
     * to have run.
     */
    private DeviceProfile.RangeOptions range;
    private DeviceProfile.Attribute attribute;

    public void previewValue(double progress) {
        final BigDecimal value = range.getValueByProportion(progress);
        view.setThumbDisplayValue(value + range.unitLabel);

    }

    public void bind(final DeviceProfile.Control control, final DeviceModel deviceModel) {
        final DeviceProfile profile = deviceModel.getProfile();

        // An id of zero or below leaves attribute unset; with attribute null, refresh does
        // nothing.
        int id = control.getAttributeIdByKey("value");
        if (id > 0) {
            attribute = profile.getAttributeById(id);
        }

        final DeviceProfile.AttributeOptions ao = deviceModel.getPresentation().getAttributeOptionsById(id);
        if (ao != null) {
            range = ao.getRangeOptions();
        }
        // Without presentation range options, a 0 to 100 range with step 1 is used so the
        // proportion conversions always have bounds.
        if (range == null) {
            range = new DeviceProfile.RangeOptions();
            range.setMin(0);
            range.setMax(100);
            range.setStep(1);
        }
        // An empty label keeps string concatenation from printing "null" after every value.
        if (range.unitLabel == null) {
            range.unitLabel = "";
        }

        refresh();
    }

    public void refresh() {
        if (attribute != null) {
            String attrValueStr = store.getValue(attribute.getId());
            // With nothing stored yet, the slider starts at the midpoint of the range rather than
            // at an end.
            if(attrValueStr == null) {
                attrValueStr = range.getValueByProportion(0.5).toString();
            }

            BigDecimal attrValue = new BigDecimal(attrValueStr);
            String value = attrValueStr + range.unitLabel;

            view.setDisplayValue(value);

            final double sliderValue = range.getProportionByValue(attrValue);
            view.setSliderValue(sliderValue);

            DeviceRules.DeviceFilterCriteria.Operation op = store.getOperation(attribute.getId());
            // NONE means no operation was chosen, so the view shows LESS_THAN; commitValue later
            // stores whatever operation the view reports.
            if (op == DeviceRules.DeviceFilterCriteria.Operation.NONE) {
                op = DeviceRules.DeviceFilterCriteria.Operation.LESS_THAN;
            }
            view.setOperation(op);
        }
    }

    public void commitValue(double value) {
        // Stored as the BigDecimal's text, the same form that refresh parses back with new
        // BigDecimal.
        final String newValue = String.valueOf(range.getValueByProportion(value));
        view.setThumbDisplayValue(newValue + range.unitLabel);

        store.setValue(attribute.getId(), newValue);
        store.setOperation(attribute.getId(), view.getOperation());

        // Redrawing from the store makes the display show what was saved rather than the thumb's
        // preview.
        refresh();
    }
}
