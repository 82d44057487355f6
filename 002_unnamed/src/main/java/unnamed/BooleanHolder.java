package unnamed;

/**
 * A boolean that lambdas and inner classes can change.
 */
public class BooleanHolder {

    /**
     * Starts false with the no-argument constructor. Reads and writes are not synchronized.
     */
    private boolean value;

    public BooleanHolder() {
    }

    public BooleanHolder(boolean value) {
        this.value = value;
    }

    public boolean get() {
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
