/*
 * Callbacks that get a Tuple when an item is added, removed or changed, kept in ProjectLoader's
 * EventListenerList.
 */
package unnamed;

import java.util.EventListener;

public interface TupleListener extends EventListener {
    void onItemAdded(Tuple t);
    void onItemRemoved(Tuple t);
    void onItemChanged(Tuple t);
}
