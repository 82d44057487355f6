package unnamed;

/**
 * Properties shown for an item: identity, comment, lock and export flags, creator and dates, software version and field of view.
 */
public enum ItemProperty implements PropertyKey {
    /**
     * Each constant carries the type of its value, returned by getType; the declaration order is
     * the order of values().
     */
    ID(PropertyType.INTEGER),
    NAME(PropertyType.STRING),
    COMMENT(PropertyType.STRING_MULTILINE),
    SHOWCOMMENT(PropertyType.BOOLEAN),
    LOCKED(PropertyType.BOOLEAN),
    CREATOR(PropertyType.STRING),
    DATE_CREATED(PropertyType.STRING),
    EXPORT(PropertyType.BOOLEAN),
    VERSION_SOFT(PropertyType.STRING),
    FOV(PropertyType.ANGLE);

    private final PropertyType type;

    ItemProperty(PropertyType type) {
        this.type = type;
    }

    @Override
    public PropertyType getType() {
        return type;
    }
}
