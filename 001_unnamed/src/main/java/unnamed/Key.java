package unnamed;

/**
 * Levels of report and log entries.
 */
public enum Key {
    ERROR,
    WARN,
    INFO;

    /** The level name as written in logs and reports, e.g. "ERROR". */
    public String getLevel() {
        // getLevel, text and getValue all give the constant name; only value() lower-cases it.
        return name();
    }

    public String text() {
        return name();
    }

    public String getValue() {
        return name();
    }

    /** Lower-case tag of the level, e.g. "info". */
    public String value() {
        // ROOT keeps the lower-casing the same under every default locale.
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
