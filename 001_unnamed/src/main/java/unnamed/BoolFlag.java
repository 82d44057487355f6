package unnamed;

/**
 * A boolean flag that lambdas, inner classes and searches can set; false until set.
 */
public class BoolFlag {

    /**
     * Volatile, so a value set on one thread is seen by readers on others.
     */
    private volatile boolean value;

    public BoolFlag() {
    }

    public BoolFlag(boolean value) {
        this.value = value;
    }

    public boolean get() {
        return value;
    }

    public boolean isSet() {
        return value;
    }

    public void set(boolean value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
