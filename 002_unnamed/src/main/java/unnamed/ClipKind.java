package unnamed;

/**
 * How a layer takes part in clipping: isolated, excluded or ignored.
 */
public enum ClipKind implements PropertyKey {
    ISOLATE,
    EXCLUDE,
    IGNORE;

    @Override
    public PropertyType getType() {
        return PropertyType.BOOLEAN;
    }
}
