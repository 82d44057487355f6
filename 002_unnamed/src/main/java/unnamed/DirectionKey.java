package unnamed;

/**
 * The nine components of an orientation: the x, y and z of each axis direction.
 */
public enum DirectionKey implements PropertyKey {
    /**
     * Named after the axis, then the component; the constants run axis by axis.
     */
    DIR_X_X,
    DIR_X_Y,
    DIR_X_Z,
    DIR_Y_X,
    DIR_Y_Y,
    DIR_Y_Z,
    DIR_Z_X,
    DIR_Z_Y,
    DIR_Z_Z;

    /** Each component of a unit direction is a plain number. */
    @Override
    public PropertyType getType() {
        return PropertyType.SCALE;
    }
}
