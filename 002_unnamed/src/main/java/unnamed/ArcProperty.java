package unnamed;

/**
 * The properties of an arc that can be edited.
 */
public enum ArcProperty implements PropertyKey {
    HEIGHT;

    /** The height (thickness) of the arc is a length. */
    @Override
    public PropertyType getType() {
        // Every constant shares this type; a constant of another type would need its own override.
        return PropertyType.LENGTH;
    }
}
