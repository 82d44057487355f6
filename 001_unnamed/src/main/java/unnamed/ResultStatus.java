package unnamed;

/**
 * What a set of search results reports: nothing yet, a changed selection, a changed hover or a changed view.
 */
public enum ResultStatus {
    /**
     * UNDEFINED: no change has been reported yet.
     */
    UNDEFINED,
    SELECTION_CHANGED,
    HOVER_CHANGED,
    VIEW_CHANGED
}
