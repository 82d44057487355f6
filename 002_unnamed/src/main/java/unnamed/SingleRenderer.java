// Stand-in for the job pass: the single render pass of the render engine, which is not part of this source, renders one picked point of a job into its output (a single view);
// here render(RenderJob, ...) renders nothing and answers that the engine is missing, so that the scheduler runs on. render(PlacementContext, ...) traces a planar face at a seed for real.
package unnamed;

import geometry.Point3dExt;
import geometry.Vector3dExt;

import geometry.Point22;
import geometry.Point3fExt;

import app.layer.FilterLayer;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SingleRenderer {

    private SingleRenderer() {
    }

    /**
     * Renders the job; answers the job's result message (null for none). Stand-in: no engine, so the message says
     * that the job was not rendered.
     */
    public static String render(RenderJob job, List<AbstractSettingsStore> layers, Point3dExt point, Vector3dExt direction,
            Material3 material, int passes, boolean preview, int quality, Path outputRoot, Object payload,
            Layer2 workspace, int requestType) {
        // The message is always returned and logged as a warning; no job is rendered, and a null
        // job reads "job null".
        String message = "single render engine not available: job " + (job != null ? job.name : null) + " not rendered";
        Log.logger.warn(message);
        return message;
    }

    /**
     * The placement run of one seed: finds the planar face at the seed of the context. The points of the context's
     * stores within reach of the seed (less those the layers exclude) are collected; the plane goes through the seed
     * across the context's direction, or, without one, is fitted to the points nearest the seed. The points on the
     * plane that join the seed's cell on a grid of sampling-step cells make up the face, whose outline is their
     * convex hull. Unless the context keeps its sources, the result of the layer that holds the seed (a hidden one
     * only with includeHidden) is the obsolete one the face replaces. With preview the face keeps its points.
     *
     * @param slot      the slot of the run, named in its log
     * @param layers    the layers the points pass through (exclusions of earlier results among them)
     * @param optimized whether the stores are read in their optimized form
     * @param maxDetail the finest level of detail read
     * @param layer     the layer the face is found for; its frame is the material the face is given in
     * @param label     the name of the face
     * @return the face and the result it replaces; null when no face was found or the run was cancelled
     */
    public static RenderOutcome render(PlacementContext context, int slot, List<Binding2> layers, boolean optimized,
            int maxDetail, boolean includeHidden, boolean preview, Layer2 layer, String label) {
        // The seed, the direction and the search span are all read in this material.
        Material3 material = layer != null ? layer.getFrame() : context.getTargetMaterial();
        Point3dExt seed = context.getTarget(material);
        if (seed == null || context.isCancelled()) {
            return null;
        }
        double step = Settings4.samplingStep;
        double reach = Settings4.boxSizeLimit;
        double thickness = Settings4.maxFitError;
        Vector3dExt direction = context.getDirection(material);
        // Without a direction the search runs along z, but traceFace still gets null and fits its
        // own plane.
        Vector3dExt axis = direction != null && direction.length() > 0.0 ? direction : new Vector3dExt(0.0, 0.0, 1.0);
        axis.normalize();

        // the points within reach of the seed: a cylinder around the seed along the direction
        Point3dExt start = new Point3dExt(seed);
        // The span runs from seed − reach·axis to seed + reach·axis; reach 2 gives a length of 4.
        start.scaleAdd(-reach, axis, seed);
        Point3dExt end = new Point3dExt(seed);
        end.scaleAdd(reach, axis, seed);
        Beam scope = new Beam(null, material);
        scope.setEnds(start, end, reach);
        scope.build();
        List<Binding2> filters = new ArrayList<>();
        filters.add(new FilterLayer(scope));
        List<Item> items = LayerRenderer.collectFlatStep(filters, context.getState(), layers, material, optimized,
                maxDetail, null, 0, RouteNodeFactory::new, null, step, 1);
        // Fewer than three points cannot set a plane.
        if (items == null || items.size() < 3 || context.isCancelled()) {
            return null;
        }

        List<Point3dExt> positions = new ArrayList<>();
        for (Item item : items) {
            positions.add(item.getPosition());
        }
        Vector3dExt normal = new Vector3dExt();
        // Only a preview collects the face's points.
        List<Point3fExt> region = preview ? new ArrayList<>() : null;
        List<Point3fExt> outline = traceFace(positions, seed, direction, step, thickness, reach, normal, region);
        if (outline == null || context.isCancelled()) {
            return null;
        }
        GroupFace face = new GroupFace(label, context.log, outline, normal);
        face.preview = region;
        if (context.log != null) {
            context.log.put(label, "slot " + slot + ": " + outline.size() + " vertices", false);
        }

        Result3 obsolete = null;
        if (!context.keepSource && layer != null && layer.getItems() != null) {
            // Results are tested in world coordinates, so the seed is converted out of the
            // material first.
            Point3dExt world = AppConfig.toWorld(seed, material);
            for (Item5 item : layer.getItems()) {
                if (item instanceof Result3 result && (includeHidden || result.isVisible())
                        && result.contains(world.x, world.y, world.z)) {
                    // The first matching result wins; item order decides between overlaps.
                    obsolete = result;
                    break;
                }
            }
        }
        return new RenderOutcome(face, obsolete);
    }

    /**
     * The outline of the planar face of the points at the seed. The plane goes through the seed across the direction,
     * or, without one, is fitted to the points nearest the seed (within three steps, widened up to twice the reach).
     * The points within thickness of the plane that join the seed's cell on a grid of step-sized cells make up the
     * face; its outline is their convex hull, in the space of the points.
     *
     * @param normalOut set to the normal of the plane
     * @param regionOut when not null, gets the points of the face, on the plane
     * @return the outline; null when no plane or no face was found at the seed
     */
    public static List<Point3fExt> traceFace(List<Point3dExt> points, Point3dExt seed, Vector3dExt direction,
            double step, double thickness, double reach, Vector3dExt normalOut, List<Point3fExt> regionOut) {
        Point3dExt origin = seed;
        Vector3dExt normal = direction != null && direction.length() > 0.0 ? new Vector3dExt(direction) : null;
        if (normal == null) {
            List<Point3dExt> near = new ArrayList<>();
            // Radii double from three steps while fewer than three points are near: step 0.1 and
            // reach 1 try 0.3, 0.6, 1.2 and stop before 2.4.
            for (double radius = 3.0 * step; near.size() < 3 && radius <= 2.0 * reach; radius *= 2.0) {
                near.clear();
                for (Point3dExt p : points) {
                    if (p.distance(seed) <= radius) {
                        near.add(p);
                    }
                }
            }
            Projector plane = near.size() >= 3 ? Projector.create(near, false) : null;
            if (plane == null) {
                return null;
            }
            normal = new Vector3dExt(plane.getZAxis());
            // A fitted plane passes through the fit's origin, which need not be the seed.
            origin = new Point3dExt(plane.getOrigin());
        }
        normal.normalize();
        Material2 frame = new Material2();
        frame.setOrigin(origin);
        frame.setNormal(normal, false);

        // the points on the plane, by grid cell
        Map<Long, List<Point22>> cells = new HashMap<>();
        for (Point3dExt p : points) {
            // Points up to thickness on either side count, a slab 2 × thickness deep.
            if (Math.abs(frame.toLocalZ(p.x, p.y, p.z)) > thickness) {
                continue;
            }
            double u = frame.toLocalX(p.x, p.y, p.z), v = frame.toLocalY(p.x, p.y, p.z);
            // floor, not a cast, so negative coordinates get their own cells: u = −0.05 with step
            // 0.1 is cell −1, not 0.
            cells.computeIfAbsent(cellKey(Math.floor(u / step), Math.floor(v / step)), k -> new ArrayList<>())
                    .add(new Point22(u, v));
        }
        double seedU = frame.toLocalX(seed.x, seed.y, seed.z), seedV = frame.toLocalY(seed.x, seed.y, seed.z);
        long first = cellKey(Math.floor(seedU / step), Math.floor(seedV / step));
        // The seed's own cell must hold points; no other start is tried.
        if (!cells.containsKey(first)) {
            return null;
        }

        // the cells joined to the seed's cell
        List<Point22> region = new ArrayList<>();
        Deque<Long> open = new ArrayDeque<>();
        open.add(first);
        java.util.Set<Long> seen = new java.util.HashSet<>();
        seen.add(first);
        while (!open.isEmpty()) {
            long key = open.poll();
            region.addAll(cells.get(key));
            // Unpacks cellKey: i from the high 32 bits, j from the low 32 as a signed int.
            int i = (int) (key >> 32), j = (int) key;
            // Eight neighbours, diagonals included; the cell itself is already seen.
            for (int di = -1; di <= 1; di++) {
                for (int dj = -1; dj <= 1; dj++) {
                    long next = cellKey(i + di, j + dj);
                    // seen.add is false for visited cells, so each cell enters the queue once.
                    if (cells.containsKey(next) && seen.add(next)) {
                        open.add(next);
                    }
                }
            }
        }
        List<Point22> hull = Footprints.hull(region);
        // A hull of fewer than three points gives no outline.
        if (hull.size() < 3) {
            return null;
        }
        List<Point3fExt> outline = new ArrayList<>();
        for (Point22 p : hull) {
            outline.add(new Point3fExt(frame.toWorld(p.x, p.y, 0.0)));
        }
        if (regionOut != null) {
            for (Point22 p : region) {
                regionOut.add(new Point3fExt(frame.toWorld(p.x, p.y, 0.0)));
            }
        }
        // Set only on success; a null return leaves normalOut as it was.
        normalOut.set(normal);
        return outline;
    }

    private static long cellKey(double i, double j) {
        // j is masked so a negative value doesn't fill the high bits: (1, −1) packs to
        // 0x00000001FFFFFFFF.
        return ((long) (int) i << 32) | ((int) j & 0xffffffffL);
    }
}
