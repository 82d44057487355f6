package unnamed;

/**
 * Process-wide guard values read by the zip helpers and the point cloud loader.
 */
public final class FlowGuard {

    private static volatile String[] guard;
    private static volatile int[] flags;

    private FlowGuard() {
    }

    public static String[] getGuard() {
        return guard;
    }

    public static void setGuard(String[] values) {
        guard = values;
    }

    public static int[] flags() {
        return flags;
    }

    public static void setFlags(int[] values) {
        flags = values;
    }
}
