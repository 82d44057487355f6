package unnamed;

/**
 * Levels of the messages of an import log.
 */
public enum Level2 {
    INFO(0, "INFO"),
    WARN(1, "WARN"),
    ERROR(2, "ERROR");

    private final int value;
    private final String levelName;

    Level2(int value, String levelName) {
        this.value = value;
        this.levelName = levelName;
    }

    public int getValue() {
        return value;
    }

    public String getLevelName() {
        return levelName;
    }

    /** @return the key of the level's section in a log file */
    public String key() {
        // Locale.ROOT keeps the key the same under every default locale, so "INFO" always gives
        // "info".
        return levelName.toLowerCase(java.util.Locale.ROOT);
    }
}
