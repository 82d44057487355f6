package unnamed;

import geometry.Point3dExt;
import geometry.Vector3dExt;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Fits a beam to the points in a cone: the points around the apex that lie within the cone's angle of its direction
 * are fitted with a cylinder (see {@link SheetSolver}), and the beam runs along the fitted axis over the extent of the
 * points.
 */
public final class BeamFactory {

    private BeamFactory() {
    }

    /**
     * The beam fitted to the points seen from the apex within the cone angle (radians) of the direction; null when
     * too few points are seen, the fit is worse than {@link Settings4#maxFitError} or its radius outside the options'
     * bounds.
     *
     * @param radius the expected radius of the beam, which also sets how far around the apex points are taken
     * @param debugDir where the points that were fitted are written, null for nowhere
     * @param tag the name of the debug output
     */
    public static Beam fit(Point3dExt apex, Vector3dExt direction, double coneAngle, double radius,
            List<AbstractSettingsStore> stores, List<Binding2> bindings, Material3 material, Layer2 layer,
            boolean optimized, int maxDetail, Path debugDir, String tag, PathOptions options, MultiValueStore log,
            String indent) {
        Vector3dExt dir = new Vector3dExt(direction);
        // A zero direction cannot be normalized and gives no cone, so nothing is fitted.
        if (dir.length() == 0.0) {
            return null;
        }
        dir.normalize();
        List<Item> around = LayerRenderer.traceFromPoint(apex, material, SampleScale.searchRadius(radius), null,
                stores, bindings, optimized, maxDetail, RouteNodeFactory::new, 1, null);
        if (around == null) {
            return null;
        }
        // The cone test below compares against cos(angle) times the distance, which avoids a
        // division. For example, with an angle of 0.5 rad (cos ≈ 0.878), a point 10 away must lie
        // at least 8.78 along the direction.
        double cosLimit = Math.cos(coneAngle);
        List<Item> inside = new ArrayList<>();
        double far = 0.0;
        for (Item item : around) {
            double dx = item.getX() - apex.x;
            double dy = item.getY() - apex.y;
            double dz = item.getZ() - apex.z;
            double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
            double along = dx * dir.x + dy * dir.y + dz * dir.z;
            // A point at the apex itself has no direction and is skipped.
            if (length == 0.0 || along < cosLimit * length) {
                continue;
            }
            inside.add(item);
            far = Math.max(far, along);
        }
        // Far stays 0 when no point was kept, or when none lies ahead of the apex (possible for
        // angles above 90°), so there is no length to fit along.
        if (far == 0.0) {
            return null;
        }
        Point3dExt end = new Point3dExt(apex.x + far * dir.x, apex.y + far * dir.y, apex.z + far * dir.z);
        Fit2 fit = SheetSolver.fitCylinder(apex, end, radius, inside, false);
        if (fit == null || fit.getError() > Settings4.maxFitError) {
            return null;
        }
        double[] parameters = fit.getParameters();
        double fittedRadius = parameters[4];
        if (options != null && (fittedRadius < options.lowerBound() || fittedRadius > options.upperBound())) {
            return null;
        }
        Vector3dExt axis = SheetSolver.axisOf(parameters);
        // Points the axis the same way as the direction, so that a lies towards the apex side and
        // b beyond it.
        if (axis.dot(dir) < 0.0) {
            axis.negate();
        }
        double[][] cross = SheetSolver.crossAxes(new double[] {axis.x, axis.y, axis.z});
        // Parameters 2 and 3 are coordinates in the plane spanned by the two cross axes; together
        // they give the point on the fitted axis that the points are measured from.
        double cx = parameters[2] * cross[0][0] + parameters[3] * cross[1][0];
        double cy = parameters[2] * cross[0][1] + parameters[3] * cross[1][1];
        double cz = parameters[2] * cross[0][2] + parameters[3] * cross[1][2];
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        for (Item item : inside) {
            // Each point is projected onto the axis, so the ends a and b take in every fitted
            // point.
            double t = (item.getX() - cx) * axis.x + (item.getY() - cy) * axis.y + (item.getZ() - cz) * axis.z;
            min = Math.min(min, t);
            max = Math.max(max, t);
        }
        Point3dExt a = new Point3dExt(cx + min * axis.x, cy + min * axis.y, cz + min * axis.z);
        Point3dExt b = new Point3dExt(cx + max * axis.x, cy + max * axis.y, cz + max * axis.z);
        if (log != null) {
            log.put(BeamFactory.class.getSimpleName(), (indent != null ? indent : "") + tag + ": " + inside.size()
                    + " points, radius " + fittedRadius + ", error " + fit.getError(), true);
        }
        if (debugDir != null) {
            // A null or empty tag writes to beam.xyz.
            writePoints(inside, debugDir.resolve((tag != null && !tag.isEmpty() ? tag : "beam") + ".xyz"));
        }
        return ShapeGenerator.createLink(a, b, material, fittedRadius);
    }

    /** Writes the points as lines "x y z"; a failure is logged, not thrown. */
    private static void writePoints(List<Item> points, Path file) {
        List<String> lines = new ArrayList<>();
        for (Item item : points) {
            lines.add(item.getX() + " " + item.getY() + " " + item.getZ());
        }
        try {
            Files.createDirectories(file.getParent());
            Files.write(file, lines);
        } catch (IOException e) {
            Log.logger.error(Log.stackTrace(e));
        }
    }
}
