package unnamed;

/**
 * Rank of an axis choice: primary, secondary or tertiary (the one derived from the other two).
 */
public enum ChoiceValue {
    /**
     * The ordinals follow the rank: PRIMARY 0, SECONDARY 1, TERTIARY 2.
     */
    PRIMARY,
    SECONDARY,
    TERTIARY;
}
