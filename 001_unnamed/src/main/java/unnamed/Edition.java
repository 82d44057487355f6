package unnamed;

import java.util.Locale;

/**
 * Editions (licence kinds) of the program.
 */
public enum Edition {
    UNDEFINED,
    EVAL,
    DISCOVERPLUS,
    STANDARD,
    EXPERT,
    MANAGER,
    EDFSTANDARD,
    EDFAVANCEE,
    SWITCH,
    DISTRIB,
    DAC,
    DACVIEWER,
    ADMIN;

    public String getName() {
        return name();
    }

    /** Key of the edition's display name in the message bundles. */
    public String getNameKey() {
        // Example: EDFSTANDARD gives "edition.edfstandard"; Locale.ROOT keeps the lower-casing the
        // same whatever the user's language.
        return "edition." + name().toLowerCase(Locale.ROOT);
    }

    public static boolean isDefined(Edition edition) {
        return edition != null && edition != UNDEFINED;
    }

    public static boolean isValid(Edition edition) {
        // The same test as isDefined: any edition but null and UNDEFINED.
        return isDefined(edition);
    }

    /**
     * Reads the edition named on the first line of a licence file header; the first word of that
     * line that names an edition wins.
     */
    public static Edition fromHeader(String header) {
        if (header == null) {
            return UNDEFINED;
        }
        // Only the first line is read; a header without a newline is read whole.
        int end = header.indexOf('\n');
        String first = end < 0 ? header : header.substring(0, end);
        // Splitting on anything but letters, digits and underscore makes "expert-licence" give
        // "expert", matched regardless of case.
        for (String token : first.split("[^A-Za-z0-9_]+")) {
            Edition edition = fromFeature(token, true);
            if (edition != UNDEFINED) {
                return edition;
            }
        }
        return UNDEFINED;
    }

    /** The edition of that name, or UNDEFINED. */
    public static Edition fromFeature(String name, boolean ignoreCase) {
        if (name == null) {
            return UNDEFINED;
        }
        for (Edition edition : values()) {
            if (ignoreCase ? edition.name().equalsIgnoreCase(name) : edition.name().equals(name)) {
                return edition;
            }
        }
        return UNDEFINED;
    }
}
