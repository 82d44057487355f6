package unnamed;

/**
 * A translatable text: a message key with its arguments, resolved through {@link LocalizedMessage}'s
 * bundle and resolvers when shown.
 */
public class Messages extends LocalizedMessage {

    /** The empty text. */
    public static final Messages EMPTY = new Messages();
    /**
     * These are the same instance as EMPTY, so an identity comparison with any of them matches.
     */
    public static final Messages empty = EMPTY;
    public static final Messages DEFAULT = EMPTY;

    public Messages(String key, Object... arguments) {
        super(key, arguments);
    }

    public Messages() {
        super();
    }

    /** @return the translation of the key */
    public static String get(String key) {
        // Both lookups format the bare key with no arguments.
        return format(key);
    }

    /** @return the translation of the key */
    public static String getLocalString(String key) {
        return format(key);
    }
}
