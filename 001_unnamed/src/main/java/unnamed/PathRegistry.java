package unnamed;

import annotations.Nullable2;
import app.effect.SelectionFilter;
import geometry.Point3dExt;
import geometry.Vector3Ext;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * The store of a point-cloud data set kept on disk as a folder of chunk files. The folder is opened as a
 * {@link Palette2} held in a {@link Constants}; the points are read from the data set's root cell.
 */
public class PathRegistry extends AbstractStore {

    private final Geometry2 host;
    private final Constants<Palette2> palettes;
    private final String typeName;
    private final boolean editable;
    /**
     * listenOpacity writes this, also on the thread refreshAsync runs on, and isReady reads it;
     * volatile lets the other thread see the new value.
     */
    private volatile boolean opened;

    /** The dialog of this store that is shown at the moment, if any. */
    TreeTableDialog visibleDialog;

    public PathRegistry(Geometry2 host, Path file, String name, String typeName, boolean editable) {
        this.host = host;
        this.typeName = typeName;
        this.editable = editable;
        this.palettes = new Constants<>(Palette2.class, file);
        // A null or empty name leaves the store's and the data set's labels as they were.
        if (name != null && !name.isEmpty()) {
            this.label = name;
            palettes.setLabel(name);
        }
        // Every store starts with its own palette, bound to the host layer, whose nodes are made
        // by the DataNode2 constructor.
        Palette2 palette = new Palette2(DataNode2::new);
        palette.setLayer(host);
        palettes.setNode(palette);
    }

    /** @return the data set of this store */
    public Constants<Palette2> getPalettes() {
        return palettes;
    }

    public String getTypeName() {
        return typeName;
    }

    public boolean isEditable() {
        return editable;
    }

    @Override
    public Geometry2 createModel() {
        return host;
    }

    @Override
    public void reset() {
        Palette2 palette = palettes.getNode();
        if (palette != null) {
            // Dropping the root makes root() null, so refine and the sampling methods do nothing
            // until a new root is set.
            palette.setRoot(null);
        }
        // Stays false until listenOpacity runs again, so isReady is false after a reset.
        opened = false;
    }

    @Override
    public String describe() {
        return palettes.getLabel() + " (" + palettes.getPath() + ")";
    }

    @Override
    public boolean isReady() {
        Palette2 palette = palettes.getNode();
        return opened && palette != null && palette.isReady();
    }

    @Override
    public Palette2 createCursor() {
        return palettes.getNode();
    }

    /**
     * Opens the data set's folder and reports the progress to the listener: 0 when started, 1 when done.
     *
     * @return whether the folder could be opened
     */
    @Override
    public boolean listenOpacity(@Nullable2 Consumer<Float> listener) {
        if (listener != null) {
            listener.accept(0f);
        }
        Path path = palettes.getPath();
        // A missing path, or a path that is a plain file, leaves the store not ready; the folder's
        // contents are not checked.
        opened = path != null && Files.isDirectory(path);
        if (listener != null) {
            listener.accept(1f);
        }
        return opened;
    }

    /**
     * Opens the data set's folder again off the event thread, after entries were switched on or off.
     *
     * @return completes once the folder was opened again
     */
    public CompletableFuture<Boolean> refreshAsync() {
        // Runs with no listener, on the default pool of supplyAsync.
        return CompletableFuture.supplyAsync(() -> listenOpacity(null));
    }

    @Nullable2
    private DataNode2 root() {
        Palette2 palette = palettes.getNode();
        return palette == null ? null : palette.getRootNode();
    }

    @Override
    public void refine(List<SceneElement> output, List<SceneElement> input, List<PositionedColor> fullRendering,
            boolean alreadyRendered, int pyramidLevel, Function<? super PositionedColor, PositionedColor> alterer,
            int renderingInstructions) {
        DataNode2 root = root();
        if (root == null) {
            return;
        }
        Queryable source = root;
        // MATCH_NONE means no point can pass, so nothing is sampled; null means every point passes
        // and no filter is applied.
        Predicate<PositionedColor> filter = SelectionFilter.combinePredicates(output, input, Filter.UNION, null, null);
        if (filter == SelectionFilter.MATCH_NONE) {
            return;
        }
        if (filter != null) {
            source = source.filter(filter);
        }
        List<PositionedColor> points = source.sample(renderingInstructions, true).map(alterer).collect(Collectors.toList());
        if (!CollectionUtil.isEmpty(points)) {
            fullRendering.addAll(points);
        }
    }

    /**
     * Adds to {@code out}, through the callback, the points of the data set's cells that pass the scene elements'
     * filters: the cells down to {@code depth} levels below the root (every level when {@code allLevels}), coarse
     * levels first, every {@code step}-th point of each, at most {@code limit} points in all.
     */
    public void collectSamples(List<SceneElement> output, List<SceneElement> input, List<PositionedColor> out,
            int depth, int limit, boolean allLevels, int step, ProgressTask progressTask, int percent,
            Function<? super PositionedColor, PositionedColor> callback, Map<DataNode2, DataNode2> resolved) {
        DataNode2 root = root();
        // The depth is counted from the root and a negative one is taken as 0, so only the root.
        // With root depth 2 and depth 3, cells down to depth 5 are taken.
        int maxDepth = allLevels || root == null ? Integer.MAX_VALUE : root.getDepth() + Math.max(0, depth);
        sampleCells(output, input, cell -> cell.getDepth() <= maxDepth, limit, step, progressTask, percent, resolved,
                point -> out.add(callback != null ? callback.apply(point) : point));
    }

    /**
     * Adds to {@code out}, through the callback, the points of the cells that pass the scene elements' filters, down
     * to the cells whose spacing is finer than {@code spacing}, {@code extraLevels} levels further (every level when
     * {@code allLevels}), every {@code step}-th point of each, at most {@code limit} points in all.
     */
    public void collectSamplesTimed(List<SceneElement> output, List<SceneElement> input, List<PositionedColor> out,
            int limit, boolean allLevels, int step, ProgressTask progressTask, int percent,
            Function<? super PositionedColor, PositionedColor> callback, Map<DataNode2, DataNode2> resolved,
            double spacing, int extraLevels) {
        sampleCells(output, input, cell -> allLevels || coarseEnough(cell, spacing, extraLevels), limit, step,
                progressTask, percent, resolved, point -> out.add(callback != null ? callback.apply(point) : point));
    }

    /** As {@link #collectSamplesTimed}, the points going to the sink as they are read, without a limit. */
    public void streamSamples(Consumer<PositionedColor> sink, List<SceneElement> output, List<SceneElement> input,
            boolean allLevels, int step, ProgressTask progressTask, int percent, Map<DataNode2, DataNode2> resolved,
            double spacing, int extraLevels, boolean useHeightProp) {
        sampleCells(output, input, cell -> allLevels || coarseEnough(cell, spacing, extraLevels), Integer.MAX_VALUE,
                step, progressTask, percent, resolved, sink);
    }

    /** As {@link #collectSamples}, the points going to the sink as they are read, without a limit. */
    public void streamSamplesOrdered(Consumer<PositionedColor> sink, List<SceneElement> output,
            List<SceneElement> input, int depth, boolean allLevels, int step, ProgressTask progressTask, int percent,
            Map<DataNode2, DataNode2> resolved, boolean useHeightProp) {
        DataNode2 root = root();
        int maxDepth = allLevels || root == null ? Integer.MAX_VALUE : root.getDepth() + Math.max(0, depth);
        sampleCells(output, input, cell -> cell.getDepth() <= maxDepth, Integer.MAX_VALUE, step, progressTask,
                percent, resolved, sink);
    }

    /** A cell is taken while the spacing {@code extraLevels} levels above it is coarser than the wanted one. */
    private static boolean coarseEnough(BaseNode2 cell, double spacing, int extraLevels) {
        // Example: a wanted spacing of 0.5 with extraLevels 2 takes a cell of spacing 0.2 (0.8 >
        // 0.5) but not one of 0.1 (0.4). A spacing of 0 or less takes every cell.
        return spacing <= 0 || cell.getSpacing() * Math.pow(2, Math.max(0, extraLevels)) > spacing;
    }

    /**
     * Gives the sink the points of the cells the test takes (level by level, a cell's children only when the cell is
     * taken) that pass the scene elements' filters: every {@code step}-th point, at most {@code limit} in all. A cell
     * that had to be loaded is put in {@code resolved} for the caller to unload later, or unloaded at once without
     * it. The progress goes from where it stands to {@code percent}.
     */
    private void sampleCells(List<SceneElement> output, List<SceneElement> input, Predicate<BaseNode2> take,
            long limit, int step, ProgressTask progressTask, int percent, Map<DataNode2, DataNode2> resolved,
            Consumer<PositionedColor> sink) {
        DataNode2 root = root();
        // A limit of 0 or less returns before the progress is touched.
        if (root == null || limit <= 0) {
            return;
        }
        Predicate<PositionedColor> filter = SelectionFilter.combinePredicates(output, input, Filter.UNION, null, null);
        if (filter == SelectionFilter.MATCH_NONE) {
            return;
        }
        // Cells are gathered breadth first, so coarse levels come before fine ones. A rejected
        // cell's children are never visited, so a test that rejects a cell must reject everything
        // below it too.
        List<DataNode2> cells = new java.util.ArrayList<>();
        java.util.ArrayDeque<BaseNode2> queue = new java.util.ArrayDeque<>();
        queue.add(root);
        while (!queue.isEmpty()) {
            BaseNode2 cell = queue.poll();
            if (!take.test(cell)) {
                continue;
            }
            // Only DataNode2 cells give points, but the children of other taken cells are still
            // walked.
            if (cell instanceof DataNode2 data) {
                cells.add(data);
            }
            cell.forEachChild(queue::add);
        }
        int start = progressTask != null ? progressTask.getProgress() : 0;
        // A step of 0 or less is taken as 1, which keeps every point.
        long stride = Math.max(1, step);
        // These are one-element arrays so that the stream lambdas can update them.
        long[] taken = {0};
        // Once the limit is reached, the cells still left are never streamed, so they are not
        // loaded.
        for (int i = 0; i < cells.size() && taken[0] < limit; i++) {
            DataNode2 cell = cells.get(i);
            // This is read before streaming, which may load the cell; only cells that were not
            // loaded beforehand are handed back or unloaded.
            boolean wasLoaded = cell.isLoaded();
            Queryable source = filter != null ? cell.filter(filter) : cell;
            // The count restarts for each cell and counts points after the filter, so the first
            // passing point of every cell is always kept.
            long[] index = {0};
            // The cap is what this cell may still add, so the total never goes over the limit.
            source.stream(0, true).filter(point -> index[0]++ % stride == 0).limit(limit - taken[0]).forEach(point -> {
                taken[0]++;
                sink.accept(point);
            });
            if (!wasLoaded) {
                if (resolved != null) {
                    // The cell is both key and value; the map serves as a set of cells the caller
                    // must unload.
                    resolved.put(cell, cell);
                } else {
                    cell.unload();
                }
            }
            if (progressTask != null) {
                // Example: with the progress at 20, percent 60 and 4 cells, each cell adds 10: 30,
                // 40, 50, 60. The cast truncates.
                progressTask.setPercentDone((int) (start + (percent - start) * (i + 1) / (double) cells.size()));
            }
        }
    }

    /**
     * The point of the data set nearest to the line from {@code firstvertex} along {@code axis}, between
     * {@code minx} and {@code maxx} along the line and no farther than {@code f} from it.
     */
    @Override
    public PositionedColor createFeature(Point3dExt firstvertex, Vector3Ext axis, double minx, double maxx, float f,
            boolean flip2, int minlevel, int maxlevel, Entity feature, boolean hideBoundary, List<SceneElement> target,
            Filter filter, List<SceneElement> lc, Predicate<PositionedColor> outputPredicate) {
        DataNode2 root = root();
        // A zero-length axis can't be normalised, so nothing is picked.
        if (root == null || firstvertex == null || axis == null || axis.length() == 0) {
            return null;
        }
        Predicate<PositionedColor> accepted = SelectionFilter.combinePredicates(target, lc, filter, outputPredicate, null);
        if (accepted == SelectionFilter.MATCH_NONE) {
            return null;
        }
        // A copy is used, so the caller's axis is neither normalised nor flipped.
        Vector3Ext direction = new Vector3Ext(axis);
        direction.normalize();
        if (flip2) {
            direction.negate();
        }
        PositionedColor best = null;
        // Starting at f keeps only points within f. With <=, a point at exactly f counts, and of
        // equally near points the last one seen wins.
        double bestDistance = f;
        // Every point the root's iterator gives is tested, so the cost grows with the size of the
        // data set.
        for (PositionedColor point : (Iterable<PositionedColor>) () -> root.iterator()) {
            if (accepted != null && !accepted.test(point)) {
                continue;
            }
            double dx = point.getX() - firstvertex.x;
            double dy = point.getY() - firstvertex.y;
            double dz = point.getZ() - firstvertex.z;
            // This is the signed distance along the unit direction; when flip2 is set, minx and
            // maxx are measured along the flipped direction.
            double along = dx * direction.x + dy * direction.y + dz * direction.z;
            if (along < minx || along > maxx) {
                continue;
            }
            // The offset from the line is the part of (dx, dy, dz) not along it. Example: a point
            // (3, 4, 0) from the vertex along +x gives along 3 and distance 4.
            double ox = dx - along * direction.x;
            double oy = dy - along * direction.y;
            double oz = dz - along * direction.z;
            double distance = Math.sqrt(ox * ox + oy * oy + oz * oz);
            if (distance <= bestDistance) {
                bestDistance = distance;
                best = point;
            }
        }
        return best;
    }
}
