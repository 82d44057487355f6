package unnamed;

/**
 * Per-point values of a point cloud node that a loaded cloud takes over: how many points the
 * node has and one distance (sorting value) per point.
 */
public interface NodeColorInfo {

    int countPoints();

    /**
     * One distance per point, so the length matches countPoints.
     */
    float[] getDistances();
}
