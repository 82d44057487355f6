package unnamed;

/**
 * Settings of the scene traversal and its debugging displays, each a property of the scene settings.
 */
public enum SceneOption implements PropertyKey {
    METHOD(PropertyType.ENUMERATION),
    WALK_METHOD(PropertyType.ENUMERATION),
    OLD_SORT(PropertyType.BOOLEAN),
    RANGE_START(PropertyType.INTEGER),
    RANGE_END(PropertyType.INTEGER),
    OVERLAP(PropertyType.SCALE),
    INFLATE(PropertyType.SCALE),
    GO_BEHIND(PropertyType.SCALE),
    BY_TAN(PropertyType.BOOLEAN),
    MAX_POINTS(PropertyType.INTEGER),
    HISTO_POINTS(PropertyType.BOOLEAN),
    HISTO_SPIKES(PropertyType.SCALE),
    HISTO(PropertyType.STRING_MULTILINE),
    FREEZE_UPDATE(PropertyType.BOOLEAN),
    SHOW_FRUSTUM(PropertyType.BOOLEAN),
    SHOW_BB(PropertyType.BOOLEAN),
    COLORIZE_NODES(PropertyType.BOOLEAN),
    PERF(PropertyType.STRING_MULTILINE);

    private final PropertyType type;

    SceneOption(PropertyType type) {
        this.type = type;
    }

    @Override
    public PropertyType getType() {
        return type;
    }

    /** The option that key stands for (the option itself, or the option of the same name), or null. */
    public static SceneOption fromKey(PropertyKey key) {
        // This is checked before null: a SceneOption key returns itself with no name lookup.
        if (key instanceof SceneOption option) {
            return option;
        }
        if (key == null) {
            return null;
        }
        // Other keys match by exact, case-sensitive constant name, and a key with no match gives
        // null.
        for (SceneOption option : values()) {
            if (option.name().equals(key.name())) {
                return option;
            }
        }
        return null;
    }
}
