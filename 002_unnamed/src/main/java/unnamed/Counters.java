package unnamed;

/**
 * A shared counter of the lookups that went through the string tables once they were decoded.
 */
public final class Counters {

    /**
     * volatile makes each write visible, but a get followed by a set from two threads can lose a
     * count.
     */
    private static volatile int count;

    private Counters() {
    }

    public static int getCount() {
        return count;
    }

    public static void setCount(int value) {
        count = value;
    }
}
