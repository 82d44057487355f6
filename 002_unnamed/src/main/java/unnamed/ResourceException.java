package unnamed;

/**
 * A resource could not be loaded: the loader that tried and the key or request it was asked for
 * are kept with the failure.
 */
public class ResourceException extends Exception {

    private static final long serialVersionUID = 2419880390163744771L;

    /**
     * These fields are transient, so loader and key are not serialized and read back as null after
     * deserialization.
     */
    private final transient Object loader;
    private final transient Object key;

    public ResourceException(final String message, final Object loader, final Object key) {
        super(message);
        this.loader = loader;
        this.key = key;
    }

    /** A failure without a message of its own: the message names the key. */
    public ResourceException(final Object loader, final Object key) {
        // When key is null, String.valueOf gives the text "null", so the message is never null.
        super(String.valueOf(key));
        this.loader = loader;
        this.key = key;
    }

    public Object getLoader() {
        return this.loader;
    }

    public Object getKey() {
        return this.key;
    }
}
