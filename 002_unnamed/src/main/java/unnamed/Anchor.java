package unnamed;

/**
 * The point, axis or frame a placement is anchored on, each with the type of its value.
 */
public enum Anchor implements PropertyKey {
    /**
     * Each constant carries one fixed value type: the axes are directions, CENTER a position, and
     * the three precedence entries enumerations.
     */
    AXISX(PropertyType.DIRECTION3),
    AXISY(PropertyType.DIRECTION3),
    AXISZ(PropertyType.DIRECTION3),
    CENTER(PropertyType.POSITION3),
    CENTER_X(PropertyType.LENGTH),
    CENTER_Y(PropertyType.LENGTH),
    CENTER_Z(PropertyType.LENGTH),
    MATRIX(PropertyType.MATRIX4),
    AXISX_PRECEDENCE(PropertyType.ENUMERATION),
    AXISY_PRECEDENCE(PropertyType.ENUMERATION),
    AXISZ_PRECEDENCE(PropertyType.ENUMERATION),
    ROTATION(PropertyType.MATRIX3);

    /**
     * Set once per constant and never changed.
     */
    private final PropertyType type;

    Anchor(PropertyType type) {
        this.type = type;
    }

    @Override
    public PropertyType getType() {
        return type;
    }
}
