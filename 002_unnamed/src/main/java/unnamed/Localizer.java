package unnamed;

/**
 * Message lookup under another name: the translations of {@link LocalizedMessage}.
 */
public final class Localizer extends LocalizedMessage {

    /**
     * Static access only; the class is never instantiated.
     */
    private Localizer() {
    }

    /** @return the translation of the key */
    public static String getLocalString(String key) {
        // Delegates to the inherited static format.
        return format(key);
    }

    /** @return the translation of the key formatted with the arguments */
    public static String keyFormat(String key, Object... arguments) {
        return format(key, arguments);
    }
}
