package unnamed;

/**
 * How an image is rendered: grey levels, colours or depths.
 */
public enum ColorMode {
    /**
     * Reordering these constants changes ordinal() and the order of values().
     */
    DEPTH,
    GRAY,
    COLOR;
}
