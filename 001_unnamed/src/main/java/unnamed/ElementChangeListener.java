/*
 * Callbacks for changes to a list of elements; ChangeDispatcher calls elementAdded, elementRemoved
 * and elementsReset, the last with a null event.
 */
package unnamed;

import java.util.EventListener;

public interface ElementChangeListener extends EventListener {
    void elementAdded(ElementChangeEvent elementChangeEvent);

    void elementUpdated(ElementChangeEvent elementChangeEvent);

    void elementRemoved(ElementChangeEvent elementChangeEvent);

    void elementsReset(ElementChangeEvent elementChangeEvent);

    void elementMoved(ElementChangeEvent elementChangeEvent);
}
