package unnamed;

import geometry.Point3dExt;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Depth images: each pixel holds the depth (height) of a surface above the x-y plane of a frame. The image lies
 * centred on the frame's origin, x to the right and y up, with square pixels of a given size in world units.
 */
public class Heightmap {

    private final Projector frame;
    private final Geometry2 geometry;
    private final double width;
    private final double height;
    private final double step;
    private final int columns;
    private final int rows;
    private final boolean debug;
    private final boolean farthest;
    private final int gapWidth;
    private final double[] heights;
    private final BufferedImage image;
    private final BufferedImage depthImage;
    private final Map<String, Map<Integer, Integer>> cellSizes = new HashMap<>();

    /**
     * A depth image of the rectangle (width, height) of the frame's plane, centred on the frame's origin.
     *
     * @param step the pixel size; raised so that no side has more than maxPixels pixels
     * @param debug log how many points each call draws
     * @param farthest keep the point farthest from the plane in each pixel, else the nearest
     * @param withDepth keep a depth image besides the colour image
     * @param gapWidth the widest gap between drawn pixels (in pixels) that {@link #finish()} closes
     */
    public Heightmap(Projector frame, Geometry2 geometry, double width, double height, double step, int maxPixels,
            boolean debug, boolean farthest, boolean withDepth, int gapWidth) {
        this.frame = frame;
        this.geometry = geometry;
        this.width = width;
        this.height = height;
        // The step is raised so that the longer side fits in maxPixels pixels. With width 200,
        // height 100, step 0.5 and maxPixels 100, the step becomes 2 and the image is 100 x 50
        // pixels. A maxPixels of 0 or less keeps the given step.
        this.step = maxPixels > 0 ? Math.max(step, Math.max(width, height) / maxPixels) : step;
        // Rounding up covers the rectangle's edge: width 10.5 with step 2 gives 6 columns. There
        // is at least one column and one row even for a zero size.
        this.columns = Math.max(1, (int) Math.ceil(width / this.step));
        this.rows = Math.max(1, (int) Math.ceil(height / this.step));
        this.debug = debug;
        this.farthest = farthest;
        this.gapWidth = gapWidth;
        this.heights = new double[columns * rows];
        // NaN marks a pixel that nothing has been drawn into. addPoints, finish and nearestDrawn
        // all test for it.
        java.util.Arrays.fill(heights, Double.NaN);
        this.image = new BufferedImage(columns, rows, BufferedImage.TYPE_INT_RGB);
        this.depthImage = withDepth ? new BufferedImage(columns, rows, BufferedImage.TYPE_USHORT_GRAY) : null;
    }

    /** The pixel size in world units. */
    public double getStep() {
        return step;
    }

    /** The image's width in pixels. */
    public int getWidth() {
        return columns;
    }

    /** The image's height in pixels. */
    public int getHeight() {
        return rows;
    }

    /** The colour image: each drawn pixel has the colour of its point, the others are black. */
    public BufferedImage getImage() {
        return image;
    }

    /** The depth image (see {@link #depthAt(BufferedImage, int, int)}); null when none is kept. */
    public BufferedImage getDepthImage() {
        return depthImage;
    }

    /**
     * Draws the points above the frame's plane: each lands in the pixel under it and is kept when it is nearer to
     * the plane (farther with farthest set) than the one drawn there before. Points farther from the plane than the
     * limit are left out (no limit when it is 0 or less). With singleHit a pixel keeps its first point. The
     * geometry is the one the points are given in; points in another geometry than the map's are left as given.
     *
     * @return false when the panel was cancelled
     */
    public boolean addPoints(List<? extends PositionedColor> points, Geometry2 pointGeometry, double limit,
            boolean unused, boolean singleHit, ProgressPanel panel) {
        if (points == null || frame == null) {
            return true;
        }
        int drawn = 0;
        for (PositionedColor point : points) {
            if (ProgressPanel.isPanelDone(panel)) {
                return false;
            }
            double x = point.getX();
            double y = point.getY();
            double z = point.getZ();
            double h = frame.projectHeight(x, y, z);
            // Written as !(h > 0) so that a NaN height is dropped too, along with points on or
            // below the plane.
            if (!(h > 0.0) || (limit > 0.0 && h > limit)) {
                continue;
            }
            // The u offset of half the width puts the frame's origin at the image centre. Rows
            // count down from the top because v points up. With width 10 and step 1, u = -5 lands
            // in column 0.
            int col = (int) Math.floor((frame.projectU(x, y, z) + 0.5 * width) / step);
            int row = (int) Math.floor((0.5 * height - frame.projectV(x, y, z)) / step);
            if (col < 0 || row < 0 || col >= columns || row >= rows) {
                continue;
            }
            int index = row * columns + col;
            double old = heights[index];
            // Ties keep the earlier point in both modes, so the order of the points decides equal
            // heights.
            if (!Double.isNaN(old) && (singleHit || (farthest ? h <= old : h >= old))) {
                continue;
            }
            heights[index] = h;
            // The image has no alpha, so only the colour bits are kept.
            image.setRGB(col, row, point.getArgb() & 0xffffff);
            drawn++;
        }
        if (debug) {
            // Only the points of this call are counted.
            Log.logger.debug(drawn + " / " + points.size());
        }
        return true;
    }

    /**
     * Draws the points of the ranked cells that are point clouds (see {@link #addPoints}), leaving out the points
     * whose normal makes a cosine below cosLimit with the frame's normal (points without a normal are kept).
     *
     * @return false when the panel was cancelled
     */
    public boolean renderPoints(List<? extends Holder<? extends Entity, ?, ?>> cells, double limit, double cosLimit,
            boolean unused, boolean singleHit, ProgressPanel panel) {
        if (cells == null || frame == null) {
            return true;
        }
        geometry.Normal axis = frame.getNormal();
        for (Holder<? extends Entity, ?, ?> cell : cells) {
            if (cell == null || !(cell.getFirst() instanceof WeightedPointCloud cloud)) {
                continue;
            }
            List<PositionedColor> facing = new ArrayList<>();
            for (PositionedColor point : cloud.getPoints()) {
                geometry.Normal normal = point.getBounds();
                // Points without a normal, a frame without a normal, and zero-length normals all
                // pass. The absolute value accepts normals facing either side of the plane.
                if (normal != null && axis != null) {
                    double lengths = normal.length() * axis.length();
                    if (lengths > 0.0 && Math.abs(normal.dot(axis)) / lengths < cosLimit) {
                        continue;
                    }
                }
                facing.add(point);
            }
            // Cells are drawn in list order, and ties keep the earlier point. A cancelled panel
            // stops the remaining cells.
            if (!addPoints(facing, geometry, limit, unused, singleHit, panel)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Keeps the point spacing of each cell (by cell index, over all stores) under the key; an earlier value of a
     * cell is replaced only with overwrite set.
     */
    public void applyCellSizes(Map<?, Map<Integer, Integer>> sizes, String key, boolean overwrite) {
        // With null sizes the key gets no map, so getCellSizes keeps returning null for it. Empty
        // sizes still create an empty map.
        if (sizes == null) {
            return;
        }
        // When two stores give a size for the same cell, overwrite lets the one met last win;
        // otherwise the first one kept wins.
        Map<Integer, Integer> kept = cellSizes.computeIfAbsent(key, k -> new HashMap<>());
        for (Map<Integer, Integer> storeSizes : sizes.values()) {
            if (storeSizes == null) {
                continue;
            }
            for (Map.Entry<Integer, Integer> size : storeSizes.entrySet()) {
                if (overwrite) {
                    kept.put(size.getKey(), size.getValue());
                } else {
                    kept.putIfAbsent(size.getKey(), size.getValue());
                }
            }
        }
    }

    /** The cell sizes kept under the key (see {@link #applyCellSizes}); null when none were applied. */
    public Map<Integer, Integer> getCellSizes(String key) {
        return cellSizes.get(key);
    }

    /**
     * Closes the gaps of up to the gap width between drawn pixels with the nearest drawn pixel of the row or the
     * column, then writes the depth image.
     */
    public void finish() {
        // Gaps are filled into a copy, and sources are read only from the drawn heights, so filled
        // pixels never feed other gaps. Inside a run of empty pixels, one is filled when a drawn
        // pixel is at most gapWidth away. With gapWidth 2 a gap of 4 closes fully, while a gap of
        // 5 keeps its middle pixel empty.
        double[] filled = heights.clone();
        int[] colours = image.getRGB(0, 0, columns, rows, null, 0, columns);
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                if (!Double.isNaN(heights[row * columns + col])) {
                    continue;
                }
                // Nearer distances are tried first. At equal distance the order left, right, up,
                // down decides (see nearestDrawn).
                for (int d = 1; d <= gapWidth; d++) {
                    int source = nearestDrawn(col, row, d);
                    if (source >= 0) {
                        filled[row * columns + col] = heights[source];
                        colours[row * columns + col] = colours[source];
                        break;
                    }
                }
            }
        }
        image.setRGB(0, 0, columns, rows, colours, 0, columns);
        if (depthImage != null) {
            WritableRaster raster = depthImage.getRaster();
            for (int row = 0; row < rows; row++) {
                for (int col = 0; col < columns; col++) {
                    double h = filled[row * columns + col];
                    // Depth is stored in pixel units, clamped to 1..65535, so a drawn pixel never
                    // reads 0, which depthAt treats as empty. For example, h = 3.2 with step 0.5
                    // stores 6.
                    int depth = Double.isNaN(h) ? 0 : (int) Math.max(1, Math.min(65535, Math.round(h / step)));
                    raster.setSample(col, row, 0, depth);
                }
            }
        }
    }

    private int nearestDrawn(int col, int row, int d) {
        // This order decides which pixel wins among pixels at the same distance.
        int[][] offsets = { { -d, 0 }, { d, 0 }, { 0, -d }, { 0, d } };
        for (int[] o : offsets) {
            int c = col + o[0];
            int r = row + o[1];
            if (c >= 0 && r >= 0 && c < columns && r < rows && !Double.isNaN(heights[r * columns + c])) {
                return r * columns + c;
            }
        }
        return -1;
    }

    /**
     * The face of an export run as the grid of a depth image resolves it: the vertices of its outline dropped that
     * lie within half a sampling step of the line through their neighbours (the jitter of grid-sampled points). Null
     * when too few vertices are left for a face; a shape other than a found face is returned as it is. Without
     * keepPoints the face keeps no points it was found from.
     */
    public static Shape4 convert(Target2 target, Geometry2 geometry, ExportPlacement job, boolean keepPoints) {
        if (!(target instanceof FaceTarget face)) {
            return target;
        }
        // The tolerance is half the sampling step.
        FaceTarget converted = face.simplified(Settings4.samplingStep / 2.0);
        // Points are cleared only on a face that was found.
        if (converted != null && !keepPoints) {
            converted.fill = null;
        }
        return converted;
    }

    /**
     * The depth the pixel (col, row) of the depth image holds: its first band. Infinite (no depth) outside the
     * image and where the pixel is empty: fully transparent, or 0 in an image without alpha.
     */
    public static double depthAt(BufferedImage image, int col, int row) {
        if (image == null || col < 0 || row < 0 || col >= image.getWidth() || row >= image.getHeight()) {
            return Double.POSITIVE_INFINITY;
        }
        double depth = image.getRaster().getSampleDouble(col, row, 0);
        // With alpha, a zero alpha marks an empty pixel whatever its depth. Without alpha, as in
        // the gray image finish writes, a sample of 0 does.
        if (image.getColorModel().hasAlpha() ? (image.getRGB(col, row) >>> 24) == 0 : depth == 0.0) {
            return Double.POSITIVE_INFINITY;
        }
        return depth;
    }

    /**
     * The world point of the pixel (col, row): in the frame's x-y plane where the pixel lies, at the depth the
     * pixel holds in units of the pixel size. Null where the pixel holds no depth (see
     * {@link #depthAt(BufferedImage, int, int)}). Without a frame the local point is returned.
     */
    public static Point3dExt sample(BufferedImage image, Projector3 frame, double pixelSize, int col, int row) {
        double depth = depthAt(image, col, row);
        if (depth == Double.POSITIVE_INFINITY) {
            return null;
        }
        // x and y are the pixel's left and top edges, not its centre. With a width of 100 pixels
        // and size 2, column 0 gives x = -100.
        double x = col * pixelSize - image.getWidth() * pixelSize / 2.0;
        double y = image.getHeight() * pixelSize / 2.0 - row * pixelSize;
        // The depth is stored in pixel units (see finish), so scaling by the pixel size turns it
        // back into a world height.
        double z = depth * pixelSize;
        return frame != null ? frame.mapCoords(x, y, z) : new Point3dExt(x, y, z);
    }
}
