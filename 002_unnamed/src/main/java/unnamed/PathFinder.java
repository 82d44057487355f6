package unnamed;

import geometry.Point3dExt;
import geometry.Tuple3;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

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
        // The points are copied from the items once, here; later changes to the items are not
        // seen.
        histogram = new PointHistogram(projector, label, width, height, scale, sliceThickness, toPoints(items));
    }

    private static List<PositionedColor> toPoints(List<Item> items) {
        List<PositionedColor> points = new ArrayList<>();
        // Null items give no points.
        if (items == null) {
            return points;
        }
        for (Item item : items) {
            SimplePositionedColor point = new SimplePositionedColor();
            point.position.set(item.getX(), item.getY(), item.getZ());
            point.argb = item.getColor();
            // Alpha is the colour's top byte over 255: 0x80FF0000 gives 128/255, about 0.50.
            point.alpha = ((item.getColor() >>> 24) & 0xFF) / 255.0f;
            points.add(point);
        }
        return points;
    }

    private static Point3dExt toPoint(Tuple3 p) {
        // Null stays null, meaning no preferred start.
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

    /**
     * Links the clusters of successive slices into paths: a cluster joins the path whose last cluster is nearest to
     * it, if no farther than maxLength (and, with checkRadius, only a path whose mean radius is within 30% of its
     * own), and a path takes at most one cluster per slice; a cluster that joins none starts a path. Paths whose end
     * clusters lie less than minLength apart are dropped, with requireTwo those of one cluster too; the paths with
     * most clusters come first.
     */
    public static List<List<Cluster>> findPaths(List<List<Cluster>> slices, double minLength, double maxLength,
            boolean checkRadius, boolean requireTwo) {
        List<List<Cluster>> paths = new ArrayList<>();
        if (slices == null) {
            return paths;
        }
        for (List<Cluster> slice : slices) {
            if (slice == null) {
                continue;
            }
            // An identity set, because two paths with equal clusters would be equal lists; each
            // path takes at most one cluster of this slice.
            Set<List<Cluster>> extended = Collections.newSetFromMap(new IdentityHashMap<>());
            // New paths are held apart until the slice ends, so no cluster joins a path started in
            // its own slice.
            List<List<Cluster>> started = new ArrayList<>();
            for (Cluster cluster : slice) {
                Point3dExt point = cluster.toPoint();
                List<Cluster> nearest = null;
                // Starting at maxLength, a path farther than that is never picked; on a tie the
                // later path wins (<=).
                double nearestDistance = maxLength;
                for (List<Cluster> path : paths) {
                    if (extended.contains(path)) {
                        continue;
                    }
                    if (checkRadius) {
                        // The mean radius of the path so far: a mean of 10 accepts radii from 7 to
                        // 13.
                        double mean = 0;
                        for (Cluster c : path) {
                            mean += c.radius;
                        }
                        mean /= path.size();
                        if (Math.abs(cluster.radius - mean) > 0.3 * mean) {
                            continue;
                        }
                    }
                    // The distance is measured to the path's last cluster, not its first.
                    double distance = point.distance(path.get(path.size() - 1).toPoint());
                    if (distance <= nearestDistance) {
                        nearestDistance = distance;
                        nearest = path;
                    }
                }
                if (nearest != null) {
                    nearest.add(cluster);
                    extended.add(nearest);
                } else {
                    List<Cluster> path = new ArrayList<>();
                    path.add(cluster);
                    started.add(path);
                }
            }
            paths.addAll(started);
        }
        // Length is first to last cluster, so a one-cluster path measures 0 and any positive
        // minLength drops it even without requireTwo.
        paths.removeIf(path -> (requireTwo && path.size() < 2)
                || path.get(0).toPoint().distance(path.get(path.size() - 1).toPoint()) < minLength);
        // List.sort is stable, so paths of equal size keep the order they were started in.
        paths.sort((a, b) -> Integer.compare(b.size(), a.size()));
        return paths;
    }

    /**
     * The end points of the axis through the clusters of a path: the line fitted through their centres, cut at the
     * outermost centres; the value holds the indexes in the path of the clusters at the two ends. Null for fewer
     * than two clusters or when no line fits.
     */
    public static Pair<Point3dExt[], Long[]> endpointsOf(List<Cluster> path) {
        if (path == null || path.size() < 2) {
            return null;
        }
        List<Point3dExt> centres = new ArrayList<>();
        double[] mean = new double[3];
        for (Cluster cluster : path) {
            Point3dExt centre = cluster.toPoint();
            centres.add(centre);
            // Each term is divided by the count as it is added; the sum is the mean of the
            // centres.
            mean[0] += centre.x / path.size();
            mean[1] += centre.y / path.size();
            mean[2] += centre.z / path.size();
        }
        // Principal direction of the centres (power iteration on their scatter matrix), from first to last.
        double[][] scatter = new double[3][3];
        for (Point3dExt c : centres) {
            double[] d = { c.x - mean[0], c.y - mean[1], c.z - mean[2] };
            for (int r = 0; r < 3; r++) {
                for (int k = 0; k < 3; k++) {
                    scatter[r][k] += d[r] * d[k];
                }
            }
        }
        // The start vector runs from the first centre to the last, so the direction found keeps
        // the first-to-last sense.
        Point3dExt a = centres.get(0);
        Point3dExt b = centres.get(centres.size() - 1);
        double[] dir = { b.x - a.x, b.y - a.y, b.z - a.z };
        // A fixed 50 steps with no convergence test. A zero product ends the loop early and dir
        // keeps its last value; if that is zero too, no line fits.
        for (int iter = 0; iter < 50; iter++) {
            double[] next = new double[3];
            for (int r = 0; r < 3; r++) {
                next[r] = scatter[r][0] * dir[0] + scatter[r][1] * dir[1] + scatter[r][2] * dir[2];
            }
            double length = Math.sqrt(next[0] * next[0] + next[1] * next[1] + next[2] * next[2]);
            if (length == 0) {
                break;
            }
            dir = new double[] { next[0] / length, next[1] / length, next[2] / length };
        }
        // dir is a unit vector unless the loop broke on its first step; dividing by norm covers
        // both cases.
        double norm = Math.sqrt(dir[0] * dir[0] + dir[1] * dir[1] + dir[2] * dir[2]);
        if (norm == 0) {
            return null;
        }
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        // Long, because the Pair's value is a Long[]; -1 stays only when no centre was seen.
        long first = -1;
        long last = -1;
        for (int i = 0; i < centres.size(); i++) {
            Point3dExt c = centres.get(i);
            // t is the signed position of the centre along the line, measured from the mean.
            double t = ((c.x - mean[0]) * dir[0] + (c.y - mean[1]) * dir[1] + (c.z - mean[2]) * dir[2]) / norm;
            if (t < min) {
                min = t;
                first = i;
            }
            if (t > max) {
                max = t;
                last = i;
            }
        }
        Point3dExt[] ends = new Point3dExt[2];
        // The ends are the outermost centres projected onto the line, not the centres themselves.
        ends[0] = new Point3dExt(mean[0] + dir[0] / norm * min, mean[1] + dir[1] / norm * min, mean[2] + dir[2] / norm * min);
        ends[1] = new Point3dExt(mean[0] + dir[0] / norm * max, mean[1] + dir[1] / norm * max, mean[2] + dir[2] / norm * max);
        return new Pair<>(ends, new Long[] { first, last });
    }
}
