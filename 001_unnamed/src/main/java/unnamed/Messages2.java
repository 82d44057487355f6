package unnamed;

/**
 * The Swing message bundle under another name: {@link SwingLocalizedString#getMessage(String)} and the
 * other names callers look messages up by.
 */
public class Messages2 extends SwingLocalizedString {

    /**
     * No instances; lookups go through the static methods.
     */
    private Messages2() {
    }

    /** @return the message of the key, see {@link SwingLocalizedString#getMessage(String)} */
    public static String getText(String key) {
        // Plain alias of getMessage; no caching or fallback is added here.
        return getMessage(key);
    }

    /** @return the message of the key, see {@link SwingLocalizedString#getMessage(String)} */
    public static String getLocalString(String key) {
        return getMessage(key);
    }
}
