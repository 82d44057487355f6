/*
 * Projects a polygon's world corners into a plane frame built from them, then answers
 * point-in-outline, signed distance, area and per-edge queries from the cached local coordinates
 * xs and ys. The constructor does the projection once, so the zone is fixed after it is built.
 * When no frame can be built, the arrays stay zero and hasData reports no data to most queries.
 */
package unnamed;

import geometry.Point3dExt;

import java.util.ArrayList;
import java.util.List;

/**
 * A zone made of the corners of a polygon (a triangle, a quad): the plane frame is fitted to the corners (origin at
 * their centre, x along the first edge), and the outline is the corners in that frame.
 */
public abstract class PolygonZone implements ZoneSurface {

    private final List<Point3dExt> corners;
    private final Material2 frame;
    private final double[] xs;
    private final double[] ys;
    private float minX;
    private float minY;
    private float maxX;
    private float maxY;

    protected PolygonZone(List<Point3dExt> corners) {
        // Copying the list keeps later changes to the caller's list from moving the zone.
        this.corners = new ArrayList<>(corners);
        this.frame = Material2.fromPoints(this.corners, true);
        int n = this.corners.size();
        xs = new double[n];
        ys = new double[n];
        // Without a frame the bounds keep their default 0 and hasData stays false.
        if (frame == null) {
            return;
        }
        // Infinite starting bounds let the first corner set each bound.
        minX = Float.POSITIVE_INFINITY;
        minY = Float.POSITIVE_INFINITY;
        maxX = Float.NEGATIVE_INFINITY;
        maxY = Float.NEGATIVE_INFINITY;
        for (int i = 0; i < n; i++) {
            Point3dExt p = this.corners.get(i);
            xs[i] = frame.localX(p.x, p.y, p.z);
            ys[i] = frame.localY(p.x, p.y, p.z);
            minX = Math.min(minX, (float) xs[i]);
            minY = Math.min(minY, (float) ys[i]);
            maxX = Math.max(maxX, (float) xs[i]);
            maxY = Math.max(maxY, (float) ys[i]);
        }
    }

    /** The corners, in world coordinates. */
    public List<Point3dExt> getCorners() {
        return new ArrayList<>(corners);
    }

    @Override
    public Material2 getMaterial() {
        return frame;
    }

    @Override
    public BoundingBox2 getSecondarySource() {
        BoundingBox2 box = new BoundingBox2();
        for (Point3dExt p : corners) {
            box.include(p.x, p.y, p.z);
        }
        return box;
    }

    @Override
    public boolean hasData() {
        return frame != null && corners.size() >= 3;
    }

    /** Even-odd rule on the outline. */
    @Override
    public boolean contains(double x, double y) {
        // Points outside the bounding box are rejected before the edge loop runs.
        if (!hasData() || x < minX || x > maxX || y < minY || y > maxY) {
            return false;
        }
        boolean inside = false;
        int n = xs.length;
        // j trails i, starting at the last corner, so each edge, the closing one included, is
        // tested once. For the square (0,0),(1,0),(1,1),(0,1) and the point (0.5,0.5), only the
        // edge at x=1 crosses y=0.5 to the right of the point, so inside flips once and ends true.
        for (int i = 0, j = n - 1; i < n; j = i++) {
            // The straddle test makes ys[j] differ from ys[i], so the division never divides by
            // zero.
            if ((ys[i] > y) != (ys[j] > y) && x < (xs[j] - xs[i]) * (y - ys[i]) / (ys[j] - ys[i]) + xs[i]) {
                inside = !inside;
            }
        }
        return inside;
    }

    @Override
    public double valueAt(double x, double y) {
        if (!hasData()) {
            return Double.POSITIVE_INFINITY;
        }
        double best = Double.POSITIVE_INFINITY;
        int n = xs.length;
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            double ex = xs[j] - xs[i];
            double ey = ys[j] - ys[i];
            double lengthSquared = ex * ex + ey * ey;
            // t places the point's projection on the edge; clamping it to [0,1] gives the nearest
            // point of the segment, and a zero-length edge falls back to its corner.
            double t = lengthSquared > 0.0 ? ((x - xs[i]) * ex + (y - ys[i]) * ey) / lengthSquared : 0.0;
            t = Math.max(0.0, Math.min(1.0, t));
            double dx = xs[i] + t * ex - x;
            double dy = ys[i] + t * ey - y;
            best = Math.min(best, dx * dx + dy * dy);
        }
        double distance = Math.sqrt(best);
        // Negative inside, positive outside: the square's centre (0.5,0.5) gives -0.5.
        return contains(x, y) ? -distance : distance;
    }

    /** A polygon of three or more corners with an area is closed. */
    @Override
    public boolean isUsable() {
        if (!hasData()) {
            return false;
        }
        // The shoelace sum is twice the signed area, so only its sign-free size is tested;
        // collinear corners sum to 0.
        double area = 0.0;
        int n = xs.length;
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            area += xs[i] * ys[j] - xs[j] * ys[i];
        }
        return Math.abs(area) > 0.0;
    }

    @Override
    public int getCount() {
        return hasData() ? xs.length : 0;
    }

    @Override
    public float readLevel(int index) {
        return (float) xs[index];
    }

    @Override
    public float readMin(int index) {
        return (float) ys[index];
    }

    @Override
    public float readMax(int index) {
        float length = readDeviation(index);
        // Edge direction divided by edge length gives a unit vector; a zero-length edge gives 0.
        return length > 0.0F ? (float) ((xs[(index + 1) % xs.length] - xs[index]) / length) : 0.0F;
    }

    @Override
    public float readMean(int index) {
        float length = readDeviation(index);
        return length > 0.0F ? (float) ((ys[(index + 1) % ys.length] - ys[index]) / length) : 0.0F;
    }

    @Override
    public float readDeviation(int index) {
        // The last index wraps to corner 0; an index outside 0 to n-1 throws.
        int next = (index + 1) % xs.length;
        double dx = xs[next] - xs[index];
        double dy = ys[next] - ys[index];
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * These four getters return min x, min y, max x and max y of the outline, in that order.
     */
    @Override
    public float getMinimum() {
        return minX;
    }

    @Override
    public float getMaximum() {
        return minY;
    }

    @Override
    public float getMedian() {
        return maxX;
    }

    @Override
    public float getSum() {
        return maxY;
    }

    @Override
    public List<Integer> getIndices() {
        List<Integer> indices = new ArrayList<>();
        // Indices run from 0 to count minus 1, none without data.
        for (int i = 0; i < getCount(); i++) {
            indices.add(i);
        }
        return indices;
    }
}
