package unnamed;

/**
 * Process-wide mode and level switches read by the list table and the number spinner.
 */
public final class FlowFlags {

    private static volatile int mode;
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
