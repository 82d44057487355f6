package app.layer;

/**
 * The stage a document is in: being designed, compiled, or published.
 */
public enum BuildState {
    DESIGN,
    COMPILED,
    PUBLISHED;

    /** How many documents have been published in this session. */
    private static int count;

    public static int getCount() {
        return count;
    }

    public static void setCount(int value) {
        count = value;
    }
}
