package unnamed;

/**
 * The three axes of a coordinate frame: U (x), V (y) and W (z), in that order.
 */
public enum AxisIndex {
    /**
     * Ordinals follow the axes: U is 0, V is 1, W is 2.
     */
    U,
    V,
    W
}
