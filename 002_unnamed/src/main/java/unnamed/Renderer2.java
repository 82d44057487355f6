package unnamed;

import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;

/**
 * An offscreen render of points seen along a frame's third axis: the image covers the rectangle (width, height) of
 * the frame's x-y plane centred on its origin, x to the right and y up, with square pixels of a given size in world
 * units. Each pixel shows the colour of the point kept there, the one nearest to the plane (or the farthest).
 */
public class Renderer2 {

    private final Material2 frame;
    private final double width;
    private final double height;
    private final double step;
    private final int columns;
    private final int rows;
    private final boolean debug;
    private final boolean farthest;
    private final int gapWidth;
    private final double[] depths;
    private final BufferedImage image;

    /**
     * A render of the rectangle (width, height) of the frame's plane, centred on the frame's origin.
     *
     * @param material the document the points belong to; the points are given in world coordinates
     * @param step the pixel size; raised so that no side has more than maxPixels pixels
     * @param debug log how many points each call draws
     * @param farthest keep the point farthest from the plane in each pixel, else the nearest
     * @param withDepth not used: this render keeps no depth image
     * @param gapWidth the widest gap between drawn pixels (in pixels) that {@link #finish()} closes
     */
    public Renderer2(Material2 frame, Material3 material, double width, double height, double step, int maxPixels,
            boolean debug, boolean farthest, boolean withDepth, int gapWidth) {
        this.frame = frame;
        this.width = width;
        this.height = height;
        // With width 100, height 50, step 0.1 and maxPixels 500 the step becomes max(0.1, 100/500)
        // = 0.2, giving 500 x 250 pixels. A maxPixels of 0 or less keeps the step as given.
        this.step = maxPixels > 0 ? Math.max(step, Math.max(width, height) / maxPixels) : step;
        // ceil lets a partial last pixel cover the edge, so width 10 with step 3 gives 4 columns.
        // A side always has at least one pixel, even when its size is 0.
        this.columns = Math.max(1, (int) Math.ceil(width / this.step));
        this.rows = Math.max(1, (int) Math.ceil(height / this.step));
        this.debug = debug;
        this.farthest = farthest;
        this.gapWidth = gapWidth;
        this.depths = new double[columns * rows];
        // NaN marks a pixel with no point; addPoints and finish both test for it.
        Arrays.fill(depths, Double.NaN);
        this.image = new BufferedImage(columns, rows, BufferedImage.TYPE_INT_RGB);
    }

    /** The image's width in pixels. */
    public int getWidth() {
        return columns;
    }

    /** The image's height in pixels. */
    public int getHeight() {
        return rows;
    }

    /** The image: each drawn pixel has the colour of its point, the others are black. */
    public BufferedImage getImage() {
        return image;
    }

    /**
     * Draws the points in front of the frame's plane (along its third axis): each lands in the pixel under it and is
     * kept when it is nearer to the plane (farther with farthest set) than the one drawn there before. Points farther
     * from the plane than the limit are left out (no limit when it is 0 or less). With singleHit a pixel keeps its
     * first point.
     *
     * @return false when the panel was cancelled
     */
    public boolean addPoints(List<? extends Item> points, double limit, boolean singleHit, ProgressPanel panel) {
        if (points == null || frame == null) {
            return true;
        }
        int drawn = 0;
        for (Item point : points) {
            if (ProgressPanel.isPanelDone(panel)) {
                return false;
            }
            double x = point.getX();
            double y = point.getY();
            double z = point.getZ();
            double d = frame.localZ(x, y, z);
            // The negated test also drops a NaN depth. Points on the plane or behind it are
            // skipped.
            if (!(d > 0.0) || (limit > 0.0 && d > limit)) {
                continue;
            }
            // floor rather than an int cast, so a point slightly left of the rectangle gets -1 and
            // is dropped instead of landing in column 0.
            int col = (int) Math.floor((frame.localX(x, y, z) + 0.5 * width) / step);
            // Rows count down from the top while y points up. With height 10 and step 1, localY 5
            // gives row 0 and localY -4.5 gives row 9.
            int row = (int) Math.floor((0.5 * height - frame.localY(x, y, z)) / step);
            if (col < 0 || row < 0 || col >= columns || row >= rows) {
                continue;
            }
            int index = row * columns + col;
            double old = depths[index];
            // On equal depth the earlier point stays.
            if (!Double.isNaN(old) && (singleHit || (farthest ? d <= old : d >= old))) {
                continue;
            }
            depths[index] = d;
            // The alpha bits are masked off because the image has no alpha.
            image.setRGB(col, row, point.getColor() & 0xffffff);
            drawn++;
        }
        if (debug) {
            // The total counts every given point, including the ones that were skipped.
            Log.logger.debug(drawn + " / " + points.size());
        }
        return true;
    }

    /** Closes the gaps of up to the gap width between drawn pixels with the nearest drawn pixel of the row or the column. */
    public void finish() {
        int[] colours = image.getRGB(0, 0, columns, rows, null, 0, columns);
        // Fills are read from the original colours and written to a copy, so a filled pixel never
        // feeds another fill. The depths stay NaN, so later points can still land on filled
        // pixels.
        int[] filled = colours.clone();
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                if (!Double.isNaN(depths[row * columns + col])) {
                    continue;
                }
                // Distances are tried from 1 up, so the nearest drawn pixel wins. A gap width of 0
                // or less fills nothing.
                for (int d = 1; d <= gapWidth; d++) {
                    int source = nearestDrawn(col, row, d);
                    if (source >= 0) {
                        filled[row * columns + col] = colours[source];
                        break;
                    }
                }
            }
        }
        image.setRGB(0, 0, columns, rows, filled, 0, columns);
    }

    /**
     * The face of a placement run as the render's grid resolves it: the vertices of its outline dropped that lie
     * within half a sampling step of the line through their neighbours (the jitter of grid-sampled points). Null
     * when too few vertices are left for a face; a face other than a found one is returned as it is. Without
     * keepPreview the filtered face keeps no preview points.
     */
    public static Face filter(Face face, Material3 material, PlacementContext context, boolean keepPreview) {
        // A null face fails the pattern and is returned as null.
        if (!(face instanceof GroupFace found)) {
            return face;
        }
        GroupFace filtered = found.simplified(Settings4.samplingStep / 2.0);
        if (filtered != null && !keepPreview) {
            filtered.preview = null;
        }
        return filtered;
    }

    private int nearestDrawn(int col, int row, int d) {
        // Only the four axis neighbours at exactly distance d are checked, in the order left,
        // right, up, down; diagonals are never used.
        int[][] offsets = { { -d, 0 }, { d, 0 }, { 0, -d }, { 0, d } };
        for (int[] o : offsets) {
            int c = col + o[0];
            int r = row + o[1];
            if (c >= 0 && r >= 0 && c < columns && r < rows && !Double.isNaN(depths[r * columns + c])) {
                return r * columns + c;
            }
        }
        return -1;
    }
}
