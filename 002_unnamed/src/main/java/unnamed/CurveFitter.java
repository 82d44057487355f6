package unnamed;

import geometry.Point3dExt;
import geometry.Vector2dExt;
import geometry.Vector3dExt;

import java.util.ArrayList;
import java.util.List;

public class CurveFitter {

    public static final int MIN_POINTS = 10;

    // Number of consecutive points in each sliding window.
    private static final int WINDOW_SIZE = 8;

    // Label runs of at most this many points are discarded.
    private static final int MIN_COUNT = 2;

    private static final double SCALE = Geometry2.computeScale(5f);
    private static final double SIN_SCALE = Math.sin(SCALE);

    private static final double TOLERANCE = 0.1;


    /**
     * Reference points supplied in the ctor.
     */
    public List<Point3dExt> points;

    /**
     * Points re-represented in the local coordinates of the spline material.
     */
    public List<Point3dExt> resampled;

    /**
     * Curve coordinate system computed in buildSpline().
     */
    public Material2 spline;

    /**
     * Curve arc lengths computed in buildSpline().
     */
    public List<Double> arcLengths;

    /**
     * Curve first derivatives computed in buildSpline().
     */
    public List<Vector2dExt> firstDerivs;

    /**
     * Curve second derivatives computed in buildSpline().
     */
    public List<Vector2dExt> secondDerivs;

    /**
     * Signed curvatures computed in buildSpline().
     */
    public List<Double> curvatures;


    /**
     * Threshold distance used to group points and clusters.
     */
    public double threshold;

    /**
     * Segment group labels computed in groupPoints().
     */
    public int[] labels;

    /**
     * Clusters constructed from sliding windows, computed in fitSegments().
     */
    public Cluster[] candidates;

    /**
     * Tight fits computed in fitSegments().
     */
    public List<Cluster> fits;


    public CurveFitter(List<Point3dExt> points, double threshold) {
        this.points = points;
        this.threshold = threshold;
        // The whole pipeline runs here, so every result field is either set or left null by the
        // time the constructor returns.
        fitCurve();
    }

    private void fitCurve() {

        // With fewer than MIN_POINTS points, or a null list, nothing is computed and every result
        // field stays null.
        if (points == null || points.size() < MIN_POINTS) return;

        // The boolean results of the three steps are ignored. A null normal leaves the curve
        // fields null while grouping and fitting still run.
        buildSpline();

        groupPoints();

        fitSegments();
    }

    /**
     * Projects the points into a local frame and computes arc lengths, derivatives and curvatures.
     */
    private boolean buildSpline() {

        // Results are cleared first so an early return leaves nulls rather than values from an
        // earlier run.
        spline = null;
        resampled = null;
        arcLengths = null;
        firstDerivs = null;
        secondDerivs = null;
        curvatures = null;

        Vector3dExt normal = PolygonUtil2.computeNormal(points);

        if (normal == null) return false;

        spline = new Material2();
        spline.setAxis(normal, false);
        spline.setOrigin(points.get(0));

        resampled = new ArrayList<Point3dExt>();
        for (Point3dExt w : points) resampled.add(spline.toLocal(w));

        arcLengths = new ArrayList<Double>();
        double len = 0; // Sum of the Euclidean distances between successive points.

        Point3dExt prev = null;
        for (Point3dExt cur : resampled) {

            if (prev != null) {
                double x = cur.x - prev.x;
                double y = cur.y - prev.y;
                // Only local x and y enter the length; the local z offset is ignored. arcLengths
                // has one entry per point, and the first is always 0.
                len += Math.sqrt(x * x + y * y);
            }
            arcLengths.add(len);

            prev = cur;
        }

        firstDerivs = new ArrayList<Vector2dExt>();
        // firstDerivs holds n-1 entries; secondDerivs and curvatures hold n-2, with index i
        // aligned across all three.
        for (int i = 0; i < resampled.size() - 1; i++) {

            Point3dExt next = resampled.get(i);
            Point3dExt nextNext = resampled.get(i + 1);

            double dx = nextNext.x - next.x;
            double dy = nextNext.y - next.y;
            // dl is the chord length of the same step, so each first derivative has unit length.
            // Two equal consecutive points give 0/0, a NaN vector, not an exception.
            double dl = arcLengths.get(i + 1) - arcLengths.get(i);
            firstDerivs.add(new Vector2dExt(dx / dl, dy / dl));
        }

        secondDerivs = new ArrayList<Vector2dExt>();
        for (int i = 0; i < resampled.size() - 2; i++) {

            Vector2dExt firstDeriv = firstDerivs.get(i);
            Vector2dExt nextFirstDeriv = firstDerivs.get(i + 1);

            double dx = nextFirstDeriv.x - firstDeriv.x;
            double dy = nextFirstDeriv.y - firstDeriv.y;
            double dl = (arcLengths.get(i + 1) - arcLengths.get(i));
            secondDerivs.add(new Vector2dExt(dx / dl, dy / dl));
        }

        curvatures = new ArrayList<Double>();
        for (int i = 0; i < resampled.size() - 2; i++) {

            Vector2dExt firstDeriv = firstDerivs.get(i);
            Vector2dExt secondDeriv = secondDerivs.get(i);

            // Signed curvature (x'y'' - y'x'') / |x'|^3, positive for a left turn. For example, x'
            // = (1, 0) and x'' = (0, 2) give k = 2, since the unit x' makes the denominator 1.
            double k = (firstDeriv.x * secondDeriv.y - firstDeriv.y * secondDeriv.x) / Math.pow(firstDeriv.x * firstDeriv.x + firstDeriv.y * firstDeriv.y, 1.5);
            curvatures.add(k);
        }

        return true;
    }

    /**
     * Labels runs of consecutive points that stay within the threshold of a common fitted line; -1 marks unlabeled
     * points.
     */
    private boolean groupPoints() {

        labels = null;

        if (points == null || points.size() < MIN_COUNT) return false;

        int label = 0; // Label of the current group.
        Point3dExt p0 = points.get(0);
        Point3dExt p1 = points.get(1);

        List<Point3dExt> seg = new ArrayList<Point3dExt>();
        seg.add(p0);
        seg.add(p1);

        Vector3dExt norm = Geometry2.normalOf(p0, p1);

        if (norm == null) return false;

        labels = new int[points.size()];

        for (int i = 0; i < labels.length; i++) labels[i] = -1;

        labels[0] = labels[1] = label;

        // len counts the points in the current group, starting at 2 for p0 and p1.
        for (int i = 2, len = 2; i < points.size(); i++) {

            Point3dExt p = points.get(i);
            // The distance is signed, so here and in the refit check only the positive side is
            // bounded by threshold.
            double dist = Geometry2.signedDistance(p, p0, norm);

            boolean same = dist < threshold;

            if (same) {

                // The segment is copied so seg keeps its old points if the extended fit fails.
                List<Point3dExt> segCopy = new ArrayList<Point3dExt>();
                segCopy.addAll(seg);
                segCopy.add(p);

                // Refit the extended segment; its selected direction is used for the following distance
                // comparisons.
                RootSearchState sol = AxisFitter.fit(segCopy, null);
                Vector3dExt norm2 = sol.segments[sol.index];
                // The refit direction is flipped to agree with the previous one, which keeps the
                // sign convention of later distances unchanged.
                if (Geometry2.dot(norm2, norm) < 0) {
                    norm2 = new Vector3dExt(norm2);
                    norm2.negate();
                }
                Point3dExt testRef = sol.source;

                for (Point3dExt w : segCopy) {

                    double d = Geometry2.signedDistance(w, testRef, norm2);

                    // A NaN distance, or one equal to threshold, keeps the run.
                    same &= !(d > threshold);

                    if (!same) break;
                }

                if (same) {

                    seg = segCopy;
                    norm = norm2;
                    p0 = testRef;
                    labels[i] = label;
                    len++;
                }
            }

            if (!same) {

                // Start a new group from this point p and its immediate predecessor.
                label++;

                Point3dExt prev = points.get(i - 1);
                p = points.get(i);

                seg = new ArrayList<Point3dExt>();
                seg.add(prev);
                seg.add(p); // Reset length to 2.
                Vector3dExt normNew = Geometry2.normalOf(prev, p);
                if (normNew != null) norm = normNew; // coincident points keep the previous normal
                p0 = prev;

                // The finished group was short, so the labels before the predecessor are cleared.
                if (len - 1 <= 2) {
                    if (i - 3 >= 0) labels[i - 3] = -1;
                    if (i - 2 >= 0) labels[i - 2] = -1;
                }
                // The predecessor moves out of the finished group into the new one.
                labels[i - 1] = label;

                labels[i] = label;
                len = 2;
            }
        }

        // Clear the labels of short runs.
        for (int i = 0; i < labels.length - 1; i++) {

            if (labels[i] != -1) {

                int last = labels[i];

                int count;
                for (count = 1; i + count < labels.length && labels[i + count] == last; count++) ;

                // A run with no more than MIN_COUNT points starting here is cleared.
                if (count <= MIN_COUNT) for (int j = 0; j < count; j++) {
                    labels[i + j] = -1;
                }
                i += count - 1;
            }
        }

        return true;
    }

    /**
     * Fits clusters over sliding windows of WINDOW_SIZE points, then combines runs of neighbouring candidates into
     * larger fits.
     */
    private boolean fitSegments() {

        candidates = null;
        fits = null;

        if (points == null || points.size() < WINDOW_SIZE) return false;

        // Entry i is the window starting at point i. The last WINDOW_SIZE-1 entries always stay
        // null, as do rejected windows.
        candidates = new Cluster[points.size()];

        int i;

        // n - WINDOW_SIZE + 1 windows. For example, 10 points give windows starting at 0, 1 and 2.
        for (i = 0; i < points.size() - WINDOW_SIZE + 1; i++) {

            // This local list shadows the field, so this.points is used to reach the input.
            List<Point3dExt> points = new ArrayList<Point3dExt>();
            for (int j = 0; j < WINDOW_SIZE; j++) points.add(this.points.get(i + j));

            Material2 mat = Material2.fromPoints(points, false);

            if (mat == null) continue;

            List<Item> items = new ArrayList<Item>();
            List<Integer> indices = new ArrayList<Integer>();

            BoundingBox2 bounds = new BoundingBox2();
            for (int j = 0; j < points.size(); j++) {

                Point3dExt w = mat.toLocal(points.get(j));
                bounds.addPoint(w);
                items.add(new LocalPoint(w.x, w.y));

                indices.add(i + j);
            }

            Item before = items.get(0);
            Item after = items.get(items.size() - 1);
            // deQ is the radius of a circle on which the end-to-end chord spans an angle of
            // 2*SCALE radians. If sin(SCALE) is 0.5, a chord of 2 gives deQ = 2.
            double deQ = 0.5 * Geometry2.distance(before.getPoint(), after.getPoint()) / SIN_SCALE;
            double q = 0.1 * bounds.getDiagonal();

            // Skip windows whose maximum extent exceeds a tenth of the bounding diagonal.
            if (bounds.getMaxExtent() > q) continue;

            Cluster candidate = ClusterSet.createCluster(items, indices, mat, Constants2.DEFAULT_FIT_MODE, 0, deQ);
            // Arcs flatter than deQ are rejected. A radius equal to deQ, or NaN, is kept.
            if (candidate != null && !(candidate.radius > deQ)) candidates[i] = candidate;
        }

        boolean locked = false;

        List<Cluster> clusters = null;

        fits = new ArrayList<Cluster>();

        i = 0;

        // i rises by one each pass, and the loop ends after the last window start so the final
        // group is flushed.
        while (!locked) {

            Cluster other = candidates[i];

            boolean intake = false;
            boolean draw = false;

            // A null candidate ends the current group.
            if (other == null) {
                i++;
                intake = true;
            } else {
                i++;
                if (clusters == null) clusters = new ArrayList<Cluster>();

                // Start the group.
                if (clusters.size() == 0) {
                    clusters.add(other);
                }
                // Add the candidate if the group stays compact; otherwise start a new group with it.
                else {
                    BoundingBox2 bb = new BoundingBox2();
                    for (Cluster m : clusters) bb.includeCoords(m.getX(), m.getY(), m.getZ());
                    bb.includeCoords(other.getX(), other.getY(), other.getZ());

                    // The bounding box is taken over cluster centres and compared with the same
                    // threshold used for point grouping.
                    if (bb.getDiagonal() < threshold) {
                        clusters.add(other);
                    } else {
                        intake = true;
                        draw = true;
                    }
                }
            }

            if (i >= points.size() - WINDOW_SIZE + 1) {
                locked = true;
                intake = true;
            }

            if (intake) {
                // A group of a single candidate produces no fit.
                if (clusters != null && clusters.size() >= 2) {

                    // Union of the member indices of all clusters in the group.
                    List<Integer> inliers = new ArrayList<Integer>();
                    // Overlapping windows share points, so indices are deduplicated, keeping
                    // first-seen order.
                    for (Cluster c : clusters) for (int idx : c.memberIndices) if (!inliers.contains(idx)) inliers.add(idx);

                    List<Point3dExt> points = new ArrayList<Point3dExt>();
                    for (int idx : inliers) points.add(this.points.get(idx));

                    Material2 materialNu = Material2.fromPoints(points, false);

                    List<Item> weights = new ArrayList<Item>();
                    List<Integer> indicesNu = new ArrayList<Integer>();

                    for (int j = 0; j < points.size(); j++) {

                        Point3dExt w = materialNu.toLocal(points.get(j));
                        weights.add(new LocalPoint(w.x, w.y));
                        indicesNu.add(inliers.get(j));
                    }

                    // The merged fit has no radius cap, unlike the window candidates.
                    Cluster basis = ClusterSet.createCluster(weights, indicesNu, materialNu, Constants2.DEFAULT_FIT_MODE, 0, Double.POSITIVE_INFINITY);

                    fits.add(basis);
                }

                clusters = null;
            }

            if (draw) {
                clusters = new ArrayList<Cluster>();
                clusters.add(other);
            }
        }

        return true;
    }
}
