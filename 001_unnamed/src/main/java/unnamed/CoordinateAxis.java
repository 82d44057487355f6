package unnamed;

/**
 * The axes of a surface's parameter space.
 */
public enum CoordinateAxis {
    /**
     * Declaration order fixes ordinal(): U is 0, V is 1, W is 2.
     */
    U,
    V,
    W;
}
