package unnamed;

/**
 * A report on a work item's processing: the stage it is in (mode), its state, how far it is
 * (progress, in percent) and an optional label. Subclasses describe the report to the user and
 * name their kind. A report may be about one object (its data).
 */
public abstract class ReportBase {

    protected final WorkItem job;
    /**
     * A new report starts in DETECT, PENDING, at progress 0, with no label or data.
     */
    protected Phase mode = Phase.DETECT;
    protected State status = State.PENDING;
    /**
     * In percent: 50.0 is half done. The setter does not clamp it to 0..100.
     */
    protected double progress;
    protected String label;
    protected Entity2 data;

    protected ReportBase(WorkItem job) {
        this.job = job;
    }

    public WorkItem getJob() {
        return job;
    }

    public Phase getMode() {
        return mode;
    }

    public void setMode(Phase mode) {
        this.mode = mode;
    }

    public State getStatus() {
        return status;
    }

    public void setStatus(State status) {
        this.status = status;
    }

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /** The object the report is about, or null. */
    public Entity2 getData() {
        return data;
    }

    public void setData(Entity2 data) {
        this.data = data;
    }

    /** The report as shown to the user; with withLabel its label is added. */
    public abstract String describe(boolean withLabel);

    /** A number telling the kinds of reports apart. */
    public abstract int getKind();

    @Override
    public String toString() {
        // The full description, label included.
        return describe(true);
    }
}
