package unnamed;

/** The cache of the values of handles made without a value class: objects put under {@link Marker2} keys. */
final class ObjectCache extends ClassKeyedCache<Marker2, Object> {

    /**
     * The key and data classes are passed on to the base cache as given.
     */
    ObjectCache(CacheRegistry config, Class<Marker2> keyClass, Class<Object> dataClass) {
        super(config, keyClass, dataClass);
    }
}
