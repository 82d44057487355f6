package unnamed;

/**
 * Stage of a processing job (detection, propagation, texturing) or of a frame being drawn
 * (before and after rendering).
 */
public enum Phase {
    DETECT,
    PROPAG,
    TEXTURING,
    PRE_RENDER,
    POST_RENDER;

    private static volatile boolean batching;
    private static volatile int[] recorded;

    /** True while stage changes are collected to be applied together. */
    public static boolean isBatching() {
        return batching;
    }

    public static void setBatching(final boolean value) {
        batching = value;
    }

    /** True while stage changes are held back, which is while they are batched. */
    public static boolean isDeferred() {
        return batching;
    }

    /** Keeps the given counters as the last recorded ones. */
    public static void record(final int[] counters) {
        recorded = counters;
    }

    public static int[] getRecorded() {
        return recorded;
    }
}
