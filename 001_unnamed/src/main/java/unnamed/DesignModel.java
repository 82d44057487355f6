package unnamed;

/**
 * The design a view shows: the sizes its helpers (such as the walk view's turn arc) are drawn with.
 * A size of -1 means "not set": the application's setting is used instead.
 */
public class DesignModel {
    /**
     * -1 means not set. Any other value, including 0, is kept as the design's own radius.
     */
    private double arcRadius = -1;

    public DesignModel() {
    }

    public DesignModel(double arcRadius) {
        this.arcRadius = arcRadius;
    }

    /** The radius of the turn arc drawn in the view, or -1 when the design doesn't set one. */
    public double getArcRadius() {
        return arcRadius;
    }

    public void setArcRadius(double arcRadius) {
        this.arcRadius = arcRadius;
    }
}
