package unnamed;

/**
 * What a batch tells its listeners when it moves on: the values of its state (batch, progress, step
 * counts...) by key.
 */
public class LogEvent {

    private final ConfigMap properties;

    public LogEvent(ConfigMap properties) {
        // A null map is replaced with an empty one, so getProperties and getData never return
        // null.
        this.properties = properties != null ? properties : new ConfigMap();
    }

    /** The event of a batch at the given level (JobBatch.LEVEL_*) with the given status (JobBatch.STATE_*). */
    public LogEvent(ConfigMap properties, int level, int status) {
        // With the one-argument constructor, level and status stay 0.
        this(properties);
        this.level = level;
        this.status = status;
    }

    private int level;
    private int status;

    /** The level of the event: JobBatch.LEVEL_INFO or LEVEL_WARN; 0 when not told. */
    public int getLevel() {
        return level;
    }

    /** The status the batch reports: one of JobBatch.STATE_*, 0 when not told. */
    public int getStatus() {
        return status;
    }

    /** True when the batch has come to an end: done, timed out, aborted or cancelled. */
    public boolean isFinished() {
        // Every other status counts as not finished, and so does 0.
        return status == JobBatch.STATE_DONE || status == JobBatch.STATE_TIMEOUT
                || status == JobBatch.STATE_ABORTED || status == JobBatch.STATE_CANCELLED;
    }

    public ConfigMap getProperties() {
        return properties;
    }

    /**
     * The same map as getProperties, not a copy.
     */
    public ConfigMap getData() {
        return properties;
    }
}
