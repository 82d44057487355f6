/*
 * Receives document change notifications as a start, any number of fired changes, and then an end.
 */
package unnamed;

import java.util.EventListener;

public interface ListenerInterface extends EventListener {
    void onEventStarted(DocumentBase source);

    void onEventFired(Change event);

    void onEventEnded(DocumentBase source);

    /**
     * By default this returns the listener's own runtime class, through an unchecked cast.
     */
    default <T extends ListenerInterface> Class<T> getListenerType() {
        return (Class<T>) getClass();
    }
}
