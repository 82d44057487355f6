package unnamed;

/**
 * Process-wide mode and level switches read by the list table and the number spinner. The mode starts
 * non-zero (column bounds are checked, a set value and scale are kept); the level starts at 0.
 */
public final class FlowFlags {

    /**
     * Starts non-zero, so readers check column bounds unless it is changed.
     */
    private static volatile int mode = 1;
    private static volatile int level;

    private FlowFlags() {
    }

    public static int getMode() {
        return mode;
    }

    public static void setMode(int value) {
        mode = value;
    }

    public static int getLevel() {
        return level;
    }

    public static void setLevel(int value) {
        level = value;
    }
}
