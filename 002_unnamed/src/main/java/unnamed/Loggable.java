package unnamed;

/**
 * Counts the log entries written by the project views.
 */
public final class Loggable {

    private static int count;

    private Loggable() {
    }

    /**
     * Class-level lock, so a read sees the latest count from any thread.
     */
    public static synchronized int getCount() {
        return count;
    }

    public static synchronized void setCount(int value) {
        count = value;
    }
}
