package unnamed;

/**
 * The order in which axes are matched: first, second, third.
 */
public enum AxisPrecedence {
    /**
     * Ordinals give the rank: PRIMARY is 0, SECONDARY 1, TERTIARY 2.
     */
    PRIMARY,
    SECONDARY,
    TERTIARY
}
