/*
 * Property keys, each fixed to a PropertyType that getType returns: SURFACE for AREAUV, LENGTH for
 * the other three.
 */
package unnamed;

public enum SpheroidProperty implements PropertyKey {
    AREAUV(PropertyType.SURFACE),
    DIAMETER(PropertyType.LENGTH),
    HEIGHT(PropertyType.LENGTH),
    RADIUS(PropertyType.LENGTH);

    private final PropertyType type;

    SpheroidProperty(PropertyType type) {
        this.type = type;
    }

    @Override
    public PropertyType getType() {
        return type;
    }
}
