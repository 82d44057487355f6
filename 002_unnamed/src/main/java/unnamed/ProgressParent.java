package unnamed;

/**
 * A stretch of an overall progress bar, from start to end percent, that one stage of a job fills.
 * A stage may say in how many steps it advances.
 */
public class ProgressParent {

    private final float start;
    private final float end;
    private final int steps;

    /** A stage that advances in one step. */
    public ProgressParent(final float start, final float end) {
        // A single step.
        this(start, end, 1);
    }

    public ProgressParent(final float start, final float end, final int steps) {
        this.start = start;
        this.end = end;
        this.steps = steps;
    }

    public float getStart() {
        return this.start;
    }

    public float getEnd() {
        return this.end;
    }

    public int getSteps() {
        return this.steps;
    }

    private ProgressTracker owner;

    /** The tracker that runs the stage, or null. */
    public ProgressTracker getOwner() {
        return this.owner;
    }

    public void setOwner(final ProgressTracker owner) {
        this.owner = owner;
    }

    /** The overall percentage reached when the stage is the given fraction (0 to 1) done. */
    public float at(final double fraction) {
        // The fraction is clamped, so from 20 to 60 a fraction of 0.5 gives 40 and 1.5 gives 60.
        final double f = Math.max(0.0, Math.min(1.0, fraction));
        return (float) (this.start + f * (this.end - this.start));
    }
}
