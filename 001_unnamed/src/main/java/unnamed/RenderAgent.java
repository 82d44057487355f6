package unnamed;

/**
 * Process-wide switches read by the list renderers. Both start non-zero: a path's label starts at the first name
 * of a relative path.
 */
public final class RenderAgent {

    /**
     * Volatile so a value set on one thread is seen by renderers painting on another.
     */
    private static volatile int flag = 1;
    private static volatile int guard = 1;

    private RenderAgent() {
    }

    public static int flag() {
        return flag;
    }

    public static void setFlag(int value) {
        flag = value;
    }

    public static int guard() {
        return guard;
    }

    public static void setGuard(int value) {
        guard = value;
    }
}
