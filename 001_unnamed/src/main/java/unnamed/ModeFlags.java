package unnamed;

/**
 * The mode switches shared by the file readers and choosers: the current and alternative modes, and
 * whether the extended or the standard format variants are read. The mode starts non-zero (lists are
 * bounds-checked before each element), the alternative mode at 0, extended off and standard on.
 */
public final class ModeFlags {

    /**
     * Static fields shared by every reader and chooser: a setter call changes what all later
     * callers read, process-wide. The mode starts at 1, not 0.
     */
    private static int mode = 1;
    private static int altMode;
    private static boolean extended;
    private static boolean standard = true;

    private ModeFlags() {
    }

    public static int mode() {
        return mode;
    }

    public static int altMode() {
        return altMode;
    }

    public static boolean extended() {
        return extended;
    }

    public static boolean standard() {
        return standard;
    }

    public static void setMode(int value) {
        mode = value;
    }

    public static void setAltMode(int value) {
        altMode = value;
    }

    public static void setExtended(boolean value) {
        extended = value;
    }

    public static void setStandard(boolean value) {
        standard = value;
    }
}
