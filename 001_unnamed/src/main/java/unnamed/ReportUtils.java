package unnamed;

/**
 * Texts of the reports written about files: a key is looked up among the translations, the key itself standing for
 * a text that has none.
 */
public enum ReportUtils {
    INSTANCE;

    /** The text of the key in the current language; the key itself when it has no translation. */
    public String getString(String key) {
        if (key == null) {
            // A null key gives an empty text.
            return "";
        }
        // A key with no translation is shown as it is.
        return LocalizedString.hasTranslation(key) ? new LocalizedString(key).toString() : key;
    }
}
