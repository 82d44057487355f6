package unnamed;

/**
 * A long that lambdas can change: a counter kept outside of them.
 */
public class LongCounter {

    /**
     * Not synchronized: one counter must not be changed from several threads at once.
     */
    private long value;

    public LongCounter(long value) {
        this.value = value;
    }

    public long get() {
        return value;
    }

    public void set(long value) {
        this.value = value;
    }

    /**
     * Pre-increment returns the new value: starting at 0, the first call gives 1.
     */
    public long increment() {
        return ++value;
    }

    @Override
    public String toString() {
        return Long.toString(value);
    }
}
