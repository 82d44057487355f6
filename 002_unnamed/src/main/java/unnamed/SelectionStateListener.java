package unnamed;

/**
 * Told of the changes of the model a selection view shows: the model was reloaded or changed, a node was added,
 * removed or changed (the event's attributes name the node), and of the view events of the application (such as a
 * changed selection).
 */
public interface SelectionStateListener {

    void modelReloaded(ModelEvent event);

    void modelChanged(ModelEvent event);

    void nodeAdded(ModelEvent event);

    void nodeRemoved(ModelEvent event);

    void nodeChanged(ModelEvent event);

    /**
     * Unlike the others this takes a ViewEvent: application view changes such as a changed
     * selection, not model changes.
     */
    void viewChanged(ViewEvent event);
}
