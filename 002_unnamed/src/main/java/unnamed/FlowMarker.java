package unnamed;

/**
 * A process-wide marker read by the axis indicator; set (non-null) from the start, so that the indicator keeps
 * the child it switched to and the parameter values it read.
 */
public final class FlowMarker {

    /**
     * Volatile, so a value set on one thread is seen by reads on any other thread.
     */
    private static volatile String current = "";

    private FlowMarker() {
    }

    public static String current() {
        return current;
    }

    public static void setCurrent(String value) {
        current = value;
    }
}
