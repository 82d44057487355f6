package unnamed;

/**
 * A scan store whose points are sampled on a grid: its current geometry and the geometry it was
 * registered with.
 */
public interface Store {

    Geometry2 getGeometry();

    /**
     * The geometry at registration, as opposed to the current one.
     */
    Geometry2 getBaseGeometry();
}
