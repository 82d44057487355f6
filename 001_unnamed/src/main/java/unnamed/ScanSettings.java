package unnamed;

/**
 * Settings of one profile scan: how new parts attach, the sampling grid, and the caliper range that fits accept.
 */
public class ScanSettings {

    private boolean attachTangent = Tolerances.attachTangent;
    private double gridSpacing = Tolerances.gridSpacing;
    private double gridTolerance = Tolerances.gridTolerance;
    private double minSize = Tolerances.MIN_EXTENT;
    /**
     * The largest size is twice the largest radius, a diameter; configure leaves it as it is.
     */
    private double maxSize = 2.0 * Tolerances.maxRadius;

    /**
     * Example: spacing 1.0 with tolerance 0.2 gives a smallest size of 0.8, unless MIN_EXTENT is
     * larger.
     */
    public void configure(boolean attachTangent, double gridSpacing, double gridTolerance) {
        this.attachTangent = attachTangent;
        this.gridSpacing = gridSpacing;
        this.gridTolerance = gridTolerance;
        // nothing narrower than one grid cell (less its tolerance) can be measured
        this.minSize = Math.max(Tolerances.MIN_EXTENT, gridSpacing - gridTolerance);
    }

    public boolean isAttachTangent() {
        return attachTangent;
    }

    public double getGridSpacing() {
        return gridSpacing;
    }

    public double getGridTolerance() {
        return gridTolerance;
    }

    public double getMinSize() {
        return minSize;
    }

    public double getMaxSize() {
        return maxSize;
    }
}
