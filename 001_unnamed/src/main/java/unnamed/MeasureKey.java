package unnamed;

/**
 * Measures of a solid shown with its properties.
 */
public enum MeasureKey implements PropertyKey {
    /**
     * AREA is typed as PropertyType.SURFACE; the key name and the type name differ.
     */
    AREA(PropertyType.SURFACE),
    VOLUME(PropertyType.VOLUME);

    private final PropertyType type;

    MeasureKey(PropertyType type) {
        this.type = type;
    }

    @Override
    public PropertyType getType() {
        return type;
    }
}
