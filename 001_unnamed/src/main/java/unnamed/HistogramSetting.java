/*
 * Keys of the histogram panel's settings, each tied to the property type of its value; from maps
 * any property key to the constant of the same name.
 */
package unnamed;

/**
 * The settings of the histogram panel.
 */
public enum HistogramSetting implements PropertyKey {
    SERIALIZER(PropertyType.ENUMERATION),
    HRH(PropertyType.BOOLEAN),
    HISTO_MODE(PropertyType.BOOLEAN),
    LOG_SCALE(PropertyType.BOOLEAN),
    HISTO_BALANCE(PropertyType.SCALE);

    private final PropertyType type;

    HistogramSetting(PropertyType type) {
        this.type = type;
    }

    @Override
    public PropertyType getType() {
        return type;
    }

    /** The setting whose name key has, or null. */
    public static HistogramSetting from(PropertyKey key) {
        if (key == null) {
            return null;
        }
        // Matching is by exact, case-sensitive name, so a key of another type with a matching name
        // maps here too; null comes back when no name matches.
        for (HistogramSetting s : values()) {
            if (s.name().equals(key.name())) {
                return s;
            }
        }
        return null;
    }
}
