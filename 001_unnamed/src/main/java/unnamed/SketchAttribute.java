/*
 * Property keys describing a sketch, each tied to its value kind: area a surface, two integer
 * counts, and a vertex list.
 */
package unnamed;

public enum SketchAttribute implements PropertyKey {
    AREA(PropertyType.SURFACE),
    COMPONENTS(PropertyType.INTEGER),
    NUM_POINTS(PropertyType.INTEGER),
    VERTEX_TABLE(PropertyType.VERTEX_LIST);

    private final PropertyType type;

    SketchAttribute(PropertyType type) {
        this.type = type;
    }

    @Override
    public PropertyType getType() {
        return type;
    }
}
