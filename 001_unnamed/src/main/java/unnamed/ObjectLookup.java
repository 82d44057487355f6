package unnamed;

/** Finds the objects that the lines or options of a saved item refer to by key. */
public interface ObjectLookup {

    /** The object stored under the key; null when there is none. */
    Object lookup(String key);
}
