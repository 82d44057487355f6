package unnamed;

/**
 * Owner of scene nodes, that the node actions act for.
 */
public interface NodeOwner {

    /**
     * The structure group whose items this owner draws: the group of the selected document when the document draws in
     * this owner; null otherwise.
     */
    default AppState getAppState() {
        Document2 document = SelectionManager.getSelectedDocument();
        AppState state = document != null ? document.getAppState() : null;
        // This is an identity check: the state is returned only when its geometry is this very
        // owner, not an equal object.
        return state != null && state.getGeometry() == this ? state : null;
    }
}
