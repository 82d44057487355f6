package unnamed;

/**
 * Switches read by the text and slider widgets. The guard is zero unless set; the flag is non-zero by default,
 * under which the slider keeps the formatter and the track and thumb it painted.
 */
public final class Agent {

    /**
     * Both values are process-wide: setting one affects every widget that reads it.
     */
    private static int guard;
    private static int flag = 1;

    private Agent() {
    }

    public static int guard() {
        return guard;
    }

    public static void setGuard(int value) {
        guard = value;
    }

    public static int flag() {
        return flag;
    }

    public static void setFlag(int value) {
        flag = value;
    }
}
