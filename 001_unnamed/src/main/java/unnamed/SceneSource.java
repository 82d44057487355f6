package unnamed;

/**
 * The source that a tree of sessions is read from. It makes the session (tree node) for a key when a page of the tree
 * is first needed.
 */
public interface SceneSource {

    /** A new session for the node with this key, read from this source. */
    SessionHolder createSession(long key);
}
