package unnamed;

/**
 * The result of adding an item to a collection.
 */
public enum AddResult {
    SUCCESS,
    SKIP,
    FAIL
}
