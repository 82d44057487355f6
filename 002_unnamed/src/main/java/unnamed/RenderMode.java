package unnamed;

/**
 * How pixel values are read and written: as packed integers or in full precision.
 */
public enum RenderMode {
    INT,
    FULL
}
