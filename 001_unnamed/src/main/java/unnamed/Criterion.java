package unnamed;

import java.util.Locale;
import java.util.Map;

/**
 * A condition of a filter: a property of the item compared with a value by an operator, as numbers or as text.
 * Without a property name the item itself is compared.
 */
public class Criterion {

    private final String property;

    private final ComparisonOperator operator;

    private final Object value;

    private final ValueType type;

    public Criterion(String property, ComparisonOperator operator, Object value, ValueType type) {
        this.property = property;
        this.operator = operator;
        this.value = value;
        this.type = type;
    }

    public String getProperty() {
        return property;
    }

    public ComparisonOperator getOperator() {
        return operator;
    }

    public Object getValue() {
        return value;
    }

    public ValueType getType() {
        return type;
    }

    /** True when the item's property compares with the value as the operator asks. */
    public boolean matches(Object item) {
        Object actual = valueOf(item);
        // A missing property or a null item never matches, not even for O_NOT_EQUAL.
        if (actual == null) {
            return false;
        }
        if (type == ValueType.V_STRING) {
            // With V_STRING a null value is compared as empty text.
            return compareText(actual.toString(), value == null ? "" : value.toString());
        }
        // Number values are used directly; any other value is parsed as text, trimmed. If either
        // side fails, there is no match. For example, "12.5" against 3 with O_HIGHER is true.
        Double a = number(actual);
        Double b = number(value);
        if (a == null || b == null) {
            return false;
        }
        // Double.compare treats NaN as equal to NaN and -0.0 as less than 0.0, so 0.0 O_EQUAL -0.0
        // is false.
        int cmp = Double.compare(a, b);
        switch (operator) {
            case O_EQUAL:
                return cmp == 0;
            case O_NOT_EQUAL:
                return cmp != 0;
            case O_LESS:
                return cmp < 0;
            case O_LESS_OR_EQUAL:
                return cmp <= 0;
            case O_HIGHER:
                return cmp > 0;
            case O_HIGHER_OR_EQUAL:
                return cmp >= 0;
            // Text-only operators on numeric types compare the values' text. For example, 210
            // O_CONTAINS 1 is true.
            default:
                return compareText(actual.toString(), String.valueOf(value));
        }
    }

    private boolean compareText(String actual, String expected) {
        switch (operator) {
            case O_EQUAL:
                return actual.equals(expected);
            case O_NOT_EQUAL:
                return !actual.equals(expected);
            case O_LESS:
                // compareTo orders by characters, not by number: "10" is less than "9".
                return actual.compareTo(expected) < 0;
            case O_LESS_OR_EQUAL:
                return actual.compareTo(expected) <= 0;
            case O_HIGHER:
                return actual.compareTo(expected) > 0;
            case O_HIGHER_OR_EQUAL:
                return actual.compareTo(expected) >= 0;
            case O_CONTAINS:
                // Locale.ROOT keeps case folding the same whatever the default locale is.
                return actual.toLowerCase(Locale.ROOT).contains(expected.toLowerCase(Locale.ROOT));
            case O_CONTAINS_CASE_SENSITIVE:
                return actual.contains(expected);
            case O_STARTS_WITH:
                return actual.startsWith(expected);
            // Any operator not listed here never matches.
            default:
                return false;
        }
    }

    /** The item itself without a property name, else the property read from a map or a configuration map. */
    private Object valueOf(Object item) {
        if (property == null) {
            return item;
        }
        if (item instanceof Map<?, ?> map) {
            // An absent key gives null, which means no match.
            return map.get(property);
        }
        if (item instanceof ConfigMap config) {
            return config.get(property);
        }
        // Any other kind of item has no properties, so it never matches.
        return null;
    }

    /**
     * The operator a filter definition names: the constant's name with or without its O_ prefix, or its sign
     * (=, !=, <, <=, >, >=). Unknown text gives null.
     */
    public static ComparisonOperator parseRange(String text) {
        if (text == null) {
            return null;
        }
        // Signs are checked before names, after trimming; "==" and "<>" are accepted too.
        String t = text.trim();
        switch (t) {
            case "=":
            case "==":
                return ComparisonOperator.O_EQUAL;
            case "!=":
            case "<>":
                return ComparisonOperator.O_NOT_EQUAL;
            case "<":
                return ComparisonOperator.O_LESS;
            case "<=":
                return ComparisonOperator.O_LESS_OR_EQUAL;
            case ">":
                return ComparisonOperator.O_HIGHER;
            case ">=":
                return ComparisonOperator.O_HIGHER_OR_EQUAL;
            default:
                break;
        }
        // Names are case-insensitive: "less", "LESS" and "o_less" all give O_LESS.
        String name = t.toUpperCase(Locale.ROOT);
        for (ComparisonOperator op : ComparisonOperator.values()) {
            if (op.name().equals(name) || op.name().equals("O_" + name)) {
                return op;
            }
        }
        return null;
    }

    /** The value type a filter definition names: the constant's name with or without its V_ prefix; else null. */
    public static ValueType parseType(String text) {
        if (text == null) {
            return null;
        }
        // Names are case-insensitive and the V_ prefix is optional, as in parseRange.
        String name = text.trim().toUpperCase(Locale.ROOT);
        for (ValueType type : ValueType.values()) {
            if (type.name().equals(name) || type.name().equals("V_" + name)) {
                return type;
            }
        }
        return null;
    }

    private static Double number(Object o) {
        if (o instanceof Number n) {
            return n.doubleValue();
        }
        if (o == null) {
            return null;
        }
        try {
            return Double.parseDouble(o.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        // For example, property "size", O_LESS and 5 give "size O_LESS 5"; without a property the
        // leading name and space are left out.
        return (property == null ? "" : property + " ") + operator + " " + value;
    }
}
