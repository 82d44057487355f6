package unnamed;

/**
 * The extra state of a render job: the log its steps write to, and whether the job was asked to stop.
 */
public class ExtraData {

    /** the values the steps of the job log, null when nothing is logged */
    public MultiValueStore log;
    /**
     * Volatile, so a stop asked from another thread is seen by the job's thread.
     */
    private volatile boolean stopRequested;

    public ExtraData() {
    }

    public ExtraData(MultiValueStore log) {
        this.log = log;
    }

    /** asks the job to stop at its next check */
    public void requestStop() {
        stopRequested = true;
    }

    public boolean isStopRequested() {
        return stopRequested;
    }

    /** whether the job with this state should stop; never for a job without state */
    public static boolean shouldStop(ExtraData state) {
        // An interrupt of the current thread counts as a stop too. The flag is only read, not
        // cleared.
        return state != null && (state.stopRequested || Thread.currentThread().isInterrupted());
    }
}
