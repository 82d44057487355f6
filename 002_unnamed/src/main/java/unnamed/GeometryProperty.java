/*
 * Pairs each measured property with the type of its value: an area is a surface, a radius a
 * length.
 */
package unnamed;

/**
 * Measured properties of a shape.
 */
public enum GeometryProperty implements PropertyKey {
    AREA(PropertyType.SURFACE),
    RADIUS(PropertyType.LENGTH);

    private final PropertyType type;

    GeometryProperty(PropertyType type) {
        this.type = type;
    }

    @Override
    public PropertyType getType() {
        return type;
    }
}
