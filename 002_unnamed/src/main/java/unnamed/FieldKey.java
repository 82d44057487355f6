package unnamed;

/**
 * Properties of a planar shape: its centre, its two side lengths and the components of its three
 * axis directions.
 */
public enum FieldKey implements PropertyKey {
    CENTER_X,
    CENTER_Y,
    CENTER_Z,
    LENGTH_U,
    LENGTH_V,
    DIR_X_X,
    DIR_X_Y,
    DIR_X_Z,
    DIR_Y_X,
    DIR_Y_Y,
    DIR_Y_Z,
    DIR_Z_X,
    DIR_Z_Y,
    DIR_Z_Z;

    /** Centre and side lengths are lengths; direction components have no unit. */
    @Override
    public PropertyType getType() {
        // Only the centre and length keys are lengths. Every direction component, and any key
        // added later, falls to SCALE.
        switch (this) {
            case CENTER_X:
            case CENTER_Y:
            case CENTER_Z:
            case LENGTH_U:
            case LENGTH_V:
                return PropertyType.LENGTH;
            default:
                return PropertyType.SCALE;
        }
    }
}
