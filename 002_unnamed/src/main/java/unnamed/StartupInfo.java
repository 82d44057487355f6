package unnamed;

/**
 * Flags set at startup (0 until set) that the tool bars read when they are built.
 */
public final class StartupInfo {

    /**
     * Volatile, so a value set at startup is seen by threads that build the tool bars later.
     */
    private static volatile int flags;

    private StartupInfo() {
    }

    public static int getFlags() {
        return flags;
    }

    public static void setFlags(int value) {
        flags = value;
    }
}
