package unnamed;

/**
 * Progress state of a work item.
 */
public enum State {
    /**
     * Declaration order fixes ordinal() and compareTo, so reordering the constants changes both.
     */
    PENDING,
    ONGOING,
    DONE_SUCCESS,
    DONE_FAIL,
    ABORT
}
