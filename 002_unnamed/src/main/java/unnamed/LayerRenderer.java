/*
 * Gathers or streams render items from a list of layer stores, where each store turns a set of
 * bindings into items, and can convert items to an export format on disk. The collect methods walk
 * the stores in list order and give each store a slice of the task's progress range. They keep
 * each non-empty per-store result in a map, then flatten that map into one list, re-projecting
 * positions from each store's base material into a target profile. The draw methods walk the
 * stores the same way but hand items to a consumer. Point and brush queries build a temporary
 * clipping volume and reuse these paths. The export methods write or locate a source file, convert
 * it through a cleared temporary folder and cache, then delete that folder.
 */
package unnamed;

import app.layer.ClipMode;

import annotations.NonNull;

import app.layer.FilterLayer;

import geometry.Matrix4dExt;
import geometry.Point3dExt;
import geometry.Point4Ext;
import geometry.Tuple;
import geometry.Vector3dExt;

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

import lombok.SneakyThrows;

import org.apache.commons.io.FileUtils;

public class LayerRenderer {

    /**
     * Shared array of MAX_ITEMS (10,000,000) slots, allocated in the static block; every slot is
     * null until something fills it.
     */
    public static final Point4Ext[] pool;

    /**
     * Filled once by the static block; the code below reads indices 0 to 6 as folder names, file
     * name parts and log messages.
     */
    private static final String[] strings;


    /**
     * Starts progress bookkeeping from the task's current percent. Returns null when the task is
     * already cancelled, so callers must treat null as "stop".
     */
    public static RenderState newState(final BackgroundTask task) {
        final RenderState state = new RenderState();
        state.progress = 0;
        if (task != null) state.progress = task.getProgressPercent();
        // Example: a task at 30 gives progress 30, remainder 70 and startProgress 30; with no
        // task, all start at 0 and remainder is 100.
        state.remainder = 100 - state.progress;
        state.startProgress = state.progress;
        if (task != null && task.isCancelled()) {
            // The cancelled task is still flagged busy before the null return.
            task.setBusy(true);
            return null;
        }
        if (task != null) task.setBusy(true);
        return state;
    }

    // Point of the list closest to the line through origin and dir
    public static Point3dExt nearestPoint(final List<Point3dExt> points, final AppConfig targetProfile, final Point3dExt origin, final Point3dExt dir, final AppConfig origProfile) {
        // A null or empty list yields null before any transform work.
        if (CollectionUtil.isEmpty(points)) return null;
        Point3dExt best = null;
        // Copies keep the caller's origin and dir unchanged when the transform is applied in
        // place.
        final Point3dExt o = new Point3dExt(origin);
        final Point3dExt d = new Point3dExt(dir);
        // The transform is applied only when a profile is given and transformBetween finds a
        // matrix; otherwise the raw coordinates are compared.
        if (origProfile != null || targetProfile != null) {
            final Matrix4dExt trans = AppContext4.getInstance().transformBetween(origProfile, targetProfile);
            if (trans != null) {
                trans.transform(o);
                trans.transform(d);
            }
        }
        // This vector is fixed for the whole scan. Each candidate is scored by the length of its
        // cross product with this vector, and all scores share the same scale factor, so comparing
        // the raw lengths ranks the points correctly without normalising.
        final Vector3dExt tmp1 = Geometry2.vectorBetween(o, d);
        if (tmp1 == null) return null;
        double minDistance = Double.MAX_VALUE;
        for (final Point3dExt p : points) {
            final Vector3dExt tmp2 = Geometry2.vectorBetween(o, p);
            // Points for which no vector can be built are skipped; if every point is skipped, the
            // result is null.
            if (tmp2 == null) continue;
            final double d2 = Geometry2.length((Tuple) Geometry2.cross(tmp2, tmp1, false));
            // Strict less-than keeps the first of several equally close points.
            if (d2 < minDistance) {
                // The result is a fresh copy of the winning coordinates, not the list's own
                // object.
                if (best == null) best = new Point3dExt();
                best.set(p.x, p.y, p.z);
                minDistance = d2;
            }
        }
        return best;
    }

    /**
     * Same per-store loop as collectLayers, but each store goes through the scaled collection
     * path.
     */
    private static Map<AbstractSettingsStore, List<Item>> collectPerLayer(final List<Binding2> fastEquipments, final List<AbstractSettingsStore> slowEquipments, final List<Binding2> mapNodes, final boolean optimized, final int maxDetail, final BackgroundTask task, final int progressPrefix, final Function<? super Item, Item> itemMapper, final Map<TileNode, TileNode> processedNodes, final double scale, final int avgPointDepth) {
        // An empty or null store list yields null, while stores that all produce nothing yield an
        // empty map.
        if (CollectionUtil.isEmpty(slowEquipments)) return null;
        final Map<AbstractSettingsStore, List<Item>> store = new HashMap<>();
        // Integer split of the progress target. Example: progressPrefix 100 over 3 stores gives
        // part 33, so the stores report 33, 66 and then exactly 100, and the rounding loss lands
        // on the last store.
        final int part = progressPrefix / slowEquipments.size();
        int prefix = 0;
        int progress = 0;
        for (final AbstractSettingsStore fi : slowEquipments) {
            // The last store jumps straight to progressPrefix so the task ends on the requested
            // value, whatever the rounding.
            prefix = progress == slowEquipments.size() - 1 ? progressPrefix : prefix + part;
            final List<Item> layer = collectLayerScaled(fastEquipments, fi, mapNodes, optimized, maxDetail, task, prefix, itemMapper, processedNodes, scale, avgPointDepth);
            // Stores that produce nothing get no map entry.
            if (!CollectionUtil.isEmpty(layer)) store.put(fi, layer);
            ++progress;
        }
        return store;
    }

    public static Map<AbstractSettingsStore, List<Item>> collectLayers(final List<Binding2> fastEquipments, final List<AbstractSettingsStore> slowEquipments, final List<Binding2> mapNodes, final int maxVisual, final boolean polyline, final int polylineColor, final BackgroundTask task, final int progressPrefix, final Function<? super Item, Item> itemMapper, final Map<TileNode, TileNode> processedNodes) {
        if (CollectionUtil.isEmpty(slowEquipments)) return null;
        final Map<AbstractSettingsStore, List<Item>> store = new HashMap<>();
        final int part = progressPrefix / slowEquipments.size();
        int prefix = 0;
        int progress = 0;
        for (final AbstractSettingsStore fi : slowEquipments) {
            prefix = progress == slowEquipments.size() - 1 ? progressPrefix : prefix + part;
            final List<Item> layer = collectLayer(fastEquipments, fi, mapNodes, maxVisual, polyline, polylineColor, task, prefix, itemMapper, processedNodes);
            if (!CollectionUtil.isEmpty(layer)) store.put(fi, layer);
            ++progress;
        }
        return store;
    }

    public static List<Item> collectFlat(final List<Binding2> fastEquipments, final List<AbstractSettingsStore> slowEquipments, final List<Binding2> mapNodes, final AppConfig targetProfile, final int maxVisual, final boolean polyline, final int polylineColor, final BackgroundTask task, final int progressPrefix, final Function<? super Item, Item> itemMapper, final Map<TileNode, TileNode> processedNodes) {
        return flatten(collectLayers(fastEquipments, slowEquipments, mapNodes, maxVisual, polyline, polylineColor, task, progressPrefix, itemMapper, processedNodes), targetProfile);
    }

    public static List<Item> collectFlatStep(final List<Binding2> fastEquipments, final List<AbstractSettingsStore> slowEquipments, final List<Binding2> mapNodes, final AppConfig targetProfile, final boolean optimized, final int maxDetail, final BackgroundTask task, final int progressPrefix, final Function<? super Item, Item> itemMapper, final Map<TileNode, TileNode> processedNodes, final double scale, final int avgPointDepth) {
        return flatten(collectPerLayer(fastEquipments, slowEquipments, mapNodes, optimized, maxDetail, task, progressPrefix, itemMapper, processedNodes, scale, avgPointDepth), targetProfile);
    }

    /**
     * Merges the per-store lists in HashMap iteration order, so the order of stores in the output
     * is not the input order.
     */
    public static List<Item> flatten(final Map<AbstractSettingsStore, List<Item>> store, final AppConfig targetProfile) {
        if (store == null || store.isEmpty()) return null;
        final List<Item> visual = new ArrayList<>();
        for (final Map.Entry<AbstractSettingsStore, List<Item>> entry : store.entrySet()) {
            final AbstractSettingsStore fi = entry.getKey();
            // Each store's items are re-projected from that store's base material into the target
            // profile.
            final List<Item> layer = transformCopy(entry.getValue(), fi.getBaseMaterial(), targetProfile);
            if (!CollectionUtil.isEmpty(layer)) visual.addAll(layer);
        }
        return visual;
    }

    /**
     * Returns new RouteNodeFactory wrappers of the transformed positions when a transform exists.
     * Otherwise it returns the original item instances in a new list.
     */
    private static List<Item> transformCopy(final List<Item> visual, final AppConfig origProfile, final AppConfig targetProfile) {
        // A null or empty input yields null, which callers such as collectShapes pass through.
        if (visual == null || visual.isEmpty()) return null;
        final List<Item> copies = new ArrayList<>();
        boolean empty = true;
        Matrix4dExt trans = AppContext4.getInstance().transformBetween(origProfile, targetProfile);
        if (trans != null) {
            for (final Item v : visual) {
                final Point3dExt p = v.getPosition();
                trans.transform(p);
                copies.add(new RouteNodeFactory(p));
                empty = false;
            }
        }
        // The flag is still set only when no transform was found, because the input is known to be
        // non-empty here.
        if (empty) copies.addAll(visual);
        return copies;
    }

    /**
     * Streams items to layerSink instead of building lists, splitting progress the same way as the
     * collect methods.
     */
    public static void drawLayers(final Consumer<Item> layerSink, final List<Binding2> fastEquipments, final List<AbstractSettingsStore> slowEquipments, final List<Binding2> mapNodes, final boolean optimized, final int maxDetail, final BackgroundTask task, final int progressPrefix, final Map<TileNode, TileNode> processedNodes, final double scale, final int avgPointDepth, final boolean triangleMesh) {
        if (CollectionUtil.isEmpty(slowEquipments)) return;
        final int part = progressPrefix / slowEquipments.size();
        int prefix = 0;
        int progress = 0;
        for (final AbstractSettingsStore fi : slowEquipments) {
            prefix = progress == slowEquipments.size() - 1 ? progressPrefix : prefix + part;
            drawLayer(layerSink, fastEquipments, fi, mapNodes, optimized, maxDetail, task, prefix, processedNodes, scale, avgPointDepth, triangleMesh);
            ++progress;
        }
    }

    /**
     * Ordered counterpart of drawLayers; each store goes through drawItems rather than the scaled
     * draw.
     */
    public static void drawLayersOrdered(final Consumer<Item> layerSink, final List<Binding2> fastEquipments, final List<AbstractSettingsStore> slowEquipments, final List<Binding2> mapNodes, final int maxVisual, final boolean polyline, final int polylineColor, final BackgroundTask task, final int progressPrefix, final Map<TileNode, TileNode> processedNodes, final boolean triangleMesh) {
        if (CollectionUtil.isEmpty(slowEquipments)) return;
        final int part = progressPrefix / slowEquipments.size();
        int prefix = 0;
        int progress = 0;
        for (final AbstractSettingsStore fi : slowEquipments) {
            prefix = progress == slowEquipments.size() - 1 ? progressPrefix : prefix + part;
            drawLayerOrdered(layerSink, fastEquipments, fi, mapNodes, maxVisual, polyline, polylineColor, task, prefix, processedNodes, triangleMesh);
            ++progress;
        }
    }

    private static void drawLayer(final Consumer<Item> layerSink, final List<Binding2> fastBindings, final AbstractSettingsStore fi, final List<Binding2> slowBindings, final boolean optimized, final int maxDetail, final BackgroundTask task, final int progressPrefix, final Map<TileNode, TileNode> processedNodes, final double scale, final int avgPointDepth, final boolean triangleMesh) {
        // A null store or an empty binding list returns without touching progress.
        if (fi == null) return;
        if (CollectionUtil.isEmpty(fastBindings)) return;
        // Only JobDocument stores can draw; any other store type is logged and skipped.
        if (fi instanceof JobDocument) ((JobDocument)fi).drawItemsScaled(layerSink, fastBindings, slowBindings, optimized, maxDetail, task, progressPrefix, processedNodes, scale, avgPointDepth, triangleMesh);
        else Log.logger.error(LayerRenderer.strings[2]);
        // Progress is still moved to this store's slice end after the logged case.
        if (task != null) task.setProgress(progressPrefix);
    }

    private static void drawLayerOrdered(final Consumer<Item> layerSink, final List<Binding2> fastBindings, final AbstractSettingsStore fi, final List<Binding2> slowBindings, final int maxVisual, final boolean polyline, final int polylineColor, final BackgroundTask task, final int progressPrefix, final Map<TileNode, TileNode> processedNodes, final boolean triangleMesh) {
        if (fi == null) return;
        if (CollectionUtil.isEmpty(fastBindings)) return;
        if (fi instanceof JobDocument) ((JobDocument)fi).drawItems(layerSink, fastBindings, slowBindings, maxVisual, polyline, polylineColor, task, progressPrefix, processedNodes, triangleMesh);
        else Log.logger.error(LayerRenderer.strings[1]);
        if (task != null) task.setProgress(progressPrefix);
    }

    /**
     * Both branches return a new list, possibly empty; empty results are dropped by the caller.
     */
    private static List<Item> collectLayer(final List<Binding2> fastBindings, final AbstractSettingsStore fi, final List<Binding2> slowBindings, final int maxDetail, final boolean optimized, final int avgPointDepth, final BackgroundTask task, final int progressPrefix, final Function<? super Item, Item> itemMapper, final Map<TileNode, TileNode> processedNodes) {
        if (fi == null) return null;
        if (CollectionUtil.isEmpty(fastBindings)) return null;
        List<Item> visual = null;
        if (fi instanceof JobDocument) {
            visual = new ArrayList<>();
            ((JobDocument)fi).collectItems(fastBindings, slowBindings, visual, maxDetail, LayerRenderer.MAX_ITEMS, optimized, avgPointDepth, task, progressPrefix, itemMapper, processedNodes);
        } else {
            visual = new ArrayList<>();
            // Other stores build elements directly with a final argument of 1.
            fi.buildElements(fastBindings, slowBindings, visual, optimized, avgPointDepth, itemMapper, 1);
        }
        if (task != null) task.setProgress(progressPrefix);
        return visual;
    }

    /**
     * Scaled twin of collectLayer, forwarding scale and avgPointDepth to the JobDocument path.
     */
    private static List<Item> collectLayerScaled(final List<Binding2> fastBindings, final AbstractSettingsStore fi, final List<Binding2> slowBindings, final boolean optimized, final int maxDetail, final BackgroundTask task, final int progressPrefix, final Function<? super Item, Item> itemMapper, final Map<TileNode, TileNode> processedNodes, final double scale, final int avgPointDepth) {
        if (fi == null) return null;
        if (CollectionUtil.isEmpty(fastBindings)) return null;
        List<Item> visual = null;
        if (fi instanceof JobDocument) {
            visual = new ArrayList<>();
            ((JobDocument)fi).collectItemsScaled(fastBindings, slowBindings, visual, LayerRenderer.MAX_ITEMS, optimized, maxDetail, task, progressPrefix, itemMapper, processedNodes, scale, avgPointDepth);
        } else {
            visual = new ArrayList<>();
            fi.buildElements(fastBindings, slowBindings, visual, optimized, maxDetail, itemMapper, 1);
        }
        if (task != null) task.setProgress(progressPrefix);
        return visual;
    }

    public static List<Item> collectShapes(final ClipRule selector, final AppConfig targetProfile, final int maxVisual, final BackgroundTask task, final int progressPrefix, final Function<? super Item, Item> itemMapper, final Map<TileNode, TileNode> processedNodes) {
        // Without a selector or its spatial tree, nothing is queried and progress is left as it
        // was.
        if (selector == null || selector.getTree() == null) return null;
        final List<Item> visual = new ArrayList<>();
        // The tree is queried inside the selector bounds, with maxVisual passed as the query
        // limit.
        final Set<Node4> targets = selector.getTree().query(selector.getBounds(), maxVisual);

        if (CollectionUtil.isEmpty(targets)) {
            // No targets means the task jumps straight to the end of its range and the result is
            // null.
            if (task != null) task.setProgress(progressPrefix);
            return null;
        }

        int progress = 0;
        // Progress runs as a float from the task's current value up to progressPrefix. Example:
        // start 20, target 60 and 4 nodes give part 10, so the reports are 30, 40, 50 and 60.
        final float initial = task != null ? task.getProgress() : 0;
        final float range = progressPrefix - initial;
        final float part = range / targets.size();
        for (final Node4 s : targets) {
            // Each queried node is cast to TileNode, so the tree must hold only TileNode entries
            // here.
            final List<Item> layer = ((TileNode) s).collect(selector, 1, itemMapper, false, false, null, processedNodes);
            if (!CollectionUtil.isEmpty(layer)) visual.addAll(layer);
            ++progress;
            if (task != null) task.setProgress((int) (initial + progress * part));
        }

        // Items come out in the selector's profile and are re-projected into the target profile.
        return transformCopy(visual, selector.getProfile(), targetProfile);
    }

    /**
     * Finds items inside a ball of radius scale around location. An isolating sphere filter is
     * appended to a copy of the caller's bindings, so the caller's list is not modified.
     */
    public static List<Item> traceFromPointScaled(@NonNull final Point3dExt location, final Material3 targetProfile, final double scale, final List<Binding2> fastEquipments, final List<AbstractSettingsStore> slowEquipments, final List<Binding2> mapNodes, final boolean optimized, final int maxDetail, final Function<? super Item, Item> itemMapper, final Map<TileNode, TileNode> processedNodes, final double layerScale, final int avgPointDepth) {
        final Sphere2 sphere = new Sphere2();
        sphere.setCenter(location, false);
        sphere.setRadius(scale, false);
        sphere.rebuild();
        final List<Binding2> list = new ArrayList<>();
        if (fastEquipments != null) list.addAll(fastEquipments);
        // the least threshold makes the layer keep the points by their distance to the ball (inside it)
        list.add(new FilterLayer(new SolidRegion(sphere), targetProfile, ClipMode.ISOLATE, Float.MIN_VALUE));
        // Runs without a task, so progress reporting is off and the prefix is 0.
        return collectFlatStep(list, slowEquipments, mapNodes, targetProfile, optimized, maxDetail, null, 0, itemMapper, processedNodes, layerScale, avgPointDepth);
    }

    /**
     * Unscaled variant of traceFromPointScaled, routed through collectFlat.
     */
    public static List<Item> traceFromPoint(@NonNull final Point3dExt location, final Material3 targetProfile, final double scale, final List<Binding2> fastEquipments, final List<AbstractSettingsStore> slowEquipments, final List<Binding2> mapNodes, final boolean optimized, final int maxDetail, final Function<? super Item, Item> itemMapper, final int avgPointDepth, final Map<TileNode, TileNode> processedNodes) {
        final Sphere2 sphere = new Sphere2();
        sphere.setCenter(location, false);
        sphere.setRadius(scale, false);
        sphere.rebuild();
        final List<Binding2> list = new ArrayList<>();
        if (fastEquipments != null) list.addAll(fastEquipments);
        // the least threshold makes the layer keep the points by their distance to the ball (inside it)
        list.add(new FilterLayer(new SolidRegion(sphere), targetProfile, ClipMode.ISOLATE, Float.MIN_VALUE));
        // The arguments fill collectFlat's maxVisual, polyline and polylineColor slots in the
        // order written.
        return collectFlat(list, slowEquipments, mapNodes, targetProfile, avgPointDepth, optimized, maxDetail, null, 0, itemMapper, processedNodes);
    }

    /**
     * Collects items inside a brush-shaped clip built from a camera volume, whose bottom and top
     * widths are split into symmetric half extents.
     */
    public static List<Item> renderBrush(final Material2 offset, final Material3 targetProfile, final double bottomWidth, final double topWidth, final double length, final double start, final ClipRule selector, final Map<TileNode, TileNode> processedNodes) {
        if (selector == null) return null;
        // Example: a bottom width of 4 gives bounds of -2 and 2 at that end.
        final double halfBottom = bottomWidth * 0.5;
        final double halfTop = topWidth * 0.5;
        final Camera camera = Camera.create(offset, targetProfile, -halfBottom, -halfTop, length, halfBottom, halfTop, start, "", 0.0F, false, false, false, false, false);
        // The clip must be in place before collectShapes runs, because the query uses the
        // selector's current clipping.
        selector.apply(camera, targetProfile, ClipMode.ISOLATE, 0);
        // A query limit of 2 and a mapper that wraps each item in a new RouteNodeFactory.
        final List<Item> result = collectShapes(selector, targetProfile, 2, null, 0, RouteNodeFactory::new, processedNodes);
        // The camera clip is removed after collection so the selector returns to its previous
        // clipping.
        selector.removeClip(camera);
        return result;
    }

    public static boolean exportRandom(final Path out, final Random random, final double size, final double thick, final Item5 container, final Path cache) {
        // A null container gives a null list, and exportList returns false for that.
        return exportList(out, (container == null) ? null : container.generate(size, thick, random), cache);
    }

    /**
     * Lombok rethrows checked exceptions from the helpers without declaring them.
     */
    @SneakyThrows
    public static boolean exportList(final Path out, final List<Item> visual, final Path cache) {
        // Nothing to export returns false before any folder is created.
        if (CollectionUtil.isEmpty(visual)) return false;
        final BoundingBox2 visualBounds = new BoundingBox2();
        // The item bounds are computed up front and handed to the converter.
        visualBounds.include(visual);
        final FileFormat2 fastFormat = FileFormat2.XYZ;

        FileUtils2.ensureDirectory(out);
        final Path basePath = out.resolve(LayerRenderer.strings[3]);

        final Path tmp1 = basePath.resolve(LayerRenderer.strings[5] + fastFormat.getExtension().getSuffix());
        // Items are first written as an XYZ file in a temporary folder under out; a null result
        // from the write aborts with false.
        final PropertyMap inOptions = FileLines.write(visual, tmp1, null, fastFormat);
        if (inOptions == null) return false;

        final Path tmpOut = basePath.resolve(LayerRenderer.strings[0]);
        FileUtils2.ensureDirectory(tmpOut);
        FileUtils2.ensureDirectory(cache);
        // Both the output folder and the cache are emptied so files from an earlier run cannot mix
        // into this conversion.
        FileUtils2.clearDirectory(tmpOut);
        FileUtils2.clearDirectory(cache);
        final boolean result = ConversionTask.convertFile(tmp1, fastFormat, tmpOut, cache, visualBounds, null, 100, null);
        try {
            // The whole temporary base folder is removed afterwards. A failure here is only logged
            // and does not change the returned result.
            FileUtils.deleteDirectory(basePath.toFile());
        } catch (IOException e) {
            Log.logger.error(LayerRenderer.strings[4]);
            Log.logger.error(Log.stackTrace(e));
        }
        return result;
    }

    @SneakyThrows
    public static boolean exportFromFile(final Path out, final Path source, final Path cache, final BackgroundTask task, final int progressMax) {
        final ExtensionKey inputExt = new ExtensionKey(source);
        // The input format is looked up by file extension in the CLOUD file group.
        final FilterItem inputDef = FileGroup.CLOUD.find(inputExt);

        // Only lookups that resolve to a FileFormat2 can be converted; anything else returns false
        // without touching disk.
        if (inputDef instanceof FileFormat2) {
            final FileFormat2 inFormat = (FileFormat2)inputDef;

            FileUtils2.ensureDirectory(out);
            final Path basePath = out.resolve(LayerRenderer.strings[0]);
            final Path tmpOut = basePath.resolve(LayerRenderer.strings[0]);

            FileUtils2.ensureDirectory(tmpOut);
            FileUtils2.ensureDirectory(cache);
            FileUtils2.clearDirectory(tmpOut);
            FileUtils2.clearDirectory(cache);
            // The conversion reports into the given task, up to progressMax, and gets no
            // precomputed bounds.
            final boolean result = ConversionTask.convertFile(source, inFormat, tmpOut, cache, null, task, progressMax, null);

            try {
                // Deletion of the temporary base folder runs even when the conversion fails; a
                // deletion error is only logged.
                FileUtils.deleteDirectory(basePath.toFile());
            } catch (IOException e) {
                Log.logger.error(LayerRenderer.strings[6]);
                Log.logger.error(Log.stackTrace(e));
            }
            return result;
        }

        return false;
    }

    static {
        // Decodes the string table: two packed sources of length-prefixed segments, each char XORed with a key and a 7-step pattern
        final String[] decoded = new String[7];
        int count = 0;
        // The guard array set here survives class loading because the guard field has no
        // initializer of its own.
        setGuard(new int[2]);
        String packed = "";
        int packedLength = packed.length();
        // Each segment's length is read from the character just after the previous segment; the
        // first length is fixed here.
        int segmentLength = 4;
        int pos = -1;
        int key = 74;
        boolean secondSource = false;
        while (true) {
            pos++;
            final char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
            int k = 0;
            do {
                final int mix;
                switch (k % 7) {
                    case 0:
                        mix = 50;
                        break;
                    case 1:
                        mix = 35;
                        break;
                    case 2:
                        mix = 14;
                        break;
                    case 3:
                        mix = 48;
                        break;
                    case 4:
                        mix = 44;
                        break;
                    case 5:
                        mix = 103;
                        break;
                    default:
                        mix = 78;
                        break;
                }
                // Every character is XORed with the current key combined with one of seven values,
                // chosen by the character's index modulo 7.
                chars[k] = (char) (chars[k] ^ (key ^ mix));
                k++;
            } while (k < chars.length);
            decoded[count++] = new String(chars).intern();
            // A further length character means another segment; otherwise the loop switches to the
            // second source or stops.
            if ((pos += segmentLength) < packedLength) {
                segmentLength = packed.charAt(pos);
                continue;
            }
            if (secondSource) {
                break;
            }
            // The second source restarts the scan with its own first length and key.
            packed = "";
            packedLength = packed.length();
            segmentLength = 8;
            pos = -1;
            key = 95;
            secondSource = true;
        }
        strings = decoded;
        // MAX_ITEMS is a compile-time constant, so its value is already usable here even though it
        // is declared further down.
        pool = new Point4Ext[LayerRenderer.MAX_ITEMS];
    }

    /**
     * Upper bound on collected items, passed to JobDocument collection and used as the pool size.
     */
    public static final int MAX_ITEMS = 10000000;
    public static final int ITEM_BATCH = 1000000;

    private static int[] guard;

    /**
     * Replaces the shared guard array; the static block installs a two-element array before
     * anything else runs.
     */
    public static void setGuard(int[] guard) {
        LayerRenderer.guard = guard;
    }

    public static int[] getGuard() {
        return guard;
    }
}
