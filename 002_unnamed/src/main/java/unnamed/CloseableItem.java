package unnamed;

/**
 * An open item (a panel, a document view, a tool window) that the user can close, for instance as the outcome of a
 * selection task.
 */
public interface CloseableItem {

    /** Closes the item and frees what it holds. */
    void close();
}
