package unnamed;

/**
 * A store of values by key: the value nodes of a block file read and write their values through it.
 */
public interface BindingFactory {

    /** The value stored under the key; null when there is none. */
    Object lookup(Object key);

    /** Stores the value under the key. */
    void put(Object key, Object value);
}
