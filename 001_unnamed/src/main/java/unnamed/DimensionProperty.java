package unnamed;

/**
 * Dimensions of a pipe or cylinder shown as columns.
 */
public enum DimensionProperty implements PropertyKey {
    /**
     * Diameter uses the pipe diameter type, not the plain length type that LENGTH uses.
     */
    DIAMETER(PropertyType.PIPE_DIAM),
    LENGTH(PropertyType.LENGTH);

    private final PropertyType type;

    DimensionProperty(PropertyType type) {
        this.type = type;
    }

    @Override
    public PropertyType getType() {
        return type;
    }
}
