package io.drarino.sdk.client.drarino.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * A device attribute's value, typed by the attribute's data type. Numbers keep the scale they were
 * written with ("20" stays 20, "20.0" stays 20.0). Booleans are held as 1 or 0, and their wire
 * form is "1" or "0". toString() gives the wire form sent to the cloud.
 */
public class AttributeValue implements Comparable<AttributeValue> {

    public enum DataType {
        BOOLEAN,
        INTEGER,
        DECIMAL,
        STRING;

        boolean isNumeric() {
            return this != STRING;
        }

        /**
         * Reads the data type a device profile names, case-insensitively. The sized integer and
         * floating point names of device descriptions map onto INTEGER and DECIMAL, text and raw
         * bytes onto STRING.
         */
        @JsonCreator
        public static DataType fromName(String name) {
            String n = name.trim().toLowerCase(Locale.US);
            if (n.equals("boolean") || n.equals("bool")) {
                return BOOLEAN;
            }
            if (n.equals("integer") || n.equals("int") || n.equals("long") || n.equals("enum")
                    || n.matches("u?int(8|16|32|64)")) {
                return INTEGER;
            }
            if (n.equals("decimal") || n.equals("float") || n.equals("double") || n.equals("number")
                    || n.matches("(u?fixed|float)(8|16|32|64)?")) {
                return DECIMAL;
            }
            if (n.equals("string") || n.equals("utf8") || n.equals("text") || n.equals("raw")) {
                return STRING;
            }
            throw new IllegalArgumentException("Unknown attribute data type: " + name);
        }
    }

    private final DataType dataType;
    private BigDecimal number;
    private String text;

    /**
     * A value of the given type at its zero: 0, false, or the empty string.
     */
    public AttributeValue(DataType dataType) {
        this.dataType = dataType;
        if (dataType.isNumeric()) {
            number = BigDecimal.ZERO;
        } else {
            text = "";
        }
    }

    /**
     * Parses the wire form. Booleans accept "1"/"0" and "true"/"false"; numbers must parse as a
     * decimal number, or NumberFormatException is thrown.
     */
    public AttributeValue(String value, DataType dataType) {
        this.dataType = dataType;
        if (dataType == DataType.BOOLEAN) {
            number = parseBoolean(value);
        } else if (dataType.isNumeric()) {
            if (value == null) {
                throw new NumberFormatException("null");
            }
            number = new BigDecimal(value.trim());
        } else {
            text = value;
        }
    }

    private static BigDecimal parseBoolean(String value) {
        if (value == null) {
            throw new NumberFormatException("null");
        }
        String v = value.trim();
        if (v.equalsIgnoreCase("true")) {
            return BigDecimal.ONE;
        }
        if (v.equalsIgnoreCase("false")) {
            return BigDecimal.ZERO;
        }
        return new BigDecimal(v).signum() != 0 ? BigDecimal.ONE : BigDecimal.ZERO;
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setValue(BigDecimal value) {
        if (dataType == DataType.BOOLEAN) {
            number = value.signum() != 0 ? BigDecimal.ONE : BigDecimal.ZERO;
        } else if (dataType.isNumeric()) {
            number = value;
        } else {
            text = value.toPlainString();
        }
    }

    /**
     * The number this value holds; a text value that reads as a number gives that number, any
     * other text gives null.
     */
    public BigDecimal numericValue() {
        if (number != null) {
            return number;
        }
        try {
            return text != null ? new BigDecimal(text.trim()) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * True for any non-zero number, and for the texts "true" and "1".
     */
    public Boolean booleanValue() {
        if (number != null) {
            return number.signum() != 0;
        }
        String v = text != null ? text.trim() : "";
        return v.equalsIgnoreCase("true") || v.equals("1");
    }

    /**
     * Numbers compare by value whatever their scale (20 equals 20.0). When either side is text,
     * the wire forms are compared. Any value sorts after null.
     */
    @Override
    public int compareTo(AttributeValue other) {
        if (other == null) {
            return 1;
        }
        if (number != null && other.number != null) {
            return number.compareTo(other.number);
        }
        return toString().compareTo(other.toString());
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof AttributeValue) && compareTo((AttributeValue) o) == 0;
    }

    @Override
    public int hashCode() {
        // Text that reads as a number hashes as that number, since it equals the number whose
        // wire form it is.
        BigDecimal n = numericValue();
        if (n != null) {
            return n.signum() == 0 ? 0 : n.stripTrailingZeros().hashCode();
        }
        return toString().hashCode();
    }

    @Override
    public String toString() {
        if (number != null) {
            return number.toPlainString();
        }
        return text != null ? text : "";
    }
}
