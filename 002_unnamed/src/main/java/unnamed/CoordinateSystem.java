package unnamed;

/**
 * The axes of a local coordinate system, as properties of the transform that places it: each is the direction of
 * one axis (a column of the rotation).
 */
public enum CoordinateSystem implements PropertyKey {
    CS_AXISX,
    CS_AXISY,
    CS_AXISZ;

    @Override
    public PropertyType getType() {
        // All three axes share one type: each value is a direction, not a point.
        return PropertyType.DIRECTION3;
    }
}
