package unnamed;

/**
 * What a {@link ModelEvent2} reports about its node.
 */
public enum ModelTarget {
    /** The detection run on the node has finished: its result can be shown. */
    DETECTION_FINISHED
}
