package unnamed;

import java.util.regex.Pattern;

/**
 * The licence library a licence key or licence file belongs to.
 */
public enum LicenseBackend {
    UNDEFINED,
    LICENSE4J,
    CRYPTLEX;

    /** Cryptlex keys: six groups of six letters or digits, joined by dashes. */
    private static final Pattern CRYPTLEX_KEY = Pattern.compile("[A-Za-z0-9]{6}(?:-[A-Za-z0-9]{6}){5}");

    /**
     * Tells the library of a licence from its text. The licence is not checked.
     *
     * @param license licence key or licence file content
     * @return {@link #CRYPTLEX} for a Cryptlex key, {@link #LICENSE4J} for any other text, {@link #UNDEFINED}
     *         for none
     */
    public static LicenseBackend detect(String license) {
        if (license == null || license.isBlank())
            return UNDEFINED;
        // The trimmed text has to match the pattern as a whole, so a key with surrounding spaces
        // counts as Cryptlex, but a key inside longer text does not.
        return CRYPTLEX_KEY.matcher(license.trim()).matches() ? CRYPTLEX : LICENSE4J;
    }
}
