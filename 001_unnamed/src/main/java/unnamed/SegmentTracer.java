/*
 * Samples colored points from a list of stores, maps them between projectors, and writes point
 * lists or input files through a point cloud importer into an export directory. The collecting
 * path runs from collectResults or collectResultsTimed through a per-store result map and a
 * per-store collector to flattenResults, which applies each store's model transform; the forEach
 * variants instead hand samples straight to a consumer. Each multi-store method splits a progress
 * budget across the stores, so the task's done percent climbs toward the given target. Shared
 * static state is a debug flag, which changes what transformEntries, nearestPoint and the
 * dispatchers do, a message table filled once in the static initializer, and a preallocated slots
 * array.
 */
package unnamed;

import annotations.NonNull;
import app.effect.IsolationMode;
import app.effect.IsolationNode;
import geometry.Axis;
import geometry.Matrix4dExt;
import geometry.Point3dExt;
import geometry.Point4Ext;
import geometry.Vector3Ext;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.commons.io.FileUtils;

public class SegmentTracer {

    /**
     * Seeds percent and current with the task's done percent and sets remaining to the rest of
     * 100, so 30 done gives current 30 and remaining 70; a null task gives 0 and 100. A cancelling
     * task is still marked cancelable, but the method then returns null instead of a state.
     */
    public static ProgressState createState(ProgressTask progressTask) {
        ProgressState r = new ProgressState();
        r.percent = 0;
        if (progressTask != null) {
            r.percent += progressTask.getPercentDone();
        }
        r.remaining = 100 - r.percent;
        r.current = r.percent;

        if (progressTask != null && progressTask.isCancelling()) {
            progressTask.setCancelable(true);
            return null;
        }
        if (progressTask != null) {
            progressTask.setCancelable(true);
        }

        return r;
    }

    /**
     * Returns a copy of the point of {@code onCrv} that deviates least from the
     * direction {@code from} to {@code to}, both ends being mapped between the
     * projectors first.
     */
    public static Point3dExt nearestPoint(List<Point3dExt> onCrv, Projector3 srcPrj,
            Point3dExt from, Point3dExt to, Projector3 trgPrj) {
        // Read once up front, so a concurrent flag change cannot alter the rule for skipping
        // candidates partway through the loop.
        boolean release = isRelease();
        if (CollectionUtil.isEmpty(onCrv)) {
            return null;
        }
        Point3dExt result = null;
        // The projector transform below acts on these new points rather than on the objects passed
        // as from and to.
        Point3dExt p0 = new Point3dExt(from);
        Point3dExt p1 = new Point3dExt(to);
        // The matrix is looked up only when at least one projector is given; a null matrix leaves
        // both endpoints unmapped.
        if (trgPrj != null || srcPrj != null) {
            Matrix4dExt m4 = App.getInstance().transformBetween(trgPrj, srcPrj);
            if (m4 != null) {
                m4.transform(p0);
                m4.transform(p1);
            }
        }

        Vector3Ext v0 = VectorMath.between(p0, p1);
        // Without a reference direction from p0 to p1 there is nothing to compare against, so no
        // point is chosen.
        if (v0 == null) {
            return null;
        }

        double dm = Double.MAX_VALUE;
        for (Point3dExt p : onCrv) {
            Vector3Ext v1 = VectorMath.between(p0, p);
            if (v1 == null) {
                // In release mode a candidate whose direction from p0 cannot be formed is skipped.
                if (release) {
                    continue;
                }
            }

            // Candidates are ranked by the length of the cross of v1 and v0; for a usual cross
            // product this equals the length of v0 times the candidate's distance from the line
            // through p0 and p1, so with p0 at the origin, p1 at (1,0,0) and p at (2,3,0) the
            // value is 3.
            double dl = VectorMath.length((Axis) VectorMath.cross(v1, v0, false));
            // The comparison is strict, so on a tie the earlier candidate in onCrv wins; result
            // stays null when no candidate is ever compared.
            if (dl < dm) {
                if (result == null) {
                    result = new Point3dExt();
                }
                // Only the winner's coordinates are stored, so the returned point is a separate
                // object from the list entry.
                result.set(p.x, p.y, p.z);
                dm = dl;
            }
        }
        return result;
    }

    /**
     * Collects the samples of every store, keyed by store. The progress budget
     * {@code percent} is split evenly across the stores.
     */
    public static Map<AbstractStore, List<PositionedColor>> buildResultMapOrdered(
            List<SceneElement> tree, List<AbstractStore> storeList,
            List<SceneElement> traversal, int maxCollect, boolean overSamp,
            int splineStep, ProgressTask progressTask, int percent,
            Function<? super PositionedColor, PositionedColor> callback,
            Map<DataNode2, DataNode2> resolved) {
        // An empty or null store list gives null rather than an empty map.
        if (CollectionUtil.isEmpty(storeList)) {
            return null;
        }
        Map<AbstractStore, List<PositionedColor>> results = new HashMap();
        // Each store's target is cumulative: with percent 100 and three stores, segPercent is 33
        // and the targets are 33, 66 and then 100, since the last store takes the whole budget and
        // absorbs the rounding remainder. With fewer percent points than stores, segPercent is 0
        // and only the last store moves the progress.
        int segPercent = percent / storeList.size();
        int progCount = 0;
        int cnt = 0;
        for (AbstractStore store : storeList) {

            if (cnt == storeList.size() - 1) {
                progCount = percent;
            } else {
                progCount += segPercent;
            }

            List<PositionedColor> res = collectSegment(
                    tree, store, traversal, maxCollect, overSamp, splineStep,
                    progressTask, progCount, callback, resolved);
            // Stores that yield no samples are left out, so the map can hold fewer keys than
            // storeList; as a HashMap it does not keep storeList order.
            if (!CollectionUtil.isEmpty(res)) {
                results.put(store, res);
            }
            cnt++;
        }
        return results;
    }

    /**
     * Collects the samples of every store, keyed by store. The progress budget
     * {@code percent} is split evenly across the stores.
     */
    private static Map<AbstractStore, List<PositionedColor>> buildResultMap(
            List<SceneElement> tree, List<AbstractStore> storeList,
            List<SceneElement> transforms, boolean overSamp, int splineSample,
            ProgressTask progressTask, int percent,
            Function<? super PositionedColor, PositionedColor> callback,
            Map<DataNode2, DataNode2> resolved,
            double threshold, int iterationRelax) {
        if (CollectionUtil.isEmpty(storeList)) {
            return null;
        }
        Map<AbstractStore, List<PositionedColor>> results = new HashMap();
        // Same cumulative split as buildResultMapOrdered, but each store goes through
        // collectSegmentTimed with a threshold and relaxation count and no collection cap.
        int segPercent = percent / storeList.size();
        int progCount = 0;
        int cnt = 0;
        for (AbstractStore store : storeList) {

            if (cnt == (storeList.size() - 1)) {
                progCount = percent;
            } else {
                progCount += segPercent;
            }

            List<PositionedColor> res = collectSegmentTimed(
                    tree, store, transforms, overSamp, splineSample,
                    progressTask, progCount, callback, resolved, threshold, iterationRelax);
            if (!CollectionUtil.isEmpty(res)) {
                results.put(store, res);
            }
            cnt++;
        }
        return results;
    }

    /**
     * Samples all stores and returns the samples positioned according to
     * {@code parentGeo}.
     */
    public static List<PositionedColor> collectResults(
            List<SceneElement> transformNodes, List<AbstractStore> storeList,
            List<SceneElement> traversal, Projector3 parentGeo,
            int maxCollect, boolean overSamp, int splineSample,
            ProgressTask progressTask, int percent,
            Function<? super PositionedColor, PositionedColor> callback,
            Map<DataNode2, DataNode2> resolved) {
        // A null map, from an empty store list, makes flattenResults return null as well.
        return flattenResults(
                buildResultMapOrdered(transformNodes, storeList, traversal, maxCollect,
                        overSamp, splineSample, progressTask, percent, callback, resolved),
                parentGeo);
    }

    /**
     * Samples all stores and returns the samples positioned according to
     * {@code parentGeo}.
     */
    public static List<PositionedColor> collectResultsTimed(
            List<SceneElement> transformNodes, List<AbstractStore> storeList,
            List<SceneElement> traversal, Projector3 parentGeo,
            boolean overSamp, int splineSample, ProgressTask progressTask, int percent,
            Function<? super PositionedColor, PositionedColor> callback,
            Map<DataNode2, DataNode2> resolved, double threshold, int iterationRelax) {
        return flattenResults(
                buildResultMap(transformNodes, storeList, traversal, overSamp,
                        splineSample, progressTask, percent, callback, resolved,
                        threshold, iterationRelax),
                parentGeo);
    }

    /**
     * Concatenates each store's samples after mapping them from that store's model projector to
     * parentGeo; order follows the map's iteration. Returns null for a null or empty map, and an
     * empty list when every store maps to nothing.
     */
    public static List<PositionedColor> flattenResults(
            Map<AbstractStore, List<PositionedColor>> mapSelectedStoreResults,
            Projector3 parentGeo) {
        if (mapSelectedStoreResults == null
                || mapSelectedStoreResults.isEmpty()) {
            return null;
        }

        List<PositionedColor> results = new ArrayList();
        for (Map.Entry<AbstractStore, List<PositionedColor>> store : mapSelectedStoreResults.entrySet()) {

            List<PositionedColor> transResults = transformEntries(
                    store.getValue(),
                    store.getKey().getModel(),
                    parentGeo);

            if (!CollectionUtil.isEmpty(transResults)) {
                results.addAll(transResults);
            }
        }
        return results;
    }

    private static List<PositionedColor> transformEntries(List<PositionedColor> tranAry,
            Projector3 trgProjector,
            Projector3 refProjector) {
        boolean release = isRelease();
        // Null or empty input gives null, not an empty list.
        if (tranAry == null || tranAry.isEmpty()) {
            return null;
        }
        List<PositionedColor> transPnts = new ArrayList();

        // When a matrix exists, the point returned by getPosition is transformed and wrapped in a
        // new AttributedVertex, so the output carries positions but is built from new vertex
        // objects.
        Matrix4dExt m4 = App.transformOf(trgProjector, refProjector);
        if (m4 != null) {
            for (PositionedColor ac : tranAry) {
                Point3dExt p = ac.getPosition();
                m4.transform(p);
                transPnts.add(new AttributedVertex(p));
            }
            // In release mode only the transformed vertices are returned; in debug mode the
            // originals are appended after them, so the list is twice as long.
            if (release) {
                return transPnts;
            }
        }

        // reached without a transform, or in debug mode after transforming
        transPnts.addAll(tranAry);
        return transPnts;

    }

    /**
     * Streams the samples of every store into {@code sink}, in
     * {@code storeList} order. The progress budget {@code percent} is split
     * evenly across the stores.
     */
    public static void forEachSegment(
            Consumer<PositionedColor> sink,
            List<SceneElement> transformNodes, List<AbstractStore> storeList,
            List<SceneElement> traversal, boolean overSamp, int splineSample,
            ProgressTask progressTask, int percent,
            Map<DataNode2, DataNode2> resolved, double threshold, int iterationRelax,
            boolean useHeightProp) {
        // Streaming counterpart of buildResultMap: nothing is returned, and each store's
        // cumulative progress target is computed as in buildResultMapOrdered.
        if (CollectionUtil.isEmpty(storeList)) {
            return;
        }
        int segPercent = percent / storeList.size();
        int progCount = 0;
        int cnt = 0;
        for (AbstractStore store : storeList) {
            if (cnt == (storeList.size() - 1)) {
                progCount = percent;
            } else {
                progCount += segPercent;
            }
            // Stores are visited in storeList order, so the sink receives each store's samples in
            // that order.
            dispatchSegment(sink, transformNodes, store, traversal, overSamp, splineSample,
                    progressTask, progCount, resolved, threshold, iterationRelax, useHeightProp);
            cnt++;
        }
    }

    /**
     * Streams the samples of every store into {@code sink}, in
     * {@code storeList} order. The progress budget {@code percent} is split
     * evenly across the stores.
     */
    public static void forEachSegmentOrdered(
            Consumer<PositionedColor> sink,
            List<SceneElement> transformNodes, List<AbstractStore> storeList,
            List<SceneElement> traversal, int maxCollect, boolean overSamp,
            int splineSample, ProgressTask progressTask, int percent,
            Map<DataNode2, DataNode2> resolved, boolean useHeightProp) {
        // Same cumulative progress split as forEachSegment, with a collection cap passed to each
        // store.
        if (CollectionUtil.isEmpty(storeList)) {
            return;
        }
        int segPercent = percent / storeList.size();
        int progCount = 0;
        int cnt = 0;
        for (AbstractStore store : storeList) {
            if (cnt == (storeList.size() - 1)) {
                progCount = percent;
            } else {
                progCount += segPercent;
            }
            dispatchSegmentOrdered(sink, transformNodes, store, traversal, maxCollect,
                    overSamp, splineSample, progressTask, progCount, resolved, useHeightProp);
            cnt++;
        }
    }

    /** Streams the samples of one store into {@code sink}; only {@link PathRegistry} stores can stream. */
    private static void dispatchSegment(
            Consumer<PositionedColor> sink,
            List<SceneElement> tree, AbstractStore store,
            List<SceneElement> traversal, boolean overSamp,
            int splineSample, ProgressTask progressTask, int percent,
            Map<DataNode2, DataNode2> resolved,
            double threshold, int iterationRelax, boolean useHeightProp) {
        boolean debug = isDebugEnabled();
        // A null store or empty tree returns before the progress update, so the task keeps its
        // earlier percent.
        if (store == null) {
            return;
        }
        if (CollectionUtil.isEmpty(tree)) {
            return;
        }
        // Only PathRegistry stores stream; any other store yields nothing and an error entry is
        // logged. Debug mode logs the same entry after a successful stream too.
        if (store instanceof PathRegistry) {
            ((PathRegistry) store).streamSamples(sink, tree, traversal, overSamp,
                    splineSample, progressTask, percent, resolved,
                    threshold, iterationRelax, useHeightProp);
            if (debug) {
                Log.Logs.error(messages[0]);
            }
        } else {
            Log.Logs.error(messages[0]);
        }
        // Progress is set to the absolute target even when nothing was streamed.
        if (progressTask != null) {
            progressTask.setPercentDone(percent);
        }
    }

    /** Streams the samples of one store into {@code sink}; only {@link PathRegistry} stores can stream. */
    private static void dispatchSegmentOrdered(
            Consumer<PositionedColor> sink,
            List<SceneElement> tree, AbstractStore store,
            List<SceneElement> transforms, int maxCollect,
            boolean overSamp, int splineSample,
            ProgressTask progressTask, int percent,
            Map<DataNode2, DataNode2> resolved, boolean useHeightProp) {
        boolean debug = isDebugEnabled();
        if (store == null) {
            return;
        }
        // As in dispatchSegment, an empty tree or null store returns without touching progress.
        if (CollectionUtil.isEmpty(tree)) {
            return;
        }
        if (store instanceof PathRegistry) {
            ((PathRegistry) store).streamSamplesOrdered(sink, tree, transforms, maxCollect, overSamp,
                    splineSample, progressTask, percent, resolved, useHeightProp);
            if (debug) {
                Log.Logs.error(messages[2]);
            }
        } else {
            Log.Logs.error(messages[2]);
        }
        if (progressTask != null) {
            progressTask.setPercentDone(percent);
        }
    }

    /**
     * Returns null for a null store or empty tree; otherwise a non-null list, possibly empty.
     * PathRegistry stores collect with the cap maxCollect and the literal 10000000, equal to
     * MAX_SEGMENTS; other stores fall back to refine with a fixed last argument of 1.
     */
    private static List<PositionedColor> collectSegment(
            List<SceneElement> tree,
            AbstractStore store,
            List<SceneElement> traversal,
            int maxCollect,
            boolean overSamp,
            int splineSample,
            ProgressTask progressTask, int percent,
            Function<? super PositionedColor, PositionedColor> callback,
            Map<DataNode2, DataNode2> resolved) {

        if (store == null) {
            return null;
        }
        if (CollectionUtil.isEmpty(tree)) {
            return null;
        }
        List<PositionedColor> tranAry = null;
        if (store instanceof PathRegistry) {
            tranAry = new ArrayList();
            ((PathRegistry) store).collectSamples(tree, traversal, tranAry,
                    maxCollect, 10000000, overSamp, splineSample,
                    progressTask, percent, callback, resolved);
        } else {
            tranAry = new ArrayList();
            store.refine(tree, traversal, tranAry,
                    overSamp, splineSample, callback, 1);
        }
        // The task is moved to this store's cumulative target after collection, whichever branch
        // ran.
        if (progressTask != null) {
            progressTask.setPercentDone(percent);
        }
        return tranAry;
    }

    /**
     * Timed counterpart of collectSegment: no maxCollect cap, and threshold and iterationRelax go
     * to the PathRegistry collector.
     */
    private static List<PositionedColor> collectSegmentTimed(
            List<SceneElement> tree,
            AbstractStore store,
            List<SceneElement> transforms,
            boolean overSamp,
            int splineSample,
            ProgressTask progressTask, int percent,
            Function<? super PositionedColor, PositionedColor> callback,
            Map<DataNode2, DataNode2> resolved,
            double threshold, int iterationRelax) {

        if (store == null) {
            return null;
        }
        if (CollectionUtil.isEmpty(tree)) {
            return null;
        }
        List<PositionedColor> tranAry = null;
        if (store instanceof PathRegistry) {
            tranAry = new ArrayList();
            ((PathRegistry) store).collectSamplesTimed(tree, transforms, tranAry,
                    10000000, overSamp, splineSample,
                    progressTask, percent, callback, resolved,
                    threshold, iterationRelax);
        } else {
            tranAry = new ArrayList();
            store.refine(tree, transforms, tranAry,
                    overSamp, splineSample, callback, 1);
        }
        if (progressTask != null) {
            progressTask.setPercentDone(percent);
        }
        return tranAry;
    }

    /**
     * Samples every node that {@code shape} selects and maps the samples from
     * the shape's projector to {@code refProjector}.
     *
     * @return the samples, or {@code null} when nothing was selected
     */
    public static List<PositionedColor> collectShape(
            FilterSource shape, Projector3 refProjector,
            int maxCollect,
            ProgressTask progressTask, int percent,
            Function<? super PositionedColor, PositionedColor> callback,
            Map<DataNode2, DataNode2> resolved) {

        // A null shape or shape without a tree gives null without touching progress.
        if (shape != null && shape.getTree() != null) {
            List<PositionedColor> res = new ArrayList();
            Set<BaseNode2> store = shape.getTree().query(
                    shape.getRegion(), maxCollect);
            // With nothing selected, the task jumps straight to percent before returning null.
            if (CollectionUtil.isEmpty(store)) {
                if (progressTask != null) {
                    progressTask.setPercentDone(percent);
                }
                return null;
            }
            float cur = 0;
            if (progressTask != null) {
                cur = progressTask.getProgress();
            }
            int prg = 0;
            // Progress is spread evenly from the task's current value to percent over the selected
            // nodes: from 20 toward 60 with 4 nodes each step adds 10, giving 30, 40, 50 and 60,
            // truncated to int.
            float resetPct = (percent - cur) / (float) store.size();
            for (BaseNode2 dn : store) {
                // Every node the query returns must be a DataNode2, or this cast throws.
                List<PositionedColor> entries = ((DataNode2) dn).collectLayerPoints(shape, 1, callback,
                        false, false, null, resolved);
                if (!CollectionUtil.isEmpty(entries)) {
                    res.addAll(entries);
                }
                prg += 1;
                if (progressTask != null) {
                    progressTask.setPercentDone((int) (cur + prg * resetPct));
                }
            }
            // Maps from the shape's own projector to refProjector; if no node produced entries,
            // res is empty and transformEntries returns null.
            return transformEntries(res, shape.getProjector(), refProjector);
        }
        return null;
    }

    /**
     * Samples the stores restricted to a sphere of radius {@code r} around
     * {@code start}; the sphere is appended to the scene elements as an
     * isolation element.
     *
     * @param storeList the stores to sample
     * @return the samples positioned according to {@code geo}
     */
    public static List<PositionedColor> traceLine(
            @NonNull Point3dExt start,
            Geometry2 geo, double r,
            List<SceneElement> transformNodes,
            List<AbstractStore> storeList,
            List<SceneElement> traversal,
            boolean overSamp, int splineSample,
            Function<? super PositionedColor, PositionedColor> callback,
            int percent,
            Map<DataNode2, DataNode2> resolved) {

        // The sphere is centered on start in geo's space with radius r, and update runs after both
        // setters.
        SphereSolid boundary = new SphereSolid(null, geo);
        boundary.setCenter(start, geo, false);
        boundary.setRadius(r, false);
        boundary.update();

        // The caller's list is copied so that appending the isolation node leaves transformNodes
        // unchanged; the sphere goes last.
        List<SceneElement> allTranses = new ArrayList();
        if (transformNodes != null) {
            allTranses.addAll(transformNodes);
        }
        allTranses.add(new IsolationNode(boundary, boundary.getProjector()));

        // Here percent fills the maxCollect slot, no progress task is given and the progress
        // budget is 0.
        List<PositionedColor> result = collectResults(
                allTranses, storeList, traversal, geo,
                percent,
                overSamp, splineSample, null, 0,
                callback,
                resolved);
        return result;
    }

    /**
     * Timed counterpart of traceLine: the same sphere isolation is appended to a copy of
     * allTranses, and sampling goes through collectResultsTimed with threshold and iterationRelax,
     * no task and a progress budget of 0.
     */
    public static List<PositionedColor> traceLineTimed(
            @NonNull Point3dExt start,
            Geometry2 geo, double r,
            List<SceneElement> allTranses,
            List<AbstractStore> storeList,
            List<SceneElement> traversal,
            boolean overSamp, int splineSample,
            Function<? super PositionedColor, PositionedColor> callback,
            Map<DataNode2, DataNode2> resolved,
            double threshold, int iterationRelax) {

        SphereSolid boundary = new SphereSolid(null, geo);
        boundary.setCenter(start, geo, false);
        boundary.setRadius(r, false);
        boundary.update();

        List<SceneElement> solidTrans = new ArrayList();
        if (allTranses != null) {
            solidTrans.addAll(allTranses);
        }
        solidTrans.add(new IsolationNode(boundary, boundary.getProjector()));

        List<PositionedColor> result = collectResultsTimed(
                solidTrans, storeList, traversal, geo,
                overSamp, splineSample, null, 0,
                callback,
                resolved, threshold, iterationRelax);
        return result;
    }

    /**
     * Samples {@code shape} through a temporary isolating filter spanning
     * {@code w} by {@code h} around the origin; the filter is removed again
     * afterwards.
     */
    public static List<PositionedColor> offsetPath(
            Projector iw, Geometry2 geo,
            double w, double h,
            double yCurAttrVal,
            double ySelVis,
            FilterSource shape, Map<DataNode2, DataNode2> resolved) {

        if (shape == null) {
            return null;
        }
        // The rectangle is centered on the origin, so w 4 and h 2 give x from -2 to 2 and y from
        // -1 to 1; yCurAttrVal and ySelVis go in alongside the two corners.
        double xMin = -0.5 * w;
        double yMin = -0.5 * h;
        double xMax = 0.5 * w;
        double yMax = 0.5 * h;
        Handles pos = Handles.create(iw, geo,
                xMin, yMin, yCurAttrVal,
                xMax, yMax, ySelVis,
                "", 0, false, false, false, false, false);

        // The filter is attached for this sampling only; removeFilter runs only when collectShape
        // returns normally.
        shape.addFilter(pos, geo, IsolationMode.ISOLATE, 0);
        // Collects with a cap of 2, no progress task, and AttributedVertex::new as the callback
        // for each sample.
        List<PositionedColor> result = collectShape(
                shape, geo, 2, null, 0,
                AttributedVertex::new,
                resolved);
        shape.removeFilter(pos);
        return result;

    }

    public static boolean exportPathRandom(Path exportDir, Random random,
            double maxDist, double maxAngle,
            Entity2 gDomain, Path exportPath) {
        // A null domain yields a null list, which exportList turns into false.
        List<PositionedColor> res = gDomain == null ? null
                : gDomain.randomPoints(
                        maxDist, maxAngle, random);
        return exportList(exportDir, res, exportPath);

    }

    /**
     * Writes the points as an XYZ file under a subfolder of workingFld, then imports that file
     * into exportPath through a temporary folder, passing the points' bounding box and a budget of
     * 100. Returns false for an empty list or when the writer returns null, the latter before any
     * cleanup.
     */
    public static boolean exportList(Path workingFld, List<PositionedColor> res, Path exportPath) {
        try {
            if (CollectionUtil.isEmpty(res)) {
                return false;
            }

            BoundingBox2 bounds = new BoundingBox2();
            bounds.extend(res);
            FileFormat2 selectedFormat = FileFormat2.XYZ;
            FileUtils2.ensureDirectory(workingFld);
            Path contexts = workingFld.resolve(messages[6]);
            Path exportFile = contexts.resolve(messages[4]
                    + selectedFormat.getExtension().getSuffix());
            ConfigMap list = CloudWriter.write(res, exportFile, null, selectedFormat);
            if (list == null) {
                return false;
            }
            Path tempDir = contexts.resolve(messages[6]);

            FileUtils2.ensureDirectory(tempDir);
            FileUtils2.ensureDirectory(exportPath);
            // Both folders are emptied first, so anything already in exportPath is lost.
            FileUtils2.clearDirectory(tempDir);
            FileUtils2.clearDirectory(exportPath);
            boolean hasExport = PointCloudImporter.importFile(exportFile,
                    selectedFormat, tempDir, exportPath, bounds, null,
                    100, null);
            // The whole working subfolder, including the written file and temp folder, is deleted
            // afterwards; a failed delete is only logged and the import result is still returned.
            try {
                FileUtils.deleteDirectory(contexts.toFile());
            } catch (IOException ex) {
                Log.Logs.error(messages[5]);
                Log.Logs.error(Log.stackTrace(ex));
            }
            return hasExport;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Imports inputFile directly, choosing the format from its extension; returns false in debug
     * mode or when the extension maps to something other than a FileFormat2.
     */
    public static boolean exportFile(Path workingFld, Path inputFile,
            Path exportPath, ProgressTask progressTask, int percent) {
        try {
            FileExtension fileType = FileUtils2.extensionOf(inputFile);
            boolean debug = isDebugEnabled();
            FilterItem selectedFormat = FilterKind.CLOUD.formatFor(fileType);
            if (!debug && selectedFormat instanceof FileFormat2) {
                FileFormat2 sourceFormat = (FileFormat2) selectedFormat;

                FileUtils2.ensureDirectory(workingFld);
                Path contexts = workingFld.resolve(messages[1]);
                Path tempDir = contexts.resolve(messages[6]);

                FileUtils2.ensureDirectory(tempDir);
                FileUtils2.ensureDirectory(exportPath);
                FileUtils2.clearDirectory(tempDir);
                // As in exportList, exportPath is cleared before the import writes into it.
                FileUtils2.clearDirectory(exportPath);
                boolean hasExport = PointCloudImporter.importFile(inputFile,
                        sourceFormat, tempDir, exportPath, null, progressTask,
                        percent, null);

                try {
                    FileUtils.deleteDirectory(contexts.toFile());
                } catch (IOException ex) {
                    Log.Logs.error(messages[3]);
                    Log.Logs.error(Log.stackTrace(ex));
                }
                return hasExport;
            }

            return false;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }

    }

    /** Rethrows {@code thrown} unchanged, checked or not. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates as is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

    /**
     * The flag is a plain static field shared by every caller; changing it affects later calls to
     * nearestPoint, transformEntries, the dispatchers and exportFile.
     */
    public static void setDebugEnabled(boolean debugEnabled) {
        SegmentTracer.debugEnabled = debugEnabled;
    }
    /**
     * Same value as the literal limit passed to the PathRegistry collectors.
     */
    public static final int MAX_SEGMENTS = 10000000;
    public static final int CHUNK_SIZE = 1000000;
    /**
     * Filled by the static initializer with MAX_SEGMENTS entries, each starting as null.
     */
    public static final Point4Ext[] slots;
    private static boolean debugEnabled;

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static boolean isRelease() {
        return !isDebugEnabled();
    }


/**
 * Seven strings filled once by the static initializer; indices 0 to 6 serve as log entries and
 * folder and file names.
 */
private static final String[] messages;
static {
        String[] s = new String[7];
        int idx = 0;
        String encoded = "";
        int len = "".length();
        // Debug mode starts off as soon as the class initializes.
        setDebugEnabled(false);
        int shift = 19;
        int offset = -1;
        int salt = 98;
        boolean lastBlock = false;
        while (true) {
            offset++;
            String ch = encoded.substring(offset, offset + shift);
            int keyOff = 0;
            char[] d = ch.toCharArray();
            int limit = d.length;
            do {
                char c = d[keyOff];
                int km = 0;
                switch (keyOff % 7) {
                    case 0:
                        km = 51;
                        break;
                    case 1:
                        km = 7;
                        break;
                    case 2:
                        km = 95;
                        break;
                    case 3:
                        km = 121;
                        break;
                    case 4:
                        km = 60;
                        break;
                    case 5:
                        km = 116;
                        break;
                    default:
                        km = 23;
                        break;
                }
                // Each char is XORed with salt XOR a key value that cycles every seven positions.
                d[keyOff] = (char) (c ^ (salt ^ km));
                keyOff++;
            } while (keyOff < limit);
            s[idx++] = new String(d).intern();
            offset += shift;
            if (offset < len) {
                // The char after each chunk gives the length of the next chunk.
                shift = (int) encoded.charAt(offset);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // switch to the second encoded block, which uses another salt
            lastBlock = true;
            encoded = "";
            len = "".length();
            shift = 29;
            offset = -1;
            salt = 90;
        }
        messages = s;
        // The slots array is allocated last, after the message table is in place.
        slots = new Point4Ext[MAX_SEGMENTS];
    }
}
