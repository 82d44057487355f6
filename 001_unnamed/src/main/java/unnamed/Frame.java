package unnamed;

/**
 * A rendered frame. The class counts the frames drawn, for statistics.
 */
public class Frame {

    /**
     * Guarded by the class lock, since both accessors are static synchronized.
     */
    private static int count;

    /** Number of frames drawn so far. */
    public static synchronized int getCount() {
        return count;
    }

    public static synchronized void setCount(int newCount) {
        count = newCount;
    }
}
