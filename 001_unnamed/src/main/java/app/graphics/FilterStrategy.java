package app.graphics;

/**
 * Versions of the format in which point images store the class of each point.
 */
public enum FilterStrategy {
    UNDEFINED(false),
    /**
     * Only FORMAT_V1 keeps point classes in the alpha channel.
     */
    FORMAT_V1(true);

    private final boolean alpha;

    FilterStrategy(boolean alpha) {
        this.alpha = alpha;
    }

    /** Whether images of this format carry the point class in their alpha channel. */
    public boolean hasAlpha() {
        return alpha;
    }
}
