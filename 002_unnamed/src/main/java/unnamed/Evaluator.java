package unnamed;

/**
 * Something whose named attributes can be looked up, for expressions and labels.
 */
public interface Evaluator {

    /** The attribute of that name, or null if there is none. */
    Object getAttribute(String name);

    default Object evaluate(String name) {
        return getAttribute(name);
    }

    /** The attribute of that name; the arguments qualify the name, and by default are not needed. */
    default Object evaluate(String name, String... args) {
        // The arguments are dropped here; an implementation that needs them overrides this
        // overload.
        return evaluate(name);
    }

    /**
     * Passes the array on as the varargs of evaluate.
     */
    default Object getProperty(String name, String[] args) {
        return evaluate(name, args);
    }
}
