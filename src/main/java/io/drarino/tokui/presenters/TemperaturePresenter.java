/*
 * Presents a temperature control. The constructor resolves the target, current and status
 * attributes and picks one of two modes: a list of display rules stepped by index, or a numeric
 * range. bind attaches the view, follows the temperature-scale preference and calls refresh on
 * each model update. refresh copies pending device values into fields and redraws, while
 * increment, decrement and the slider change the target; writes go out at once or through a
 * one-second throttle. Values are treated as Celsius and converted only for display. bind must run
 * before anything that draws, and release after it.
 */
package io.drarino.tokui.presenters;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import com.kenmore.airconditioner.R;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

import io.drarino.sdk.client.drarino.models.AttributeValue;
import io.drarino.sdk.device.ApplyParams;
import io.drarino.sdk.device.ControlModel;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;
import io.drarino.sdk.device.DisplayRulesProcessor;
import io.drarino.sdk.utils.Analytics;
import io.drarino.sdk.utils.RxUtils;
import io.drarino.tokui.AppSettings;
import io.drarino.tokui.AppSettings.TemperatureUnit;
import io.drarino.tokui.controls.TemperatureControl;
import io.drarino.tokui.prefs.AppPreferences;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public class TemperaturePresenter extends ControlPresenter {

    /**
     * Keys looked up in the profile control to find the attribute ids of the set point, the
     * measured temperature and the status text.
     */
    static String temperatureKey = "temperature";
    static String currentTemperatureKey = "currentTemperature";
    static String statusKey = "status";

    public static final String TEMPERATURE_KEY = temperatureKey;

    private static final BigDecimal FIVE = new BigDecimal("5.00");
    private static final BigDecimal NINE = new BigDecimal("9.00");
    private static final BigDecimal THIRTY_TWO = new BigDecimal("32.00");

    /**
     * 9/5 at DECIMAL32 precision is exactly 1.8, so 20 °C becomes 20 × 1.8 + 32 = 68 °F in
     * celsiusToFahrenheit.
     */
    private static final BigDecimal FAHRENHEIT_PER_CELSIUS = NINE.divide(FIVE, MathContext.DECIMAL32);
    private static final BigDecimal CELSIUS_PER_FAHRENHEIT = FIVE.divide(NINE, MathContext.DECIMAL32);
    /**
     * Added to a Celsius value to give Kelvin, so 20 °C becomes 293.15 K.
     */
    private static final BigDecimal KELVIN_OFFSET = new BigDecimal("273.15");

    public enum ViewStyle {  EXPERT, SIMPLE }

    private final ControlModel controlModel;
    private TemperatureControl view;

    /**
     * Counts writes whose echoed model updates are still expected. Each refresh decrements it, and
     * a refresh is skipped while it stays above zero after the decrement.
     */
    private int suppressCount;
    /**
     * Rising sequence number fed to valueSubject, so every tap emits a distinct value that
     * distinctUntilChanged can tell apart.
     */
    private int requestCount;
    /**
     * Position of the target, either in displayRules or in the range. Increment, decrement and the
     * step-button enable state all compare it against 0 and maxIndex.
     */
    private long index;
    private BigDecimal targetTemperature;
    private BigDecimal currentTemperature;
    private String statusValue;
    private DeviceProfile.Attribute temperatureAttribute;
    private DeviceProfile.Attribute currentTemperatureAttribute;
    private DeviceProfile.Attribute statusAttribute;
    private boolean writable;

    private Subscription updateSubscription;

    /**
     * Highest reachable index: the rule count minus one in rule mode, or the range's getCount()
     * otherwise.
     */
    private long maxIndex;
    /**
     * The constructor sets exactly one of displayRules (with rulesByValue and indexRange) or
     * rangeOptions. Most methods branch on displayRules != null to choose the mode.
     */
    private ArrayList<DeviceProfile.DisplayRule> displayRules;
    /**
     * Labelled rules keyed by their parsed match value, used to map a device value back to a rule
     * and so to an index.
     */
    private TreeMap<BigDecimal, DeviceProfile.DisplayRule> rulesByValue;
    /**
     * Synthetic step-1 range from 0 to rule count minus one, so proportion and index conversions
     * can reuse RangeOptions in rule mode.
     */
    private DeviceProfile.RangeOptions indexRange;
    private DeviceProfile.RangeOptions rangeOptions;
    /**
     * Marker after which formatWithUnit shrinks the text. It is the degree sign by default, and
     * bind replaces it with the range's unitLabel in range mode.
     */
    private String unitSuffix = "\u00B0";
    /**
     * Length of the longest rule label, used to size the widest Fahrenheit text in updateMaxWidth.
     */
    private int maxLabelLength;

    /**
     * True from a tap until the throttled write runs. Meanwhile refresh does nothing, so device
     * echoes cannot overwrite the value being edited.
     */
    private boolean updatesPaused;
    private PublishSubject<Integer> valueSubject;
    private Subscription valueSubscription;
    private TemperatureUnit scale = TemperatureUnit.FAHRENHEIT;
    private NumberFormat targetFormatter = DecimalFormat.getNumberInstance();
    private NumberFormat displayFormatter = DecimalFormat.getNumberInstance();

    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly; release
     * also needs this same instance to unregister.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    private ViewStyle viewStyle = ViewStyle.EXPERT;
    private boolean controlEnabled = true;
    private boolean showUnit = true;

    public TemperaturePresenter(ControlModel controlModel, DeviceProfile.Control profileControl, DeviceModel deviceModel)
    {
        super(profileControl, controlModel, deviceModel);
        this.controlModel = controlModel;

        // Only ids above zero count as present; any other id leaves the attribute null, and later
        // code checks each attribute for null.
        int temperatureId = profileControl.getAttributeIdByKey(temperatureKey);
        temperatureAttribute = temperatureId > 0 ? deviceModel.getAttributeById(temperatureId) : null;

        int currentTemperatureId = profileControl.getAttributeIdByKey(currentTemperatureKey);
        currentTemperatureAttribute = currentTemperatureId > 0 ? deviceModel.getAttributeById(currentTemperatureId) : null;

        int statusId = profileControl.getAttributeIdByKey(statusKey);
        statusAttribute = statusId > 0 ? deviceModel.getAttributeById(statusId) : null;

        // Only a writable target attribute makes the slider editable in bind.
        writable = (temperatureAttribute != null) && temperatureAttribute.isWritable();

        // Options come from the target attribute, or from the current-temperature attribute when
        // the target has none, so a read-only control still gets rules or a range.
        DeviceProfile.AttributeOptions attrOptions =
                deviceModel.getPresentation().getAttributeOptionsById(temperatureId);
        if (attrOptions == null) {
            attrOptions = deviceModel.getPresentation().getAttributeOptionsById(currentTemperatureId);
        }

        DeviceProfile.DisplayRule[] displayRules = (attrOptions != null) ? attrOptions.getValueOptions() : null;
        // Rule mode: the control steps through rule positions. For example, five rules give
        // indices 0 to 4 and maxIndex 4.
        if ((displayRules != null) && (displayRules.length > 0)) {
            this.displayRules = new ArrayList<>(Arrays.asList(displayRules));

            // Ordering by compareTo makes 20 and 20.0 the same key, which an equals-based lookup
            // would not.
            rulesByValue = new TreeMap<BigDecimal, DeviceProfile.DisplayRule>(new Comparator<BigDecimal>() {
                @Override
                public int compare(BigDecimal lhs, BigDecimal rhs) {
                    return lhs.compareTo(rhs);
                }
            });

            indexRange = new DeviceProfile.RangeOptions();
            indexRange.setMin(BigDecimal.ZERO);
            indexRange.setMax(displayRules.length - 1);
            indexRange.setStep(BigDecimal.ONE);

            maxIndex = indexRange.getMax().longValue();

            // Rules without an apply label stay in displayRules but are left out of rulesByValue.
            // A repeated match value keeps the later rule.
            for (DeviceProfile.DisplayRule displayRule : displayRules) {
                String label = displayRule.getApplyLabel();
                if (label != null) {
                    rulesByValue.put(parseValue(displayRule.match), displayRule);

                    if (label.length() > maxLabelLength) {
                        maxLabelLength = label.length();
                    }
                }
            }
        }
        else {
            // Range mode: when no range options exist, a 0..100 step-1 range with a degree label
            // is used.
            rangeOptions = (attrOptions != null) ? attrOptions.getRangeOptions() : null;
            if (rangeOptions == null) {
                rangeOptions = new DeviceProfile.RangeOptions();
                rangeOptions.setMin(0);
                rangeOptions.setMax(100);
                rangeOptions.setStep(1);
                rangeOptions.unitLabel = "\u00B0";
            }
            maxIndex = rangeOptions.getCount().longValue();
        }

        // The view style also picks the target rounding. In EXPERT, HALF_UP shows 68.5 °F as 69;
        // in other styles, FLOOR shows 68.
        viewStyle = resolveViewStyle(profileControl, deviceModel, viewStyle);
        targetFormatter.setRoundingMode(viewStyle == ViewStyle.EXPERT ? RoundingMode.HALF_UP : RoundingMode.FLOOR);
    }

    private ViewStyle resolveViewStyle(DeviceProfile.Control profileControl, DeviceModel deviceModel, ViewStyle viewStyle)
    {
        // Runs the control's display rules against the device and reads a "viewstyle" result. A
        // non-string or unknown name keeps the passed-in default, because the exception is
        // swallowed.
        DisplayRulesProcessor processor = profileControl.getDisplayRulesProcessor(deviceModel.getProfile(), deviceModel.getId(), temperatureAttribute);
        if (processor != null) {
            ApplyParams params = new ApplyParams();
            processor.process(params, deviceModel);
            Object styleRule = params.get("viewstyle");
            if (styleRule != null) {
                try {
                    viewStyle = ViewStyle.valueOf(((String)styleRule).toUpperCase());
                }
                catch (Exception ex) {}
            }
        }

        return viewStyle;
    }

    private BigDecimal valueAt(long index) {
        // Rule values are built straight from the match string, unlike parseValue, so no data type
        // or one-decimal scaling is applied.
        return (displayRules != null) ? new BigDecimal(displayRules.get((int)index).match) : rangeOptions.getValueByIndex(index);
    }

    /**
     * Parses a match string with the target attribute's data type, or the current-temperature
     * attribute's when the control has no target. A whole value such as 20 gets one decimal place
     * (20.0); 20.5 is left unchanged.
     */
    private BigDecimal parseValue(String s) {
        DeviceProfile.Attribute attribute = (temperatureAttribute != null) ? temperatureAttribute : currentTemperatureAttribute;
        AttributeValue tv = new AttributeValue(s, attribute.getDataType());
        BigDecimal value = tv.numericValue();
        if (value.scale() == 0) {
            value = value.setScale(1, RoundingMode.HALF_UP);
        }
        return value;
    }

    /**
     * Fahrenheit shows whole degrees. Celsius and Kelvin show one decimal, which the target text
     * always keeps (22 → "22.0") and the display text drops when it is zero ("22"). The method
     * ends by redrawing width and slider, so it needs a bound view.
     */
    private void applyScale(TemperatureUnit scale) {

        this.scale = scale;

        int maxFraction = !(this.scale.equals(TemperatureUnit.FAHRENHEIT)) ? 1 : 0;
        int minFraction = !(this.scale.equals(TemperatureUnit.FAHRENHEIT)) ? 1 : 0;

        targetFormatter.setMaximumFractionDigits(maxFraction);
        targetFormatter.setMinimumFractionDigits(minFraction);

        displayFormatter.setMaximumFractionDigits(maxFraction);
        displayFormatter.setMinimumFractionDigits(0);

        updateMaxWidth();
        updateSlider();
    }

    public static BigDecimal celsiusToFahrenheit(BigDecimal value)
    {
        return value.multiply(FAHRENHEIT_PER_CELSIUS).add(THIRTY_TWO);
    }

    public static BigDecimal celsiusToKelvin(BigDecimal value)
    {
        return value.add(KELVIN_OFFSET);
    }

    /**
     * Example: two quick writes set the count to 2. The first refresh lowers it to 1 and is
     * skipped; the second lowers it to 0 and runs. A single write skips nothing, since 1 drops to
     * 0 on the same call.
     */
    private boolean tickSuppression() {
        if (suppressCount > 0) {
            suppressCount--;
        }
        return (suppressCount > 0);
    }

    /**
     * With no suffix present, "72" becomes "72°F" with end 4 and suffix 3, so only "F" is drawn at
     * 40% size. With a suffix already present, everything after its first occurrence is shrunk.
     */
    private CharSequence formatWithUnit(String value)
    {
        int suffix, end;

        if (!value.contains(unitSuffix)) {
            String unit = (showUnit ? unitShortName() : "");
            value += (unitSuffix + unit);
            end = value.length();
            suffix = end - unit.length();
        }
        else {
            end = value.length();
            suffix = value.indexOf(unitSuffix);
            if (suffix >= 0) {
                suffix += 1;
            }
        }
        Spannable span = new SpannableStringBuilder(value);
        if (suffix >= 0)
            span.setSpan(new RelativeSizeSpan(0.4f), suffix, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return span;
    }

    /**
     * Gives the view a sample of the widest target text so its width stays fixed as values change.
     * Rule mode uses fixed samples for Celsius and Kelvin, and for Fahrenheit zeros as long as the
     * longest label (at most 10). Range mode uses the formatted range maximum.
     */
    private void updateMaxWidth() {
        if ( (displayRules != null) ) {
            String maxWidthString = null;
            if (scale.equals(TemperatureUnit.CELSIUS)) {
                maxWidthString = "99.9";
            }
            else if (scale.equals(TemperatureUnit.KELVIN)) {
                maxWidthString = "999.9";
            }
            else {
                char[] chars = new char[ Math.min(maxLabelLength, 10) ];
                Arrays.fill(chars, '0');
                maxWidthString = new String(chars);
            }
            view.setTargetTempMaxWidthString(formatWithUnit(maxWidthString));
        }
        else {
            String maxString = labelFor(toDisplayScale(rangeOptions.getMax()));
            view.setTargetTempMaxWidthString(formatWithUnit(maxString));
        }
    }

    /**
     * In rule mode the proportion picks a rule position through indexRange, and the raw match
     * string of that rule is returned.
     */
    private BigDecimal valueByProportion(double proportion) {
        return (displayRules != null) ?
                new BigDecimal(displayRules.get( (int)indexRange.getValueByProportion(proportion).longValue()).match ) :
                rangeOptions.getValueByProportion(proportion);
    }

    /**
     * Range mode only: moves to the highest index showing the next display label, so each tap
     * changes the shown number even when the range is finer than the display. Example in
     * Fahrenheit with a 0.1 °C range: from 20.0 (68), the first loop stops at 20.3 (69); the
     * second walks to 20.9 (70) and steps back, giving 20.8. At maxIndex nothing moves, and if the
     * first scan runs out, the last value is kept.
     */
    private BigDecimal incrementTemperature(BigDecimal temp) {
        // Move at least 1 degree
        long newIndex = index;
        long maxIndex = this.maxIndex;
        BigDecimal result;
        BigDecimal nextTemp;
        String currentLabel;
        String nextLabel;

        if (index == maxIndex) {
            result = valueAt(newIndex);
        }
        else {
            nextTemp = toDisplayScale(temp);
            currentLabel = labelFor(nextTemp);
            nextLabel = currentLabel;

            // Skip past any fractional units
            while (currentLabel.equals(nextLabel) && (newIndex < maxIndex)) {
                newIndex++;
                temp = valueAt(newIndex);
                nextTemp = toDisplayScale(temp);
                nextLabel = labelFor(nextTemp);
            }

            if (newIndex < maxIndex) {
                // Skip forward 1 degree
                newIndex++;
                result = valueAt(newIndex);
                nextTemp = toDisplayScale(result);
                String followingLabel = labelFor(nextTemp);
                while (nextLabel.equals(followingLabel) && (newIndex < maxIndex)) {
                    newIndex++;
                    result = valueAt(newIndex);
                    nextTemp = toDisplayScale(result);
                    followingLabel = labelFor(nextTemp);
                }

                // Stepping back lands on the last index still showing nextLabel. Reaching maxIndex
                // with the same label keeps the end value instead.
                if (!nextLabel.equals(followingLabel)) {
                    newIndex--;
                    result = valueAt(newIndex);
                }
            }
            else {
                result = temp;
            }

            index = newIndex;
            Analytics.d("incrementTemperature F=" + nextTemp + " C=" + result.toString());
        }

        return result;
    }

    /**
     * Mirror of incrementTemperature that lands on the lowest index showing the previous label.
     * Example with the same range: from 20.8 (69), the first loop stops at 20.2 (68). The second
     * walks down to 20.0 at index 0 and, with the label unchanged, keeps it.
     */
    private BigDecimal decrementTemperature(BigDecimal temp) {
        // Move at least 1 degree
        long newIndex = index;
        BigDecimal result;
        BigDecimal nextTemp;
        String currentLabel;
        String nextLabel;

        if (index == 0) {
            result = valueAt(newIndex);
        }
        else {
            nextTemp = toDisplayScale(temp);
            currentLabel = labelFor(nextTemp);
            nextLabel = currentLabel;

            // Skip past any fractional units
            while (currentLabel.equals(nextLabel) && (newIndex > 0)) {
                newIndex--;
                temp = valueAt(newIndex);
                nextTemp = toDisplayScale(temp);
                nextLabel = labelFor(nextTemp);
            }

            if (newIndex > 0) {
                // Skip back 1 degree
                newIndex--;
                result = valueAt(newIndex);
                nextTemp = toDisplayScale(result);
                String followingLabel = labelFor(nextTemp);
                while (nextLabel.equals(followingLabel) && (newIndex > 0)) {
                    newIndex--;
                    result = valueAt(newIndex);
                    nextTemp = toDisplayScale(result);
                    followingLabel = labelFor(nextTemp);
                }

                if (!nextLabel.equals(followingLabel)) {
                    newIndex++;
                    result = valueAt(newIndex);
                }
            }
            else {
                result = temp;
            }

            index = newIndex;
            Analytics.d("decrementTemperature F=" + nextTemp + " C=" + result.toString());
        }
        return result;
    }

    /**
     * Any scale other than Fahrenheit or Kelvin returns the Celsius value unchanged.
     */
    private BigDecimal toDisplayScale(BigDecimal degreesCelsius)
    {
        BigDecimal result = degreesCelsius;

        switch (scale) {
            case FAHRENHEIT:
                result = celsiusToFahrenheit(degreesCelsius);
                break;

            case KELVIN:
                result = celsiusToKelvin(degreesCelsius);
                break;
        }
        return result;
    }

    private String formatDisplay(BigDecimal temperature) {
        return displayFormatter.format(temperature);
    }

    /**
     * In rule mode with Fahrenheit, the label comes from the rule at index and the argument is
     * ignored, so index must already match the value. Other cases format the number. A missing
     * rule label becomes an empty string.
     */
    private String labelFor(BigDecimal temperature)
    {
        String label;
        if (displayRules != null) {
            if (scale.equals(TemperatureUnit.FAHRENHEIT)) {
                label = displayRules.get( (int)index).getApplyLabel();
            }
            else {
                label = (temperature != null) ? targetFormatter.format(temperature) : null;
            }
            if (label == null) {
                label = "";
            }
        }
        else {
            label = targetFormatter.format(temperature);
        }
        return label;
    }

    /**
     * In rule mode the first and last rule labels bound the slider; range mode formats the
     * converted range ends.
     */
    private String minLabel() {
        String label;
        if (displayRules != null) {
            label = displayRules.get(0).getApplyLabel();
        }
        else {
            label = displayFormatter.format(toDisplayScale(rangeOptions.getMin()));
        }
        return (label != null) ? label : "";
    }

    private String maxLabel() {
        String label;
        if (displayRules != null) {
            label = displayRules.get(displayRules.size() - 1).getApplyLabel();
        }
        else {
            label = displayFormatter.format(toDisplayScale(rangeOptions.getMax()));
        }
        return (label != null) ? label : "";
    }

    /**
     * Fallback target when the device reports none, so texts and indices still have a value to
     * use.
     */
    private BigDecimal minValue() {
        return (displayRules != null) ? parseValue(displayRules.get(0).match) : rangeOptions.getMin();
    }

    /**
     * Step buttons stay enabled while no target value is pending. Otherwise each is enabled only
     * away from its end index.
     */
    protected void updateControlState()
    {
        view.setEnabled(controlEnabled && controlModel.isAvailable());

        AttributeValue pendingValue = (temperatureAttribute != null) ? controlModel.readPendingValue(temperatureAttribute) : null;
        view.setIncrementEnabled( (pendingValue == null) || (index < maxIndex) );
        view.setDecrementEnabled( (pendingValue == null) || (index > 0) );
    }

    /**
     * Throttles writes from repeated taps. A tap passes at once when more than 1 s has passed
     * since the previous tap, and the debounce passes the last tap after 1 s of quiet.
     * distinctUntilChanged drops the debounce copy of a tap already passed, so a single tap writes
     * once, while quick taps 1, 2, 3 write at 1 and again at 3. Each write sends the current
     * targetTemperature, not the sequence number.
     */
    private void scheduleUpdate() {

        if (valueSubject == null) {
            valueSubject = PublishSubject.create();
            valueSubscription = Observable.merge(
                    // Skip Values Until Timeout
                    valueSubject.filter(new Func1<Integer, Boolean>() {

                        private long lastTick;

                        @Override
                        public Boolean call(Integer sequence) {
                            final long now = System.currentTimeMillis();
                            boolean validate = now > lastTick;
                            // Every tap pauses refresh and pushes the 1 s window forward, so a
                            // steady stream of taps keeps failing the check.
                            updatesPaused = true;
                            lastTick = now + 1000;
                            return validate;
                        }
                    }),

                    // 1s Timeout
                    valueSubject.debounce(1000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()))

                    // Until Timeout
                    .distinctUntilChanged().subscribe(new Action1<Integer>() {
                        @Override
                        public void call(Integer sequence) {
                            // Clearing the pause before writing lets the next model update refresh
                            // the view again.
                            updatesPaused = false;
                            writeValue();
                        }
                    });
        }
        valueSubject.onNext(++requestCount);
    }

    private void updateSlider()
    {
        view.setTemperatureSliderValue(getSliderProportion());
        updateTexts();
    }

    private void updateTexts() {
        // A null target shows the minimum value. A null current shows 0 converted, for example 32
        // on the Fahrenheit scale.
        String label = labelFor(toDisplayScale(targetTemperature != null ? targetTemperature : minValue()));
        view.setTargetTemperatureText(formatWithUnit(label));

        String currentString = formatDisplay(toDisplayScale( currentTemperature != null ? currentTemperature : BigDecimal.ZERO ));
        view.setCurrentTemperatureText(formatWithUnit(currentString));

        if (statusAttribute != null && statusValue != null) {
            view.setStatusText(statusValue);
        }

        view.setMinTemperatureText( minLabel() );
        view.setMaxTemperatureText( maxLabel() );
    }

    private String unitShortName() {
        // The Celsius text is the default for any scale other than Fahrenheit and Kelvin.
        int templateId = R.string.temperature_celsius_short;
        switch (scale) {
            case FAHRENHEIT:
                templateId = R.string.temperature_fahrenheit_short;
                break;
            case KELVIN:
                templateId = R.string.temperature_kelvin_short;
                break;
        }

        return view.getContext().getString(templateId);
    }

    // Lifecycle: bind
    public void bind(TemperatureControl view, DeviceProfile.Control profileControl, DeviceModel deviceModel) {

        // Must come before every method that draws, since they all dereference view.
        this.view = view;

        // Only range mode takes its unit label; rule mode keeps the degree sign.
        if (rangeOptions != null) {
            unitSuffix = rangeOptions.unitLabel;
        }

        if (temperatureAttribute != null) {
            this.view.showTargetTemperature();
        }
        else {
            this.view.hideTargetTemperature();
        }

        // The measured temperature shows only when read-only controls are enabled for this model.
        if ((currentTemperatureAttribute != null) && isReadOnlyEnabled()) {
            this.view.showCurrentTemperature();
        }
        else {
            this.view.hideCurrentTemperature();
        }

        this.view.setTemperatureSliderReadOnly(!writable);

        SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(this.view.getContext());
        preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Only a change to the scale key re-applies the scale; cycleScale relies on this
                // listener to take effect.
                if (key.equals("pref_temperature_scale")) {
                    applyScale(AppPreferences.getTemperatureScale(TemperaturePresenter.this.view.getContext()));
                }
            }
        };
        appPrefs.registerOnSharedPreferenceChangeListener(preferenceListener);

        applyScale(AppPreferences.getTemperatureScale(this.view.getContext()));
        updateMaxWidth();

        // Model updates are handled on the main thread through refresh, where suppression and
        // pausing may drop them.
        updateSubscription = controlModel.getUpdateObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ControlModel>() {

                    @Override
                    public void call(ControlModel controlModel) {
                        refresh();
                    }
                });
    }

    @Override
    protected void applyOption(String name, Object ruleApply) {
        // The name match ignores case. Unlike resolveViewStyle, an unknown style name throws from
        // valueOf here.
        if ("viewstyle".equals(name.toLowerCase())) {
            setViewStyle((String) ruleApply);
        }
    }

    private void setViewStyle(String viewStyle) {
        this.viewStyle = ViewStyle.valueOf(viewStyle.toUpperCase());
    }

    @Override
    protected void onEnabledChanged(boolean isEnabled)
    {
        controlEnabled = isEnabled;
        updateControlState();
    }

    public ViewStyle getViewStyle() {
        return viewStyle;
    }

    public void setShowUnit(boolean show) {
        showUnit = show;
    }

    /**
     * Also decides whether steps go through the throttle or are written at once.
     */
    public boolean isReadOnlyEnabled() {
        return controlModel.enableReadOnlyControls();
    }

    /**
     * Rule mode maps the index over indexRange and range mode maps the target value. Without
     * either, the result is 0.
     */
    public double getSliderProportion() {
        double proportion = 0.0;
        if (displayRules != null) {
            proportion = indexRange.getProportionByValue(new BigDecimal(index));
        }
        else if ((targetTemperature != null) && (rangeOptions != null)) {
            proportion = rangeOptions.getProportionByValue(targetTemperature);
        }
        return proportion;
    }

    /**
     * A missing current value, or one with no labelled rule, leaves the proportion at 0.
     */
    public double getCurrentProportion() {
        double proportion = 0.0;
        if ((displayRules != null) && (currentTemperature != null)) {
            int index = displayRules.indexOf(rulesByValue.get(currentTemperature));
            if (index != -1) {
                proportion = indexRange.getProportionByValue(new BigDecimal(index));
            }
        }
        else if ((currentTemperature != null) && (rangeOptions != null)) {
            proportion = rangeOptions.getProportionByValue(currentTemperature);
        }
        return proportion;
    }

    /**
     * Needs the view from bind to reach preferences. The value subject stays in place; only its
     * subscription ends.
     */
    public void release()
    {
        PreferenceManager.getDefaultSharedPreferences(this.view.getContext()).unregisterOnSharedPreferenceChangeListener(preferenceListener);
        updateSubscription = RxUtils.unsubscribe(updateSubscription);
        valueSubscription = RxUtils.unsubscribe(valueSubscription);
    }

    // synchronize UI control state with device state
    public void refresh()
    {
        // Skipped while write echoes are expected or a tap is pending, so device values do not
        // replace an edit in progress.
        if (!tickSuppression() && !updatesPaused) {

            AttributeValue targetValue = (temperatureAttribute != null) ?  controlModel.readPendingValue(temperatureAttribute) : null;
            // When no target value is pending, the target falls back to the minimum value.
            targetTemperature = (targetValue != null) ? targetValue.numericValue() : minValue();

            if (displayRules != null) {
                int index = displayRules.indexOf(rulesByValue.get(targetTemperature));
                // A value with no labelled rule keeps the previous index.
                if (index != -1) {
                    this.index = index;
                }
            }
            else if (rangeOptions != null) {
                this.index = rangeOptions.getIndexByValue(targetTemperature);
            }

            if (currentTemperatureAttribute != null) {
                AttributeValue currentValue = controlModel.readPendingValue(currentTemperatureAttribute);
                // A missing current value keeps the last known one, while a missing status becomes
                // an empty string below.
                if (currentValue != null) {
                    currentTemperature = currentValue.numericValue();
                }
            }

            if (statusAttribute != null) {
                AttributeValue statusValue = controlModel.readPendingValue(statusAttribute);
                this.statusValue = statusValue != null ? statusValue.toString() : "";
            }

            updateSlider();
            updateControlState();
            showControlView();
        }
    }

    @Override
    protected DeviceProfile.Attribute getTemperatureAttribute()
    {
        return this.temperatureAttribute;
    }

    /**
     * Counted before writing; tickSuppression turns this count into skipped refreshes.
     */
    public void writeValue() {
        suppressCount++;
        controlModel.writeModelValue(temperatureAttribute, targetTemperature);
    }

    /**
     * Picks the next unit in AppSettings.temperatureUnits, wrapping to the first. A scale not in
     * the list gives -1 + 1 = 0, which is also the first unit. Only the preference is written; the
     * listener from bind applies it.
     */
    public void cycleScale() {
        List<TemperatureUnit> scales = Arrays.asList(AppSettings.temperatureUnits);

        int next = scales.indexOf(scale) + 1;
        TemperatureUnit nextScale;
        if (next < scales.size()) {
            nextScale = scales.get(next);
        }
        else {
            nextScale = AppSettings.temperatureUnits[0];
        }

        AppPreferences.setTemperatureScale(view.getContext(), nextScale);
    }

    /**
     * Rule mode steps one position, clamped at maxIndex; range mode skips by displayed label. When
     * read-only controls are enabled the write goes through the throttle; otherwise it is written
     * at once.
     */
    public void increment() {
        if (displayRules != null) {
            if (index < maxIndex) {
                index++;
            }
            targetTemperature = valueAt(index);
        }
        else {
            targetTemperature = incrementTemperature(targetTemperature);
        }
        view.setIncrementEnabled(index < maxIndex);
        view.setDecrementEnabled(index > 0);
        updateTexts();

        if (isReadOnlyEnabled()) {
            scheduleUpdate();
        }
        else {
            writeValue();
        }
    }

    /**
     * Same steps as increment, clamped at index 0.
     */
    public void decrement() {
        if (displayRules != null) {
            if (index > 0) {
                index--;
            }
            targetTemperature = valueAt(index);
        }
        else {
            targetTemperature = decrementTemperature(targetTemperature);
        }
        view.setIncrementEnabled(index < maxIndex);
        view.setDecrementEnabled(index > 0);
        updateTexts();

        if (isReadOnlyEnabled()) {
            scheduleUpdate();
        }
        else {
            writeValue();
        }
    }

    /**
     * Only updates the texts and the index that the step buttons start from; nothing is written.
     */
    public void onSliderChanged(double proportion) {
        targetTemperature = valueByProportion(proportion);
        // indexRange is set only in rule mode.
        if (indexRange != null) {
            index = indexRange.getIndexByProportion(proportion);
        }
        else {
            index = rangeOptions.getIndexByProportion(proportion);
        }
        updateTexts();
    }
}
