/*
 * Callback interface for item additions, removals, updates, selections and clearing; each callback
 * receives an EventPayload3 payload.
 */
package unnamed;

import java.util.EventListener;

public interface ItemChangeListener extends EventListener {

    void onItemAdded(EventPayload3 payload);

    void onItemRemoved(EventPayload3 payload);

    void onItemUpdated(EventPayload3 payload);

    void onItemSelected(EventPayload3 payload);

    void onItemCleared(EventPayload3 payload);

}
