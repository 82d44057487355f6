package unnamed;

/**
 * Settings of the 3D view's drawing options panel, each with the kind of value it holds.
 */
public enum OptionKey implements PropertyKey {
    METHOD(PropertyType.ENUMERATION),
    WALK_METHOD(PropertyType.ENUMERATION),
    OLD_SORT(PropertyType.BOOLEAN),
    RANGE_START(PropertyType.INTEGER),
    RANGE_END(PropertyType.INTEGER),
    OVERLAP(PropertyType.BOOLEAN),
    INFLATE(PropertyType.BOOLEAN),
    GO_BEHIND(PropertyType.BOOLEAN),
    BY_TAN(PropertyType.BOOLEAN),
    MAX_POINTS(PropertyType.INTEGER),
    HISTO_POINTS(PropertyType.BOOLEAN),
    HISTO_SPIKES(PropertyType.BOOLEAN),
    HISTO(PropertyType.STRING),
    FREEZE_UPDATE(PropertyType.BOOLEAN),
    SHOW_FRUSTUM(PropertyType.BOOLEAN),
    SHOW_BB(PropertyType.BOOLEAN),
    COLORIZE_NODES(PropertyType.BOOLEAN),
    PERF(PropertyType.BOOLEAN);

    private final PropertyType type;

    OptionKey(PropertyType type) {
        this.type = type;
    }

    @Override
    public PropertyType getType() {
        return type;
    }

    /** @return the option a key stands for, or null when it is no option of this panel */
    public static OptionKey fromKey(PropertyKey key) {
        if (key == null)
            return null;
        // When asType gives no option, the loop below still matches a key of another kind by name.
        OptionKey option = key.asType(OptionKey.class);
        if (option != null)
            return option;
        for (OptionKey o : values()) {
            // Names must match exactly, case included, unlike the case-insensitive lookups of the
            // token enums.
            if (o.name().equals(key.name()))
                return o;
        }
        return null;
    }
}
