package unnamed;

import java.util.Locale;

/**
 * Kinds of the filter nodes of a rule: conditions and the logic joining them.
 */
public enum NodeFlag {
    UNKNOWN,
    IF,
    ELSE,
    AND,
    OR;

    /** @return the flag of a name, whatever its case, or null for another name */
    public static NodeFlag fromName(String name) {
        if (name == null)
            return null;
        for (NodeFlag flag : values()) {
            // Blanks around the name are ignored and case does not matter, so " If " gives IF.
            if (flag.name().equalsIgnoreCase(name.trim()))
                return flag;
        }
        return null;
    }

    /** @return the flag of a name, whatever its case, or {@link #UNKNOWN} for another name */
    public static NodeFlag fromString(String name) {
        NodeFlag flag = fromName(name);
        // Unlike fromName, this never returns null, so callers can switch on the result.
        return flag == null ? UNKNOWN : flag;
    }

    @Override
    public String toString() {
        // Uses the root locale so the text does not change with the default locale, for example
        // the Turkish dotless i.
        return name().toLowerCase(Locale.ROOT);
    }
}
