package unnamed;

/**
 * How pixel values are read and written: one byte a component (medium), as packed integers, or in full
 * precision.
 */
public enum RenderMode {
    /**
     * The declaration order fixes ordinal() and values(), so new modes go at the end.
     */
    MEDIUM,
    INT,
    FULL
}
