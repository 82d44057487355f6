package unnamed;

/**
 * The fields of an oriented box: its three axis directions and its sizes.
 */
public enum GeometryField implements PropertyKey {
    DIR_X_X,
    DIR_X_Y,
    DIR_X_Z,
    DIR_Y_X,
    DIR_Y_Y,
    DIR_Y_Z,
    DIR_Z_X,
    DIR_Z_Y,
    DIR_Z_Z,
    /**
     * getType picks out these three by identity; a new size field must be added there as well.
     */
    WIDTH,
    HEIGHT,
    DEPTH;

    /** The sizes are lengths; the axis directions are unitless components. */
    @Override
    public PropertyType getType() {
        return this == WIDTH || this == HEIGHT || this == DEPTH ? PropertyType.LENGTH : PropertyType.SCALE;
    }
}
