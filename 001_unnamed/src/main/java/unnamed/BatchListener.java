package unnamed;

import java.util.EventListener;

/**
 * A window or panel that follows the progress of a batch of jobs; batches keep such listeners in
 * their listener lists.
 */
public interface BatchListener extends EventListener {
}
