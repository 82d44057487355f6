package unnamed;

/**
 * Told of the changes of a project's tree of entries: a node changed, got the focus, was created, was inserted
 * under another or was deleted.
 */
public interface ProjectListener2 {

    /**
     * Each call gets the event describing the node concerned.
     */
    void onNodeChanged(EventData event);

    void onNodeFocused(EventData event);

    void onNodeCreated(EventData event);

    void onNodeInserted(EventData event);

    void onNodeDeleted(EventData event);
}
