package unnamed;

import geometry.Point2iExt;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jogamp.vecmath.Tuple2d;
import org.jogamp.vecmath.Tuple2f;

/**
 * A grid of square cells over 2D points. Points are dropped into the cells they fall in; {@link #build()} then joins
 * the occupied cells that touch (8-neighbourhood) into regions. Each region is a list of cell buckets, each bucket
 * holding the indices of its points.
 */
public class Raster {

    private final double originX;
    private final double originY;
    private final int columns;
    private final int rows;
    private final double cellSize;
    /** whether row 0 is the top row (y grows downwards) */
    private final boolean flipY;

    /** the bucket of each occupied cell, keyed by cell index (row * columns + column) */
    private final Map<Integer, ColorBucket> cells = new LinkedHashMap<>();
    /** the region label of each occupied cell, after build() */
    private final Map<Integer, Integer> labels = new HashMap<>();
    /** the buckets of each region, keyed by region label, after build() */
    private Map<Integer, List<ColorBucket>> buckets = new LinkedHashMap<>();

    public Raster(Tuple2d origin, int columns, int rows, double cellSize, boolean flipY) {
        // A null origin puts the grid's corner at (0, 0).
        this(origin != null ? origin.x : 0.0, origin != null ? origin.y : 0.0, columns, rows, cellSize, flipY);
    }

    public Raster(Tuple2f origin, int columns, int rows, double cellSize, boolean flipY) {
        this(origin != null ? origin.x : 0.0, origin != null ? origin.y : 0.0, columns, rows, cellSize, flipY);
    }

    public Raster(double originX, double originY, int columns, int rows, double cellSize, boolean flipY) {
        this.originX = originX;
        this.originY = originY;
        // There is always at least one column and one row, so clamping to the border always has a
        // cell to land in.
        this.columns = Math.max(columns, 1);
        this.rows = Math.max(rows, 1);
        this.cellSize = cellSize;
        this.flipY = flipY;
    }

    public int getWidth() {
        return columns;
    }

    public int getHeight() {
        return rows;
    }

    public double getCellSize() {
        return cellSize;
    }

    /** The cell (column, row) a point falls in; it may lie outside the grid. */
    public Point2iExt toCell(double x, double y) {
        // This uses floor rather than a cast, so a point just left of or below the origin gets -1
        // and not 0. With origin 0 and cellSize 0.5, x = 1.2 gives column 2.
        int column = (int) Math.floor((x - originX) / cellSize);
        int row = (int) Math.floor((y - originY) / cellSize);
        if (flipY) {
            // The row is mirrored inside the grid: with 10 rows, row 0 becomes row 9.
            row = rows - 1 - row;
        }
        return new Point2iExt(column, row);
    }

    public Point2iExt cellOf(double x, double y) {
        return toCell(x, y);
    }

    /**
     * Drops the points into their cells. A point is a PositionedColor or an Item (its x, y and colour), a Tuple2d or a Tuple2f.
     * colors gives each point's colour (else color is used for all, or the point's own colour);
     * keepPrevious keeps the points added before; skipOutside leaves out the points outside the grid, else they go
     * to the nearest border cell.
     */
    public void addPoints(List<?> points, int color, List<Integer> colors, boolean keepPrevious, boolean skipOutside) {
        // The labels and regions of an earlier build() are dropped as well, because they refer to
        // the cleared cells.
        if (!keepPrevious) {
            cells.clear();
            labels.clear();
            buckets = new LinkedHashMap<>();
        }
        if (points == null) {
            return;
        }
        for (int i = 0; i < points.size(); i++) {
            Object point = points.get(i);
            double x;
            double y;
            int pointColor = color;
            if (point instanceof PositionedColor) {
                PositionedColor pc = (PositionedColor) point;
                x = pc.getX();
                y = pc.getY();
                // A color of 0 means there is no fixed colour, so the point's own colour is used.
                // A Tuple point then keeps 0.
                if (color == 0) {
                    pointColor = pc.getArgb();
                }
            } else if (point instanceof Tuple2d) {
                x = ((Tuple2d) point).x;
                y = ((Tuple2d) point).y;
            } else if (point instanceof Tuple2f) {
                x = ((Tuple2f) point).x;
                y = ((Tuple2f) point).y;
            } else if (point instanceof Item) {
                x = ((Item) point).getX();
                y = ((Item) point).getY();
                if (color == 0) {
                    pointColor = ((Item) point).getColor();
                }
            } else {
                // A skipped point still uses up its index i, so the indices in the buckets stay
                // positions in the given list.
                continue;
            }
            // An entry of colors wins over both color and the point's own colour. A null entry, or
            // a list too short to reach i, changes nothing.
            if (colors != null && i < colors.size() && colors.get(i) != null) {
                pointColor = colors.get(i).intValue();
            }
            Point2iExt cell = toCell(x, y);
            int column = cell.x;
            int row = cell.y;
            if (column < 0 || column >= columns || row < 0 || row >= rows) {
                if (skipOutside) {
                    continue;
                }
                // The cell is clamped to the nearest border cell: column -3 becomes 0, and column
                // columns + 2 becomes columns - 1.
                column = Math.min(Math.max(column, 0), columns - 1);
                row = Math.min(Math.max(row, 0), rows - 1);
            }
            // The index is row-major: with 20 columns, cell (3, 2) has index 43. build() decodes
            // it with % and /.
            int index = row * columns + column;
            ColorBucket bucket = cells.get(index);
            if (bucket == null) {
                // a cell's bucket keeps the cell's column and row as its width and height
                bucket = new ColorBucket(column, row);
                bucket.setIndex(index);
                cells.put(index, bucket);
            }
            bucket.addSample(i, pointColor);
        }
    }

    /** Joins the occupied cells that touch into regions, labelled 0, 1, 2... in the order of their first cell. */
    public void build() {
        labels.clear();
        buckets = new LinkedHashMap<>();
        int next = 0;
        // The LinkedHashMap yields cells in the order they were first filled, so the labels depend
        // on the order of the points.
        for (Integer start : cells.keySet()) {
            if (labels.containsKey(start)) {
                continue;
            }
            int label = next++;
            List<ColorBucket> region = new ArrayList<>();
            Deque<Integer> open = new ArrayDeque<>();
            open.add(start);
            // A cell is labelled when it is queued, not when it is polled, so no cell is ever
            // queued twice.
            labels.put(start, label);
            while (!open.isEmpty()) {
                int index = open.poll();
                ColorBucket bucket = cells.get(index);
                bucket.setTag(Integer.valueOf(label));
                region.add(bucket);
                // This decodes the row-major index. That works because every key was clamped or
                // skipped into the grid.
                int column = index % columns;
                int row = index / columns;
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dx = -1; dx <= 1; dx++) {
                        int c = column + dx;
                        int r = row + dy;
                        // Column and row are checked separately, so a cell on the right edge
                        // doesn't wrap around to the left edge of the next row.
                        if ((dx == 0 && dy == 0) || c < 0 || c >= columns || r < 0 || r >= rows) {
                            continue;
                        }
                        int neighbour = r * columns + c;
                        if (cells.containsKey(neighbour) && !labels.containsKey(neighbour)) {
                            labels.put(neighbour, label);
                            open.add(neighbour);
                        }
                    }
                }
            }
            // Each bucket's tag holds the same label as the key it is stored under here.
            buckets.put(label, region);
        }
    }

    /** The buckets of each region, keyed by region label (empty before build()). */
    public Map<Integer, List<ColorBucket>> getBuckets() {
        // This returns the live map. addPoints without keepPrevious and build() replace it, so a
        // map fetched earlier no longer follows the raster.
        return buckets;
    }

    /** The labels of the regions with a cell within dx columns and dy rows of the cell (column, row). */
    public List<Integer> cellsAround(int column, int row, int dx, int dy) {
        List<Integer> found = new ArrayList<>();
        // The window is (2dx + 1) by (2dy + 1) cells, clipped to the grid. Only cells labelled by
        // build() count.
        for (int r = row - dy; r <= row + dy; r++) {
            for (int c = column - dx; c <= column + dx; c++) {
                if (c < 0 || c >= columns || r < 0 || r >= rows) {
                    continue;
                }
                Integer label = labels.get(r * columns + c);
                // Each label is listed once, in the order it was first met.
                if (label != null && !found.contains(label)) {
                    found.add(label);
                }
            }
        }
        return found;
    }

    public List<Integer> neighborhood(int column, int row, int dx, int dy) {
        return cellsAround(column, row, dx, dy);
    }

    /**
     * An image of the regions: one pixel per cell, row 0 at the bottom, each region in its own hue, brighter the
     * more points its cell holds (full brightness from saturation points on).
     */
    public BufferedImage render(Map<Integer, List<ColorBucket>> regions, int width, int height, int saturation) {
        // The image is at least 1 by 1, even for zero or negative sizes.
        BufferedImage image = new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_RGB);
        if (regions == null) {
            return image;
        }
        for (Map.Entry<Integer, List<ColorBucket>> region : regions.entrySet()) {
            if (region.getValue() == null) {
                continue;
            }
            // Stepping the hue by the golden ratio spreads successive labels around the hue
            // circle: label 1 gives 0.618 and label 2 gives 0.236.
            float hue = (region.getKey().intValue() * 0.618034f) % 1.0f;
            for (ColorBucket bucket : region.getValue()) {
                // A cell bucket's width and height hold its column and row; see addPoints.
                int column = bucket.getWidth();
                int row = bucket.getHeight();
                // Unless flipY is set, row 0 is drawn at the bottom: with height 10, row 0 lands
                // at y = 9.
                int y = flipY ? row : height - 1 - row;
                if (column < 0 || column >= width || y < 0 || y >= height) {
                    continue;
                }
                // With saturation 4, a cell of 2 points gets level 0.5 and brightness 0.65. A
                // saturation of 0 or less draws every cell at full brightness.
                float level = saturation > 0 ? Math.min(1.0f, (float) bucket.getValueCount() / saturation) : 1.0f;
                image.setRGB(column, y, Color.HSBtoRGB(hue, 0.8f, 0.3f + 0.7f * level));
            }
        }
        return image;
    }

    public BufferedImage renderImage(Map<Integer, List<ColorBucket>> regions, int width, int height, int saturation) {
        return render(regions, width, height, saturation);
    }
}
