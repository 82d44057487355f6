package unnamed;

/**
 * A point whose position can be set, read back as the raw (untransformed) coordinates it holds.
 */
public interface EditablePoint extends PrimitiveSink {

    /**
     * By default the raw coordinates are the ones getX, getY and getZ give; a point that
     * transforms them must override these.
     */
    default double getRawX() {
        return getX();
    }

    default double getRawY() {
        return getY();
    }

    default double getRawZ() {
        return getZ();
    }
}
