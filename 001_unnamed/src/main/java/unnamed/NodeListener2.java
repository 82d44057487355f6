package unnamed;

import java.util.EventListener;

/**
 * Listener for EventContext2 events.
 */
public interface NodeListener2 extends EventListener {

    /**
     * Handle the event.
     *
     * @param eventType_ event context
     */
    void onEvent(final EventContext2 eventType_);
}
