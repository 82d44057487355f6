package unnamed;

/**
 * Process-wide switches read by views and tools: a numeric flag word, a debug flag text, a default prefix,
 * a mode code, and the single-view, split-view and enabled switches. The flag word, debug flag text and
 * switches start cleared; the default prefix starts set (non-null) and the mode code non-zero, the values
 * under which their readers take their normal path.
 */
public class RuntimeFlags {

    /**
     * Being volatile makes a write from one thread visible to readers on others. A read followed
     * by a write is still not atomic.
     */
    private static volatile int flags;
    /**
     * This is null until setFlag is called.
     */
    private static volatile String debugFlag;
    /** Set (non-null) by default: readers fill and return their components only while it is set. */
    private static volatile String defaultPrefix = "";
    /** Non-zero by default: readers check the list bounds before every element only while it is non-zero. */
    private static volatile int modeCode = 1;
    private static volatile boolean singleView;
    private static volatile boolean splitView;
    private static volatile boolean enabled;

    public static int getFlags() {
        return flags;
    }

    public static void setFlags(final int value) {
        flags = value;
    }

    /**
     * value, flag, mode and the get...Flag methods all return the same flag word, so setFlags
     * changes what each of them reports.
     */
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

    /** The mode code; non-zero unless changed. */
    public static int getModeCode() {
        return modeCode;
    }

    public static void setModeCode(final int value) {
        modeCode = value;
    }

    /** The debug flag text, or null when none is set. */
    public static String getFlag() {
        return debugFlag;
    }

    /** The default prefix; set (non-null) unless changed. */
    public static String getDefaultPrefix() {
        return defaultPrefix;
    }

    public static void setDefaultPrefix(final String value) {
        defaultPrefix = value;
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
