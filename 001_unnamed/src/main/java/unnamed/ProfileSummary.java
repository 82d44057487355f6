package unnamed;

/**
 * What a profile shape was evaluated against: the shape, the geometry it was fitted in, how many scene elements were
 * kept out of the fit, whether they were inverted and the fit's mode.
 */
public final class ProfileSummary {

    private final String shape;
    private final String target;
    private final int exclusionCount;
    private final boolean inverted;
    private final int mode;

    /**
     * All fields are final, so a summary never changes after construction.
     */
    public ProfileSummary(String shape, String target, int exclusionCount, boolean inverted, int mode) {
        this.shape = shape;
        this.target = target;
        this.exclusionCount = exclusionCount;
        this.inverted = inverted;
        this.mode = mode;
    }

    public String getShape() {
        return shape;
    }

    public String getTarget() {
        return target;
    }

    public int getExclusionCount() {
        return exclusionCount;
    }

    public boolean isInverted() {
        return inverted;
    }

    public int getMode() {
        return mode;
    }

    @Override
    public String toString() {
        // For example, "pipe @ scan (exclusions: 2, inverted, mode 1)"; without inversion the ",
        // inverted" part is left out.
        return shape + " @ " + target + " (exclusions: " + exclusionCount + (inverted ? ", inverted" : "")
                + ", mode " + mode + ")";
    }
}
