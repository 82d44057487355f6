package app.core;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import geometry.Point22;
import geometry.Point3dExt;
import geometry.Vector3dExt;
import unnamed.GeoProjection;
import unnamed.NormalSampler;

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
    /** The image the cells are written into as they are sampled; null for a grid not made over an image. */
    private BufferedImage image;

    /** An empty grid of the given size. */
    private Grid(int width, int height, ColorScale colorScale) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("a grid needs a positive size, not " + width + "x" + height);
        }
        this.width = width;
        this.height = height;
        // One value per cell, row by row: cell (x, y) is at x + y * width.
        this.values = new double[width * height];
        this.colorScale = colorScale;
    }

    /** Reads the values of a value image written in the given version of the encoding. */
    public static Grid fromImage(BufferedImage image, ColorScale colorScale) {
        Grid grid = new Grid(image.getWidth(), image.getHeight(), colorScale);
        for (int y = 0; y < grid.height; y++) {
            for (int x = 0; x < grid.width; x++) {
                // The alpha byte is dropped and the low 24 bits are read as millimetres: 0x0003E8
                // (1000) gives 1.0 m.
                grid.values[x + y * grid.width] = (image.getRGB(x, y) & MAX_ENCODED) / UNITS_PER_METRE;
            }
        }
        return grid;
    }

    /** The grid of a value image (empty for a blank one), kept over it: cells sampled later are written into it too. */
    public static Grid create(BufferedImage image, ColorScale colorScale) {
        // A missing or zero-sized image gives null rather than a grid.
        if (image == null || image.getWidth() <= 0 || image.getHeight() <= 0) {
            return null;
        }
        Grid grid = fromImage(image, colorScale);
        // Kept so that sample() writes each new nearest value into this image too.
        grid.image = image;
        return grid;
    }

    /**
     * Puts the point (x, y, z) of a panorama, seen from its centre, into the cell its direction falls in, with its
     * distance as value; where several points fall in one cell the nearest is kept.
     */
    public void sample(float x, float y, float z, Sampler sampler) {
        // The distance from the centre in metres: (3, 4, 0) gives 5.
        double value = Math.sqrt(x * x + y * y + z * z);
        // A point at the centre, or one marked NOPOINT, leaves the grid alone, so 0 keeps meaning
        // empty.
        if (value == 0 || sampler == Sampler.NOPOINT) {
            return;
        }
        Point22 pixel = NormalSampler.spherePointToPlane(x, y, z, width, height);
        // Columns wrap around the seam: with width 360, column -1 lands in 359 and 360 lands in 0.
        int col = Math.floorMod((int) pixel.x, width);
        // Rows are clamped, not wrapped: anything above the top or below the bottom goes to the
        // first or last row.
        int row = Math.max(0, Math.min(height - 1, (int) pixel.y));
        int i = index(col, row);
        // An empty cell takes any value; a filled one only takes a nearer point.
        if (values[i] == 0 || value < values[i]) {
            values[i] = value;
            if (image != null) {
                image.setRGB(col, row, encode(value));
            }
        }
    }

    /**
     * The grid scaled to the given width, its height following in proportion. Each new cell takes the nearest old
     * cell, or with average the mean of the non-empty old cells it covers.
     */
    public static Grid resize(Grid grid, int size, boolean average) {
        // The height keeps the aspect, with at least one row: 360x180 resized to 100 gives 100x50.
        int newHeight = Math.max(1, (int) Math.round((double) size * grid.height / grid.width));
        Grid out = new Grid(size, newHeight, grid.colorScale);
        double sx = (double) grid.width / size;
        double sy = (double) grid.height / newHeight;
        for (int y = 0; y < newHeight; y++) {
            for (int x = 0; x < size; x++) {
                double value;
                if (average) {
                    // Each new cell covers the old columns and rows [x0, x1) and [y0, y1), at
                    // least one of each even when scaling up. With sx = 3.6, cell 0 covers columns
                    // 0 to 2.
                    int x0 = (int) (x * sx), x1 = Math.max(x0 + 1, (int) ((x + 1) * sx));
                    int y0 = (int) (y * sy), y1 = Math.max(y0 + 1, (int) ((y + 1) * sy));
                    double sum = 0;
                    int count = 0;
                    // min keeps the window inside the old grid where the truncated bounds reach
                    // past its edge.
                    for (int yy = y0; yy < Math.min(y1, grid.height); yy++) {
                        for (int xx = x0; xx < Math.min(x1, grid.width); xx++) {
                            double v = grid.values[xx + yy * grid.width];
                            // Empty cells are left out of the mean, so a partly empty cell gets
                            // the mean of its filled cells instead of being pulled toward 0.
                            if (v != 0) {
                                sum += v;
                                count++;
                            }
                        }
                    }
                    // A window with only empty cells stays empty.
                    value = count == 0 ? 0 : sum / count;
                } else {
                    // Takes the old cell under the centre of the new one, clamped to the last
                    // column and row.
                    int xx = Math.min(grid.width - 1, (int) ((x + 0.5) * sx));
                    int yy = Math.min(grid.height - 1, (int) ((y + 0.5) * sy));
                    value = grid.values[xx + yy * grid.width];
                }
                out.values[x + y * size] = value;
            }
        }
        // The resized grid gets an image of its values, so later samples are written into it as
        // well.
        out.image = out.toImage();
        return out;
    }

    /** This grid scaled to the given width: {@link #resize(Grid, int, boolean)}. */
    public Grid resize(int size, boolean average) {
        return resize(this, size, average);
    }

    /** The image the grid was made over, else its values as a value image. */
    public BufferedImage getImage() {
        // Without an image, a new one is built on every call, and changes to it don't reach the
        // grid.
        return image != null ? image : toImage();
    }

    private static int encode(double value) {
        // Metres to millimetres, clamped to 0..0xFFFFFF: 2.5 m gives 2500. Anything past about
        // 16777 m is stored as the maximum, and under 0.5 mm rounds to 0, which reads back as
        // empty.
        long encoded = Math.round(value * UNITS_PER_METRE);
        // Alpha is forced to 0xFF, so the pixel is opaque.
        return 0xFF000000 | (int) Math.max(0, Math.min(MAX_ENCODED, encoded));
    }

    /** The values as a value image, the inverse of {@link #fromImage(BufferedImage, ColorScale)}. */
    public BufferedImage toImage() {
        BufferedImage image = new BufferedImage(width, height,
                colorScale != null && colorScale.hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Same encoding as encode(); the two must stay in step so that fromImage reads
                // either back.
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
        // Throws IndexOutOfBoundsException outside the grid, whereas sample and neighborsAt wrap
        // or clamp.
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
        // One scratch point serves every cell; a new Vector3dExt is made from it for each hit.
        Point3dExt point = new Point3dExt();
        for (int dx = -radiusX; dx <= radiusX; dx++) {
            // The window wraps and clamps against the grid's own size (this.width), while sampleAt
            // gets the panorama's size.
            int col = Math.floorMod(x + dx, this.width);
            for (int dy = -radiusY; dy <= radiusY; dy++) {
                // Near the top or bottom, clamped rows repeat, so the same cell can be added more
                // than once.
                int row = Math.max(0, Math.min(this.height - 1, y + dy));
                double d = sampleAt(width, height, col, row, point);
                // Empty cells never count. The test is strict, so a difference equal to threshold
                // is left out.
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
