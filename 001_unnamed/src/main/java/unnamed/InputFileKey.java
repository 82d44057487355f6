package unnamed;

/**
 * Metadata keys of an input file: its name, dates, location type and source, and producer.
 */
public enum InputFileKey implements PropertyKey {
    /**
     * The file name is typed as a path; every other key, dates included, holds a string.
     */
    INFILENAME(PropertyType.PATH),
    VERSIONDATE(PropertyType.STRING),
    DATECREATION(PropertyType.STRING),
    LOC_TYPE(PropertyType.STRING),
    LOC_SOURCE(PropertyType.STRING),
    PRODUCERNAME(PropertyType.STRING);

    private final PropertyType type;

    InputFileKey(PropertyType type) {
        this.type = type;
    }

    @Override
    public PropertyType getType() {
        return type;
    }
}
