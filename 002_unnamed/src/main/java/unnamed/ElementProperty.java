package unnamed;

/**
 * Measured properties of a solid element: its surface areas, its volume and its height.
 */
public enum ElementProperty implements PropertyKey {
    AREA,
    AREAUV,
    VOLUME,
    HEIGHT,
    /** The vertices of the top face of an extruded shape. */
    TOP_VERTEX_TABLE;

    @Override
    public PropertyType getType() {
        switch (this) {
            case AREA:
            case AREAUV:
                return PropertyType.SURFACE;
            case VOLUME:
                return PropertyType.VOLUME;
            case TOP_VERTEX_TABLE:
                return PropertyType.VERTEX_LIST;
            // Only HEIGHT reaches this branch. A new constant also lands here and counts as a
            // length unless it gets its own case.
            default:
                return PropertyType.LENGTH;
        }
    }
}

