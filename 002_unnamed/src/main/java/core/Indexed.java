package core;

/**
 * Marks an object kept in an index under keys of the given type.
 *
 * @param <K> the key type
 */
public interface Indexed<K> {
}
