package unnamed;

import java.util.EventListener;

/**
 * A window or panel that follows the progress of a batch of jobs; batches keep such listeners in
 * their listener lists and tell them of each change.
 */
public interface BatchListener extends EventListener {

    /** The batch changed (a job was added, started, finished or removed); the event describes it. */
    default void batchChanged(LogEvent event) {
    }
}
