package unnamed;

/**
 * A mutable int count, shared by lambdas and helpers that add to it, and the program-wide pass counter that guarded
 * code reads and bumps.
 */
public class Counter {

    /** The program-wide pass counter. */
    private static int shared;

    /**
     * Not synchronized: threads that share one Counter must lock around it themselves.
     */
    private int value;

    public Counter() {
    }

    public Counter(int value) {
        this.value = value;
    }

    /** Starts at {@code value}, narrowed to int. */
    public Counter(long value) {
        // Math.toIntExact throws ArithmeticException outside int range, for example for
        // 3_000_000_000L.
        this.value = Math.toIntExact(value);
    }

    public int get() {
        return value;
    }

    public int value() {
        return value;
    }

    public int getValue() {
        return value;
    }

    public void set(int value) {
        this.value = value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    /** Adds one; returns the new count. */
    public int increment() {
        // Wraps silently past Integer.MAX_VALUE, as does add.
        return ++value;
    }

    /** Adds {@code delta}; returns the new count. */
    public int add(int delta) {
        value += delta;
        return value;
    }

    @Override
    public String toString() {
        return Integer.toString(value);
    }

    public static synchronized int getCount() {
        return shared;
    }

    public static synchronized void setCount(int count) {
        shared = count;
    }
}
