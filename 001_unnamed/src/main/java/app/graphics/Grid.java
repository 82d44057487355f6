package app.graphics;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import annotations.NonNull;
import geometry.Matrix4dExt;
import geometry.Normal;
import geometry.Point22;
import geometry.Point3dExt;
import geometry.Vector3Ext;
import imaging.GridEncoding;
import unnamed.CoordMapper;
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
    /** The image the grid was made over (see wrap), drawn on by plot; null for a grid of its own. */
    private BufferedImage target;

    private Grid(int width, int height, FilterStrategy version) {
        // An empty grid is refused, so every grid has at least one cell.
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("a grid needs a positive size, not " + width + "x" + height);
        }
        this.width = width;
        this.height = height;
        this.version = version;
        // Cells are kept row by row, with cell (x, y) at index x + y * width.
        this.values = new double[width * height];
        // Classes exist only for formats with alpha; elsewhere every class reads UNDEFINED.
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
        // The unsigned shift takes the top byte as alpha without sign extension.
        return FilterMode.codeMap(format, null).getOrDefault((byte) ((argb >>> 24) & 0xFF), FilterMode.UNDEFINED);
    }

    /** A grid sharing the values of another. */
    protected Grid(@NonNull Grid other) {
        this.width = other.width;
        this.height = other.height;
        this.version = other.version;
        // The arrays are shared, not copied, so writes through either grid show in both. The
        // wrapped image is not shared.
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
                // The low 24 bits are millimetres, so 0x0003E8 (1000) gives 1.0 m. The largest
                // value is 16777.215 m.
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
        // Read as UNDEFINED, so the grid keeps no point classes.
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
                // Clamped to the 24 bits: 20000 m is stored as 16777.215 m, and negatives become
                // 0, an empty cell.
                int rgb = (int) Math.max(0, Math.min(MAX_ENCODED, encoded));
                int alpha = classes != null ? classes[i] & 0xFF : 0xFF;
                image.setRGB(x, y, (alpha << 24) | rgb);
            }
        }
        return image;
    }

    /**
     * The grid resampled to {@code size} columns, its rows scaled alike (at least one of each): each cell takes the
     * value and class of the nearest cell of this grid or, with {@code interpolate}, the bilinear blend of the four
     * cells around it (the class of the nearest; empty cells left out of the blend).
     */
    public Grid resize(int size, boolean interpolate) {
        int w = Math.max(1, size);
        // The rows keep the aspect ratio, so a 4096x2048 grid resized to 1024 gives 1024x512.
        int h = Math.max(1, (int) Math.round((double) size * height / width));
        Grid out = new Grid(w, h, version);
        for (int y = 0; y < h; y++) {
            // Maps cell centres: when halving, output row 0 samples source row 0.5, between rows 0
            // and 1.
            double sy = (y + 0.5) * height / h - 0.5;
            int ny = Math.max(0, Math.min(height - 1, (int) Math.round(sy)));
            for (int x = 0; x < w; x++) {
                double sx = (x + 0.5) * width / w - 0.5;
                int nx = Math.max(0, Math.min(width - 1, (int) Math.round(sx)));
                int i = x + y * w;
                out.values[i] = interpolate ? blend(sx, sy) : values[nx + ny * width];
                if (out.classes != null) {
                    // The class always comes from the nearest cell, even when values are blended.
                    out.classes[i] = classes[nx + ny * width];
                }
            }
        }
        out.ready = true;
        return out;
    }

    /** The bilinear blend of the non-empty cells around the point (x, y) of the grid; 0 when all four are empty. */
    private double blend(double x, double y) {
        int x0 = Math.max(0, Math.min(width - 1, (int) Math.floor(x)));
        int y0 = Math.max(0, Math.min(height - 1, (int) Math.floor(y)));
        // At the last column or row the neighbour is the cell itself; the blend does not wrap
        // across the seam.
        int x1 = Math.min(width - 1, x0 + 1);
        int y1 = Math.min(height - 1, y0 + 1);
        double fx = Math.max(0, Math.min(1, x - x0));
        double fy = Math.max(0, Math.min(1, y - y0));
        double[] v = { values[x0 + y0 * width], values[x1 + y0 * width], values[x0 + y1 * width], values[x1 + y1 * width] };
        double[] wgt = { (1 - fx) * (1 - fy), fx * (1 - fy), (1 - fx) * fy, fx * fy };
        double sum = 0, weight = 0;
        for (int k = 0; k < 4; k++) {
            // Empty cells are left out and the weights renormalised, so a gap never drags a depth
            // toward 0.
            if (v[k] != 0) {
                sum += v[k] * wgt[k];
                weight += wgt[k];
            }
        }
        return weight > 0 ? sum / weight : 0;
    }

    /** The grid resampled to size columns: {@link #resize(int, boolean)}. */
    public static Grid resize(@NonNull Grid grid, int size, boolean interpolate) {
        return grid.resize(size, interpolate);
    }

    /** The grid as a point image: {@link #getImage()}. */
    public BufferedImage toImage() {
        return getImage();
    }

    /**
     * A grid over the image: its values read from it (see {@link #fromImage(BufferedImage, FilterStrategy)}), and
     * the points plotted into it drawn on the image too.
     */
    public static Grid wrap(@NonNull BufferedImage image, @NonNull FilterStrategy format) {
        Grid grid = fromImage(image, format);
        // Plot writes through to this image from now on.
        grid.target = image;
        return grid;
    }

    /**
     * Plots a point seen from the centre of the panorama the grid covers: the cell its direction falls on (the
     * equirectangular projection of {@link CoordMapper#sphereToPlane}) takes its distance unless it holds a nearer
     * one, and in formats with alpha the code of the point's class; the image the grid wraps shows the new cell.
     */
    public void plot(float x, float y, float z, FilterMode mode) {
        double depth = Math.sqrt((double) x * x + (double) y * y + (double) z * z);
        // A point at the centre has no direction and is ignored.
        if (depth == 0) {
            return;
        }
        Point22 pixel = CoordMapper.sphereToPlane(x, y, z, width, height);
        // Columns wrap around the panorama's seam, while rows are clamped at the poles.
        int cx = Math.floorMod((int) Math.floor(pixel.x), width);
        int cy = Math.max(0, Math.min(height - 1, (int) Math.floor(pixel.y)));
        int i = cx + cy * width;
        // The nearer point wins: an existing non-empty cell at equal or smaller depth stays.
        if (values[i] != 0 && values[i] <= depth) {
            return;
        }
        values[i] = depth;
        if (classes != null && mode != null) {
            classes[i] = (byte) mode.ordinalFor(version);
        }
        if (target != null) {
            long encoded = Math.round(depth * UNITS_PER_METRE);
            int rgb = (int) Math.max(0, Math.min(MAX_ENCODED, encoded));
            // Alpha carries the cell's class, matching getImage's encoding.
            int alpha = classes != null ? classes[i] & 0xFF : 0xFF;
            target.setRGB(cx, cy, (alpha << 24) | rgb);
        }
    }

    public int width() {
        return getWidth();
    }

    public int height() {
        return getHeight();
    }

    /** The value of the cell: {@link #valueAt(int, int)}. */
    public double value(int x, int y) {
        return valueAt(x, y);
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

    /** Whether the grid has cells: a width and a height above zero. */
    public boolean hasSize() {
        return width > 0 && height > 0;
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
            // The direction uses the panorama size passed in, which may differ from the grid's
            // own.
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
            // Columns wrap by the grid's own width. Rows are clamped, so near the top or bottom an
            // edge row can be visited more than once.
            int col = Math.floorMod(x + dx, this.width);
            for (int dy = -radiusY; dy <= radiusY; dy++) {
                int row = Math.max(0, Math.min(this.height - 1, y + dy));
                double d = readPoint(width, height, col, row, point);
                // The depth must differ by strictly less than threshold; empty cells never count.
                if (d != 0 && Math.abs(d - depth) < threshold) {
                    points.add(new Vector3Ext(point));
                }
            }
        }
        return points;
    }

    /** The value of the cell in column x and row y; 0 for an empty cell. */
    public double valueAt(int x, int y) {
        // Checked explicitly because an x past the width would otherwise index into the next row.
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IndexOutOfBoundsException("cell " + x + "," + y + " is outside the " + width + "x" + height
                    + " grid");
        }
        return values[x + y * width];
    }

    /** The point class of the cell in column x and row y; UNDEFINED in formats without classes. */
    public FilterMode getMode(int x, int y) {
        if (classes == null) {
            return FilterMode.UNDEFINED;
        }
        // Called only for its bounds check.
        valueAt(x, y);
        return FilterMode.codeMap(version, null).getOrDefault(classes[x + y * width], FilterMode.UNDEFINED);
    }

    /**
     * The point that the cell shows (see {@link #readPoint}), the grid covering the whole panorama, placed by the
     * matrix when there is one.
     * @param camera the station's matrix, or null to keep the point in the station's frame
     * @param filter the point classes wanted (see Entity.passes), or null for all
     * @param out receives the point
     * @return false for an empty cell or one whose class the filter refuses (out is then left alone)
     */
    public boolean computePoint(Matrix4dExt camera, int x, int y, unnamed.RecordFilter filter, Point3dExt out) {
        // Empty cells are refused before the filter is asked.
        if (valueAt(x, y) == 0 || (filter != null && !unnamed.Entity.passes(filter, getMode(x, y)))) {
            return false;
        }
        // The grid's own size is taken as the panorama's.
        readPoint(width, height, x, y, out);
        if (camera != null) {
            camera.transform(out);
        }
        return true;
    }
}
