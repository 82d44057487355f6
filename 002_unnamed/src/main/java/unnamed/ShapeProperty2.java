/*
 * Lists two shape property keys, area and volume, each bound to the quantity type it reports.
 */
package unnamed;

public enum ShapeProperty2 implements PropertyKey {
    AREA(PropertyType.SURFACE),
    VOLUME(PropertyType.VOLUME);

    private final PropertyType type;

    ShapeProperty2(PropertyType type) {
        this.type = type;
    }

    @Override
    public PropertyType getType() {
        return type;
    }
}
