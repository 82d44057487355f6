package unnamed;

/**
 * Whether an item takes part in a set: not known, not at all, fully, or in part.
 */
public enum InclusionMode {
    UNKNOWN,
    EXCLUDED,
    INCLUDED,
    PARTIALLY;
}
