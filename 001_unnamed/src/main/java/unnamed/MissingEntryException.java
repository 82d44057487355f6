package unnamed;

/**
 * Thrown when a cache or a source has no entry for a key.
 */
public class MissingEntryException extends Exception {
    private static final long serialVersionUID = 5712693385032614810L;

    /**
     * Transient, so these fields are not serialized and a deserialized exception reports null for
     * both.
     */
    private final transient Object source;
    private final transient Object key;

    public MissingEntryException(String message) {
        super(message);
        this.source = null;
        this.key = null;
    }

    /**
     * @param source the cache or source asked
     * @param key    the key it has no entry for
     */
    public MissingEntryException(Object source, Object key) {
        // The message is built from the key's and source's toString, e.g. "No entry for 7 in
        // cache".
        this("No entry for " + key + " in " + source, source, key);
    }

    /**
     * @param message what is missing
     * @param source  the cache or source asked
     * @param key     the key it has no entry for
     */
    public MissingEntryException(String message, Object source, Object key) {
        super(message);
        this.source = source;
        this.key = key;
    }

    /** @return the cache or source asked, null when unknown */
    public Object getSource() {
        return source;
    }

    /** @return the key without entry, null when unknown */
    public Object getKey() {
        return key;
    }
}
