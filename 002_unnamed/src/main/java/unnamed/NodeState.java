package unnamed;

/**
 * States a node is shown in.
 */
public enum NodeState {
    /**
     * Shown with no particular state; CLASH marks a clash.
     */
    NONE,
    CLASH
}
