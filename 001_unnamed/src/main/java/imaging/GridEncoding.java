package imaging;

/**
 * Encodings of the depth images that grids are read from.
 */
public enum GridEncoding {
    /** Depths in millimetres as a 24-bit number over the red, green and blue channels; alpha unused. */
    DEFAULT;
}
