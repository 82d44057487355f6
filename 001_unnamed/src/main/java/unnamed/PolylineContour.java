package unnamed;

import geometry.Point3dExt;

import java.util.ArrayList;
import java.util.List;

import org.jogamp.vecmath.Tuple3f;

/**
 * A flat contour through a closed run of points (a polygon, such as the outline of a circle). The contour's frame is
 * fitted to the points (see {@link Projector#create(List, boolean)}): origin at their centroid, normal along the
 * direction of least spread, reversed when flip is set. The vertices are the points seen in that frame.
 */
public class PolylineContour implements Contour {

    private final Projector surface;
    private final float[] xs;
    private final float[] ys;
    private final float[] dirX;
    private final float[] dirY;
    private final float[] lengths;
    private final BoundingBox2 box = new BoundingBox2();
    private float minX, minY, maxX, maxY;
    private final boolean ready;

    public PolylineContour(List<? extends Tuple3f> points, boolean flip) {
        List<Point3dExt> world = new ArrayList<>();
        if (points != null) {
            for (Tuple3f p : points) {
                world.add(new Point3dExt(p.x, p.y, p.z));
            }
        }
        surface = Projector.create(world, flip);
        ready = surface != null;
        int count = ready ? world.size() : 0;
        xs = new float[count];
        ys = new float[count];
        dirX = new float[count];
        dirY = new float[count];
        lengths = new float[count];
        minX = minY = Float.POSITIVE_INFINITY;
        maxX = maxY = Float.NEGATIVE_INFINITY;
        for (int i = 0; i < count; i++) {
            Point3dExt p = world.get(i);
            xs[i] = (float) surface.planeX(p.x, p.y, p.z);
            ys[i] = (float) surface.planeY(p.x, p.y, p.z);
            minX = Math.min(minX, xs[i]);
            minY = Math.min(minY, ys[i]);
            maxX = Math.max(maxX, xs[i]);
            maxY = Math.max(maxY, ys[i]);
            box.include(p.x, p.y, p.z);
        }
        for (int i = 0; i < count; i++) {
            int next = (i + 1) % count;
            float dx = xs[next] - xs[i];
            float dy = ys[next] - ys[i];
            float length = (float) Math.hypot(dx, dy);
            lengths[i] = length;
            dirX[i] = length > 0 ? dx / length : 0f;
            dirY[i] = length > 0 ? dy / length : 0f;
        }
    }

    @Override
    public Projector getSurface() {
        return surface;
    }

    @Override
    public BoundingBox2 getBox() {
        return ready ? box.copy() : null;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    /** Point in the polygon, in local coordinates: a ray from it crosses the edges an odd number of times. */
    @Override
    public boolean containsPoint(double x, double y) {
        boolean inside = false;
        for (int i = 0, j = xs.length - 1; i < xs.length; j = i++) {
            if ((ys[i] > y) != (ys[j] > y) && x < (xs[j] - xs[i]) * (y - ys[i]) / (ys[j] - ys[i]) + xs[i]) {
                inside = !inside;
            }
        }
        return inside;
    }

    /** Distance in the plane from a local point to the contour: 0 inside, else to the nearest edge. */
    @Override
    public double planarDistance(double x, double y) {
        if (!ready) {
            return Double.POSITIVE_INFINITY;
        }
        if (containsPoint(x, y)) {
            return 0.0;
        }
        double best = Double.POSITIVE_INFINITY;
        for (int i = 0; i < xs.length; i++) {
            double t = (x - xs[i]) * dirX[i] + (y - ys[i]) * dirY[i];
            t = Math.max(0.0, Math.min(lengths[i], t));
            double px = xs[i] + t * dirX[i];
            double py = ys[i] + t * dirY[i];
            best = Math.min(best, Math.hypot(x - px, y - py));
        }
        return best;
    }

    @Override
    public boolean isClosed() {
        return true;
    }

    @Override
    public int getVertexCount() {
        return xs.length;
    }

    @Override
    public float getVertexX(int index) {
        return xs[index];
    }

    @Override
    public float getVertexY(int index) {
        return ys[index];
    }

    @Override
    public float getEdgeDirX(int index) {
        return dirX[index];
    }

    @Override
    public float getEdgeDirY(int index) {
        return dirY[index];
    }

    @Override
    public float getEdgeLength(int index) {
        return lengths[index];
    }

    @Override
    public float getMinX() {
        return minX;
    }

    @Override
    public float getMinY() {
        return minY;
    }

    @Override
    public float getMaxX() {
        return maxX;
    }

    @Override
    public float getMaxY() {
        return maxY;
    }

    @Override
    public List<Integer> getVertexOrder() {
        List<Integer> order = new ArrayList<>(xs.length);
        for (int i = 0; i < xs.length; i++) {
            order.add(i);
        }
        return order;
    }
}
