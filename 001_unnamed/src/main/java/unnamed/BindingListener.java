package unnamed;

import java.util.EventListener;

/**
 * Told about each binding event that the target registry dispatches.
 */
public interface BindingListener extends EventListener {

    /**
     * Called for each binding event the registry dispatches to this listener.
     */
    void onEvent(DetectionEvent binding);
}
