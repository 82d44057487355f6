package unnamed;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A progress task run in the background as part of a task chain. The task whose work started
 * last and has not finished is the current one, so code deep in the work can ask for its name and
 * status.
 */
public class BackgroundTask extends ProgressTask {

    /**
     * One slot for the whole program: the task that started last overwrites any other.
     */
    private static volatile BackgroundTask current;

    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    /**
     * Ids start at 1 and are unique among tasks made in one run.
     */
    private final long taskId = NEXT_ID.getAndIncrement();

    private final PropertyMap properties = new PropertyMap();

    private volatile boolean busy;

    private volatile boolean started;

    private TaskChain chain;

    public BackgroundTask() {
        super();
    }

    public BackgroundTask(ProgressPanel panel) {
        super(panel);
    }

    // The current task

    /** A new unique token, for keys that must not clash between runs. */
    public static String token() {
        // A random UUID, different on every call.
        return UUID.randomUUID().toString();
    }

    /** Where the task reports to: its delegate. */
    public ImportResult getHost() {
        return getDelegate();
    }

    /** The task whose work started last and is still running, or null. */
    public static BackgroundTask current() {
        return current;
    }

    /** The name of the current task, or null. */
    public static String getCurrentName() {
        // Read once into a local, so a concurrent finish cannot clear it between the check and the
        // use.
        BackgroundTask task = current;
        return task == null ? null : task.getName();
    }

    /** The status message of the current task, or null. */
    public static String getStatusText() {
        BackgroundTask task = current;
        return task == null ? null : task.getMessage();
    }

    @Override
    public Integer doInBackground() {
        // started is set before the task becomes current.
        started = true;
        current = this;
        return null;
    }

    /** Ends the work: the task is no longer the current one and counts as done. */
    public void finish() {
        // Cleared only while still current, so a task ending late never unsets a newer one.
        if (current == this) {
            current = null;
        }
        this.workDone = true;
        onCompleted();
    }

    @Override
    public void done() {
        // finish runs at most once here when it was already called before done.
        if (!workDone) {
            finish();
        }
        super.done();
    }

    /** Tells the task's listeners that it changed. */
    public void fire() {
        notifyChanged();
    }

    /** Logs a debug message naming the task. */
    protected void trace(String message) {
        Log.logger.debug(getName() + ": " + message);
    }

    // State

    public long getTaskId() {
        return taskId;
    }

    public String getName() {
        return name;
    }

    public PropertyMap getProperties() {
        return properties;
    }

    public ProgressPanel getProgressPanel() {
        return getHandler();
    }

    /** Whether the work has started and not ended yet. */
    public boolean isActive() {
        // A task whose work never started is not active, even when done.
        return started && !isDone();
    }

    /** Whether the task is busy with work whose amount is unknown. */
    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    // Progress

    /** Sets the progress in percent; false if there is none. */
    public boolean updateProgress(Float percent) {
        return isValid(percent);
    }

    public void setProgress(Float percent) {
        isValid(percent);
    }

    /** The progress in percent. */
    public int getProgressPercent() {
        return getProgress();
    }

    public void setPercentDone(int percent) {
        isValid((float) percent);
    }

    // Chain

    public TaskChain getChain() {
        return chain;
    }

    public void attachTo(TaskChain chain) {
        this.chain = chain;
    }

    /** Leaves chain if it is the one the task is attached to. */
    public void detach(TaskChain chain) {
        // Detaching from any other chain is ignored.
        if (this.chain == chain) {
            this.chain = null;
        }
    }

    /** Where the task's progress stands, in percent: same as getProgress. */
    public int getSize() {
        return getProgress();
    }

    private final MultiValueStore documentInfo = new MultiValueStore();

    private volatile DataSource2 reporter;

    /** What is known about the document the task works on, key by key. */
    public MultiValueStore getDocumentInfo() {
        return documentInfo;
    }

    /** Where the task reports to: the attached reporter, the plain log until one is attached. */
    public DataSource2 getReporter() {
        // Read once, so the null check and the result see the same reporter.
        DataSource2 attached = reporter;
        return attached != null ? attached : SimpleLogger.INSTANCE;
    }

    /** Makes the reporter the task's; false when it is null or already the task's. */
    public boolean attachReporter(DataSource2 handler) {
        // Null or the same reporter is refused. A different one replaces the present reporter.
        if (handler == null || handler == reporter) {
            return false;
        }
        reporter = handler;
        return true;
    }
}
