package io.drarino.sdk.device;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.drarino.sdk.client.drarino.models.AttributeValue;

/**
 * Runs display rules against a model's attribute values. Rules are checked in order; every rule
 * whose attribute value matches adds its apply parameters, and a parameter set by an earlier rule
 * is kept (so a "*" rule at the end gives the defaults).
 *
 * <p>A match expression is one or more alternatives separated by commas; it matches when any of
 * them does:
 * <ul>
 * <li>"*" (or an empty match): any value, even none;</li>
 * <li>a value, read with the attribute's data type: "1", "22.5", "true" (equals 1 for a boolean),
 * "cool" (text, compared exactly);</li>
 * <li>an inclusive numeric range: "10-20", "-5-5", "-10--1";</li>
 * <li>a comparison with a number: "&gt;30", "&gt;=30", "&lt;10", "&lt;=10", "!=0", "=4".</li>
 * </ul>
 * All but "*" need a value; an attribute without one matches nothing else.
 */
public class DisplayRulesProcessor {

    private static final Pattern RANGE = Pattern.compile("^(-?\\d+(?:\\.\\d+)?)\\s*-\\s*(-?\\d+(?:\\.\\d+)?)$");
    private static final Pattern COMPARISON = Pattern.compile("^(>=|<=|!=|==|=|>|<)\\s*(.*)$");

    /**
     * Where a rule reads its attribute's value from.
     */
    public enum ValueSource {
        /**
         * The value the device confirmed.
         */
        CURRENT,
        /**
         * The value written last, while it is not yet confirmed; else the current value.
         */
        PENDING
    }

    /**
     * One display rule bound to the attribute whose value it matches.
     */
    public static class Rule {
        private final DeviceProfile.Attribute attribute;
        private final String match;
        private final Map<String, Object> apply;
        private final ValueSource source;

        public Rule(DeviceProfile.Attribute attribute, String match, Map<String, Object> apply, ValueSource source) {
            this.attribute = attribute;
            this.match = match;
            this.apply = (apply != null) ? apply : Collections.<String, Object>emptyMap();
            this.source = source;
        }

        public DeviceProfile.Attribute getAttribute() {
            return attribute;
        }

        public String getMatch() {
            return match;
        }

        public Map<String, Object> getApply() {
            return apply;
        }

        public ValueSource getSource() {
            return source;
        }

        boolean appliesTo(ControlModel model) {
            AttributeValue value = (source == ValueSource.CURRENT)
                    ? model.readCurrentValue(attribute)
                    : model.readPendingValue(attribute);
            return matches(match, value);
        }
    }

    private final List<Rule> rules = new ArrayList<>();

    public DisplayRulesProcessor(Rule[] rules) {
        if (rules != null) {
            for (Rule rule : rules) {
                if (rule != null) {
                    this.rules.add(rule);
                }
            }
        }
    }

    public int getRuleCount() {
        return rules.size();
    }

    /**
     * Adds the apply parameters of every matching rule to params, keeping parameters already
     * there.
     */
    public void process(ApplyParams params, ControlModel model) {
        for (Rule rule : rules) {
            if (!rule.appliesTo(model)) {
                continue;
            }
            for (Map.Entry<String, Object> entry : rule.getApply().entrySet()) {
                if (!params.containsKey(entry.getKey())) {
                    params.put(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    /**
     * Whether the match expression (see the class comment) accepts the value; value may be null.
     */
    public static boolean matches(String match, AttributeValue value) {
        if (match == null || match.trim().isEmpty() || match.trim().equals("*")) {
            return true;
        }
        if (value == null) {
            return false;
        }
        // Text is first compared whole, so a text value may contain commas or dashes.
        if (value.getDataType() == AttributeValue.DataType.STRING && match.equals(value.toString())) {
            return true;
        }
        for (String alternative : match.split(",")) {
            if (matchesAlternative(alternative.trim(), value)) {
                return true;
            }
        }
        return false;
    }

    private static boolean matchesAlternative(String alternative, AttributeValue value) {
        if (alternative.isEmpty()) {
            return false;
        }
        if (alternative.equals("*")) {
            return true;
        }

        Matcher range = RANGE.matcher(alternative);
        if (range.matches()) {
            BigDecimal number = value.numericValue();
            if (number == null) {
                return false;
            }
            BigDecimal low = new BigDecimal(range.group(1));
            BigDecimal high = new BigDecimal(range.group(2));
            if (low.compareTo(high) > 0) {
                BigDecimal swap = low;
                low = high;
                high = swap;
            }
            return number.compareTo(low) >= 0 && number.compareTo(high) <= 0;
        }

        Matcher comparison = COMPARISON.matcher(alternative);
        if (comparison.matches()) {
            return compare(comparison.group(1), comparison.group(2).trim(), value);
        }

        return equalsValue(alternative, value);
    }

    private static boolean compare(String operator, String operand, AttributeValue value) {
        if (operator.equals("=") || operator.equals("==")) {
            return equalsValue(operand, value);
        }
        if (operator.equals("!=")) {
            return !equalsValue(operand, value);
        }
        BigDecimal number = value.numericValue();
        BigDecimal limit = parseNumber(operand, value.getDataType());
        if (number == null || limit == null) {
            return false;
        }
        int order = number.compareTo(limit);
        switch (operator) {
            case ">":
                return order > 0;
            case ">=":
                return order >= 0;
            case "<":
                return order < 0;
            default:
                return order <= 0;
        }
    }

    /**
     * The operand read with the value's data type (so "true" is 1 for a boolean), or null when it
     * isn't a number.
     */
    private static BigDecimal parseNumber(String operand, AttributeValue.DataType dataType) {
        try {
            AttributeValue.DataType type = (dataType == AttributeValue.DataType.STRING)
                    ? AttributeValue.DataType.DECIMAL : dataType;
            return new AttributeValue(operand, type).numericValue();
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean equalsValue(String operand, AttributeValue value) {
        if (value.getDataType() == AttributeValue.DataType.STRING) {
            return operand.equals(value.toString());
        }
        try {
            return new AttributeValue(operand, value.getDataType()).compareTo(value) == 0;
        } catch (NumberFormatException e) {
            // A word against a number (say "on" for a boolean): compare the wire forms.
            return operand.toLowerCase(Locale.ROOT).equals(value.toString().toLowerCase(Locale.ROOT));
        }
    }
}
