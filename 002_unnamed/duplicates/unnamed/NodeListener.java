package unnamed;

/**
 * Listener for {@link ItemsEvent}s of a node.
 */
public interface NodeListener {
    void nodeAdded( ItemsEvent e );

    void nodeRemoved( ItemsEvent e );

    void nodeChanged( ItemsEvent e );

    void nodeMoved( ItemsEvent e );

    void nodeSelected( ItemsEvent e );

}
