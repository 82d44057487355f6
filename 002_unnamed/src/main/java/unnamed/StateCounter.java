package unnamed;

/**
 * A shared state value of the tree tables (0 until set).
 */
public final class StateCounter {

    /**
     * Volatile: a set on one thread is seen by the next get on any other.
     */
    private static volatile int value;

    private StateCounter() {
    }

    public static int get() {
        return value;
    }

    public static void set(int newValue) {
        value = newValue;
    }
}
