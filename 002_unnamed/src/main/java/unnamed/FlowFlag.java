package unnamed;

/**
 * A process-wide flag read by the selection tree table; set (non-null) from the start, so that the table
 * checks the column bounds and returns after selecting a node.
 */
public final class FlowFlag {

    /**
     * Volatile, so a value set on one thread is seen by reads on any other thread.
     */
    private static volatile String current = "";

    private FlowFlag() {
    }

    public static String current() {
        return current;
    }

    public static void setCurrent(String value) {
        current = value;
    }
}
