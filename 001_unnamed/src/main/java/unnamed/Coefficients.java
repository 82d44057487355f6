package unnamed;

/**
 * The six switches (a to f) of a booking entry, each a value the entry dialog's check boxes are bound to.
 */
public class Coefficients {

    /** One switch: its current value. */
    public static class Value {
        /**
         * Public and mutable so that the bound check boxes can set it directly; false until set.
         */
        public boolean value;

        public Value() {
        }

        public Value(boolean value) {
            this.value = value;
        }
    }

    /**
     * Final: a switch is changed through its value and never replaced, so bindings to it stay
     * valid.
     */
    public final Value a = new Value();
    public final Value b = new Value();
    public final Value c = new Value();
    public final Value d = new Value();
    public final Value e = new Value();
    public final Value f = new Value();
}
