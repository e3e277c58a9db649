package io.drarino.sdk.device;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.drarino.sdk.client.drarino.models.AttributeValue;
import io.drarino.sdk.utils.Analytics;

/**
 * What a kind of device offers and how the app shows it, as the cloud serves it
 * (GET /v1/profiles/{profileId}): the device's attributes, and presentations keyed by a name.
 * A presentation has controls (a type plus a map from the control's keys to attribute ids),
 * groups of controls, a gauge, options per attribute (a numeric range, or value options) and
 * display rules. A display rule matches an attribute's value ("match", see DisplayRulesProcessor)
 * and names what to show for it ("apply", such as a label, an image, a state or an alert).
 *
 * <pre>
 * {"id": "ac-profile-1", "name": "Room air conditioner", "wifiSetupCapable": true,
 *  "attributes": [{"id": 1, "name": "power", "semanticType": "power", "dataType": "boolean",
 *                  "writable": true, "schedulable": true}, ...],
 *  "presentations": {"default": {"label": "Air conditioner", "primaryAttributeId": 1,
 *      "gauge": {...}, "controls": [...], "groups": [...], "attributeOptions": [...],
 *      "displayRules": [...]}}}
 * </pre>
 * The JSON is read into the fields; the methods below are not part of it.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceProfile {

    /**
     * The presentation used when no presentation has the name asked for.
     */
    public static final String DEFAULT_PRESENTATION = "default";

    private String id;
    private String name;
    private boolean wifiSetupCapable;
    private Attribute[] attributes = new Attribute[0];
    private LinkedHashMap<String, Presentation> presentations = new LinkedHashMap<>();

    public String getId() {
        return id;
    }

    void setIdIfMissing(String profileId) {
        if (id == null || id.isEmpty()) {
            id = profileId;
        }
    }

    public String getName() {
        return name;
    }

    public boolean isWifiSetupCapable() {
        return wifiSetupCapable;
    }

    public Attribute[] getAttributes() {
        return (attributes != null) ? attributes : new Attribute[0];
    }

    public Attribute getAttributeById(int attributeId) {
        for (Attribute attribute : getAttributes()) {
            if (attribute != null && attribute.getId() == attributeId) {
                return attribute;
            }
        }
        return null;
    }

    /**
     * The first attribute of this semantic type. Types compare ignoring case, spaces and other
     * separators, so "Desired Temperature" finds "desiredTemperature".
     */
    public Attribute findAttributeWithSemanticType(String semanticType) {
        if (semanticType == null) {
            return null;
        }
        String wanted = normalizeName(semanticType);
        for (Attribute attribute : getAttributes()) {
            if (attribute != null && attribute.semanticType != null && normalizeName(attribute.semanticType).equals(wanted)) {
                return attribute;
            }
        }
        return null;
    }

    public boolean hasWritableAttributes() {
        for (Attribute attribute : getAttributes()) {
            if (attribute != null && attribute.isWritable()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The presentation with this name (a device may have one under its id); otherwise the
     * "default" one, otherwise the first. Null when the profile has none.
     */
    public Presentation getPresentation(String presentationName) {
        if (presentations == null || presentations.isEmpty()) {
            return null;
        }
        if (presentationName != null && presentations.containsKey(presentationName)) {
            return presentations.get(presentationName);
        }
        Presentation presentation = presentations.get(DEFAULT_PRESENTATION);
        return (presentation != null) ? presentation : presentations.values().iterator().next();
    }

    public Map<String, Presentation> getPresentations() {
        return (presentations != null) ? Collections.unmodifiableMap(presentations) : Collections.<String, Presentation>emptyMap();
    }

    /**
     * Binds display rules to attributes: a rule's own attributeId if it names one, else
     * defaultAttribute. Rules whose attribute the profile lacks are left out (and logged for
     * deviceId). The maker decides whether the rules read current or pending values.
     */
    public static DisplayRulesProcessor.Rule[] createDisplayRules(DisplayRule[] displayRules, DeviceProfile profile,
                                                                  String deviceId, Attribute defaultAttribute,
                                                                  RuleMaker maker) {
        List<DisplayRulesProcessor.Rule> rules = new ArrayList<>();
        if (displayRules != null) {
            for (DisplayRule displayRule : displayRules) {
                if (displayRule == null) {
                    continue;
                }
                Attribute attribute = defaultAttribute;
                if (displayRule.getAttributeId() != 0) {
                    attribute = (profile != null) ? profile.getAttributeById(displayRule.getAttributeId()) : null;
                }
                if (attribute == null) {
                    Analytics.logError("Display rule '" + displayRule.match + "' of device " + deviceId
                            + " has no attribute (" + displayRule.getAttributeId() + ")");
                    continue;
                }
                rules.add(maker.makeRule(attribute, displayRule));
            }
        }
        return rules.toArray(new DisplayRulesProcessor.Rule[rules.size()]);
    }

    static String normalizeName(String name) {
        StringBuilder b = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (Character.isLetterOrDigit(c)) {
                b.append(Character.toLowerCase(c));
            }
        }
        return b.toString();
    }

    private static DisplayRulesProcessor processorOrNull(DisplayRule[] displayRules, DeviceProfile profile, String deviceId,
                                                         Attribute defaultAttribute, RuleMaker maker) {
        DisplayRulesProcessor.Rule[] rules = createDisplayRules(displayRules, profile, deviceId, defaultAttribute, maker);
        return (rules.length > 0) ? new DisplayRulesProcessor(rules) : null;
    }

    /**
     * Makes the processor rule for a display rule bound to its attribute.
     */
    public static class RuleMaker {
        private final DisplayRulesProcessor.ValueSource source;

        protected RuleMaker(DisplayRulesProcessor.ValueSource source) {
            this.source = source;
        }

        public DisplayRulesProcessor.Rule makeRule(Attribute attribute, DisplayRule displayRule) {
            return new DisplayRulesProcessor.Rule(attribute, displayRule.match, displayRule.apply, source);
        }
    }

    /**
     * Rules that read the value the device confirmed: for what shows the device's state (cards,
     * gauges).
     */
    public static class CurrentValueRuleMaker extends RuleMaker {
        public CurrentValueRuleMaker() {
            super(DisplayRulesProcessor.ValueSource.CURRENT);
        }
    }

    /**
     * Rules that read the value written last while it is unconfirmed: for controls, which follow
     * the user's input at once.
     */
    public static class PendingValueRuleMaker extends RuleMaker {
        public PendingValueRuleMaker() {
            super(DisplayRulesProcessor.ValueSource.PENDING);
        }
    }

    /**
     * One value of the device.
     * <pre>{"id": 3, "name": "setTemperature", "semanticType": "Desired Temperature",
     *  "dataType": "decimal", "writable": true, "schedulable": true}</pre>
     */
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
            getterVisibility = JsonAutoDetect.Visibility.NONE,
            isGetterVisibility = JsonAutoDetect.Visibility.NONE,
            setterVisibility = JsonAutoDetect.Visibility.NONE)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Attribute {
        private int id;
        private String name;
        private String semanticType;
        private AttributeValue.DataType dataType = AttributeValue.DataType.STRING;
        private boolean writable;
        private boolean schedulable;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getSemanticType() {
            return semanticType;
        }

        public AttributeValue.DataType getDataType() {
            return dataType;
        }

        public boolean isWritable() {
            return writable;
        }

        public boolean isSchedulable() {
            return schedulable;
        }

        /**
         * Integers and decimals; not booleans, which are shown as options, nor text.
         */
        public boolean isNumericType() {
            return dataType == AttributeValue.DataType.INTEGER || dataType == AttributeValue.DataType.DECIMAL;
        }

        public boolean isNumericDecimalType() {
            return dataType == AttributeValue.DataType.DECIMAL;
        }

        @Override
        public String toString() {
            return "Attribute " + id + " (" + name + ")";
        }
    }

    /**
     * A value and what to show for it, or what to apply when an attribute's value matches.
     * <pre>{"match": "1", "apply": {"label": "Cool", "image": "res:mode_cool"}}
     * {"attributeId": 4, "match": "&gt;35", "apply": {"alert": {"level": "warning", "title": "res:...", "message": "res:..."}}}</pre>
     */
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
            getterVisibility = JsonAutoDetect.Visibility.NONE,
            isGetterVisibility = JsonAutoDetect.Visibility.NONE,
            setterVisibility = JsonAutoDetect.Visibility.NONE)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DisplayRule {
        public static final String APPLY_LABEL = "label";
        public static final String APPLY_IMAGE = "image";

        public String match;
        public Map<String, Object> apply = new HashMap<>();
        private int attributeId;

        public int getAttributeId() {
            return attributeId;
        }

        public String getApplyLabel() {
            return applyString(APPLY_LABEL);
        }

        public void setApplyLabel(String label) {
            if (apply == null) {
                apply = new HashMap<>();
            }
            apply.put(APPLY_LABEL, label);
        }

        public String getApplyImageName() {
            return applyString(APPLY_IMAGE);
        }

        private String applyString(String key) {
            Object value = (apply != null) ? apply.get(key) : null;
            return (value != null) ? value.toString() : null;
        }
    }

    /**
     * The numbers an attribute takes: min to max in steps. Index i is the value min + i * step,
     * so the indexes run from 0 to getCount().
     * <pre>{"min": 16, "max": 30, "step": 0.5, "unitLabel": "°C"}</pre>
     */
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
            getterVisibility = JsonAutoDetect.Visibility.NONE,
            isGetterVisibility = JsonAutoDetect.Visibility.NONE,
            setterVisibility = JsonAutoDetect.Visibility.NONE)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class RangeOptions {
        private static final MathContext PROPORTION = MathContext.DECIMAL64;

        private BigDecimal min = BigDecimal.ZERO;
        private BigDecimal max = BigDecimal.valueOf(100);
        private BigDecimal step = BigDecimal.ONE;
        public String unitLabel;

        public BigDecimal getMin() {
            return min;
        }

        public void setMin(int value) {
            min = BigDecimal.valueOf(value);
        }

        public void setMin(BigDecimal value) {
            min = value;
        }

        public BigDecimal getMax() {
            return max;
        }

        public void setMax(int value) {
            max = BigDecimal.valueOf(value);
        }

        public void setMax(BigDecimal value) {
            max = value;
        }

        public BigDecimal getStep() {
            return step;
        }

        public void setStep(int value) {
            step = BigDecimal.valueOf(value);
        }

        public void setStep(BigDecimal value) {
            step = value;
        }

        /**
         * A step that is missing, zero or negative counts as 1.
         */
        private BigDecimal effectiveStep() {
            return (step != null && step.signum() > 0) ? step : BigDecimal.ONE;
        }

        /**
         * The number of steps from min to max (the highest index): 16 to 30 by 0.5 gives 28. A
         * range whose max is below its min has 0.
         */
        public BigDecimal getCount() {
            BigDecimal span = max.subtract(min);
            if (span.signum() <= 0) {
                return BigDecimal.ZERO;
            }
            return span.divide(effectiveStep(), 0, RoundingMode.FLOOR);
        }

        private long clampIndex(long index) {
            long count = getCount().longValue();
            return Math.max(0, Math.min(count, index));
        }

        /**
         * min + index * step, with the index kept within 0..getCount().
         */
        public BigDecimal getValueByIndex(long index) {
            return min.add(effectiveStep().multiply(BigDecimal.valueOf(clampIndex(index))));
        }

        /**
         * The index of the step nearest to the value (halves round up), within 0..getCount().
         */
        public long getIndexByValue(BigDecimal value) {
            if (value == null) {
                return 0;
            }
            BigDecimal steps = value.subtract(min).divide(effectiveStep(), 0, RoundingMode.HALF_UP);
            return clampIndex(steps.longValue());
        }

        /**
         * Where the value lies between min (0) and max (1), kept within 0..1. A range of one
         * value gives 0.
         */
        public double getProportionByValue(BigDecimal value) {
            BigDecimal span = max.subtract(min);
            if (value == null || span.signum() <= 0) {
                return 0;
            }
            double proportion = value.subtract(min).divide(span, PROPORTION).doubleValue();
            return Math.max(0, Math.min(1, proportion));
        }

        /**
         * The index nearest to the proportion of the range (0 gives 0, 1 gives getCount()).
         */
        public long getIndexByProportion(double proportion) {
            double p = Double.isNaN(proportion) ? 0 : Math.max(0, Math.min(1, proportion));
            BigDecimal index = getCount().multiply(BigDecimal.valueOf(p)).setScale(0, RoundingMode.HALF_UP);
            return clampIndex(index.longValue());
        }

        /**
         * The step value nearest to the proportion of the range.
         */
        public BigDecimal getValueByProportion(double proportion) {
            return getValueByIndex(getIndexByProportion(proportion));
        }
    }

    /**
     * How one attribute is shown: its label, and either its range or its value options.
     * <pre>{"attributeId": 3, "label": "Set temperature", "rangeOptions": {...}}
     * {"attributeId": 2, "label": "Mode", "valueOptions": [{"match": "0", "apply": {"label": "Cool"}}, ...]}</pre>
     */
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
            getterVisibility = JsonAutoDetect.Visibility.NONE,
            isGetterVisibility = JsonAutoDetect.Visibility.NONE,
            setterVisibility = JsonAutoDetect.Visibility.NONE)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AttributeOptions {
        private int attributeId;
        private String label;
        private RangeOptions rangeOptions;
        private DisplayRule[] valueOptions;

        public int getAttributeId() {
            return attributeId;
        }

        public String getLabel() {
            return label;
        }

        public RangeOptions getRangeOptions() {
            return rangeOptions;
        }

        public DisplayRule[] getValueOptions() {
            return valueOptions;
        }

        /**
         * The label of the first value option that matches the value, else fallback.
         */
        public String findValueOptionsLabel(AttributeValue value, String fallback) {
            if (valueOptions != null) {
                for (DisplayRule option : valueOptions) {
                    if (option != null && DisplayRulesProcessor.matches(option.match, value)) {
                        String optionLabel = option.getApplyLabel();
                        if (optionLabel != null) {
                            return optionLabel;
                        }
                    }
                }
            }
            return fallback;
        }
    }

    /**
     * One control: its type (such as "powermode", "climatecontrol", "menucontrol", "switch",
     * "slider", "stringcontrol", "batterylevel"), the attribute behind each of its keys, and its
     * display rules.
     * <pre>{"id": 1, "type": "powermode", "attributeMap": {"power": 1, "mode": 2}, "displayRules": []}</pre>
     */
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
            getterVisibility = JsonAutoDetect.Visibility.NONE,
            isGetterVisibility = JsonAutoDetect.Visibility.NONE,
            setterVisibility = JsonAutoDetect.Visibility.NONE)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Control {
        private int id;
        private String type;
        private String label;
        private LinkedHashMap<String, Integer> attributeMap = new LinkedHashMap<>();
        private DisplayRule[] displayRules;

        public int getId() {
            return id;
        }

        public String getType() {
            return (type != null) ? type : "";
        }

        public String getLabel() {
            return label;
        }

        public Map<String, Integer> getAttributeMap() {
            return (attributeMap != null) ? attributeMap : Collections.<String, Integer>emptyMap();
        }

        /**
         * The attribute id behind the key (matched as written, then ignoring case), or 0 when the
         * control has no such key.
         */
        public int getAttributeIdByKey(String key) {
            Map<String, Integer> map = getAttributeMap();
            Integer attributeId = map.get(key);
            if (attributeId == null && key != null) {
                for (Map.Entry<String, Integer> entry : map.entrySet()) {
                    if (key.equalsIgnoreCase(entry.getKey())) {
                        attributeId = entry.getValue();
                        break;
                    }
                }
            }
            return (attributeId != null) ? attributeId : 0;
        }

        public boolean refersToAttributeId(int attributeId) {
            return getAttributeMap().containsValue(attributeId);
        }

        public boolean refersToWritableAttribute(DeviceProfile profile) {
            for (Integer attributeId : getAttributeMap().values()) {
                Attribute attribute = (attributeId != null) ? profile.getAttributeById(attributeId) : null;
                if (attribute != null && attribute.isWritable()) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Whether one of the control's attributes can be scheduled. Ids the profile lacks are
         * logged for deviceId.
         */
        public boolean refersToSchedulableAttribute(DeviceProfile profile, String deviceId) {
            boolean schedulable = false;
            for (Map.Entry<String, Integer> entry : getAttributeMap().entrySet()) {
                Attribute attribute = (entry.getValue() != null) ? profile.getAttributeById(entry.getValue()) : null;
                if (attribute == null) {
                    Analytics.logError("Control " + id + " of device " + deviceId + ": key '" + entry.getKey()
                            + "' names unknown attribute " + entry.getValue());
                } else if (attribute.isSchedulable()) {
                    schedulable = true;
                }
            }
            return schedulable;
        }

        /**
         * The control's display rules, matched against pending values; rules without an
         * attributeId match the given attribute. Null when the control has no rules.
         */
        public DisplayRulesProcessor getDisplayRulesProcessor(DeviceProfile profile, String deviceId, Attribute attribute) {
            return processorOrNull(displayRules, profile, deviceId, attribute, new PendingValueRuleMaker());
        }

        boolean isOfType(String controlType) {
            return controlType == null || getType().equalsIgnoreCase(controlType);
        }
    }

    /**
     * A set of controls shown together, with its own label and gauge.
     * <pre>{"label": "Climate", "controls": [1, 2, 3], "gauge": {...}}</pre>
     */
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
            getterVisibility = JsonAutoDetect.Visibility.NONE,
            isGetterVisibility = JsonAutoDetect.Visibility.NONE,
            setterVisibility = JsonAutoDetect.Visibility.NONE)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Group {
        private String label;
        private Gauge gauge;
        private int[] controls = new int[0];

        public String getLabel() {
            return label;
        }

        public Gauge getGauge() {
            return gauge;
        }

        /**
         * The ids of the group's controls.
         */
        public int[] getControls() {
            return (controls != null) ? controls.clone() : new int[0];
        }

        public int getControlIdCount() {
            return (controls != null) ? controls.length : 0;
        }

        public int getControlId(int index) {
            return controls[index];
        }

        public boolean containsControl(int controlId) {
            for (int i = 0; i < getControlIdCount(); i++) {
                if (controls[i] == controlId) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Image frames: URIs of the plain images and, optionally, of the card images at the same
     * positions. A URI is a "res:" drawable name or a URL.
     * <pre>{"uris": ["res:fan_frame_1", "res:fan_frame_2"], "cardUris": ["https://.../card_1.png", null]}</pre>
     */
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
            getterVisibility = JsonAutoDetect.Visibility.NONE,
            isGetterVisibility = JsonAutoDetect.Visibility.NONE,
            setterVisibility = JsonAutoDetect.Visibility.NONE)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Icon {
        private String[] uris = new String[0];
        private String[] cardUris = new String[0];

        public int getURICount() {
            return (uris != null) ? uris.length : 0;
        }

        public String getURI(int index) {
            return (index >= 0 && index < getURICount()) ? uris[index] : null;
        }

        /**
         * The card image at the index, or null when there is none.
         */
        public String getCardURI(int index) {
            return (cardUris != null && index >= 0 && index < cardUris.length) ? cardUris[index] : null;
        }
    }

    /**
     * The device's picture: background and foreground frames, a label ("@4" shows attribute 4's
     * value), and display rules that animate it.
     * <pre>{"type": "", "label": "@4", "labelColor": "#FFFFFF", "labelSize": "medium", "attributeId": 1,
     *  "backgroundIcon": {...}, "foregroundIcon": {...},
     *  "displayRules": [{"match": "1", "apply": {"rotateForeground": {"state": "start"}}}]}</pre>
     */
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
            getterVisibility = JsonAutoDetect.Visibility.NONE,
            isGetterVisibility = JsonAutoDetect.Visibility.NONE,
            setterVisibility = JsonAutoDetect.Visibility.NONE)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Gauge {
        private static final int WHITE = 0xFFFFFFFF;

        private String type;
        private String label;
        private String labelColor;
        private String labelSize;
        private int attributeId;
        private Icon backgroundIcon;
        private Icon foregroundIcon;
        private DisplayRule[] displayRules;

        public String getType() {
            return type;
        }

        public String getLabel() {
            return label;
        }

        /**
         * The label colour "#RRGGBB" or "#AARRGGBB" as an ARGB int; white when it is missing or
         * unreadable.
         */
        public int getLabelColor() {
            if (labelColor == null) {
                return WHITE;
            }
            String hex = labelColor.trim();
            if (hex.startsWith("#")) {
                hex = hex.substring(1);
            }
            try {
                long value = Long.parseLong(hex, 16);
                if (hex.length() == 6) {
                    return (int) (0xFF000000L | value);
                }
                if (hex.length() == 8) {
                    return (int) value;
                }
            } catch (NumberFormatException e) {
                Analytics.logError("Unreadable gauge label colour: " + labelColor);
            }
            return WHITE;
        }

        public String getLabelSize() {
            return labelSize;
        }

        public Icon getBackgroundIcon() {
            return backgroundIcon;
        }

        public Icon getForegroundIcon() {
            return foregroundIcon;
        }

        /**
         * The gauge's display rules, matched against current values; rules without an
         * attributeId match the gauge's attribute. Null when the gauge has no rules.
         */
        public DisplayRulesProcessor getDisplayRulesProcessor(DeviceProfile profile, String deviceId) {
            Attribute attribute = (attributeId != 0 && profile != null) ? profile.getAttributeById(attributeId) : null;
            return processorOrNull(displayRules, profile, deviceId, attribute, new CurrentValueRuleMaker());
        }
    }

    /**
     * How the app shows the device.
     * <pre>{"label": "Air conditioner", "primaryAttributeId": 1, "displayRulesEnabled": true,
     *  "readOnlyControls": false, "gauge": {...}, "controls": [...], "groups": [...],
     *  "attributeOptions": [...], "displayRules": [...]}</pre>
     */
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
            getterVisibility = JsonAutoDetect.Visibility.NONE,
            isGetterVisibility = JsonAutoDetect.Visibility.NONE,
            setterVisibility = JsonAutoDetect.Visibility.NONE)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Presentation {
        private String label;
        private int primaryAttributeId;
        private boolean displayRulesEnabled = true;
        private boolean readOnlyControls;
        private Gauge gauge;
        private Control[] controls = new Control[0];
        private Group[] groups = new Group[0];
        private AttributeOptions[] attributeOptions = new AttributeOptions[0];
        private DisplayRule[] displayRules;

        public String getLabel() {
            return label;
        }

        public int getPrimaryAttributeId() {
            return primaryAttributeId;
        }

        public boolean isDisplayRulesEnabled() {
            return displayRulesEnabled;
        }

        public boolean isReadOnlyControls() {
            return readOnlyControls;
        }

        public Gauge getGauge() {
            return gauge;
        }

        public Control[] getControls() {
            return (controls != null) ? controls.clone() : new Control[0];
        }

        public int getControlCount() {
            return (controls != null) ? controls.length : 0;
        }

        public Control getControlById(int controlId) {
            for (Control control : getControls()) {
                if (control != null && control.getId() == controlId) {
                    return control;
                }
            }
            return null;
        }

        public Group[] getGroups() {
            return (groups != null) ? groups.clone() : new Group[0];
        }

        public int getGroupCount() {
            return (groups != null) ? groups.length : 0;
        }

        public Group getGroup(int index) {
            return groups[index];
        }

        /**
         * The presentation's own display rules (for the device as a whole); null when it has
         * none.
         */
        public DisplayRule[] getDisplayRules() {
            return displayRules;
        }

        public AttributeOptions getAttributeOptionsById(int attributeId) {
            if (attributeOptions != null) {
                for (AttributeOptions options : attributeOptions) {
                    if (options != null && options.getAttributeId() == attributeId) {
                        return options;
                    }
                }
            }
            return null;
        }

        public AttributeOptions getPrimaryAttributeOptions() {
            return getAttributeOptionsById(primaryAttributeId);
        }

        /**
         * The first control of the type (ignoring case; null for any type) that uses the
         * attribute.
         */
        public Control findControlThatReferencesAttribute(Attribute attribute, String controlType) {
            if (attribute == null) {
                return null;
            }
            for (Control control : getControls()) {
                if (control != null && control.isOfType(controlType) && control.refersToAttributeId(attribute.getId())) {
                    return control;
                }
            }
            return null;
        }

        public Group findGroupThatReferencesControl(Control control) {
            if (control == null) {
                return null;
            }
            for (Group group : getGroups()) {
                if (group != null && group.containsControl(control.getId())) {
                    return group;
                }
            }
            return null;
        }

        /**
         * Whether some group has a control that writes an attribute.
         */
        public boolean hasGroupsWithWritableControls(DeviceProfile profile) {
            for (Group group : getGroups()) {
                if (group == null) {
                    continue;
                }
                for (int controlId : group.getControls()) {
                    Control control = getControlById(controlId);
                    if (control != null && control.refersToWritableAttribute(profile)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    @Override
    public String toString() {
        return "DeviceProfile " + id + " (" + name + ")";
    }
}
