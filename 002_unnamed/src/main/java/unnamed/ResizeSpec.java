package unnamed;

/**
 * Square sizes images are written and read in: the original size, two zoom levels and a thumbnail.
 */
public enum ResizeSpec {
    /**
     * A size of 0 gives no side length; readers of ORIG take the image's own dimensions.
     */
    ORIG(0),
    Z(1024),
    Z2(512),
    TB(256);

    private final int size;

    ResizeSpec(final int size) {
        this.size = size;
    }

    /** Side length in pixels; 0 for ORIG, which keeps the image's own size. */
    public int getSize() {
        return this.size;
    }

    /**
     * Sizes are square, so width and height both return the one side length.
     */
    public int getWidth() {
        return this.size;
    }

    public int getHeight() {
        return this.size;
    }
}
