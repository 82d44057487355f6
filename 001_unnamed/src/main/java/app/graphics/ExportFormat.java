package app.graphics;

/**
 * Resolutions of exported panoramic images (width twice the height).
 */
public enum ExportFormat {
    /**
     * Each width is twice its height, the panorama ratio that ScanProject.isSupportedImage checks.
     */
    _2K(2048, 1024),
    _4K(4096, 2048),
    _8K(8192, 4096);

    /** The resolution used when none is asked for. */
    public static final ExportFormat defaultDim = _4K;

    private final int width;
    private final int height;

    ExportFormat(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** "2K", "4K" or "8K", as in {@link #displayNames()}. */
    public String getName() {
        // Drops the leading underscore, which the constants need because identifiers can't start
        // with a digit.
        return name().substring(1);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** "2K", "4K", "8K": names for choosers, in the order of {@link #values()}. */
    public static String[] displayNames() {
        ExportFormat[] all = values();
        String[] names = new String[all.length];
        for (int i = 0; i < all.length; i++) {
            // The same naming as getName.
            names[i] = all[i].name().substring(1);
        }
        return names;
    }
}
