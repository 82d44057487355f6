package unnamed;

/**
 * Each key carries the property type of its values: a direction or a length.
 */
public enum VectorComponent implements PropertyKey {
    /** the unit direction of a vector */
    DIRECTION_UNIT(PropertyType.DIRECTION3),
    /** the length of a vector */
    MAGNITUDE(PropertyType.LENGTH);

    private final PropertyType type;

    VectorComponent(PropertyType type) {
        this.type = type;
    }

    @Override
    public PropertyType getType() {
        return type;
    }
}
