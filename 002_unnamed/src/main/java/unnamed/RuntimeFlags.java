package unnamed;

/**
 * Process-wide switches read by views and tools: a numeric flag word, a debug flag text, and the
 * single-view, split-view and enabled switches. All start cleared.
 */
public class RuntimeFlags {

    private static volatile int flags;
    private static volatile String debugFlag;
    private static volatile boolean singleView;
    private static volatile boolean splitView;
    private static volatile boolean enabled;

    public static int getFlags() {
        return flags;
    }

    public static void setFlags(final int value) {
        flags = value;
    }

    public static int value() {
        return flags;
    }

    public static int flag() {
        return flags;
    }

    public static int mode() {
        return flags;
    }

    public static int getTextFlag() {
        return flags;
    }

    public static int getPaintFlag() {
        return flags;
    }

    public static int getModeFlag() {
        return flags;
    }

    public static int getModeCode() {
        return flags;
    }

    /** The debug flag text, or null when none is set. */
    public static String getFlag() {
        return debugFlag;
    }

    public static String getDefaultPrefix() {
        return debugFlag;
    }

    public static void setFlag(final String value) {
        debugFlag = value;
    }

    public static boolean isSingleView() {
        return singleView;
    }

    public static void setSingleView(final boolean value) {
        singleView = value;
    }

    public static boolean isSplitView() {
        return splitView;
    }

    public static void setSplitView(final boolean value) {
        splitView = value;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(final boolean value) {
        enabled = value;
    }
}
