/*
 * Each constant carries the PropertyType of its value, and fromKey maps any PropertyKey to the
 * constant of the same name.
 */
package unnamed;

/**
 * The settings of the histogram view.
 */
public enum HistogramProperty implements PropertyKey {
    SERIALIZER(PropertyType.ENUMERATION),
    HRH(PropertyType.BOOLEAN),
    HISTO_MODE(PropertyType.BOOLEAN),
    LOG_SCALE(PropertyType.BOOLEAN),
    HISTO_BALANCE(PropertyType.SCALE);

    private final PropertyType type;

    HistogramProperty(PropertyType type) {
        this.type = type;
    }

    @Override
    public PropertyType getType() {
        return type;
    }

    /** The property whose name key has, or null. */
    public static HistogramProperty fromKey(PropertyKey key) {
        if (key == null) {
            return null;
        }
        // The match goes by name only, so a key of another enum maps here whenever its name
        // matches, whatever its type.
        for (HistogramProperty p : values()) {
            if (p.name().equals(key.name())) {
                return p;
            }
        }
        return null;
    }
}
