package unnamed;

public enum ShapeDimension implements PropertyKey {
    HEIGHT,
    X_BOTTOM,
    X_OFFSET,
    X_TOP,
    Y_BOTTOM,
    Y_OFFSET,
    Y_TOP;

    /** Every dimension of a shape is a length. */
    @Override
    public PropertyType getType() {
        // All seven constants are lengths. A constant of another type needs its own override.
        return PropertyType.LENGTH;
    }
}
