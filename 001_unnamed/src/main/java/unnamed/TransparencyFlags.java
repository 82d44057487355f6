package unnamed;

public enum TransparencyFlags implements PropertyKey {
    PROPAGATE,
    SHARE,
    TRANPARENCY;

    /** Each flag is on or off. */
    @Override
    public PropertyType getType() {
        // All three constants share the boolean type.
        return PropertyType.BOOLEAN;
    }
}
