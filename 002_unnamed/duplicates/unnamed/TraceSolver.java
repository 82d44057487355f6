/*
 * Traces a line of surface points through a clipped scene and builds a Plate whose outline follows
 * them. executeTrace checks that the analysis leads to a job document with a valid base task, then
 * runs a TraceTask in the background. createTrace walks forward from the origin, then backward
 * from the first point found. Both walks go through traceChain, which repeatedly probes with
 * findSurfacePoint and steps ahead by stepSize. Every point goes into one shared ordered list, and
 * appendSegment rebuilds the plate's outline through all of them each time. The finished plate is
 * hidden and added to the analysis when the task completes.
 */
package unnamed;

import geometry.Point22;
import geometry.Point3dExt;
import geometry.Vector3dExt;

import java.util.ArrayList;
import java.util.List;

public class TraceSolver {
    /**
     * Repeats probe-then-step until findSurfacePoint returns null, feeding each result back as the
     * previous direction, so later probes follow it and must agree with it. Returns the
     * accumulator, which appendSegment creates once two points exist.
     */
    private static Item5 traceChain(Point3dExt start, Material2 direction, ClipRule context,
                                double stepSize, List<Material2> sequence, boolean append,
                                Item5 accumulator, Analysis2 coords) {
        boolean completed = false;
        Material2 head = direction;

        do {
            head = findSurfacePoint(start, context, context.getMaterial(), head, stepSize);
            if (head == null) {
                completed = true;
                break;
            }

            accumulator = appendSegment(head, sequence, append, accumulator, coords);
            // The next probe starts stepSize beyond the found point, along its direction.
            start = Geometry2.offset(head.getOrigin(), head.getDirection(), stepSize);
        } while (!completed);

        return accumulator;
    }

    /**
     * Keeps dirs ordered from one end of the trace to the other: forward results are appended, and
     * backward ones are flipped back and prepended. With fewer than two points there is no outline
     * yet, so the object comes back unchanged.
     */
    private static Item5 appendSegment(Material2 direction, List<Material2> dirs, boolean forwards,
                                   Item5 object, Analysis2 coords) {
        if (direction == null) {
            return object;
        }
        if (forwards) {
            dirs.add(direction);
        } else {
            Material2 reversed = new Material2(direction);
            reversed.flip();
            dirs.add(0, reversed);
        }

        if (dirs.size() < 2) {
            return object;
        }

        if (object == null) {
            object = new Plate(null, coords.getMaterial());
            List<Point22> cross = new ArrayList<>();
            // Trapezoid cross-section: with width 0.12 and depth 0.16 the corners are (-0.02,
            // -0.16), (0.02, -0.16), (0.06, 0) and (-0.06, 0).
            double width = 0.12;
            double depth = 0.16;
            cross.add(new Point22(-width / 6.0, -depth));
            cross.add(new Point22(width / 6.0, -depth));
            cross.add(new Point22(+width / 2.0, 0.0));
            cross.add(new Point22(-width / 2.0, 0.0));
            ((Plate)object).setPoints(cross);
            ((Plate)object).build();
            object.update(RefreshMode.RECALCULATE_SHAPE, false);
        }

        // The outline is rebuilt from every point on each call, so a prepended point moves the
        // start of the plate.
        List<Point3dExt> path = new ArrayList<Point3dExt>();
        for (Material2 dir : dirs) {
            path.add(dir.getOrigin());
        }

        ((Plate)object).setOutline(path, 0.06);
        object.rebuild();
        object.refresh();
        object.setChanged(true);
        return object;
    }

    /**
     * Does nothing when any link from the analysis to a job document with a base task is missing,
     * or when the base task's entries fail the bounding-box check.
     */
    public static void executeTrace(final Point3dExt origin, final Analysis2 coords,
                                final ProgressPanel panel) {
        Material3 material = coords.getMaterial();
        if (material == null) {
            return;
        }
        SceneProject scenario = material.getSceneProject();
        if (scenario == null) {
            return;
        }
        AbstractSettingsStore doc = scenario.getDocument();
        if (!(doc instanceof JobDocument))  {
            return;
        }
        JobDocument fileIndex = (JobDocument)doc;
        BaseTask baseTask = fileIndex.getBaseTask();
        if (baseTask == null) {
            return;
        }
        List<Object> objects = new ArrayList<>();
        objects.add(fileIndex);
        if (!BoundingBox2.isValid(baseTask.getEntries(true))) {
            return;
        }

        // Create a TraceTask and run it.
        TraceTask task = new TraceTask(panel, panel, baseTask,
                                       material, origin, coords);
        task.execute();
    }

    /**
     * Uses a 0.5 step. The backward pass starts stepSize behind the first forward point, with that
     * point's direction flipped. If the forward pass found nothing, it starts again from the
     * origin with no direction. Both passes share path and cross, so one object covers both
     * directions; the result is null when fewer than two points were found.
     */
    static Item5 createTrace(ClipRule context, Point3dExt origin, 
                                 Analysis2 coords) {
        double stepSize = 0.5;
        Item5 cross = null;

        List<Material2> path = new ArrayList<>();
        Material2 start = null;
        cross = traceChain(new Point3dExt(origin), start, context,
                           stepSize, path, true, cross, coords);

        boolean append = false;
        start = null;
        if (!CollectionUtil.isEmpty(path)) {
            start = new Material2(path.get(0));
            start.flip();
        }

        origin = new Point3dExt(origin);
        if (start != null) {
            origin = Geometry2.offset(start.getOrigin(), start.getDirection(), stepSize);
        }
        cross = traceChain(origin, start, context,
                           stepSize, path, append, cross, coords);

        if (cross != null) {
            cross.setVisible(false);
        }
        return cross;
    }

    /**
     * Without a previous direction the probe is a Beam spanning origin.y minus and plus 0.25
     * (length 0.5 times width 0.5). Otherwise a Camera shape is built from a copy of previous
     * moved to origin. Returns null when nothing intersects, when the fitted axis turns more than
     * 2.5 degrees from previous, or when the point lies closer than Settings4.minSeparation to the
     * previous one.
     */
    private static Material2 findSurfacePoint(Point3dExt origin, ClipRule context,
                                               Material3 material, Material2 previous,
                                               double stepSize) {
        Item5 object; 
        double distance = 0.8;
        double width = 0.5;

        if (previous == null) {
            double length = 0.5;
            object = new Beam(null, material);
            Vector3dExt dir = new Vector3dExt(0, 1, 0);
            ((Beam)object).setEndpoints(Geometry2.offset(origin, dir, -length * width), 
                               Geometry2.offset(origin, dir, length * width), 
                               distance);
            object.rebuildAndRefresh();
        } else {
            Material2 t = new Material2(previous);
            t.setOrigin(origin);
            object = Camera.build(t, material, distance, width / 2.0, 0.5);
        }
        List<Item> items = context.intersectWith(object, RouteNodeFactory::new);
        if (CollectionUtil.isEmpty(items)) {
            return null;
        }

        double binSize = 0.025;
        // Bins of 0.025 cover the 0.5 window centred on origin.y.
        double start = origin.y - 0.5 * width;
        int binCount = (int)(width / binSize);
        Histogram hist = new Histogram(binCount, binSize, start);
        for (Item item : items) {
            double c = item.getY();
            hist.add(c);
        }

        hist = hist.extractPeaks(1, true, 0.05);

        double position = Double.POSITIVE_INFINITY;
        // Scanning from the top bin down picks the highest y level that still has a count after
        // peak extraction; bin 15, for example, gives start + 15.5 * 0.025 = origin.y + 0.1375.
        for (int i = binCount - 1; i >= 0; i--) {
            if (hist.countAt(i) <= 0) {
                continue;
            }
            position = start + (i + 0.5) * binSize;
            break;
        }
        if (position == Double.POSITIVE_INFINITY) {
            return null;
        }

        List<Item> nearest = new ArrayList<>();
        for (Item item : items) {
            double c = item.getY();
            // Strict limit: an item exactly one bin size away is dropped.
            if (Math.abs(position - c) >= binSize) {
                continue;
            }
            nearest.add(item);
        }
        if (CollectionUtil.isEmpty(nearest)) {
            return null;
        }

        RootSearchState fit = AxisFitter.fit(nearest, null);
        Vector3dExt dir = new Vector3dExt(fit.segments[fit.index]);
        double angle = 2.5;
        // cos(2.5 degrees), about 0.99905, is the threshold handed to isParallel.
        double dot = Math.cos(Geometry2.toRadians(angle));
        Vector3dExt axis = previous != null ? previous.getDirection() : null;
        if (axis != null) {
            if (!Geometry2.isParallel(dir, axis, dot, true)) {
                return null;
            }
            // A fit pointing against previous is negated so the trace keeps moving the same way.
            if (Geometry2.dot(dir, axis) < 0.0) {
                dir.negate();
            }
        }

        Point3dExt o = fit.source;
        if (previous != null) {
            double separate = Geometry2.distance(previous.getOrigin(), o);
            // Rejecting a point too near the previous one ends the walk when it would no longer
            // advance.
            if (separate < Settings4.minSeparation) {
                return null;
            }
        }

        Material2 direction = new Material2();
        direction.setOrigin(o);
        direction.setDirection(dir, false);
        return direction;
    }

    /**
     * Traces, in the background, the line of points that starts at the origin through the tree of the task, and
     * adds the traced object to the analysis when done.
     */
    static class TraceTask extends BackgroundTask {

        private final BaseTask baseTask;
        private final Material3 material;
        private final Point3dExt origin;
        private final Analysis2 coords;
        /**
         * Set by doInBackground and read by done.
         */
        private Item5 trace;

        /**
         * @param panel the panel showing the progress
         * @param owner the panel to show it in when the first is null
         */
        TraceTask(ProgressPanel panel, ProgressPanel owner, BaseTask baseTask, Material3 material, Point3dExt origin,
                  Analysis2 coords) {
            super(panel != null ? panel : owner);
            this.baseTask = baseTask;
            this.material = material;
            this.origin = new Point3dExt(origin);
            this.coords = coords;
        }

        @Override
        public Integer doInBackground() {
            super.doInBackground();
            // The clip rule receives the material's string form as its last argument, or null when
            // there is no material.
            ClipRule context = new ClipRule(baseTask, null, true, material != null ? material.toString() : null);
            trace = createTrace(context, origin, coords);
            // 1 means a trace was built, 0 means none was.
            return trace != null ? 1 : 0;
        }

        @Override
        public void done() {
            // The trace is added only when one was built and an analysis exists, and before the
            // base class finishes.
            if (trace != null && coords != null) {
                coords.addItem(trace);
            }
            super.done();
        }
    }
}
