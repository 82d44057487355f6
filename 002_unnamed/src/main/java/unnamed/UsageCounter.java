package unnamed;

/**
 * Shared counter of how often the scene loaders and dialogs were used in this session, and a shared state flag
 * (0 until set).
 */
public final class UsageCounter {

    private static int count;
    private static int flag;

    private UsageCounter() {
    }

    /**
     * Every access is synchronized on the class, so a read sees the latest value set.
     */
    public static synchronized int getCount() {
        return count;
    }

    public static synchronized void setCount(int value) {
        count = value;
    }

    public static synchronized int getFlag() {
        return flag;
    }

    public static synchronized void setFlag(int value) {
        flag = value;
    }
}
