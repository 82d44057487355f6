/*
 * Property keys for a size, each tied to its value kind: area a surface, radius a length.
 */
package unnamed;

public enum SizeKey implements PropertyKey {
    AREA(PropertyType.SURFACE),
    RADIUS(PropertyType.LENGTH);

    private final PropertyType type;

    SizeKey(PropertyType type) {
        this.type = type;
    }

    @Override
    public PropertyType getType() {
        return type;
    }
}
