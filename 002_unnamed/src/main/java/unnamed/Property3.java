package unnamed;

/**
 * A named property of objects of type P, whose value of type V is read from an object.
 *
 * @param <P> the type of the objects having the property
 * @param <V> the type of the value
 */
public interface Property3<P, V> extends PropertyKey {

    /** The name of the property. */
    String name();

    /** The kind of value. */
    PropertyType getType();

    /** The value of the property on object. */
    V read(P object);
}
