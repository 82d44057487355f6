package unnamed;

/**
 * Gives values by name, such as the values of an item's properties.
 */
public interface ValueLookup {

    /** The value of the given name, read with the given options; null when there is none. */
    Object fetchValue(String name, String... options);
}
