package unnamed;

/**
 * What a set of search results reports: nothing yet, a changed selection or a changed hover.
 */
public enum ResultStatus {
    UNDEFINED,
    SELECTION_CHANGED,
    HOVER_CHANGED
}
