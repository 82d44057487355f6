package unnamed;

import java.util.Locale;

/**
 * Physical quantities that values are measured and formatted in.
 */
public enum Formatter {
    NONE,
    LENGTH,
    ANGLE,
    SURFACE,
    VOLUME,
    MASS,
    TIME;

    /** Readable name of the quantity, e.g. "Length". */
    public String getLabel() {
        String n = name().toLowerCase(Locale.ROOT);
        return Character.toUpperCase(n.charAt(0)) + n.substring(1);
    }
}
