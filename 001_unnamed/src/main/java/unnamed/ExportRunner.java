package unnamed;

import app.effect.IsolationNode;

import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Vector3Ext;
import geometry.Vector3dExt;

import java.util.ArrayList;
import java.util.List;

/**
 * The export run of one seed: finds the planar face at the seed of an {@link ExportPlacement}, the way the
 * placement run of {@link SingleRenderer} does, over the stores and elements of this part.
 */
public final class ExportRunner {

    private ExportRunner() {
    }

    /**
     * Finds the face at the seed of the job. The points of the job's stores within reach of the seed (less those the
     * elements exclude) are collected, and the face is traced on them (see {@link SingleRenderer#traceFace}). Unless
     * the original is kept, the face shape of the context that holds the seed is the source the face replaces. With
     * preview the face keeps the points it was found from.
     *
     * @param slot          the slot of the run, named in its log
     * @param elements      the elements the points pass through (exclusions of earlier results among them)
     * @param includeOthers whether the stores' other points are read too
     * @param levels        the levels of detail read
     * @param keepOriginal  whether an earlier face at the seed is kept rather than replaced
     * @param context       the context the face is found for; its geometry is the one the face is given in
     * @param label         the name of the face
     * @return the bundle with the face as target and the replaced shape as source; null when no face was found or
     *         the run was cancelled
     */
    public static Bundle export(ExportPlacement job, int slot, List<SceneElement> elements, boolean includeOthers,
            int levels, boolean keepOriginal, boolean preview, Context3 context, String label) {
        Geometry2 geometry = context != null && context.getGeometry() != null ? context.getGeometry()
                : job.getLocationGeometry();
        Point3dExt seed = job.getLocation(geometry);
        if (seed == null || job.isCancelled()) {
            return null;
        }
        double step = Settings4.samplingStep;
        double reach = Settings4.boxSizeLimit;
        double thickness = Settings4.maxFitError;
        Vector3Ext given = job.getDirection(geometry);
        Vector3dExt direction = given != null ? new Vector3dExt(given.x, given.y, given.z) : null;
        Vector3dExt axis = direction != null && direction.length() > 0.0 ? new Vector3dExt(direction)
                : new Vector3dExt(0.0, 0.0, 1.0);
        axis.normalize();

        // the points within reach of the seed: a cylinder around the seed along the direction
        Point3dExt start = new Point3dExt(seed);
        start.scaleAdd(-reach, axis, seed);
        Point3dExt end = new Point3dExt(seed);
        end.scaleAdd(reach, axis, seed);
        Entity3 scope = new Entity3(null, geometry);
        scope.setAxis(start, end, 2.0 * reach);
        List<SceneElement> filters = new ArrayList<>();
        filters.add(new IsolationNode(scope));
        List<PositionedColor> points = SegmentTracer.collectResultsTimed(filters, job.getConfig(), elements, geometry,
                includeOthers, levels, null, 0, AttributedVertex::new, null, step, 1);
        if (points == null || points.size() < 3 || job.isCancelled()) {
            return null;
        }

        List<Point3dExt> positions = new ArrayList<>();
        for (PositionedColor point : points) {
            positions.add(point.getPosition());
        }
        Vector3dExt normal = new Vector3dExt();
        List<Point3fExt> outline = SingleRenderer.traceFace(positions, seed, direction, step, thickness, reach,
                normal, null);
        if (outline == null || job.isCancelled()) {
            return null;
        }
        FaceTarget face = new FaceTarget(label, job.log, outline, new Vector3Ext(normal.x, normal.y, normal.z));
        RasterZone zone = new RasterZone(outline, false);
        if (preview) {
            List<PositionedColor> found = new ArrayList<>();
            Point3fExt o = outline.get(0);
            for (PositionedColor point : points) {
                double d = (point.getX() - o.x) * normal.x + (point.getY() - o.y) * normal.y
                        + (point.getZ() - o.z) * normal.z;
                if (Math.abs(d) <= thickness && zone.contains(point.getX(), point.getY(), point.getZ(), 0.0)) {
                    found.add(point);
                }
            }
            face.fill = new ListStore(found, geometry);
        }
        if (job.verbose) {
            job.log.addEntryLogged(label, "slot " + slot + ": " + outline.size() + " vertices", false);
        }

        Bundle bundle = new Bundle();
        bundle.target = face;
        if (!keepOriginal && context != null && context.getNode() != null) {
            for (Entity2 entity : context.getNode().getEntityList()) {
                if (entity instanceof FaceShape shape) {
                    RasterZone earlier = new RasterZone(shape.getChildren(true), false);
                    if (earlier.contains(seed.x, seed.y, seed.z, thickness)) {
                        bundle.source = shape;
                        break;
                    }
                }
            }
        }
        return bundle;
    }
}
