/*
 * Answers distance and crossing queries on 3D polylines given as lists of any point type that
 * CollectionUtil.pointReader can copy into a three-element array. Each walker reads the first
 * point into cur, then for each step reads the next point, measures the segment cur–next, and
 * copies next into cur, so each point is read once. Most loops first call
 * PolygonUtil2.getScratch(); when it returns non-null, the first pass runs before the bound is
 * checked. A point that fails to read ends the method with null, false or zero. The methods share
 * no state.
 */
package unnamed;

import annotations.NonNull;

import geometry.Point3dExt;
import geometry.Tuple3;
import geometry.Vector3dExt;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;

import javafx.util.Pair;

public class PolylineMath {
    public static final double TOLERANCE_WIDE = 0.05;
    public static final double TOLERANCE_MEDIUM = 0.02;
    public static final double TOLERANCE_COARSE = 0.01;
    public static final double TOLERANCE_FINE = 0.005;
    public static final double TOLERANCE_PRECISE = 0.001;
    /**
     * The default is the coarse step, 0.01.
     */
    public static final double TOLERANCE_DEFAULT = TOLERANCE_COARSE;
    
    
    /**
     * Returns the segment start index, the true distance, the segment parameter and both segment
     * endpoints of the closest point found; null for a null or empty list, an unreadable point
     * type or any point that fails to read.
     */
    public static VertexLerp nearestOnPath(double x, double y, double z, List<?> nodes, boolean closed) {
        Counter2[] counters = PolygonUtil2.getScratch();
        if (nodes == null || nodes.size() == 0) {
            return null;
        }

        int count = nodes.size();
        if (closed && count > 2) {
            // A closed path of more than two points gains one wrap segment: with 4 nodes count
            // becomes 5, pos runs 0..3, and pos 3 reads nodes.get(4 % 4), the first node. A
            // two-point path stays open, since its return segment would repeat the only one.
            count++;
        }

        BiPredicate<Object, double[]> reader = CollectionUtil.pointReader(nodes);
        if (reader == null) {
            return null;
        }

        double[] cur = new double[3];
        double[] next = new double[3];
        if (!reader.test(nodes.get(0), cur)) {
            return null;
        }

        double bestDist = Double.POSITIVE_INFINITY;

        int bestIndex = -1;

        double bestParam = 0;

        // A single point has no segment, so the result has parameter 0 and that point as both
        // endpoints.
        if (count == 1) {
            final double dist = Geometry2.distance(x, y, z, cur[0], cur[1], cur[2]);

            return new VertexLerp(0, dist, 0, new Point3dExt(cur), new Point3dExt(cur));
        }

        Point3dExt closest = new Point3dExt();
        Point3dExt snap = new Point3dExt();
        Point3dExt stop = new Point3dExt();

        int pos = 0;
        // with scratch buffers present the first pass runs before the bound check
        boolean loop = (counters == null);

        while (!loop || pos < count - 1) {
            if (!reader.test(nodes.get((pos + 1) % nodes.size()), next)) {
                return null;
            }

            // The candidate is interpolated from the parameter, and its squared distance is
            // compared so that only the winner needs the square root at the return. Because the
            // test is strict, the earliest segment wins ties.
            double param = SegmentMath.closestParameter(x, y, z, cur, next);
            double px = cur[0] + param * (next[0] - cur[0]);
            double py = cur[1] + param * (next[1] - cur[1]);
            double pz = cur[2] + param * (next[2] - cur[2]);
            double dist = (px - x) * (px - x) + (py - y) * (py - y) + (pz - z) * (pz - z);

            if (dist < bestDist) {
                bestDist = dist;
                bestIndex = pos;
                bestParam = param;
                snap.set(cur);
                stop.set(next);
                closest.set(px, py, pz);
            }

            cur[0] = next[0];
            cur[1] = next[1];
            cur[2] = next[2];
            ++pos;
            loop = true;
        }

        // Still -1 only when no squared distance was below infinity, such as with NaN coordinates.
        if (bestIndex == -1) {
            return null;
        }

        return new VertexLerp(bestIndex, Math.sqrt(bestDist), bestParam, snap, stop);
    }

    /**
     * Unpacks the focus as doubles; pin is passed on as the closed flag.
     */
    public static VertexLerp nearestOnPathAt(@NonNull Tuple3 focus, List<?> t, boolean pin) {
        return nearestOnPath(focus.getXd(), focus.getYd(), focus.getZd(), t, pin);
    }

    /**
     * True as soon as any segment comes strictly closer than dist. Squared values are compared, so
     * the sign of dist is lost: -2 behaves like 2. The path is always open, because pos + 1 stays
     * below c and the modulo never wraps.
     */
    public static boolean pathWithin(double x, double y, double z, List<?> nodes, double dist) {
        Counter2[] counters = PolygonUtil2.getScratch();
        double sq = dist * dist;

        int c = (nodes != null) ? nodes.size() : 0;
        if (c == 0) {
            return false;
        }

        BiPredicate<Object, double[]> reader = CollectionUtil.pointReader(nodes);
        if (reader == null) {
            return false;
        }

        double[] cur = new double[3];
        double[] next = new double[3];
        if (!reader.test(nodes.get(0), cur)) {
            return false;
        }

        // A lone point is tested by squared point distance.
        if (c == 1) {

            double det = Geometry2.distanceSquared(x, y, z, cur[0], cur[1], cur[2]);
            if (det < sq) {

                return true;
            }

            return false;
        }

        int pos = 0;
        boolean loop = (counters == null);

        while (!loop || pos < c - 1) {
            if (!reader.test(nodes.get((pos + 1) % c), next)) {
                return false;
            }

            double dSq = SegmentMath.segmentDistanceSquared(x, y, z, cur[0], cur[1], cur[2], next[0], next[1], next[2]);
            if (dSq < sq) {
                return true;
            }

            cur[0] = next[0];
            cur[1] = next[1];
            cur[2] = next[2];
            ++pos;
            loop = true;
        }
        return false;
    }

    /**
     * A null or empty list still yields an empty BoundingBox2 rather than null.
     */
    public static BoundingBox2 createIndex(List<?> input) {
        BoundingBox2 t = new BoundingBox2();
        if (input == null || input.size() == 0) {
            return t;
        }
        t.addPoints(input);
        return t;
    }

    /**
     * Same as createIndex, but the box is built with the given Material2.
     */
    public static BoundingBox2 createIndexWith(List<?> t, Material2 v) {
        BoundingBox2 rect = new BoundingBox2(v);
        if (t == null || t.size() == 0) {
            return rect;
        }
        rect.addPoints(t);
        return rect;
    }

    /**
     * Linear scan that keeps the first vertex at the minimum squared distance and returns a new
     * Point3dExt holding its coordinates. go must be non-null because its fields are read. One
     * unreadable element makes the whole result null.
     */
    public static Point3dExt nearestVertex(List<?> t, Point3dExt go) {
        if (CollectionUtil.isEmpty(t)) {
            return null;
        }

        BiPredicate<Object, double[]> reader = CollectionUtil.pointReader(t);
        if (reader == null) {
            return null;
        }

        double bb = Double.POSITIVE_INFINITY;
        Point3dExt best = null;
        double[] q = new double[3];
        for (Object objx : t) {


            if (!reader.test(objx, q)) {
                return null;
            }

            double sq = Geometry2.distanceSquared(q[0], q[1], q[2], go.x, go.y, go.z);
            if (sq < bb) {
                bb = sq;
                best = new Point3dExt(q);
            }
        }
        return best;
    }

    /**
     * Casts along the open path (pos stops at counter - 1, so there is no wrap) and keeps the hit
     * closest to from. The current best distance a is passed to SegmentMath.intersectSegment as
     * well. Despite its name, dists holds the current point. A single vertex is handed to
     * RouteSolver.solveRay.
     */
    public static LineState intersectRay(List<?> vertices, Point3dExt from, Vector3dExt fw, double maxDist) {
        Counter2[] counters = PolygonUtil2.getScratch();
        int counter = (vertices != null) ? vertices.size() : 0;
        if (counter == 0) {
            return null;
        }


        BiPredicate<Object, double[]> reader = CollectionUtil.pointReader(vertices);
        if (reader == null) {
            return null;
        }

        double[] dists = new double[3];
        double[] next = new double[3];
        if (!reader.test(vertices.get(0), dists)) {
            return null;
        }

        LineState result = null;
        double a = Double.POSITIVE_INFINITY;

        if (counter == 1) {
            return RouteSolver.solveRay(from, fw, new Point3dExt(dists), maxDist);
        }

        int pos = 0;
        while (pos < counter - 1) {
            if (!reader.test(vertices.get((pos + 1) % counter), next)) {
                return null;
            }

            double dist = Geometry2.distance(dists[0], dists[1], dists[2], next[0], next[1], next[2]);


            // Segments shorter than Settings4.EPSILON are skipped, so repeated points produce no
            // hit.
            if (dist > Settings4.EPSILON) {
                LineState tdd = SegmentMath.intersectSegment(dists, next, from, fw, maxDist, a);
                if (tdd != null) {
                    // The Tuple3 casts select the overload that measures from the ray origin to
                    // the hit.
                    double dt = Geometry2.distance((Tuple3) from, (Tuple3) tdd.getPoint());
                    if (result == null || dt < a) {
                        result = tdd;
                        a = dt;
                    }
                }
            }

            int terms = 0;
            boolean loop = (counters == null);
            while (!loop || terms < dists.length) {
                dists[terms] = next[terms];
                ++terms;
                loop = true;
            }
            ++pos;
        }

        return result;
    }

    /**
     * coords holds flat x, y, z triples. The method is true when each point lies near the infinite
     * line through the first and last points. It is false for a null array, a length that is not a
     * multiple of three, or coincident endpoints.
     */
    public static boolean isNearLine(double[] coords, double maxDistance) {
        Counter2[] counters = PolygonUtil2.getScratch();
        if (coords != null && coords.length % 3 == 0) {
            int length = coords.length;
            int count = length / 3;

            double sx = coords[0];
            double sy = coords[1];
            double sz = coords[2];
            double ex = coords[length - 3];
            double ey = coords[length - 2];
            double ez = coords[length - 1];

            double dx = ex - sx;
            double dy = ey - sy;
            double dz = ez - sz;

            double lex = dx * dx + dy * dy + dz * dz;
            if (lex == 0.0) {
                return false;
            }

            // The bound is maxDistance squared times the squared chord length, checked against the
            // true squared perpendicular offset. For a chord (0,0,0)–(2,0,0) with maxDistance 1,
            // lex = 4 and mo = 4, so the point (1,1,0) at offset 1 passes.
            double mo = maxDistance * maxDistance * lex;

            // The scan starts at the second point and includes the last, whose offset is zero.
            int pos = 1;
            boolean loop = (counters == null);
            while (!loop || pos < count) {
                double pmx = coords[3 * pos];
                double pmy = coords[3 * pos + 1];
                double pmz = coords[3 * pos + 2];

                double i1x = pmx - sx;
                double i1y = pmy - sy;
                double i1z = pmz - sz;

                double t = Geometry2.dot(i1x, i1y, i1z, dx, dy, dz) / lex;


                double vx = i1x - dx * t;
                double vy = i1y - dy * t;
                double vz = i1z - dz * t;

                if (vx * vx + vy * vy + vz * vz > mo) {
                    return false;
                }

                ++pos;
                loop = true;
            }

            return true;
        }
        return false;
    }

    /**
     * Sums the segment lengths. cyclic adds the closing segment through the modulo: 3 points give
     * 3 segments instead of 2. A result of 0 also stands for an unknown type, fewer than two
     * points or a failed read.
     */
    public static double pathLength(List<?> t, boolean cyclic) {
        Counter2[] counters = PolygonUtil2.getScratch();
        BiPredicate<Object, double[]> reader = CollectionUtil.pointReader(t);
        if (reader == null) {
            return 0;
        }

        int c = t != null ? t.size() : 0;
        if (c <= 1) {
            return 0;
        }

        double segments = cyclic ? c : c - 1;
        double work = 0.0;
        double[] cur = new double[3];
        double[] next = new double[3];
        if (!reader.test(t.get(0), cur)) {
            return 0;
        }

        int pos = 0;
        boolean loop = (counters == null);
        while (!loop || pos < segments) {
            if (!reader.test(t.get((pos + 1) % c), next)) {
                return 0;
            }

            work += Geometry2.distance(cur[0], cur[1], cur[2], next[0], next[1], next[2]);

            cur[0] = next[0];
            cur[1] = next[1];
            cur[2] = next[2];
            ++pos;
            loop = true;
        }
        return work;
    }

    /**
     * Treats from and forward as a plane: each vertex's dot product with forward, taken relative
     * to from, is its signed offset, stored per vertex in cover. For each consecutive pair, a sign
     * change or a vertex within Settings4.EPSILON of the plane adds the projected crossing. The
     * path is open, since pos reads vertices.get(pos) directly.
     */
    public static List<Point3dExt> intersections(List<?> vertices, boolean pin, Point3dExt from, Vector3dExt forward) {
        Counter2[] counters = PolygonUtil2.getScratch();
        if (CollectionUtil.isEmpty(vertices)) {
            return null;
        }

        BiPredicate<Object, double[]> reader = CollectionUtil.pointReader(vertices);
        if (reader == null) {
            return null;
        }

        int validIndices = vertices.size();

        double lx = from.x;
        double ly = from.y;
        double lz = from.z;

        double fx = forward.x;
        double fy = forward.y;
        double fz = forward.z;

        List<Point3dExt> covered = new ArrayList<>();
        double[] cover = new double[validIndices];


        double[] cur = new double[3];
        double[] next = new double[3];
        if (!reader.test(vertices.get(0), cur)) {
            return null;
        }

        double dist = Geometry2.dot(cur[0] - lx, cur[1] - ly, cur[2] - lz, fx, fy, fz);
        boolean origin = Math.abs(dist) < Settings4.EPSILON;
        cover[0] = dist;

        // A lone vertex is reported only when it lies on the plane.
        if (validIndices == 1) {
            if (origin) {
                covered.add(Geometry2.projectOntoLine(lx, ly, lz, fx, fy, fz, cur[0], cur[1], cur[2], fx, fy, fz));
            }
            return covered;
        }

        int pos = 1;
        boolean loop = (counters == null);

        while (!loop || pos < validIndices) {
            if (!reader.test(vertices.get(pos), next)) {
                return null;
            }

            double nDist = Geometry2.dot(next[0] - lx, next[1] - ly, next[2] - lz, fx, fy, fz);
            boolean originN = Math.abs(nDist) < Settings4.EPSILON;

            cover[pos] = nDist;

            // a vertex on the plane or a sign change between neighbours marks a crossing
            if ((pos == 1 && origin) || originN || Math.signum(cover[pos]) != Math.signum(cover[pos - 1])) {
                Vector3dExt p = Geometry2.intersectLines(cur[0], cur[1], cur[2], next[0], next[1], next[2]);
                if (p != null) {
                    covered.add(Geometry2.projectOntoLine(lx, ly, lz, fx, fy, fz, cur[0], cur[1], cur[2], p.x, p.y, p.z));
                }
            }

            for (int seg = 0; seg < cur.length; ++seg) {
                cur[seg] = next[seg];
            }
            ++pos;
            loop = true;
        }
        return covered;
    }


    /**
     * Finds which segment a distance val along the path falls in, and how far into that segment it
     * lies.
     */
    public static Pair<Integer, Double> locateAlong(List<?> t, double val) {
        Counter2[] counters = PolygonUtil2.getScratch();
        if (CollectionUtil.isEmpty(t)) {
            return null;
        }

        BiPredicate<Object, double[]> reader = CollectionUtil.pointReader(t);
        if (reader == null) {
            return null;
        }


        double[] cur = new double[3];
        double[] next = new double[3];
        if (!reader.test(t.get(0), cur)) {
            return null;
        }

        double tracker = 0.0;
        List<Double> samples = new ArrayList<>();
        int i = 0;
        boolean loop = (counters == null);

        while (!loop || i < t.size() - 1) {
            if (!reader.test(t.get(i + 1), next)) {
                return null;
            }

            // Each entry is recorded before its segment is added, so samples[i] is the arc length
            // at vertex i, and the final add appends the total. For (0,0,0), (3,0,0), (3,4,0),
            // samples is [0, 3, 7].
            samples.add(tracker);
            tracker += Geometry2.distance(cur[0], cur[1], cur[2], next[0], next[1], next[2]);

            for (int j = 0; j < cur.length; ++j) {
                cur[j] = next[j];
            }
            ++i;
            loop = true;
        }
        samples.add(tracker);

        // The last index is the fallback for values outside [0, total). val 9 gives (2, 2), and
        // val -1 gives (2, -8).
        int j = samples.size() - 1;
        int k = 0;
        loop = (counters == null);

        // A segment matches when samples[k] <= val < samples[k+1], so val 5 gives k = 1 and an
        // offset of 2. Zero-length segments form empty intervals and never match. When counters is
        // null, the scan stops at the first match; otherwise it continues and the last match is
        // kept.
        while (!loop || k < samples.size() - 1) {
            if (val < samples.get(k + 1) && val >= samples.get(k)) {
                j = k;
                if (counters == null) {
                    break;
                }
            }
            ++k;
            loop = true;
        }

        double dist = val - samples.get(j);
        return new Pair<>(j, dist);
    }
}
