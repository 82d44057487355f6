package unnamed;

/**
 * Categories of the messages of an event record.
 */
public enum MessageCategory {
    /**
     * Sole constant, so any non-null category is GENERAL.
     */
    GENERAL
}
