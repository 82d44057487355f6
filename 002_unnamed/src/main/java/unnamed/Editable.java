package unnamed;

/**
 * Editable properties of a polygon: its number of components, its area, its number of points and its vertex table.
 */
public enum Editable implements PropertyKey {
    /**
     * Counts are integers, the area is a surface, and the vertex table is a vertex list.
     */
    COMPONENTS(PropertyType.INTEGER),
    AREA(PropertyType.SURFACE),
    NUM_POINTS(PropertyType.INTEGER),
    VERTEX_TABLE(PropertyType.VERTEX_LIST);

    private final PropertyType type;

    Editable(PropertyType type) {
        this.type = type;
    }

    @Override
    public PropertyType getType() {
        return type;
    }
}
