/*
 * Turns a device's profile and current attribute values into UI pieces: a gauge drawable, a
 * one-line status text, and a toggle of the primary attribute. Each call reads the device afresh
 * and keeps no state.
 */
package io.drarino.tokui.util;

import android.content.Context;
import android.content.res.Resources;

import io.drarino.sdk.client.drarino.models.AttributeValue;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;
import io.drarino.sdk.utils.Analytics;
import io.drarino.tokui.drawables.AirConditionerDrawable;
import io.drarino.tokui.drawables.GaugeDrawable;
import io.drarino.tokui.drawables.HexDrawable;
import io.drarino.tokui.views.HexView;

import java.math.BigDecimal;

public class DeviceUiHelper {
    /**
     * Returns null when the device has no profile, presentation or gauge, or a gauge type other
     * than "plasmacluster"; a null or empty type gets the generic GaugeDrawable.
     */
    public static HexDrawable createGauge(Context context, DeviceModel model) {
        HexDrawable gauge = null;
        Resources resources = context.getResources();
        DeviceProfile.Presentation presentation = (model.getProfile() != null) ? model.getPresentation() : null;
        DeviceProfile.Gauge gaugeModel = presentation != null ? presentation.getGauge() : null;

        if(gaugeModel != null) {
            String type = gaugeModel.getType();

            if(type != null && type.length() > 0) {
                if (type.equals("plasmacluster")) {
                    gauge = new AirConditionerDrawable(model, resources);
                }
            } else {
                gauge = new GaugeDrawable(context, model,
                        gaugeModel);
            }
        }

        return gauge;
    }

    /**
     * Joins attributes 2001 to 2006 in order as "n:value" parts separated by " | ", skipping
     * missing or empty ones. Example: 2001 = "on" and 2003 = "22" give "1:on | 3:22"; the result
     * is null when none has a value.
     */
    public static String buildStatusText(DeviceModel device) {
        String text = null;

        text = appendAttribute(device, 2001, text);
        text = appendAttribute(device, 2002, text);
        text = appendAttribute(device, 2003, text);
        text = appendAttribute(device, 2004, text);
        text = appendAttribute(device, 2005, text);
        text = appendAttribute(device, 2006, text);

        return text;
    }

    private static String appendAttribute(DeviceModel device, int attributeId, String text) {
        DeviceProfile.Attribute attribute = device.getAttributeById(attributeId);
        AttributeValue value = (attribute != null) ? device.getAttributeCurrentValue(attribute) : null;

        if(value != null) {
            String valueText = value.toString();
            if(valueText != null && !valueText.isEmpty()) {
                String prefix = withSeparator(text);
                // The label is the id minus 2000, so 2004 is shown as "4".
                String attributeText = String.valueOf(attributeId - 2000) + ":" + valueText;
                text = prefix != null ? prefix + attributeText : attributeText;
            }
        }

        return text;
    }

    private static String withSeparator(String text) {
        return text != null ? text + " | " : null;
    }

    /**
     * Flips the writable primary attribute between two end values: the range's min and max, or the
     * first and last display rule. Any current value other than the first end, including none,
     * writes the first end. Example: a range of 16 to 30 writes 30 when the value is 16 and 16
     * when it is 22.
     */
    public static void applyPrimaryValue(HexView hexView, DeviceModel device) {
        DeviceProfile.Presentation presentation = device.getPresentation();
        if(presentation != null)
        {
            DeviceProfile.Attribute attribute = device.getPrimaryOperationAttribute();
            DeviceProfile.AttributeOptions attributeOptions = presentation.getPrimaryAttributeOptions();
            // Nothing is written when there is no primary attribute, it is read-only, or no
            // options are given.
            if(attribute == null || !attribute.isWritable() || attributeOptions == null)
                return;

            DeviceProfile.RangeOptions rangeOptions = attributeOptions.getRangeOptions();
            DeviceProfile.DisplayRule[] valueOptions = attributeOptions.getValueOptions();

            if(rangeOptions != null) {
                BigDecimal newValue = rangeOptions.getMin();

                AttributeValue value = device.getAttributeCurrentValue(attribute);
                BigDecimal modelValue = (value != null) ? value.numericValue() : null;
                // compareTo ignores scale, so 16.0 matches a min of 16.
                if (modelValue != null && modelValue.compareTo(rangeOptions.getMin()) == 0)
                    newValue = rangeOptions.getMax();
                device.writeModelValue(attribute, newValue);
            }
            else if (valueOptions != null && valueOptions.length > 1)
            {
                // Needs at least two rules, and their match strings must parse as numbers;
                // otherwise the error is logged and nothing is written.
                try {
                    AttributeValue value = device.getAttributeCurrentValue(attribute);
                    BigDecimal modelValue = (value != null) ? value.numericValue() : null;
                    BigDecimal newValue = new BigDecimal(valueOptions[0].match);
                    BigDecimal lastValue = new BigDecimal(valueOptions[valueOptions.length-1].match);

                    if (modelValue != null && modelValue.compareTo(newValue) == 0) {
                        newValue = lastValue;
                    }

                    device.writeModelValue(attribute, newValue);
                } catch (NumberFormatException ex) {
                    Analytics.logException(ex);
                }
            }
        }
    }
}
