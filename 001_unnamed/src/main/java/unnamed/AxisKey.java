package unnamed;

/**
 * The components of a position, direction or angle value that an editor shows, each with the type of its value.
 */
public enum AxisKey implements PropertyKey {
    /**
     * Each group is a whole value followed by its three components. The pixel coordinates are
     * integers.
     */
    POINT3(PropertyType.POSITION3),
    X(PropertyType.LENGTH),
    Y(PropertyType.LENGTH),
    Z(PropertyType.LENGTH),
    DIR3(PropertyType.DIRECTION3),
    DIRX(PropertyType.SCALE),
    DIRY(PropertyType.SCALE),
    DIRZ(PropertyType.SCALE),
    ANGLE3(PropertyType.ANGLE3),
    THETA(PropertyType.ANGLE),
    PHI(PropertyType.ANGLE),
    PSI(PropertyType.ANGLE),
    PIXELX(PropertyType.INTEGER),
    PIXELY(PropertyType.INTEGER),
    LITERAL3(PropertyType.TUPLE3_LITERAL);

    private final PropertyType type;

    AxisKey(PropertyType type) {
        this.type = type;
    }

    @Override
    public PropertyType getType() {
        return type;
    }
}
