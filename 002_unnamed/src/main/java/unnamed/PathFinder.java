package unnamed;

import geometry.Point3dExt;
import geometry.Tuple3;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javafx.util.Pair;

/**
 * Finds the path of a shape through the points around a frame: the points are binned in slices along the frame's
 * axis, each slice is clustered, and the clusters that line up from slice to slice make the path. The slicing and
 * clustering are those of {@link PointHistogram}; this class feeds it the frame and the render items.
 */
public class PathFinder {

    private final Projector projector;
    private final PointHistogram histogram;

    /**
     * @param frame the frame whose z axis the slices run along
     * @param label the name of the slices
     * @param width the extent kept across the axis, in local x
     * @param height the extent kept across the axis, in local y
     * @param scale the size of a cluster cell
     * @param sliceThickness the thickness of a slice along the axis
     * @param items the points
     */
    public PathFinder(Material2 frame, String label, double width, double height, double scale, double sliceThickness,
            List<Item> items) {
        projector = new Projector(frame.getMatrix());
        histogram = new PointHistogram(projector, label, width, height, scale, sliceThickness, toPoints(items));
    }

    private static List<PositionedColor> toPoints(List<Item> items) {
        List<PositionedColor> points = new ArrayList<>();
        if (items == null) {
            return points;
        }
        for (Item item : items) {
            SimplePositionedColor point = new SimplePositionedColor();
            point.position.set(item.getX(), item.getY(), item.getZ());
            point.argb = item.getColor();
            point.alpha = ((item.getColor() >>> 24) & 0xFF) / 255.0f;
            points.add(point);
        }
        return points;
    }

    private static Point3dExt toPoint(Tuple3 p) {
        return p != null ? new Point3dExt(p.getXd(), p.getYd(), p.getZd()) : null;
    }

    /** Searches the slices outwards from the preferred start's slice (else in axis order). */
    public void setFlipped(boolean flipped) {
        histogram.setInverted(flipped);
    }

    /**
     * Clusters the slices and returns how many had clusters.
     *
     * @param separation the largest gap between points of one cluster
     * @param minSize the smallest cluster radius
     * @param maxSize the largest cluster radius
     * @param debugDir where the cluster images go, null for none
     * @param maxDistance the largest distance of a cluster from the path
     * @param preferredStart the world point the search starts from, null for the whole axis
     */
    public int configure(double separation, double minSize, double maxSize, Path debugDir, double maxDistance,
            Tuple3 preferredStart) {
        return histogram.fitBins(separation, minSize, maxSize, debugDir, maxDistance, toPoint(preferredStart));
    }

    /** Joins the clusters into the path nearest the world point (any path for null) and its end points. */
    public void setPreferredStart(Tuple3 preferredStart) {
        histogram.recompute(toPoint(preferredStart));
    }

    /** Writes the chart of the slices, seen across local x (0) or local y (1). */
    public void writeImage(String fileName, int orientation) {
        histogram.drawChart(fileName, orientation);
    }

    /** Writes the image of all clusters, seen across local x (0) or local y (1). */
    public void writeData(String fileName, int orientation) {
        histogram.drawAllClusters(fileName, orientation);
    }

    /** The end points of the path and the weighted mean radius of its clusters, null before a path is found. */
    public Pair<Point3dExt[], Double> getResult() {
        return histogram.getExtent();
    }

    /** The clusters along the path, null before a path is found. */
    public List<Blob> getNodes() {
        return histogram.getResult();
    }
}
