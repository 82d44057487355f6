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
public class PolylineContour extends EdgeTableContour {

    private final Projector surface;
    private final boolean ready;

    public PolylineContour(List<? extends Tuple3f> points, boolean flip) {
        List<Point3dExt> world = new ArrayList<>();
        if (points != null) {
            for (Tuple3f p : points) {
                world.add(new Point3dExt(p.x, p.y, p.z));
            }
        }
        surface = Projector.create(world, flip);
        // Only a fitted frame makes the contour ready; a null frame means the points could not be
        // fitted.
        ready = surface != null;
        // With no frame, no vertices are allocated, so the loop below runs zero times and never
        // passes the null surface to setVertex.
        allocate(ready ? world.size() : 0);
        for (int i = 0; i < xs.length; i++) {
            Point3dExt p = world.get(i);
            setVertex(i, surface, p.x, p.y, p.z);
        }
        computeEdges();
    }

    @Override
    public Projector getSurface() {
        return surface;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    /** Point in the polygon, in local coordinates: a ray from it crosses the edges an odd number of times. */
    @Override
    public boolean containsPoint(double x, double y) {
        boolean inside = false;
        // j trails i by one and starts at the last vertex, so the closing edge from the last
        // vertex to the first is tested too.
        for (int i = 0, j = xs.length - 1; i < xs.length; j = i++) {
            // The first test holds only for an edge whose ends lie on opposite sides of y, so
            // ys[j] - ys[i] is never zero in the division.
            if ((ys[i] > y) != (ys[j] > y) && x < (xs[j] - xs[i]) * (y - ys[i]) / (ys[j] - ys[i]) + xs[i]) {
                inside = !inside;
            }
        }
        return inside;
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
