package unnamed;

/**
 * A named property of a kind of holder, read from a holder: its name, the type of its value, and
 * the value a given holder has.
 *
 * @param <P> the holders the property is read from
 * @param <V> the type of the value
 */
public interface PropertyReader<P, V> {

    String name();

    /**
     * The kind of value evaluate returns.
     */
    PropertyType getType();

    /** The property's value for the holder. */
    V evaluate(P holder);
}
