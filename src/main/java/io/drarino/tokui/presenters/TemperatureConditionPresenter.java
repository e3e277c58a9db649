/*
 * Drives a temperature slider that edits a rule condition, saving the value as text in a
 * DeviceRuleCriteria store together with the comparison operation read from the control. bind
 * resolves the attribute, range and number formats and loads the saved display unit from
 * AppPreferences before refresh reads the store. The value field holds the current value in the
 * range's own units, which toDisplayUnit treats as Celsius. updateTexts converts that value and
 * the range limits to the display unit and styles the unit symbol. previewValue changes only value
 * and text, commitValue also saves, and toggleUnit cycles the unit and saves it to preferences.
 */
package io.drarino.tokui.presenters;

import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;

import com.kenmore.airconditioner.R;

import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;
import io.drarino.tokui.AppSettings.TemperatureUnit;
import io.drarino.tokui.controls.DeviceRuleCriteria;
import io.drarino.tokui.controls.TemperatureConditionControl;
import io.drarino.tokui.prefs.AppPreferences;
import io.drarino.tokui.util.FontLoader;
import io.drarino.tokui.views.CustomTypefaceSpan;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class TemperatureConditionPresenter {

    private final TemperatureConditionControl control;
    private final DeviceRuleCriteria store;

    private DeviceProfile.RangeOptions range;
    private DeviceProfile.Attribute attribute;
    /**
     * Null until a stored value is read or the slider moves; while null, the texts show the range
     * minimum and the slider sits at position 0.
     */
    private BigDecimal value;
    /**
     * Fahrenheit only until bind replaces it with the saved preference.
     */
    private TemperatureUnit unit = TemperatureUnit.FAHRENHEIT;
    /**
     * Separate formats for the main value and the min/max labels; bind raises both to the step's
     * decimal places.
     */
    private NumberFormat valueFormat = DecimalFormat.getNumberInstance();
    private NumberFormat limitFormat = DecimalFormat.getNumberInstance();

    public TemperatureConditionPresenter(TemperatureConditionControl control, DeviceRuleCriteria store) {
        this.control = control;
        this.store = store;
    }

    /**
     * Kelvin and Fahrenheit go through TemperaturePresenter's converters; Celsius, and any unit
     * not listed, passes through unchanged.
     */
    private BigDecimal toDisplayUnit(BigDecimal degC) {

        BigDecimal value;

        switch (unit) {
            case KELVIN:
                value = TemperaturePresenter.celsiusToKelvin(degC);
                break;

            case FAHRENHEIT:
                value = TemperaturePresenter.celsiusToFahrenheit(degC);
                break;

            default:
                value = degC;
                break;
        }

        return value;
    }

    private void setUnit(final TemperatureUnit unit) {
        this.unit = unit;
    }

    /**
     * Redraws operation, slider position and texts from the store and fields; it runs after any
     * change to the value, the store or the unit.
     */
    private void refreshState() {

        control.setOperation(store.getOperation(attribute.getId()));
        control.setTemperatureSliderValue(getSliderPosition());

        updateTexts();
    }

    private void updateTexts() {

        int unitSymbolResourceId = R.string.temperature_celsius_short;
        BigDecimal displayValue;

        // With no value yet, the text shows the converted range minimum, the same point
        // getSliderPosition reports as 0.
        if (this.value != null) {
            displayValue = toDisplayUnit(this.value);
        }
        else {
            displayValue = toDisplayUnit(range.getMin());
        }

        switch (unit) {
            case CELSIUS:
                break;

            case FAHRENHEIT:
                unitSymbolResourceId = R.string.temperature_fahrenheit_short;
                break;

            case KELVIN:
                unitSymbolResourceId = R.string.temperature_kelvin_short;
                break;
        }

        final String unitSymbol = control.getContext().getString(unitSymbolResourceId);
        final String formattedValue = valueFormat.format(displayValue);

        // The range's unitLabel sits between the number and the unit symbol, and the symbol always
        // comes last.
        final String temperatureText = String.format("%s%s%s", formattedValue, range.unitLabel, unitSymbol);
        // Span bounds cover only the trailing symbol: for text "72" plus a two-character symbol,
        // the length is 4 and the span runs from 2 to 4, so only the symbol is shrunk to 60% and
        // set in the regular typeface.
        final int unitSymbolStartPos = temperatureText.length() - unitSymbol.length();
        final int unitSymbolEndPos = temperatureText.length();

        final Resources res = control.getContext().getResources();
        final SpannableStringBuilder styledText = new SpannableStringBuilder(temperatureText);

        styledText.setSpan(
                new RelativeSizeSpan(0.6f),
                unitSymbolStartPos,
                unitSymbolEndPos,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        styledText.setSpan(
                new CustomTypefaceSpan(FontLoader.getRegularTypeface(res)),
                unitSymbolStartPos,
                unitSymbolEndPos,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        control.setTemperatureText(styledText);

        // The limits are converted to the current display unit too, so changing the unit relabels
        // both ends of the slider.
        control.setMinTemperatureText(limitFormat.format(toDisplayUnit(range.getMin())));
        control.setMaxTemperatureText(limitFormat.format(toDisplayUnit(range.getMax())));
    }

    public void reset() {

    }

    public double getSliderPosition() {

        return (value != null) ? range.getProportionByValue(value) : 0;
    }

    public void previewValue(double progress) {

        value = range.getValueByProportion(progress);
        updateTexts();
    }

    public void bind(DeviceProfile.Control controlProfile, DeviceModel deviceModel) {

        final DeviceProfile profile = deviceModel.getProfile();

        // The attribute is looked up under TemperaturePresenter's temperature key rather than
        // "value".
        int id = controlProfile.getAttributeIdByKey(TemperaturePresenter.TEMPERATURE_KEY);

        if (id > 0) {
            attribute = profile.getAttributeById(id);
        }

        final DeviceProfile.AttributeOptions ao = deviceModel.getPresentation().getAttributeOptionsById(id);

        if (ao != null) {
            range = ao.getRangeOptions();
        }

        // Without presentation range options, a 0 to 100 range with step 1 is used.
        if (range == null) {
            range = new DeviceProfile.RangeOptions();
            range.setMin(0);
            range.setMax(100);
            range.setStep(1);
        }

        // A fractional step such as 0.5 has scale 1, so both formats show at least one decimal and
        // 20 is shown as 20.0.
        if (range.getStep().scale() > 0) {
            valueFormat.setMinimumFractionDigits(range.getStep().scale());
            limitFormat.setMinimumFractionDigits(range.getStep().scale());
        }

        if (range.unitLabel == null) {
            range.unitLabel = "";
        }

        // Must come before refresh so the first texts are drawn in the user's saved unit.
        setUnit(AppPreferences.getTemperatureScale(control.getContext()));

        refresh();
    }

    public void refresh() {

        if (attribute != null) {

            String attrValueStr = store.getValue(attribute.getId());

            // With nothing stored, value keeps its earlier content and only the state and texts
            // are redrawn.
            if (attrValueStr != null) {

                value = new BigDecimal(attrValueStr);
                // This local String shadows the BigDecimal field for the rest of the block; the
                // field was already set on the line above.
                String value = attrValueStr + range.unitLabel;
                control.setDisplayValue(value);
            }

            refreshState();
        }
    }

    public void commitValue(double value) {

        this.value = range.getValueByProportion(value);

        // Saved as BigDecimal text, which refresh parses back with new BigDecimal.
        store.setValue(attribute.getId(), this.value.toString());
        store.setOperation(attribute.getId(), control.getOperation());

        refreshState();

        // refresh re-reads the stored value and redraws again, including the control's display
        // value.
        refresh();
    }

    public void toggleUnit() {

        TemperatureUnit nextUnit;

        // Cycles Celsius to Kelvin to Fahrenheit and back to Celsius; an unexpected unit falls
        // back to Fahrenheit.
        switch (unit) {
            case  CELSIUS:
                nextUnit = TemperatureUnit.KELVIN;
                break;

            case  FAHRENHEIT:
                nextUnit = TemperatureUnit.CELSIUS;
                break;

            case  KELVIN:
                nextUnit = TemperatureUnit.FAHRENHEIT;
                break;

            default:
                nextUnit = TemperatureUnit.FAHRENHEIT;
                break;
        }

        setUnit(nextUnit);
        refreshState();

        // Saving the unit means the next bind starts in the unit chosen here.
        AppPreferences.setTemperatureScale(control.getContext(), nextUnit);
    }
}
