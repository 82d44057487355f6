package unnamed;

/**
 * A process-wide marker read by the axis indicator.
 */
public final class FlowMarker {

    private static volatile String current;

    private FlowMarker() {
    }

    public static String current() {
        return current;
    }

    public static void setCurrent(String value) {
        current = value;
    }
}
