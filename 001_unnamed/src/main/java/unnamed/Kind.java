/*
 * Each operator pairs a symbol with a label, and the two static lookups turn text back into a
 * constant, returning UNDEFINED when nothing matches.
 */
package unnamed;

/**
 * Comparison operators of rule conditions.
 */
public enum Kind {
    UNDEFINED("", "undefined"),
    EQUALS("=", "equals"),
    IN("in", "in"),
    CONTAINS("contains", "contains"),
    NOT("not", "not");

    private final String symbol;
    private final String label;

    Kind(String symbol, String label) {
        this.symbol = symbol;
        this.label = label;
    }

    public String getSymbol() {
        return symbol;
    }

    public String label() {
        return label;
    }

    public String getName() {
        return name();
    }

    /** The operator of that name (ignoring case), or UNDEFINED. */
    public static Kind fromName(String name) {
        for (Kind kind : values()) {
            // Either the constant name or the label matches, so "Equals" gives EQUALS; a null name
            // matches nothing and gives UNDEFINED.
            if (kind.name().equalsIgnoreCase(name) || kind.label.equalsIgnoreCase(name)) {
                return kind;
            }
        }
        return UNDEFINED;
    }

    /** The operator written with that symbol, or UNDEFINED. */
    public static Kind fromSymbol(String symbol) {
        if (symbol != null) {
            for (Kind kind : values()) {
                // The input is trimmed and compared ignoring case, so " IN " gives IN; the loop
                // never returns UNDEFINED.
                if (kind != UNDEFINED && kind.symbol.equalsIgnoreCase(symbol.trim())) {
                    return kind;
                }
            }
        }
        return UNDEFINED;
    }
}
