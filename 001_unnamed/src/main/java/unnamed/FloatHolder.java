package unnamed;

/**
 * Mutable float wrapper.
 */
public class FloatHolder {

    /**
     * Constructor, initializing the value with 0.
     */
    public FloatHolder() {
        this(0.0F);
    }

    public FloatHolder(Number initial) {
        this(initial.floatValue());
    }

    /**
     * Constructor, initializing the value with {@code initial}
     * @param initial the initial value
     */
    public FloatHolder(float initial) {
        setValue(initial);
    }

    private float value = 0.0F;

    /**
     * @return the current value
     */
    public float getValue() {
        return value;
    }

    /**
     * @param newValue the new value
     */
    public void setValue(float newValue) {
        this.value = newValue;
    }

}
