/*
 * Fits a plane to a set of points and reports the plane's normal, its centroid and the fit error,
 * with several entry points that gather the points first. fitFromPoints does the core work: it
 * asks PlaneFitter for the error and plane coefficients over a selection mask and, when adjust is
 * set, narrows that mask around the median distance before fitting again. fitWithTrace traces a
 * sphere through the given stores, brings every hit into the model's frame and orients the
 * resulting normal; fitFromFeature and fitAligned build on it. fitFromSamples and
 * fitFromSamplesStrict take their points from VoxelGrid.contourSurface instead.
 */
package unnamed;

import annotations.NonNull;
import geometry.Matrix4dExt;
import geometry.Point3dExt;
import geometry.Shape2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PlaneFit {
    /**
     * Once the fit error falls below this value, fitFromPoints stops refining.
     */
    public static final double TINY_EPSILON = 1e-6;
    public static final double SMALL_EPSILON = 1e-5;
    public static final double ONE           = 1.0;
    public static final double TENTH         = 0.1;
    public static final double HUNDREDTH     = 1e-2;
    public static final double EPSILON       = 1e-4;
    /**
     * center, valid, normal and error are set together only at the end of a successful
     * fitFromPoints; a fit returned early keeps center and normal null and valid false.
     */
    public Point3dExt center = null;
    public boolean valid = false;
    public Shape2 normal = null;
    public double error = 0;
    public boolean reversed = false;
    /**
     * Message texts for toString and for the error logs, filled by the static initializer below.
     */
    private static final String[] STRINGS;

    // Decodes the text constants of this class.
    static {
        String[] decoded = new String[6];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int partLength = 31;
        int pos = -1;
        int key = 14;
        boolean lastPart = false;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 63;
                        break;
                    case 1:
                        mask = 25;
                        break;
                    case 2:
                        mask = 108;
                        break;
                    case 3:
                        mask = 121;
                        break;
                    case 4:
                        mask = 106;
                        break;
                    case 5:
                        mask = 91;
                        break;
                    default:
                        mask = 2;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += partLength;
            if (pos < dataLength) {
                partLength = data.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = data.length();
            partLength = 5;
            pos = -1;
            key = 82;
            lastPart = true;
        }
        STRINGS = decoded;
    }

    @Override
    public String toString() {
        // A fit without a center or a normal prints a fixed text instead of its coordinates.
        if (center == null || normal == null) return STRINGS[3];
        return STRINGS[4] + normal.x + " " + normal.y + " " + normal.z + STRINGS[5] + center.x + " " + center.y + " " + center.z + STRINGS[1] + error;
    }

    public static PlaneFit fitFromPoints(List < ? > colors, int minPoints, boolean adjust) {
        PlaneFit fit = new PlaneFit();
        // A null or empty list, or one with fewer than minPoints points, gives an invalid fit
        // object rather than null.
        if (colors == null || colors.isEmpty() || colors.size() < minPoints) return fit;
        Shape2 normal = new Shape2(0, 0, 0);
        double[] matA = new double[3];
        double[] constants = new double[4];
        // Selection mask for the points in the fit: 1 means in and 0 means out. All points start
        // selected.
        short[] selected = new short[colors.size()];
        for (int i = 0; i < colors.size(); i++) selected[i] = 1;
        double[] distances = new double[colors.size()];
        double error = Double.POSITIVE_INFINITY;
        int nb = selected.length;
        while (true) {
            // Fits over the currently selected points, filling matA (later used as the normal) and
            // the per-point distances that the histogram reads, and returns the fit error.
            error = PlaneFitter.planeFitError(colors, selected, distances, matA, constants);
            // Without adjust, or once the error is below TINY_EPSILON, the loop keeps this fit and
            // stops.
            if (adjust && error >= TINY_EPSILON) {
                Histogram hist = new Histogram(distances, selected, 100);
                double min = hist.getMin();
                int[] bins = hist.getBins();
                long total = hist.getTotal();
                double step = hist.getBinWidth();
                int temp = 0;
                double threshold = 0;
                double weight = 0;
                // Walks the bins until the running count exceeds half the total, leaving weight at
                // the upper edge of that bin. Example: with min 0, bin width 0.1 and bins of 30
                // and 25 out of 100 points, the count reaches 55 at bin 1, so weight is 0.2.
                for (int i = 0; i < bins.length - 1; i++) {
                    threshold = min + i * step;
                    weight = min + (i + 1) * step;
                    temp += bins[i];
                    if (temp > total * 0.5) break;
                }
                double discardRate = 0.5;
                // At most half of the previous selection count may survive a round. nb starts at
                // the full list size, so 200 points allow 100 in the first round.
                int maskSize = (int)(nb * discardRate);
                int remaining = 0;
                for (int j = 0; j < selected.length; j++) {
                    if (selected[j] == 1) {
                        // Points at or beyond weight are dropped. The rest are kept in list order
                        // until maskSize of them have been kept, and any later ones are dropped as
                        // well.
                        if (distances[j] >= weight) {
                            selected[j] = 0;
                            continue;
                        }
                        if (remaining < maskSize) remaining++; else selected[j] = 0;
                    }
                }
                // If too few points would remain, refining stops. The normal and error then stay
                // those of the last fit, while the centroid below is computed over the already
                // narrowed mask.
                if (remaining < minPoints) break;
                nb = remaining;
            } else break;
        }
        normal.set(matA);
        normal.normalize();
        double[] center = new double[3];
        // Fills center from the points that are still selected in the mask.
        StatsUtil.accumulateSums(colors, selected, center);
        fit.center = new Point3dExt(center[0], center[1], center[2]);
        fit.valid = true;
        fit.normal = normal;
        fit.error = error;
        return fit;
    }

    /** The normal of the plane fitted to the points, or null when they are too few to fit one. */
    public static geometry.Vector3Ext normalOf(List < ? > points) {
        // Needs at least three points and runs without refinement.
        PlaneFit fit = fitFromPoints(points, 3, false);
        return fit.valid ? new geometry.Vector3Ext(fit.normal) : null;
    }

    public static PlaneFit fitWithTrace(Point3dExt target, Geometry2 ctr, double r, List < AbstractStore > diks, int mindp, List < SceneElement > limits, boolean trim, int limit, boolean invert, boolean adjust) {
        // The points are traced against a single element: a sphere of radius r centred on target
        // in ctr's frame.
        final SphereSolid sph = new SphereSolid(null, ctr);
        sph.setRadius(r, false);
        sph.setCenterPoint(target);
        sph.updateGeometry();
        List < SceneElement > cv = new ArrayList <> ();
        cv.add(new EntityElement(sph, sph.getTransform()));
        // A null trace result returns null, unlike fitFromPoints, which returns an invalid fit.
        Map < AbstractStore, List < PositionedColor >> m = SegmentTracer.buildResultMapOrdered(cv, diks, limits, mindp, trim, limit, null, 0, AttributedVertex::new, null);
        if (m == null) return null;
        Point3dExt closest = null;
        List < PositionedColor > xv = new ArrayList <> ();
        for (Map.Entry < AbstractStore, List < PositionedColor >> tr: m.entrySet()) {
            AbstractStore dik = tr.getKey();
            List < PositionedColor > m2 = tr.getValue();
            if (CollectionUtil.isEmpty(m2)) {
                continue;
            }
            Geometry2 targetCtr = dik.createModel();
            // Only the first store with a located entity sets closest: the entity found for the
            // earliest hit point's layer gives a position, which is then moved into ctr's frame.
            if (targetCtr != null && closest == null) {
                Locator2 loc = targetCtr.getLocator();
                if (loc != null)
                    for (PositionedColor n: m2) {
                        Entity ent = loc.findByLayer(n.getLayer());
                        if (ent != null) {
                            closest = App.transform(ent.getPosition(), targetCtr, ctr);
                            break;
                        }
                    }
            }
            // Points from stores that have no transform into ctr are added as they are; the points
            // of the other stores are wrapped and then transformed.
            Matrix4dExt trans = App.transformOf(targetCtr, ctr);
            if (trans != null)
                for (PositionedColor n: m2) {
                    PrimitiveSink n2 = PrimitiveSink.wrap(n);
                    n2.applyTransform(trans);
                    xv.add(n2);
                }
            else
                xv.addAll(m2);
        }
        // The minimum point count is the larger of the fixed minimum and a fraction of all
        // gathered points. For example, a minimum of 10 and a fraction of 0.2 with 100 points
        // requires 20.
        PlaneFit fit = fitFromPoints(xv, Math.max(Settings7.minPoints, (int)(Settings7.minFraction * xv.size())), adjust);
        // fitFromPoints always returns an object, so an invalid fit shows up here as a null
        // normal.
        if (fit == null || fit.normal == null) return null;
        if (invert) VectorMath.orient(fit.normal, Settings7.tolerance);
        if (closest != null) {
            geometry.Vector3Ext path = VectorMath.direction(closest, target);
            // The normal is flipped whenever it has a positive dot product with
            // VectorMath.direction(closest, target).
            if (VectorMath.dot(fit.normal, path) > 0) fit.normal.negate();
        }
        return fit;
    }

    public static PlaneFit fitFromSamples(@NonNull Point3dExt pt, Geometry2 model, int maxSplits, double maxDist, List < PositionedColor > sampleColors) {
        int minPoints = Settings7.minPoints;
        // Passes three times minPoints to contourSurface, while the strict variant passes
        // minPoints and a fixed 100 splits.
        List < ? > points = VoxelGrid.contourSurface(pt, model, maxSplits, maxDist, sampleColors, minPoints * 3);
        // A null point list is logged and gives null. A list that is too short reaches
        // fitFromPoints and gives an invalid fit.
        if (points == null) {
            Logs.LOGGER.error(STRINGS[2]);
            return null;
        }
        PlaneFit result = fitFromPoints(points, minPoints, true);
        return result;
    }

    public static PlaneFit fitFromSamplesStrict(@NonNull Point3dExt pt, Geometry2 model, double maxDist, List < PositionedColor > sampleColors) {
        int minPoints = Settings7.minPoints;
        List < ? > points = VoxelGrid.contourSurface(pt, model, 100, maxDist, sampleColors, minPoints);
        // Short lists are rejected here with a log message, so fitFromPoints always receives
        // enough points and runs without refinement.
        if (points == null || points.size() < minPoints) {
            Logs.LOGGER.error(STRINGS[0]);
            return null;
        }
        PlaneFit result = fitFromPoints(points, minPoints, false);
        return result;
    }

    public static PlaneFit fitFromFeature(Point3dExt ref, double r, AbstractStore reg, boolean trim) {
        PlaneFit alignment = null;
        // A missing reference point or store gives null.
        if (ref != null && reg != null) {
            List < AbstractStore > diks = new ArrayList <> ();
            diks.add(reg);
            // Traces against the store's own model with a minimum of 2, no limits, trimming off
            // and a limit of 0. The caller's trim flag goes into the invert position, and adjust
            // is always on.
            alignment = fitWithTrace(ref, reg.getModel(), r, diks, 2, null, false, 0, trim, true);
        }
        return alignment;
    }

    public static Projector fitAligned(Point3dExt pos, Shape2 dir, Geometry2 ref, Geometry2 ctr, double r, List < AbstractStore > diks, int mindp, List < SceneElement > limits, boolean trim, int limit, boolean invert, boolean adjust, double threshold) {
        // The position and the optional direction are moved from ref's frame into ctr's frame
        // before fitting, while the returned Projector is given the original pos.
        Point3dExt pos2 = App.transform(pos, ref, ctr);
        Shape2 dir2 = dir == null ? null : new Shape2(dir);
        if (dir2 != null) App.transformOf(ref, ctr).transform(dir2);
        PlaneFit fit = fitWithTrace(pos2, ctr, r, diks, mindp, limits, trim, limit, invert, adjust);
        // Fits whose error exceeds threshold give null.
        if (fit == null || fit.normal == null || fit.error > threshold) return null;
        Shape2 n2 = new Shape2(fit.normal);
        // The normal is flipped to agree with the given direction, so a non-null dir decides which
        // side the normal faces.
        if (dir2 != null && VectorMath.dot(n2, dir2) < 0) n2.negate();
        Projector iw = new Projector();
        iw.setPosition(pos);
        iw.setDirection(n2, false);
        return iw;
    }
}
