package unnamed;

import geometry.Axis;
import geometry.Point22;
import geometry.Point3dExt;
import geometry.Vector3Ext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jogamp.vecmath.Tuple3d;

/**
 * Trace out a model/object.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class TraceBuilder {

    // Repeatedly finds the next plane near p0 and steps past it. The loop ends when
    // findNextPlane returns null, which includes a plane that makes no progress, or when the
    // trace comes back within one step of the other end of pts (a closed path).
    private static Entity2 buildTrace(Point3dExt start, Projector seed, FilterSource collector, double stepSize, java.util.List<Projector> pts, boolean east, Entity2 gizmo, FileNode node) {
        boolean done = false;
        Projector prj0 = seed;
        Point3dExt p0 = start;
        int sanityCheck = 0;
        while (!done) {
            sanityCheck++;
            Projector candidate = findNextPlane(p0, collector, collector.getGeometry(), prj0, stepSize);
            if (candidate == null) {
                done = true;
                continue;
            }
            Projector far = pts.size() < 2 ? null : pts.get(east ? 0 : pts.size() - 1);
            if (far != null && VectorMath.distanceBetween(candidate.getOrigin(), far.getOrigin()) < stepSize) {
                done = true;
                continue;
            }
            prj0 = candidate;
            gizmo = addSegment(candidate, pts, east, gizmo, node);
            // update for the next iteration
            p0 = VectorMath.offsetAlong(prj0.getOrigin(), prj0.getAxis(), stepSize);
        }
        return gizmo;
    }

    /**
     * Once we have at least 2 planes worth of points, run the shape render code
     * to update our extrusion.
     *
     * @param prj0 plane to add
     * @param pts planes collected so far
     * @param east true to append, false to prepend the reversed plane
     * @param gizmo extrusion to update, created if null
     * @param node owner of the extrusion
     * @return the updated extrusion
     */
    private static Entity2 addSegment(Projector prj0, java.util.List<Projector> pts, boolean east, Entity2 gizmo, FileNode node) {
        if (prj0 == null) {
            return gizmo;
        }
        if (east) {
            pts.add(prj0);
        } else {
            // West planes are found walking the other way. They are reversed and put at the front,
            // so the list runs from the west end to the east end.
            Projector rprj = new Projector(prj0);
            rprj.reverse();
            pts.add(0, rprj);
        }
        // The extrusion needs at least two plane origins.
        if (pts.size() >= 2) {
            if (gizmo == null) {
                // Created only once, the first time two planes exist. Later calls reuse it.
                gizmo = new Surface2(null, node.getDocument());
                List<Point22> verts = new ArrayList<>();
                double gap = 0.12;
                double half = 0.16;
                // A trapezoid profile: 0.04 wide (gap/6 = 0.02 each side) at y = -0.16 and 0.12
                // wide at y = 0.
                verts.add(new Point22(-gap / 6, -half));
                verts.add(new Point22(gap / 6, -half));
                verts.add(new Point22(gap / 2, 0));
                verts.add(new Point22(-gap / 2, 0));
                ((Surface2) gizmo).setVertices(verts);
                ((Surface2) gizmo).rebuild();
                gizmo.attachTo(node, null, true, true, true, true);
            }
            java.util.List<Point3dExt> xpts = new ArrayList<>();
            // Every call rebuilds from all origins, so the work grows with the length of the
            // trace.
            for (Projector p : pts) {
                xpts.add(new Point3dExt(p.getOrigin()));
            }
            ((Surface2) gizmo).rebuildFrom(xpts, 0.06); // take origin of each plane as level
            gizmo.commitChanges();
            gizmo.refresh();
            gizmo.notifyChange(ChangeType.RECALCULATE_SHAPE, true);
        }
        return gizmo;
    }

    /**
     * Start a background trace of the path model of the node's geometry.
     *
     * @param center seed point of the trace
     * @param node node holding the geometry
     * @param reportSink progress display
     */
    public static void startOperation(Point3dExt center, FileNode node, ProgressPanel reportSink) {
        // Returns quietly, with no task started, if geometry, document, path model, palette or
        // valid bounds is missing.
        Geometry2 pct = node.getDocument();
        if (pct == null) {
            return;
        }
        ModelDocument doc = pct.getDocument();
        if (doc == null) {
            return;
        }
        AbstractStore mod = doc.getModel();
        if (!(mod instanceof PathRegistry)) {
            return;
        }
        PathRegistry pm = (PathRegistry) mod;
        Palette2 pdi = pm.createCursor();
        if (pdi == null) {
            return;
        }
        List<PathRegistry> closedList = new ArrayList<>();
        closedList.add(pm);
        if (!BoundingBox2.isValid(pdi.getBounds(true))) {
            return;
        }

        TraceTask task = new TraceTask(reportSink, reportSink, pdi, pct, center, node);
        task.execute();
    }

    /**
     * Build polyline(s) from feature extraction.
     *
     * @param collector source of the sampled points
     * @param center seed point of the trace
     * @param node owner of the extrusion
     * @return the extrusion, or null if nothing was traced
     */
    private static Entity2 createTrace(FilterSource collector, Point3dExt center, FileNode node) {
        double step = 0.5;
        Entity2 gizmo = null;

        // run the 'east' side polyline trace
        java.util.List<Projector> pts = new ArrayList<>();
        // The east side runs first and fills pts in walking order.
        gizmo = buildTrace(new Point3dExt(center), null, collector, step, pts, true, gizmo, node);
        // set the seed point for the west side trace
        // in this case we dont have a plane unless we already have points
        Projector seed = null;
        Point3dExt ptStart = new Point3dExt(center);
        if (!CollectionUtil.isEmpty((Collection) pts)) {
            // pts.get(0) is the westmost plane found so far. Its reversed copy points west and
            // starts the west walk one step past its origin.
            seed = new Projector(pts.get(0));
            seed.reverse();
            ptStart = VectorMath.offsetAlong(seed.getOrigin(), seed.getAxis(), step);
        }
        // run the 'west' side polyline trace
        gizmo = buildTrace(ptStart, seed, collector, step, pts, false, gizmo, node);
        if (gizmo != null) {
            gizmo.setLocked(true, false); // points arent adjustable (or appendable) yet
        }
        return gizmo;

    }

    /**
     * Detect an extended planar surface near the given point.
     *
     * @param pt search point
     * @param collector source of the sampled points
     * @param geom geometry to search
     * @param seed previous plane, or null for the first segment
     * @param sep step size
     * @return the detected plane, or null
     */
    private static Projector findNextPlane(Point3dExt pt, FilterSource collector, Geometry2 geom, Projector seed, double sep) {
        Entity2 pl = null;
        double slabSize = 0.8;
        double halfWidth = 0.5;
        // for the first segment, we dont know what plane we are on
        if (seed != null) {
            Projector srch = new Projector(seed);
            srch.setOrigin((Tuple3d) pt);
            double dim = halfWidth / 2;
            // Samples a slab oriented like the previous plane, centered on pt, with half-dimension
            // 0.25.
            pl = Handles.create(srch, geom, dim, 0.5, 0.5 * slabSize);
        } else {
            // The first segment has no plane yet. It searches a segment along y from pt.y - 0.25
            // to pt.y + 0.25, with slab thickness 0.8.
            pl = new Entity3(null, geom);
            Vector3Ext dir = new Vector3Ext(0, 1, 0);  // initial orientation
            Point3dExt p0 = VectorMath.offsetAlong(pt, dir, -0.5 * halfWidth);
            Point3dExt p1 = VectorMath.offsetAlong(pt, dir, 0.5 * halfWidth);
            ((Entity3) pl).setEndpoints(p0, p1, slabSize);
            ((Entity3) pl).rebuildShape();
        }
        java.util.List acc = collector.collect(pl, AttributedVertex::new);
        if (CollectionUtil.isEmpty((Collection) acc)) {
            return null;
        }
        double sz = 0.025;
        double y0 = pt.y - 0.5 * halfWidth;
        // 0.5 / 0.025 gives 20 bins of 0.025, covering pt.y - 0.25 to pt.y + 0.25.
        int bins = (int) (halfWidth / sz);
        Histogram hg = new Histogram(bins, sz, y0);
        for (Object v : acc) {
            hg.add(((SamplePoint) v).getLevel());
        }
        Histogram mvg = hg.extractPeaks(1, true, 0.05);
        double target = Double.POSITIVE_INFINITY;
        // Scanning from the top bin down means the highest-level peak wins. Bin 19 has its center
        // at y0 + 0.4875.
        for (int q = bins - 1; q >= 0; q--) {
            if (mvg.countAt(q) > 0) {
                double yc = y0 + (q + 0.5) * sz;
                target = yc;
                break;
            }
        }
        if (target == Double.POSITIVE_INFINITY) {
            return null;
        }
        java.util.List<SamplePoint> zc = new ArrayList<>();
        for (Object v : acc) {
            SamplePoint pi = (SamplePoint) v;
            // Keeps samples within one bin width of the peak center, a band 0.05 wide.
            if (Math.abs(target - pi.getLevel()) < sz) {
                zc.add(pi);
            }
        }
        // refine the plane options based on the normal of the neighbor cluster
        if (CollectionUtil.isEmpty((Collection) zc)) {
            return null;
        }
        Surface ppi = PlaneFitter.principalAxes(zc, null);
        Vector3Ext normal = ppi.faces[ppi.level];
        normal = new Vector3Ext(normal);
        // The cosine of 2.5 degrees, about 0.99905. The new normal must be at least this aligned
        // with the previous axis.
        double compare = Math.cos(VectorMath.toRadians(2.5));
        // if we are going round a corner we will have a bad prediction...
        Vector3Ext test = (seed != null) ? seed.getAxis() : null;
        if (test != null) {
            boolean infill = VectorMath.isParallel(normal, test, compare, true);
            if (!infill) { // cant come up with a plane along the axis, toss it
                return null;
            } // or we may have a parallel shift
            else if (VectorMath.dotAxis((Axis) normal, (Axis) test) < 0) {
                normal.negate();
            }
        }

        Point3dExt center = ppi.bounds;
        if (seed != null) {
            double dist = VectorMath.distanceBetween(seed.getOrigin(), center);
            // A center this close to the previous origin means no progress. Returning null ends
            // the walk instead of looping in place.
            if (dist < Tolerances.pointDistance) {
                return null;
            }
        }

        Projector prj = new Projector();  // extracted plane
        prj.setOrigin((Tuple3d) center);
        prj.setAxis((Axis) normal, false);
        return prj;
    }

    /**
     * Traces from a seed point off the event thread (see createTrace) through a filter over the whole data set: the
     * progress panel runs while the trace is built and is finished when it ends; the status panel then tells
     * whether a trace was made.
     */
    static class TraceTask extends javax.swing.SwingWorker<Entity2, Void> {

        private final ProgressPanel progress;
        private final ProgressPanel status;
        private final Palette2 palette;
        private final Geometry2 geometry;
        private final Point3dExt center;
        private final FileNode node;

        TraceTask(ProgressPanel progress, ProgressPanel status, Palette2 palette, Geometry2 geometry,
                Point3dExt center, FileNode node) {
            this.progress = progress;
            this.status = status;
            this.palette = palette;
            this.geometry = geometry;
            this.center = new Point3dExt(center);
            this.node = node;
        }

        @Override
        protected Entity2 doInBackground() {
            if (progress != null) {
                progress.setRunning(true);
            }
            return createTrace(new FilterSource(palette, String.valueOf(geometry)), center, node);
        }

        @Override
        protected void done() {
            if (progress != null) {
                progress.finish();
            }
            if (status != null) {
                Entity2 trace = null;
                try {
                    trace = isCancelled() ? null : get();
                } catch (InterruptedException | java.util.concurrent.ExecutionException e) {
                    Log.logger.debug(e.getMessage());
                }
                status.setMessage(trace != null ? String.valueOf(trace) : "");
            }
        }
    }
}
