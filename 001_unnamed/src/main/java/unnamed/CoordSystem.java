package unnamed;

/**
 * Properties of a placed item's coordinate system: its three axes, its centre, its rotation as Euler angles, its
 * whole matrix (and the matrix as XML text), and its size.
 */
public enum CoordSystem implements PropertyKey {
    CS_AXISX(PropertyType.DIRECTION3_INVARIANT),
    CS_AXISY(PropertyType.DIRECTION3_INVARIANT),
    CS_AXISZ(PropertyType.DIRECTION3_INVARIANT),
    CS_CENTER(PropertyType.POSITION3),
    CS_EULER_ANGLES(PropertyType.ANGLE3),
    CS_MATRIX(PropertyType.MATRIX4),
    CS_XML(PropertyType.STRING_MULTILINE),
    SIZE(PropertyType.DISPLACEMENT3);

    private final PropertyType type;

    /**
     * Each constant carries the property type that getType returns; CS_XML is the only text
     * property.
     */
    CoordSystem(PropertyType type) {
        this.type = type;
    }

    @Override
    public PropertyType getType() {
        return type;
    }
}
