package unnamed;

/**
 * How much detail a view shows.
 */
public enum DetailLevel {
    /**
     * The only constant, so every DetailLevel value is this one, or null.
     */
    VERY_LOW
}
