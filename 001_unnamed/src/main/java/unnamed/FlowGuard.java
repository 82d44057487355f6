package unnamed;

/**
 * Process-wide guard values read by the zip helpers and the point cloud loader. Both start set (non-null):
 * the loader then checks its pool limits and keeps the built geometry and copied values, and the zip helper
 * leaves its own guard alone.
 */
public final class FlowGuard {

    /**
     * Empty arrays, not null, so both guards start set; readers test for null, not for length.
     */
    private static volatile String[] guard = new String[0];
    private static volatile int[] flags = new int[0];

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
