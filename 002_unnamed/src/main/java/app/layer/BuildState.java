package app.layer;

/**
 * The stage a document is in: being designed, compiled, or published.
 */
public enum BuildState {
    DESIGN,
    COMPILED,
    PUBLISHED;

    /** The constant's name as words: PUBLISHED gives "Published". */
    public String getLabel() {
        // Underscores become spaces and letters lower case: PUBLISHED gives "published".
        String words = name().replace('_', ' ').replaceAll("([a-z])([A-Z])", "$1 $2").toLowerCase(java.util.Locale.ROOT);
        // Every constant name has a first letter, so charAt(0) exists.
        return Character.toUpperCase(words.charAt(0)) + words.substring(1);
    }

    /** How many documents have been published in this session. */
    private static int count;

    public static int getCount() {
        return count;
    }

    public static void setCount(int value) {
        count = value;
    }
}
