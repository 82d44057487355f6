package unnamed;

/**
 * Something whose values filters and rules can ask for by name (item actions, project nodes, activities): a
 * {@link ValueLookup} answers itself, any other source is read through its properties.
 */
public interface QuerySource {

    /** The value named {@code name}, read with the given options. */
    default Object query(String name, String... options) {
        // Only a ValueLookup receives the options. The other path resolves by name alone and
        // ignores them.
        if (this instanceof ValueLookup) {
            return ((ValueLookup) this).fetchValue(name, options);
        }
        return ComponentFactory.resolve(name, this);
    }
}
