package unnamed;

/**
 * Measured properties of a solid element: its surface areas, its volume and its height.
 */
public enum ElementProperty implements PropertyKey {
    AREA,
    AREAUV,
    VOLUME,
    HEIGHT;

    @Override
    public PropertyType getType() {
        switch (this) {
            case AREA:
            case AREAUV:
                return PropertyType.SURFACE;
            case VOLUME:
                return PropertyType.VOLUME;
            default:
                return PropertyType.LENGTH;
        }
    }
}

