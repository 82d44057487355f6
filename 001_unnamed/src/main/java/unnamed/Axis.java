package unnamed;

/**
 * The three axes of a frame: U (x), V (y) and W (z), in that order.
 */
public enum Axis {
    /**
     * The order U, V, W gives ordinals 0, 1, 2, matching x, y and z.
     */
    U,
    V,
    W
}
