package unnamed;

/**
 * Outcome of copying one item: copied, skipped or failed.
 */
public enum CopyResult {
    SKIP,
    FAIL,
    /**
     * The order of the constants fixes their ordinals and their compareTo order.
     */
    SUCCESS;
}
