package unnamed;

/**
 * Resolutions at which panoramic images are stored: original, zoom levels and thumbnail.
 */
public enum ImageScale {
    ORIG(0, 0),
    Z(4096, 2048),
    Z2(2048, 1024),
    MIPMAP_MULTI(1024, 512),
    TB(256, 128),
    UNKNOWN(0, 0);

    private final int width;
    private final int height;

    ImageScale(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Width in pixels of an image at this scale; 0 for the original size. */
    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The larger side in pixels; 0 for the original size. */
    public int getSize() {
        return Math.max(width, height);
    }

    /** The smallest scale at least as high as the given height, else ORIG. */
    public static ImageScale forHeight(int h) {
        ImageScale best = ORIG;
        for (ImageScale s : values()) {
            // For example, forHeight(600) gives Z2 (1024 high), forHeight(100) gives TB, and
            // anything above 2048 gives ORIG. ORIG and UNKNOWN never win here, since their height
            // is 0.
            if (s.height >= h && s.height > 0 && (best == ORIG || s.height < best.height)) {
                best = s;
            }
        }
        return best;
    }
}
