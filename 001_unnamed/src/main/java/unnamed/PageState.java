package unnamed;

/**
 * Stage a sheet is in: not complete yet, complete but raw, or published.
 */
public enum PageState {
    /**
     * Reordering the constants changes ordinal() and compareTo for these stages.
     */
    INCOMPLETE,
    RAW,
    PUBLISHED
}
