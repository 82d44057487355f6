package app.graphics;

import java.awt.image.BufferedImage;

import annotations.NonNull;

/**
 * A grid of point values (distances in metres) read from a point image: each pixel holds its cell's value in
 * millimetres as a 24-bit number over its red, green and blue channels, and in formats with alpha the class of the
 * point in its alpha channel. A value of 0 marks an empty cell.
 */
public class Grid {

    /** Values per metre in the image encoding: millimetres. */
    static final double UNITS_PER_METRE = 1000.0;

    /** Largest value the 24 bits of a pixel hold. */
    static final int MAX_ENCODED = 0xFFFFFF;

    private final int width;
    private final int height;
    private final double[] values;
    /** the point class of each cell, for formats that keep it in the alpha channel; else null */
    private final byte[] classes;
    private final FilterStrategy version;
    /** True once the grid's values are in place. */
    protected boolean ready;

    private Grid(int width, int height, FilterStrategy version) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("a grid needs a positive size, not " + width + "x" + height);
        }
        this.width = width;
        this.height = height;
        this.version = version;
        this.values = new double[width * height];
        this.classes = version.hasAlpha() ? new byte[width * height] : null;
    }

    /** A grid sharing the values of another. */
    protected Grid(@NonNull Grid other) {
        this.width = other.width;
        this.height = other.height;
        this.version = other.version;
        this.values = other.values;
        this.classes = other.classes;
        this.ready = other.ready;
    }

    /** Reads the values (and for formats with alpha, the point classes) of a point image. */
    public static Grid fromImage(@NonNull BufferedImage image, @NonNull FilterStrategy version) {
        Grid grid = new Grid(image.getWidth(), image.getHeight(), version);
        for (int y = 0; y < grid.height; y++) {
            for (int x = 0; x < grid.width; x++) {
                int argb = image.getRGB(x, y);
                int i = x + y * grid.width;
                grid.values[i] = (argb & MAX_ENCODED) / UNITS_PER_METRE;
                if (grid.classes != null) {
                    grid.classes[i] = (byte) (argb >>> 24);
                }
            }
        }
        grid.ready = true;
        return grid;
    }

    /** The grid as a point image in its format, the inverse of {@link #fromImage(BufferedImage, FilterStrategy)}. */
    public BufferedImage getImage() {
        BufferedImage image = new BufferedImage(width, height,
                classes != null ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = x + y * width;
                long encoded = Math.round(values[i] * UNITS_PER_METRE);
                int rgb = (int) Math.max(0, Math.min(MAX_ENCODED, encoded));
                int alpha = classes != null ? classes[i] & 0xFF : 0xFF;
                image.setRGB(x, y, (alpha << 24) | rgb);
            }
        }
        return image;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The value of the cell in column x and row y; 0 for an empty cell. */
    public double valueAt(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IndexOutOfBoundsException("cell " + x + "," + y + " is outside the " + width + "x" + height
                    + " grid");
        }
        return values[x + y * width];
    }
}
