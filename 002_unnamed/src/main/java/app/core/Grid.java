package app.core;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import geometry.Point3dExt;
import geometry.Vector3dExt;
import unnamed.GeoProjection;

/**
 * A grid of values (distances in metres) read from or written to a value image: each pixel holds its cell's value
 * in millimetres as a 24-bit number over its red, green and blue channels. A value of 0 marks an empty cell.
 */
public class Grid {

    /** Values per metre in the image encoding: millimetres. */
    static final double UNITS_PER_METRE = 1000.0;

    /** Largest value the 24 bits of a pixel hold. */
    static final int MAX_ENCODED = 0xFFFFFF;

    private final int width;
    private final int height;
    private final double[] values;
    private final ColorScale colorScale;

    /** An empty grid of the given size. */
    private Grid(int width, int height, ColorScale colorScale) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("a grid needs a positive size, not " + width + "x" + height);
        }
        this.width = width;
        this.height = height;
        this.values = new double[width * height];
        this.colorScale = colorScale;
    }

    /** Reads the values of a value image written in the given version of the encoding. */
    public static Grid fromImage(BufferedImage image, ColorScale colorScale) {
        Grid grid = new Grid(image.getWidth(), image.getHeight(), colorScale);
        for (int y = 0; y < grid.height; y++) {
            for (int x = 0; x < grid.width; x++) {
                grid.values[x + y * grid.width] = (image.getRGB(x, y) & MAX_ENCODED) / UNITS_PER_METRE;
            }
        }
        return grid;
    }

    /** The values as a value image, the inverse of {@link #fromImage(BufferedImage, ColorScale)}. */
    public BufferedImage toImage() {
        BufferedImage image = new BufferedImage(width, height,
                colorScale != null && colorScale.hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                long encoded = Math.round(values[x + y * width] * UNITS_PER_METRE);
                int rgb = (int) Math.max(0, Math.min(MAX_ENCODED, encoded));
                image.setRGB(x, y, 0xFF000000 | rgb);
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

    public ColorScale getColorScale() {
        return colorScale;
    }

    /** The value of the cell in column x and row y; 0 for an empty cell. */
    public double getValue(int x, int y) {
        return values[index(x, y)];
    }

    /** The value of the cell: {@link #getValue(int, int)}. */
    public double valueAt(int x, int y) {
        return getValue(x, y);
    }

    /**
     * The point that the cell of a panorama shows: its value (depth) along the cell's direction of view, as
     * {@link GeoProjection#pixelToDirection(int, int, int, int, Object)} gives it for the same arguments.
     * @param width width of the panorama the grid covers
     * @param height height of the panorama
     * @param x column of the cell
     * @param y row of the cell
     * @param out receives the point; left alone for an empty cell
     * @return the depth; 0 for an empty cell
     */
    public double sampleAt(int width, int height, int x, int y, Point3dExt out) {
        double depth = getValue(x, y);
        if (depth != 0) {
            GeoProjection.pixelToDirection(x, y, width, height, out);
            out.scale(depth);
        }
        return depth;
    }

    /**
     * The points of the cells around a cell whose depth differs from its by less than threshold: the window
     * reaches radiusX columns to each side (wrapping around the panorama's seam) and radiusY rows up and down
     * (clamped to the grid).
     * @return the points, as {@link #sampleAt} gives them
     */
    public List<Vector3dExt> neighborsAt(int width, int height, int x, int y, int radiusX, int radiusY,
            double depth, double threshold) {
        List<Vector3dExt> points = new ArrayList<>();
        Point3dExt point = new Point3dExt();
        for (int dx = -radiusX; dx <= radiusX; dx++) {
            int col = Math.floorMod(x + dx, this.width);
            for (int dy = -radiusY; dy <= radiusY; dy++) {
                int row = Math.max(0, Math.min(this.height - 1, y + dy));
                double d = sampleAt(width, height, col, row, point);
                if (d != 0 && Math.abs(d - depth) < threshold) {
                    points.add(new Vector3dExt(point));
                }
            }
        }
        return points;
    }

    private int index(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IndexOutOfBoundsException("cell " + x + "," + y + " is outside the " + width + "x" + height
                    + " grid");
        }
        return x + y * width;
    }
}
