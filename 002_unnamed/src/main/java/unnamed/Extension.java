package unnamed;

/**
 * Keeps a process-wide mode value read by the tree renderers.
 */
public final class Extension {

    /**
     * Volatile, so a value set on one thread is seen by renderers on others.
     */
    private static volatile int assertive;

    private Extension() {
    }

    public static int assertive() {
        return assertive;
    }

    public static void setAssertive(int value) {
        assertive = value;
    }
}
