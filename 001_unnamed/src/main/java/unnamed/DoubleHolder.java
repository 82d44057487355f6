package unnamed;

/**
 * Mutable double wrapper.
 */
public class DoubleHolder {

    /**
     * Constructor, initializing the value with 0.
     */
    public DoubleHolder() {
        this(0.0);
    }

    public DoubleHolder(Number initial) {
        this(initial.doubleValue());
    }

    /**
     * Constructor, initializing the value with {@code initial}
     * @param initial the initial value
     */
    public DoubleHolder(double initial) {
        setValue(initial);
    }

    private double value = 0.0;

    /**
     * @return the current value
     */
    public double getValue() {
        return value;
    }

    /**
     * @param newValue the new value
     */
    public void setValue(double newValue) {
        this.value = newValue;
    }

}
