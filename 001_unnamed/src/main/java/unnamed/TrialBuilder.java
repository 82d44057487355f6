package unnamed;

import geometry.Point3dExt;
import geometry.Vector3Ext;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a trial profile item from the points in a cone: the points around the apex that lie within the cone's angle
 * of its direction are fitted with a cylinder (see {@link LineMath#fitLine}), and the item runs along the fitted axis
 * over the extent of the points.
 */
public final class TrialBuilder {

    private TrialBuilder() {
    }

    /**
     * The item fitted to the points seen from the apex within the cone angle (radians) of the direction; null when
     * too few points are seen, the fit is worse than {@link Tolerances#maxFitError} or its radius outside the
     * settings' size range.
     *
     * @param radius the expected radius of the item, which also sets how far around the apex points are taken
     * @param trialDir where the points that were fitted are written, null for nowhere
     * @param tag the name of the trial
     */
    public static Entity3 buildTrial(Point3dExt apex, Vector3Ext direction, double coneAngle, double radius,
            List<AbstractStore> stores, List<SceneElement> elements, Geometry2 geometry, AppState state,
            boolean includeOthers, int levels, Path trialDir, String tag, ScanSettings settings, StringListStore log,
            String indent) {
        // Copied so that normalizing leaves the caller's vector unchanged.
        Vector3Ext dir = new Vector3Ext(direction);
        // A zero direction has no cone.
        if (dir.length() == 0.0) {
            return null;
        }
        dir.normalize();
        // Gathers all points within the search radius of the apex; the cone filter comes after.
        List<PositionedColor> around = SegmentTracer.traceLine(apex, geometry, SizingMath.searchRadius(radius), null,
                stores, elements, includeOthers, levels, AttributedVertex::new, 0, null);
        if (around == null) {
            return null;
        }
        // For a cone angle of 0.5 rad the cosine is about 0.878, so a point 1 m from the apex is
        // kept when at least 0.878 m of that lies along dir.
        double cosLimit = Math.cos(coneAngle);
        List<PositionedColor> inside = new ArrayList<>();
        double far = 0.0;
        for (PositionedColor p : around) {
            double dx = p.getX() - apex.x;
            double dy = p.getY() - apex.y;
            double dz = p.getZ() - apex.z;
            double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
            double along = dx * dir.x + dy * dir.y + dz * dir.z;
            // Keeps points whose angle to dir is at most coneAngle. A point at the apex has no
            // direction and is skipped.
            if (length == 0.0 || along < cosLimit * length) {
                continue;
            }
            inside.add(p);
            // The farthest reach along dir sets where the guide segment for the fit ends.
            far = Math.max(far, along);
        }
        // Zero when no kept point lies ahead of the apex along dir, including when no point was
        // kept.
        if (far == 0.0) {
            return null;
        }
        Point3dExt end = new Point3dExt(apex.x + far * dir.x, apex.y + far * dir.y, apex.z + far * dir.z);
        Fit2 fit = LineMath.fitLine(apex, end, radius, inside, false);
        if (fit == null || fit.getError() > Tolerances.maxFitError) {
            return null;
        }
        double[] parameters = fit.getParameters();
        // parameters[4] is read as the radius. parameters[2] and [3] are combined below with the
        // two vectors from crossAxes into a point on the axis.
        double fittedRadius = parameters[4];
        // Compared as a diameter: radius 0.05 is checked as 0.1 against the size range. A null
        // settings skips the check.
        if (settings != null && (2.0 * fittedRadius < settings.getMinSize() || 2.0 * fittedRadius > settings.getMaxSize())) {
            return null;
        }
        Vector3Ext axis = LineMath.axisOf(parameters);
        // Turned to point along dir, so a lies nearer the apex side and b farther along.
        if (axis.dot(dir) < 0.0) {
            axis.negate();
        }
        double[][] cross = SheetSolver.crossAxes(new double[] {axis.x, axis.y, axis.z});
        double cx = parameters[2] * cross[0][0] + parameters[3] * cross[1][0];
        double cy = parameters[2] * cross[0][1] + parameters[3] * cross[1][1];
        double cz = parameters[2] * cross[0][2] + parameters[3] * cross[1][2];
        // The extent of the kept points projected on the axis. inside is non-empty here because
        // far > 0, so both bounds end up finite.
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        for (PositionedColor p : inside) {
            double t = (p.getX() - cx) * axis.x + (p.getY() - cy) * axis.y + (p.getZ() - cz) * axis.z;
            min = Math.min(min, t);
            max = Math.max(max, t);
        }
        Point3dExt a = new Point3dExt(cx + min * axis.x, cy + min * axis.y, cz + min * axis.z);
        Point3dExt b = new Point3dExt(cx + max * axis.x, cy + max * axis.y, cz + max * axis.z);
        if (log != null) {
            log.addEntryLogged(TrialBuilder.class.getSimpleName(), (indent != null ? indent : "") + tag + ": "
                    + inside.size() + " points, radius " + fittedRadius + ", error " + fit.getError(), true);
        }
        if (trialDir != null) {
            // Named after the tag, or "trial.xyz" for a null or empty tag. Files.write replaces an
            // existing file.
            writePoints(inside, trialDir.resolve((tag != null && !tag.isEmpty() ? tag : "trial") + ".xyz"));
        }
        // The width passed is the fitted diameter.
        return ProfileBuilder.createLineItem(a, b, geometry, 2.0 * fittedRadius);
    }

    /** Writes the points as lines "x y z"; a failure is logged, not thrown. */
    private static void writePoints(List<PositionedColor> points, Path file) {
        List<String> lines = new ArrayList<>();
        for (PositionedColor p : points) {
            lines.add(p.getX() + " " + p.getY() + " " + p.getZ());
        }
        try {
            // The parent is trialDir; any missing directories on the way are created.
            Files.createDirectories(file.getParent());
            Files.write(file, lines);
        } catch (IOException e) {
            Log.logger.error(Log.stackTrace(e));
        }
    }
}
