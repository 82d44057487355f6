package unnamed;

import geometry.Point2iExt;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An image of the points lying on a flat contour: the points within a depth window around the contour's plane are
 * drawn into a grid of square cells over the contour's extent, each cell taking the colour of the point nearest to
 * the window's middle. A slice also has an offset, its place when slices are laid out as tiles of one image.
 */
public class RasterSlice {

    /** Edge length of a cell, in model units. */
    public static double cellSize = 0.01;

    /** The slice that was finished last, shown by the preview overlay. */
    public static RasterSlice preview = createDefault();

    private final List<PositionedColor> points;
    private final Contour surface;
    private final double zOffset;
    private final float surfaceOffset;
    private int width;
    private int height;
    private int[] pixels = new int[0];
    private final Point2iExt offset = new Point2iExt(0, 0);

    /**
     * @param points        the points to draw
     * @param surface       the contour whose plane and extent the slice covers
     * @param zOffset       depth of the window's middle above the plane
     * @param surfaceOffset half the depth of the window
     */
    public RasterSlice(List<PositionedColor> points, Contour surface, double zOffset, float surfaceOffset) {
        this.points = points == null ? new ArrayList<>() : new ArrayList<>(points);
        this.surface = surface;
        this.zOffset = zOffset;
        this.surfaceOffset = surfaceOffset;
    }

    /** An empty one-cell slice. */
    public static RasterSlice createDefault() {
        RasterSlice slice = new RasterSlice(null, null, 0.0, 0f);
        slice.width = 1;
        slice.height = 1;
        slice.pixels = new int[1];
        return slice;
    }

    /** Draws the points into the grid and makes this slice the preview. */
    public void finish() {
        if (surface == null || !surface.isReady() || surface.getSurface() == null) {
            width = 0;
            height = 0;
            pixels = new int[0];
            return;
        }
        Projector frame = surface.getSurface();
        float minX = surface.getMinX();
        float minY = surface.getMinY();
        width = Math.max(1, (int) Math.ceil(surface.getWidth() / cellSize));
        height = Math.max(1, (int) Math.ceil(surface.getHeight() / cellSize));
        pixels = new int[width * height];
        double[] nearest = new double[width * height];
        Arrays.fill(nearest, Double.POSITIVE_INFINITY);
        for (PositionedColor p : points) {
            double depth = frame.depthAt(p.getX(), p.getY(), p.getZ()) - zOffset;
            if (Math.abs(depth) > surfaceOffset) {
                continue;
            }
            double x = frame.planeX(p.getX(), p.getY(), p.getZ());
            double y = frame.planeY(p.getX(), p.getY(), p.getZ());
            if (!surface.containsPoint(x, y)) {
                continue;
            }
            int column = Math.min(width - 1, (int) ((x - minX) / cellSize));
            int row = Math.min(height - 1, (int) ((y - minY) / cellSize));
            // image rows run downwards, the plane's y upwards
            int index = (height - 1 - row) * width + column;
            if (Math.abs(depth) < nearest[index]) {
                nearest[index] = Math.abs(depth);
                pixels[index] = p.getArgb() | 0xFF000000;
            }
        }
        preview = this;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Point2iExt getOffset() {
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
        if (width == 0 || height == 0 || !(scaleX > 0) || !(scaleY > 0)) {
            return null;
        }
        int w = Math.max(1, (int) Math.round(width * scaleX));
        int h = Math.max(1, (int) Math.round(height * scaleY));
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++) {
            int row = Math.min(height - 1, (int) (y / scaleY));
            for (int x = 0; x < w; x++) {
                int column = Math.min(width - 1, (int) (x / scaleX));
                image.setRGB(x, y, pixels[row * width + column]);
            }
        }
        return image;
    }
}
