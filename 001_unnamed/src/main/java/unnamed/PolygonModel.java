package unnamed;

import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Vector3Ext;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * A plane polygon made from an outline of points: the outline without repeated points, the frame of its plane
 * (origin at the outline's centre, third axis along its normal by the right-hand rule, reversed when inverted) and
 * the outline in that frame. Answers lengths, distances, inside tests and ray hits.
 */
public class PolygonModel {

    private final List<Point3fExt> points = new ArrayList<>();
    private final List<Integer> pathIndices = new ArrayList<>();
    private final List<double[]> local = new ArrayList<>();
    private Projector projector;

    public PolygonModel(List<Point3fExt> outline, boolean inverted) {
        // A null outline leaves an empty polygon that is not valid.
        if (outline == null) {
            return;
        }
        for (int i = 0; i < outline.size(); i++) {
            Point3fExt p = outline.get(i);
            // Null points and points within 1e-6 per coordinate of the previous kept point are
            // dropped. pathIndices keeps the outline index of each kept point.
            if (p == null || (!points.isEmpty() && p.epsilonEquals(points.get(points.size() - 1), 1.0e-6f))) {
                continue;
            }
            points.add(new Point3fExt(p));
            pathIndices.add(i);
        }
        // A closing point equal to the first is dropped, so closed and open outlines give the same
        // polygon.
        if (points.size() > 1 && points.get(0).epsilonEquals(points.get(points.size() - 1), 1.0e-6f)) {
            points.remove(points.size() - 1);
            pathIndices.remove(pathIndices.size() - 1);
        }
        // With fewer than three points left, the polygon is not valid, though points and
        // pathIndices stay filled.
        if (points.size() < 3) {
            return;
        }
        double nx = 0.0, ny = 0.0, nz = 0.0, cx = 0.0, cy = 0.0, cz = 0.0;
        for (int i = 0; i < points.size(); i++) {
            Point3fExt a = points.get(i);
            Point3fExt b = points.get((i + 1) % points.size());
            // Newell's sum: the normal's length is twice the area. For the unit square (0,0,0),
            // (1,0,0), (1,1,0), (0,1,0), nz = 2 and the normal points along +z.
            nx += (a.y - b.y) * (a.z + b.z);
            ny += (a.z - b.z) * (a.x + b.x);
            nz += (a.x - b.x) * (a.y + b.y);
            cx += a.x;
            cy += a.y;
            cz += a.z;
        }
        Vector3Ext normal = new Vector3Ext(nx, ny, nz);
        // Collinear points sum to a zero normal, and the polygon is not valid.
        if (normal.length() == 0.0) {
            return;
        }
        normal.normalize();
        if (inverted) {
            normal.negate();
        }
        Point3fExt a = points.get(0);
        Point3fExt b = points.get(1);
        Vector3Ext first = new Vector3Ext(b.x - a.x, b.y - a.y, b.z - a.z);
        Vector3Ext second = new Vector3Ext();
        // second is normal × first, so it is perpendicular to both the normal and the first side.
        second.cross(normal, first);
        if (first.length() == 0.0 || second.length() == 0.0) {
            return;
        }
        projector = new Projector();
        // The origin is the mean of the kept points, not the area centroid.
        projector.setOrigin(new Point3dExt(cx / points.size(), cy / points.size(), cz / points.size()));
        projector.setAxes(first, second, false, false);
        for (Point3fExt p : points) {
            Point3dExt q = projector.worldToLocal(new Point3dExt(p));
            // Only u and v are kept; containsLocal tests in these two coordinates.
            local.add(new double[] { q.x, q.y });
        }
    }

    /** The polygon has three points or more that span a plane. */
    public boolean isValid() {
        return projector != null;
    }

    /** The indices, in the given outline, of the points kept (repeated points left out). */
    public List<Integer> getPathIndices() {
        return new ArrayList<>(pathIndices);
    }

    /** The frame of the polygon's plane; null for a polygon that is not valid. */
    public Projector getProjector() {
        return projector;
    }

    /** The length of the side from point i to the next one (the last side closes the polygon). */
    public float sideLength(int i) {
        Point3fExt a = points.get(i);
        Point3fExt b = points.get((i + 1) % points.size());
        return a.distance(b);
    }

    /** Whether the point's projection onto the plane lies inside the polygon (even-odd rule). */
    public boolean contains(double x, double y, double z) {
        if (projector == null) {
            return false;
        }
        Point3dExt q = projector.worldToLocal(new Point3dExt(x, y, z));
        return containsLocal(q.x, q.y);
    }

    private boolean containsLocal(double u, double v) {
        boolean inside = false;
        // Even-odd crossing test with j one behind i, so each side (j, i) is seen once. Sides
        // parallel to u never pass the first test, so the division never sees a zero.
        for (int i = 0, j = local.size() - 1; i < local.size(); j = i++) {
            double[] pi = local.get(i);
            double[] pj = local.get(j);
            if ((pi[1] > v) != (pj[1] > v) && u < (pj[0] - pi[0]) * (v - pi[1]) / (pj[1] - pi[1]) + pi[0]) {
                inside = !inside;
            }
        }
        return inside;
    }

    /**
     * The distance from the point to the polygon's surface: to the plane when the point's projection lies inside,
     * else to the nearest side. Infinite for a polygon that is not valid.
     */
    public double distanceTo(double x, double y, double z) {
        if (projector == null) {
            return Double.POSITIVE_INFINITY;
        }
        Point3dExt q = projector.worldToLocal(new Point3dExt(x, y, z));
        if (containsLocal(q.x, q.y)) {
            // Local z is taken as the height above the plane.
            return Math.abs(q.z);
        }
        Point3dExt p = new Point3dExt(x, y, z);
        double best = Double.POSITIVE_INFINITY;
        for (int i = 0; i < points.size(); i++) {
            Point3fExt a = points.get(i);
            Point3fExt b = points.get((i + 1) % points.size());
            double dx = b.x - a.x, dy = b.y - a.y, dz = b.z - a.z;
            double len2 = dx * dx + dy * dy + dz * dz;
            // The same clamped projection as on screen, done in 3D on each side.
            double t = len2 == 0.0 ? 0.0 : ((p.x - a.x) * dx + (p.y - a.y) * dy + (p.z - a.z) * dz) / len2;
            t = Math.max(0.0, Math.min(1.0, t));
            double ex = a.x + t * dx - p.x, ey = a.y + t * dy - p.y, ez = a.z + t * dz - p.z;
            best = Math.min(best, Math.sqrt(ex * ex + ey * ey + ez * ez));
        }
        return best;
    }

    /**
     * Where the ray from origin along direction meets the polygon, within maxDist of the origin; null on a miss. The
     * hit carries the normal of the polygon's plane. A plane polygon has one hit at most, so asking for both
     * extremities gives the same single hit.
     */
    public PrimitiveSink intersectRay(Point3dExt origin, Vector3Ext direction, boolean storeExtremities,
            double maxDist) {
        if (projector == null || origin == null || direction == null) {
            return null;
        }
        Point3dExt o = projector.worldToLocal(origin);
        Point3dExt tip = projector.worldToLocal(new Point3dExt(origin.x + direction.x, origin.y + direction.y,
                origin.z + direction.z));
        double dz = tip.z - o.z;
        // A ray parallel to the plane misses, even one lying in it.
        if (dz == 0.0) {
            return null;
        }
        // t is in units of direction, so the distance is t·|direction|. For example, at local z 4
        // with z falling by 2 per direction: t = 2. A hit behind the origin is rejected.
        double t = -o.z / dz;
        if (t < 0.0 || t * direction.length() > maxDist) {
            return null;
        }
        if (!containsLocal(o.x + t * (tip.x - o.x), o.y + t * (tip.y - o.y))) {
            return null;
        }
        MutablePositionedColor hit = new MutablePositionedColor();
        hit.setPosition((float) (origin.x + t * direction.x), (float) (origin.y + t * direction.y),
                (float) (origin.z + t * direction.z));
        geometry.Normal normal = projector.getNormal();
        hit.setIndex(SphereRenderer.encodeDirection(normal.x, normal.y, normal.z, 10));
        return hit;
    }

    /** Writes the number of points, then each point's x, y and z. */
    public static void writePoints(ByteBuffer buffer, List<Point3fExt> points) {
        // The buffer needs 4 + 12·n bytes left, e.g. 52 for four points, or
        // BufferOverflowException is raised.
        buffer.putInt(points.size());
        for (Point3fExt p : points) {
            buffer.putFloat(p.x).putFloat(p.y).putFloat(p.z);
        }
    }
}
