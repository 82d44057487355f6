/*
 * Property keys of a torus: the single key HEIGHT, whose value type is a length.
 */
package unnamed;

public enum TorusProperty implements PropertyKey {
    HEIGHT(PropertyType.LENGTH);

    private final PropertyType type;

    TorusProperty(PropertyType type) {
        this.type = type;
    }

    @Override
    public PropertyType getType() {
        return type;
    }
}
