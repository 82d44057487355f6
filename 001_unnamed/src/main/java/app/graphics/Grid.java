package app.graphics;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import annotations.NonNull;
import geometry.Normal;
import geometry.Point3dExt;
import geometry.Vector3Ext;
import imaging.GridEncoding;
import unnamed.EquirectProjection;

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

    /**
     * The class of the point a pixel holds: in formats with alpha, the mode whose code is the pixel's alpha channel;
     * UNDEFINED for other formats and unknown codes.
     */
    public static FilterMode modeFor(int argb, FilterStrategy format) {
        if (format == null || !format.hasAlpha()) {
            return FilterMode.UNDEFINED;
        }
        return FilterMode.codeMap(format, null).getOrDefault((byte) ((argb >>> 24) & 0xFF), FilterMode.UNDEFINED);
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

    /** Reads the depths of a depth image of a panorama (no point classes). */
    public static Grid fromImage(@NonNull BufferedImage image, @NonNull GridEncoding encoding) {
        return fromImage(image, FilterStrategy.UNDEFINED);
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

    /** The encoding the grid's values were read with. */
    public FilterStrategy getFormat() {
        return version;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The depth of the cell in column x and row y: {@link #valueAt(int, int)}. */
    public double getDepth(int x, int y) {
        return valueAt(x, y);
    }

    /**
     * The point that the cell of a panorama shows: its depth along the cell's direction of view (the
     * equirectangular projection of {@link EquirectProjection}).
     * @param width width of the panorama the grid covers
     * @param height height of the panorama
     * @param x column of the cell
     * @param y row of the cell
     * @param out receives the point; left alone for an empty cell
     * @return the depth; 0 for an empty cell
     */
    public double readPoint(int width, int height, int x, int y, Point3dExt out) {
        double depth = valueAt(x, y);
        if (depth != 0) {
            Normal direction = new Normal();
            EquirectProjection.setCameraView(x, y, width, height, direction);
            out.set(direction.x * depth, direction.y * depth, direction.z * depth);
        }
        return depth;
    }

    /**
     * The points of the cells around a cell whose depth differs from its by less than threshold: the window
     * reaches radiusX columns to each side (wrapping around the panorama's seam) and radiusY rows up and down
     * (clamped to the grid).
     * @return the points, as {@link #readPoint} gives them
     */
    public List<Vector3Ext> collectVectors(int width, int height, int x, int y, int radiusX, int radiusY,
            double depth, double threshold) {
        List<Vector3Ext> points = new ArrayList<>();
        Point3dExt point = new Point3dExt();
        for (int dx = -radiusX; dx <= radiusX; dx++) {
            int col = Math.floorMod(x + dx, this.width);
            for (int dy = -radiusY; dy <= radiusY; dy++) {
                int row = Math.max(0, Math.min(this.height - 1, y + dy));
                double d = readPoint(width, height, col, row, point);
                if (d != 0 && Math.abs(d - depth) < threshold) {
                    points.add(new Vector3Ext(point));
                }
            }
        }
        return points;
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
