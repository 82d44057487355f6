package unnamed;

/**
 * How a boundary treats the items of a node: not at all, showing only them, or hiding them.
 */
public enum BoundaryMode {
    /**
     * NONE leaves the node's items as they are.
     */
    NONE,
    ISOLATE,
    EXCLUDE;
}
