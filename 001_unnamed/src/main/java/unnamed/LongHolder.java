/*
 * Mutable long box that starts at zero or at a given number narrowed with longValue; increment
 * adds one and wraps past Long.MAX_VALUE.
 */
package unnamed;

public class LongHolder {

    public LongHolder() {
        this(0L);
    }

    public LongHolder(Number initial) {
        this(initial.longValue());
    }

    public LongHolder(long initial) {
        setValue(initial);
    }

    private long value = 0L;

    public long getValue() {
        return value;
    }

    public void setValue(long newValue) {
        this.value = newValue;
    }

    public void increment() {
        this.value += 1L;
    }

}
