package unnamed;

import java.util.EventListener;

/** Listener of the events of a {@link TaskChain}. */
public interface ChainListener extends EventListener {

    /** Takes note of the event (a log, a status line...). */
    void logEvent(ChainEvent event);

    /** Called by the chain for each event: the listener takes note of it. */
    default void onChainEvent(ChainEvent event) {
        // Overriding this replaces the note-taking unless the override calls logEvent.
        logEvent(event);
    }
}
