package unnamed;

/**
 * Stage of a processing job (detection, propagation, texturing) or of a frame being drawn
 * (before and after rendering).
 */
public enum Phase {
    /**
     * Declaration order sets ordinal() and compareTo, so reordering the constants changes both.
     */
    DETECT,
    PROPAG,
    TEXTURING,
    PRE_RENDER,
    POST_RENDER;

    /** On by default: the walk/fly view keeps the navigation mode and view it set. */
    private static volatile boolean batching = true;
    /** Off by default: the walk/fly toggle stops at fly mode and the state text is kept. */
    private static volatile boolean deferred;
    /**
     * Holds the caller's array itself, not a copy, so later changes to it show through
     * getRecorded. It is null until record is called.
     */
    private static volatile int[] recorded;

    /** True while stage changes are collected to be applied together. */
    public static boolean isBatching() {
        return batching;
    }

    public static void setBatching(final boolean value) {
        batching = value;
    }

    /** True while stage changes are held back. */
    public static boolean isDeferred() {
        return deferred;
    }

    public static void setDeferred(final boolean value) {
        deferred = value;
    }

    /** Keeps the given counters as the last recorded ones. */
    public static void record(final int[] counters) {
        recorded = counters;
    }

    public static int[] getRecorded() {
        return recorded;
    }
}
