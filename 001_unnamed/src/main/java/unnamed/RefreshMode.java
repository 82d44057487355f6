package unnamed;

/**
 * When a view brings its scene up to date: automatically, only when asked (manual), or by
 * recalculating the shapes.
 */
public enum RefreshMode {
    /**
     * The declaration order fixes ordinal() and compareTo() of the modes.
     */
    AUTOMATIC,
    MANUAL,
    RECALCULATE_SHAPE
}
