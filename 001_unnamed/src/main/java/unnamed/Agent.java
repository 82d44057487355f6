package unnamed;

/**
 * Switches read by the text and slider widgets: zero unless set.
 */
public final class Agent {

    private static int guard;
    private static int flag;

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
