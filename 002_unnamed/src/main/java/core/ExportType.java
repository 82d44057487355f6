/*
 * Holds an immutable pixel width and height for a rendered image, rejects sizes below one pixel,
 * and compares by value.
 */
package core;

/**
 * The size in pixels of a rendered image.
 */
public final class ExportType {

    /** size used when none is given: full HD */
    public static final ExportType defaultDim = new ExportType(1920, 1080);

    private final int width;
    private final int height;

    public ExportType(int width, int height) {
        // A zero or negative size in either dimension throws, so every instance is at least 1x1.
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("image size must be positive: " + width + "x" + height);
        }
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ExportType && ((ExportType) o).width == width && ((ExportType) o).height == height;
    }

    @Override
    public int hashCode() {
        // Equal sizes hash alike, as equals needs; for example, 1920x1080 gives 1920*31+1080 =
        // 60600.
        return width * 31 + height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
