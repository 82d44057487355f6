package unnamed;

/**
 * A boolean that lambdas and listeners can change, such as a cancel request.
 */
public class MutableFlag {

    /**
     * Volatile, so a set on one thread, such as a cancel, is seen by the thread polling get.
     */
    private volatile boolean value;

    public MutableFlag(boolean value) {
        this.value = value;
    }

    public boolean get() {
        return value;
    }

    public void set(boolean value) {
        this.value = value;
    }
}
