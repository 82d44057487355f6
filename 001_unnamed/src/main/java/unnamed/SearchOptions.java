package unnamed;

/**
 * Settings of a search for a tube's cross-section (blob) in point data: whether only the cells around the start
 * point are searched, the largest rms distance of the points from a fitted circle, and the largest radius kept.
 */
public class SearchOptions {

    /**
     * All fields are final, so options never change once made.
     */
    private final boolean nearStart;
    private final double tolerance;
    private final double maxRadius;

    /**
     * @param nearStart whether only the cells around the start point are searched
     * @param tolerance largest rms distance of the points from the fitted circle
     * @param maxRadius largest radius of a blob kept
     */
    public SearchOptions(boolean nearStart, double tolerance, double maxRadius) {
        this.nearStart = nearStart;
        this.tolerance = tolerance;
        this.maxRadius = maxRadius;
    }

    public boolean isNearStart() {
        return this.nearStart;
    }

    public double getTolerance() {
        return this.tolerance;
    }

    public double getMaxRadius() {
        return this.maxRadius;
    }
}
