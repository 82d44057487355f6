/*
 * Maps each coordinate, direction component, angle and pixel key to the property type that decides
 * how a point editor shows it; each constant's type is fixed when the constant is declared.
 */
package unnamed;

/**
 * A coordinate or direction component that a point editor shows.
 */
public enum DirectionType implements PropertyKey {
    X(PropertyType.LENGTH),
    Y(PropertyType.LENGTH),
    Z(PropertyType.LENGTH),
    DIRX(PropertyType.SCALE),
    DIRY(PropertyType.SCALE),
    DIRZ(PropertyType.SCALE),
    DIR3(PropertyType.DIRECTION3),
    POINT3(PropertyType.POSITION3),
    ANGLE3(PropertyType.ANGLE3),
    THETA(PropertyType.ANGLE),
    PHI(PropertyType.ANGLE),
    PSI(PropertyType.ANGLE),
    PIXELX(PropertyType.INTEGER),
    PIXELY(PropertyType.INTEGER);

    private final PropertyType type;

    DirectionType(PropertyType type) {
        this.type = type;
    }

    /**
     * Returns the type given in the constant's declaration, so the same key always reports the
     * same type.
     */
    @Override
    public PropertyType getType() {
        return type;
    }
}
