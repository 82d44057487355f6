package unnamed;

import java.util.EventListener;

public interface EventHandler2 extends EventListener {
    /**
     * Handles an event based on its context
     *
     * @param context The event context
     */
    void handle(EventContext context);
}
