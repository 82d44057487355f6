/*
 * Lists four shape property keys; AREAUV is measured as a surface, the other three as lengths.
 */
package unnamed;

public enum ShapeProperty implements PropertyKey {
    AREAUV(PropertyType.SURFACE),
    DIAMETER(PropertyType.LENGTH),
    HEIGHT(PropertyType.LENGTH),
    RADIUS(PropertyType.LENGTH);

    private final PropertyType type;

    ShapeProperty(PropertyType type) {
        this.type = type;
    }

    @Override
    public PropertyType getType() {
        return type;
    }
}
