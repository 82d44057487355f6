package unnamed;

/**
 * Resolutions an exported tile set is made in.
 */
public enum Resolution {
    /** Ultra high definition. */
    UHD
}
