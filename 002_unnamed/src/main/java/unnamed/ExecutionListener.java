package unnamed;

/**
 * Hears how a run of a task goes: it starts, finishes, fails, completes, is cancelled, skipped or retried. A
 * listener overrides the events it cares about; the others are ignored.
 */
public interface ExecutionListener {

    /** A task started. */
    default void onStart(ExecutionEvent event) {
    }

    /** A task finished its work. */
    default void onFinish(ExecutionEvent event) {
    }

    /** A task failed. */
    default void onError(ExecutionEvent event) {
    }

    /** The whole run completed. */
    default void onComplete(ExecutionEvent event) {
    }

    /** The run was cancelled. */
    default void onCancel(ExecutionEvent event) {
    }

    /** A task was skipped. */
    default void onSkip(ExecutionEvent event) {
    }

    /** A task is run again. */
    default void onRetry(ExecutionEvent event) {
    }
}
