package unnamed;

import geometry.Point2iExt;
import geometry.Point3dExt;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jogamp.vecmath.Matrix4d;

/**
 * A grid of square cells over a flat contour's extent holding the signed distance of the points near the contour:
 * each point (moved by the slice's transform into the contour's coordinates) within the tolerance of the plane is
 * projected onto the contour, and its cell keeps the smallest distance (negative below the plane, divided by the
 * transform's scale); cells without a point hold positive infinity. The image shows the colour of the point that set
 * each cell. A slice also has an offset, its place when slices are laid out as tiles of one image, and an index (the
 * contour it was made for).
 */
public class RasterSlice {

    /** Edge length of a cell, in model units, when a slice is given no positive one. */
    public static double cellSize = 0.01;

    /** Share of the 8 neighbours a cell needs to keep its value, or to be filled from them. */
    private static final float SMOOTH_FACTOR = 0.3f;
    /** Passes that clear cells with too few neighbours. */
    private static final int CLEAR_PASSES = 2;

    /** The slice that was finished last, shown by the preview overlay. */
    public static RasterSlice preview = createDefault();

    private final List<PositionedColor> points;
    private final Contour surface;
    private final Matrix4d transform;
    private final double tolerance;
    private final double cell;
    private int width;
    private int height;
    private int[] pixels = new int[0];
    private float[] values = new float[0];
    private int index;
    private final Point2iExt offset = new Point2iExt(0, 0);

    /**
     * @param points    the points to draw
     * @param surface   the contour whose plane and extent the slice covers
     * @param tolerance largest distance of a point from the plane, before the transform's scale
     * @param cellSize  edge length of a cell
     */
    public RasterSlice(List<PositionedColor> points, Contour surface, double tolerance, float cellSize) {
        this(points, surface, null, tolerance, cellSize);
    }

    /**
     * @param points    the points to draw
     * @param surface   the contour whose plane and extent the slice covers
     * @param transform moves the points into the contour's coordinates; null for none
     * @param tolerance largest distance of a point from the plane, before the transform's scale
     * @param cellSize  edge length of a cell
     */
    public RasterSlice(List<PositionedColor> points, Contour surface, Matrix4d transform, double tolerance,
            float cellSize) {
        // The list is copied, so later changes to the caller's list don't reach finish(). A null
        // list gives no points.
        this.points = points == null ? new ArrayList<>() : new ArrayList<>(points);
        this.surface = surface;
        this.transform = transform;
        this.tolerance = tolerance;
        // A cell size of zero or less falls back to the static default, read at construction time.
        this.cell = cellSize > 0 ? cellSize : RasterSlice.cellSize;
    }

    /** An empty one-cell slice. */
    public static RasterSlice createDefault() {
        RasterSlice slice = new RasterSlice(null, null, 0.0, 0f);
        // The size is set by hand because finish() would leave a slice without a contour at 0 by
        // 0.
        slice.width = 1;
        slice.height = 1;
        slice.pixels = new int[1];
        slice.values = new float[] {Float.POSITIVE_INFINITY};
        return slice;
    }

    /**
     * Puts the points into the grid, then clears cells with too few set neighbours and fills empty cells from their
     * set neighbours; makes this slice the preview.
     */
    public void finish() {
        // Without a usable contour the slice is emptied: render() then returns null, and the slice
        // doesn't become the preview.
        if (surface == null || !surface.isReady() || surface.getSurface() == null) {
            width = 0;
            height = 0;
            pixels = new int[0];
            values = new float[0];
            return;
        }
        Projector frame = surface.getSurface();
        float minX = surface.getMinX();
        float minY = surface.getMinY();
        // Rounding up makes the grid cover the whole extent: a width of 0.105 with cell 0.01 gives
        // 11 columns. There is never less than one.
        width = Math.max(1, (int) Math.ceil(surface.getWidth() / cell));
        height = Math.max(1, (int) Math.ceil(surface.getHeight() / cell));
        pixels = new int[width * height];
        values = new float[width * height];
        // Infinity marks an empty cell, and any real distance is smaller than it.
        Arrays.fill(values, Float.POSITIVE_INFINITY);
        double scale = transform != null ? transform.getScale() : 1.0;
        // The depth is measured after the transform, so the tolerance is scaled to match.
        double reach = tolerance * scale;
        Point3dExt local = new Point3dExt();
        for (PositionedColor p : points) {
            local.set(p.getX(), p.getY(), p.getZ());
            if (transform != null) {
                transform.transform(local);
            }
            double depth = frame.depthAt(local.x, local.y, local.z);
            if (Math.abs(depth) > reach) {
                continue;
            }
            double x = frame.planeX(local.x, local.y, local.z);
            double y = frame.planeY(local.x, local.y, local.z);
            PrimitiveSink onSurface = surface.projectToNearestEdge(x, y);
            if (onSurface == null) {
                continue;
            }
            double sx = onSurface.getX();
            double sy = onSurface.getY();
            // The cast truncates and the result is clamped, so projected points just outside the
            // extent land in a border cell.
            int column = Math.max(0, Math.min(width - 1, (int) ((sx - minX) / cell)));
            int row = Math.max(0, Math.min(height - 1, (int) ((sy - minY) / cell)));
            int k = row * width + column;
            // This is the 3D distance from the point to its projection on the contour: the
            // in-plane offset combined with the depth.
            double distance = Math.sqrt((x - sx) * (x - sx) + (y - sy) * (y - sy) + depth * depth);
            // The sign gives the side of the plane, and dividing by scale returns to the units
            // used before the transform.
            float value = (float) ((depth < 0 ? -distance : distance) / scale);
            // The point closest to the contour wins; on a tie the first point is kept.
            if (Math.abs(value) < Math.abs(values[k])) {
                values[k] = value;
                // image rows run downwards, the plane's y upwards
                pixels[(height - 1 - row) * width + column] = p.getArgb() | 0xFF000000;
            }
        }
        smooth();
        // Only a slice finished with a usable contour becomes the preview.
        preview = this;
    }

    /** Clears set cells with too few set neighbours (twice), then fills empty cells with the mean of their set ones. */
    private void smooth() {
        // 0.3 * 8 = 2.4, which truncates to 2 neighbours.
        int minNeighbours = Math.max((int) (SMOOTH_FACTOR * 8), 1);
        boolean[] set = new boolean[values.length];
        for (int k = 0; k < values.length; k++) {
            set[k] = values[k] != Float.POSITIVE_INFINITY;
        }
        for (int pass = 0; pass < CLEAR_PASSES; pass++) {
            // Marks for the whole pass are gathered before any cell is cleared, so the result
            // doesn't depend on scan order.
            boolean[] clear = new boolean[values.length];
            for (int k = 0; k < values.length; k++) {
                clear[k] = set[k] && setNeighbours(set, k % width, k / width) < minNeighbours;
            }
            for (int k = 0; k < values.length; k++) {
                if (clear[k]) {
                    values[k] = Float.POSITIVE_INFINITY;
                    set[k] = false;
                    // values run bottom-up by plane row and pixels run top-down by image row,
                    // hence the flip.
                    pixels[(height - 1 - k / width) * width + k % width] = 0;
                }
            }
        }
        // filled cells never count as neighbours, so empty cells are filled one ring deep
        float[] filled = values.clone();
        // Filled cells get a value but no pixel, and they stay unset in set.
        for (int k = 0; k < values.length; k++) {
            if (set[k]) {
                continue;
            }
            int column = k % width;
            int row = k / width;
            // Past this check, count is at least minNeighbours (1 or more), so the mean below
            // never divides by zero.
            if (setNeighbours(set, column, row) < minNeighbours) {
                continue;
            }
            double sum = 0;
            int count = 0;
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    int c = column + dx;
                    int r = row + dy;
                    if ((dx != 0 || dy != 0) && c >= 0 && c < width && r >= 0 && r < height && set[r * width + c]) {
                        sum += values[r * width + c];
                        count++;
                    }
                }
            }
            // This is the mean of the set neighbours' signed distances: neighbours of -0.2 and 0.4
            // give 0.1.
            filled[k] = (float) (sum / count);
        }
        values = filled;
    }

    private int setNeighbours(boolean[] set, int column, int row) {
        int count = 0;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                int c = column + dx;
                int r = row + dy;
                if ((dx != 0 || dy != 0) && c >= 0 && c < width && r >= 0 && r < height && set[r * width + c]) {
                    count++;
                }
            }
        }
        return count;
    }

    /** The distance held by the cell at the position (row by row from the contour's lower edge); infinity if none. */
    public float valueAt(int position) {
        // A position outside the grid throws, and for an emptied slice every position does.
        return values[position];
    }

    public int getIndex() {
        return index;
    }

    /** Sets the index of the contour the slice was made for. */
    public void setIndex(int index) {
        this.index = index;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Point2iExt getOffset() {
        // setOffset changes this same object, so a reference held by a caller sees the new values.
        return offset;
    }

    public void setOffset(int x, int y) {
        offset.x = x;
        offset.y = y;
    }

    /** The grid at one pixel per cell; null for an empty slice. */
    public BufferedImage getImage() {
        return render(1.0, 1.0);
    }

    /** The grid scaled by the given factors (nearest cell); null for an empty slice. */
    public BufferedImage render(double scaleX, double scaleY) {
        // Writing !(scale > 0) also rejects NaN.
        if (width == 0 || height == 0 || !(scaleX > 0) || !(scaleY > 0)) {
            return null;
        }
        // The size is rounded and at least 1 pixel: width 11 at scale 0.5 gives 6.
        int w = Math.max(1, (int) Math.round(width * scaleX));
        int h = Math.max(1, (int) Math.round(height * scaleY));
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++) {
            // Each pixel takes the nearest cell by truncation. The clamp is needed because
            // rounding the image size up can step one past the last cell.
            int row = Math.min(height - 1, (int) (y / scaleY));
            for (int x = 0; x < w; x++) {
                int column = Math.min(width - 1, (int) (x / scaleX));
                // Cells that no point set, or that smooth() cleared, hold 0, which is fully
                // transparent in ARGB.
                image.setRGB(x, y, pixels[row * width + column]);
            }
        }
        return image;
    }
}
