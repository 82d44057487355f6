package unnamed;

/**
 * Keeps the diagnostics the tree exporters report to while they run.
 */
public final class FrameTracker {

    /**
     * Volatile makes a newly set array visible to other threads; writes into the array's elements
     * get no such guarantee.
     */
    private static volatile Diagnostics[] diagnostics;

    private FrameTracker() {
    }

    /** the diagnostics set for the running export, null when there are none */
    public static Diagnostics[] getDiagnostics() {
        return diagnostics;
    }

    public static void setDiagnostics(Diagnostics[] values) {
        diagnostics = values;
    }
}
