package unnamed;

/**
 * What a transform value is aligned on: an axis, a centre or one of its coordinates, the rotation, or the whole matrix.
 */
public enum Alignment implements PropertyKey {
    AXISX(PropertyType.DIRECTION3),
    AXISY(PropertyType.DIRECTION3),
    AXISZ(PropertyType.DIRECTION3),
    CENTER(PropertyType.POSITION3),
    /**
     * The single coordinates of the centre are lengths, while CENTER itself is a whole position.
     */
    CENTER_X(PropertyType.LENGTH),
    CENTER_Y(PropertyType.LENGTH),
    CENTER_Z(PropertyType.LENGTH),
    EULER_ANGLES(PropertyType.ANGLE3),
    ROTATION(PropertyType.MATRIX3),
    MATRIX(PropertyType.MATRIX4),
    LEADING(PropertyType.LENGTH),
    TRAILING(PropertyType.LENGTH),
    /**
     * The precedence keys hold an enumeration value, not a direction, though they are named after
     * the axes.
     */
    AXISX_PRECEDENCE(PropertyType.ENUMERATION),
    AXISY_PRECEDENCE(PropertyType.ENUMERATION),
    AXISZ_PRECEDENCE(PropertyType.ENUMERATION);

    private final PropertyType type;

    Alignment(PropertyType type) {
        this.type = type;
    }

    @Override
    public PropertyType getType() {
        return type;
    }
}
