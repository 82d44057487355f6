package unnamed;

import geometry.Point3fExt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Joins the outlines of two plates that continue each other: an end of one lies near an end of the other and
 * the outlines run on in about the same direction there.
 */
public final class PlateJoiner {

    private PlateJoiner() {
    }

    /**
     * The outline of the first plate continued by the second's, in the first plate's model units.
     * @param first the plate whose outline is continued
     * @param second the plate whose outline continues it
     * @param minCos least cosine of the angle between the outlines' directions at the joined ends
     * @param gapFactor largest gap between the joined ends, in widths of the first plate
     * @return the joined outline, or null when the plates don't continue each other
     */
    public static List<Point3fExt> join(Plate first, Plate second, double minCos, double gapFactor) {
        if (first == null || second == null || first == second) {
            return null;
        }
        List<Point3fExt> a = first.getOutline(false);
        List<Point3fExt> b = second.getOutline(false);
        if (a.size() < 2 || b.size() < 2) {
            return null;
        }
        // For example, gapFactor 0.5 with a width of 2 and a thickness of 4 allows a gap of up to
        // 2.0.
        double maxGap = gapFactor * Math.max(first.getWidth(false), first.getThickness(false));
        List<Point3fExt> best = null;
        double bestGap = Double.POSITIVE_INFINITY;
        // try the four ways of meeting end to end: a's end to b's start, with either reversed
        for (int reverseA = 0; reverseA < 2; reverseA++) {
            for (int reverseB = 0; reverseB < 2; reverseB++) {
                List<Point3fExt> head = new ArrayList<>(a);
                List<Point3fExt> tail = new ArrayList<>(b);
                if (reverseA == 1) {
                    Collections.reverse(head);
                }
                if (reverseB == 1) {
                    Collections.reverse(tail);
                }
                Point3fExt end = head.get(head.size() - 1);
                Point3fExt start = tail.get(0);
                double gap = end.distance(start);
                // A later way replaces the kept one only when its gap is strictly smaller, so
                // among equal gaps the first way tried wins.
                if (gap > maxGap || gap >= bestGap) {
                    continue;
                }
                double[] out = direction(head.get(head.size() - 2), end);
                double[] in = direction(start, tail.get(1));
                // An end segment of zero length has no direction, and that way is skipped.
                if (out == null || in == null || out[0] * in[0] + out[1] * in[1] + out[2] * in[2] < minCos) {
                    continue;
                }
                List<Point3fExt> joined = new ArrayList<>(head);
                // Ends that meet exactly would repeat the point, so the tail's first point is
                // dropped.
                joined.addAll(gap > 0.0 ? tail : tail.subList(1, tail.size()));
                best = joined;
                bestGap = gap;
            }
        }
        if (best == null) {
            return null;
        }
        // A scale of 0 counts as 1 so the division stays defined. Dividing by the scale gives
        // model units.
        float scale = first.getScale() == 0.0F ? 1.0F : first.getScale();
        List<Point3fExt> model = new ArrayList<>(best.size());
        for (Point3fExt p : best) {
            model.add(new Point3fExt(p.x / scale, p.y / scale, p.z / scale));
        }
        return model;
    }

    /** The unit direction from a to b; null when they coincide. */
    private static double[] direction(Point3fExt a, Point3fExt b) {
        double dx = b.x - a.x;
        double dy = b.y - a.y;
        double dz = b.z - a.z;
        double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (length == 0.0) {
            return null;
        }
        return new double[] { dx / length, dy / length, dz / length };
    }
}
