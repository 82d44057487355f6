package unnamed;

import java.util.EventListener;

/**
 * Told of the selection events of a view: the selection was changed or cleared, the hovered item changed, the
 * item of an undefined selection changed, or a repaint was asked for. The event's properties name the items.
 */
public interface SelectionEventListener extends EventListener {

    /**
     * Every callback gets a SelectionEvent whose data map is never null; it is empty when nothing
     * is named.
     */
    void onSelectionCleared(SelectionEvent event);

    void onHoverChanged(SelectionEvent event);

    void onSelectionChanged(SelectionEvent event);

    void onUndefinedChanged(SelectionEvent event);

    void onRepaintRequested(SelectionEvent event);
}
