package unnamed;

import annotations.Nullable2;

import geometry.Point3dExt;
import geometry.Vector3dExt;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * The settings store of a project's task file: a {@link Job} over the file, whose task's tree gives the points
 * (items) of the store. The task is loaded at construction when asked, else on {@link #refresh()}.
 */
public class JobDocument extends AbstractSettingsStore {

    private final Material3 material;
    private final String title;
    private final Job<BaseTask> job;

    /**
     * @param material the material the store belongs to
     * @param file     the task file
     * @param title    the title of the store
     * @param name     the name of the store
     * @param loadNow  whether the job's task is loaded now (else on refresh)
     */
    public JobDocument(Material3 material, Path file, String title, String name, boolean loadNow) {
        this.material = material;
        this.title = title;
        // A null name keeps the name the store already had.
        if (name != null) {
            this.name = name;
        }
        this.job = new Job<>(BaseTask.class, file);
        if (loadNow) {
            job.load();
        }
    }

    /** The job over the store's task file. */
    public Job<BaseTask> getJob() {
        return job;
    }

    @Override
    public Material3 getBaseMaterial() {
        return material;
    }

    @Override
    public void refresh() {
        job.load();
    }

    @Override
    @Deprecated
    public BaseTask getContextLegacy() {
        return job.getTask();
    }

    @Override
    public String getDescription() {
        return title;
    }

    /** Visible once the job's task has its tree. */
    @Override
    public boolean isVisible() {
        BaseTask task = job.getTask();
        return task != null && task.isReady();
    }

    /** The listener hears the job's progress. */
    @Override
    public boolean addProgressListener(@Nullable2 Consumer<Float> listener) {
        if (listener == null) {
            return false;
        }
        job.addProgressListener(listener);
        return true;
    }

    /**
     * Adds every {@code step}-th point of the task's tree, through the transform, to {@code items}; when
     * {@code shifting}, only the points of the tiles down to level {@code shiftDepth}.
     */
    @Override
    public void buildElements(List<Binding2> include, List<Binding2> exclude, List<Item> items, boolean shifting,
                              int shiftDepth, Function<? super Item, Item> transform, int step) {
        BaseTask task = job.getTask();
        TileNode root = task != null ? task.getRootNode() : null;
        // With no task loaded, or a task without its tree yet, nothing is added.
        if (root == null) {
            return;
        }
        if (!shifting) {
            root.streamItems(step, true).map(transform).forEach(items::add);
            return;
        }
        // When shifting, each visited tile gives its own points, so the level test below applies
        // tile by tile.
        root.traverse(node -> {
            // The level bound is inclusive: a tile at level shiftDepth is still used.
            if (node instanceof TileNode tile && tile.getLevel() <= shiftDepth) {
                tile.streamItems(step, false).map(transform).forEach(items::add);
            }
        });
    }

    /**
     * The point of the task's tree nearest to the ray from {@code anchor} along {@code dir}: within
     * {@code tolerance} of the ray, between {@code minDist} and {@code maxDist} along it, accepted by the filter
     * and, with a reference element, owned by it. Null if there is none.
     */
    @Override
    public Item computeElement(Point3dExt anchor, Vector3dExt dir, double maxDist, double minDist, float tolerance,
                               boolean local, int kind, int paramRange, Element2 reference, boolean infinite,
                               List<Binding2> include, Options mode, List<Binding2> exclude, Predicate<Item> filter) {
        BaseTask task = job.getTask();
        TileNode root = task != null ? task.getRootNode() : null;
        // A zero-length direction cannot be normalised, so there is no ray and the result is null.
        if (root == null || anchor == null || dir == null || dir.length() == 0) {
            return null;
        }
        // Normalised on a copy, so the caller's vector keeps its length.
        Vector3dExt unit = new Vector3dExt(dir);
        unit.normalize();
        Item best = null;
        double bestAlong = Double.POSITIVE_INFINITY;
        // Every point is tested (step 1); no thinning applies when picking.
        for (Item item : (Iterable<Item>) root.streamItems(1, true)::iterator) {
            if (filter != null && !filter.test(item)) {
                continue;
            }
            if (reference != null && item.getOwnerId() != reference.getId()) {
                continue;
            }
            double dx = item.getX() - anchor.x;
            double dy = item.getY() - anchor.y;
            double dz = item.getZ() - anchor.z;
            // Distance along the ray, as the dot product with the unit direction. Example: anchor
            // at the origin, dir (0,0,2), so unit (0,0,1); point (3,0,4) gives along = 4.
            double along = dx * unit.x + dy * unit.y + dz * unit.z;
            // With infinite, maxDist is ignored but minDist still holds; points behind the anchor
            // have a negative along.
            if (along < minDist || (!infinite && along > maxDist)) {
                continue;
            }
            // Squared distance from the ray, by Pythagoras. For the point above, 9 + 16 - 16 = 9,
            // so it is 3 off the ray. Squares are compared to avoid a square root.
            double off2 = dx * dx + dy * dy + dz * dz - along * along;
            // The tolerance is widened to double before squaring.
            if (off2 > (double) tolerance * tolerance) {
                continue;
            }
            // The best point is the one nearest the anchor along the ray, not the one nearest the
            // ray. On a tie the first one found stays.
            if (along < bestAlong) {
                bestAlong = along;
                best = item;
            }
        }
        return best;
    }

    /** The task of the store's job, null until it is loaded. */
    public BaseTask getTask() {
        return job.getTask();
    }

    public BaseTask getBaseTask() {
        return getTask();
    }

    /**
     * Gives the sink the points of the task's tree down to level {@code maxDetail} or, with a positive
     * {@code scale}, to the first level whose spacing is that fine, whichever is coarser; see
     * {@link #walkItems}.
     */
    public void drawItemsScaled(Consumer<Item> sink, List<Binding2> include, List<Binding2> exclude, boolean optimized,
                                int maxDetail, BackgroundTask task, int progress, Map<TileNode, TileNode> processed,
                                double scale, int avgPointDepth, boolean triangleMesh) {
        // A triangle mesh is never thinned, since the mesh needs every point of a tile.
        // Integer.MAX_VALUE means no cap on the count.
        walkItems(sink, include, exclude, scaledLevel(maxDetail, scale), Integer.MAX_VALUE,
                optimized && !triangleMesh, avgPointDepth, task, null, processed, null);
    }

    /**
     * Gives the sink the points of the task's tree down to level {@code maxVisual}; as a polyline, in the polyline
     * colour. For a triangle mesh every point of a tile is given, unthinned.
     */
    public void drawItems(Consumer<Item> sink, List<Binding2> include, List<Binding2> exclude, int maxVisual,
                          boolean polyline, int polylineColor, BackgroundTask task, int progress,
                          Map<TileNode, TileNode> processed, boolean triangleMesh) {
        // Never thinned (optimized is false), whatever the other flags say.
        walkItems(sink, include, exclude, maxVisual, Integer.MAX_VALUE, false, 0, task, null, processed,
                polyline ? polylineColor : null);
    }

    /** Adds to {@code items} at most {@code maxItems} points of the tree down to level {@code maxDetail}. */
    public void collectItems(List<Binding2> include, List<Binding2> exclude, List<Item> items, int maxDetail,
                             int maxItems, boolean optimized, int avgPointDepth, BackgroundTask task, int progress,
                             Function<? super Item, Item> mapper, Map<TileNode, TileNode> processed) {
        walkItems(items::add, include, exclude, maxDetail, maxItems, optimized, avgPointDepth, task, mapper,
                processed, null);
    }

    /** As {@link #collectItems}, the deepest level also limited by the spacing {@code scale} when positive. */
    public void collectItemsScaled(List<Binding2> include, List<Binding2> exclude, List<Item> items, int maxItems,
                                   boolean optimized, int maxDetail, BackgroundTask task, int progress,
                                   Function<? super Item, Item> mapper, Map<TileNode, TileNode> processed,
                                   double scale, int avgPointDepth) {
        walkItems(items::add, include, exclude, scaledLevel(maxDetail, scale), maxItems, optimized, avgPointDepth,
                task, mapper, processed, null);
    }

    /** The deepest level to visit: maxDetail, or the level of the spacing scale when that is coarser. */
    private int scaledLevel(int maxDetail, double scale) {
        BaseTask task = job.getTask();
        // A task without its tree has no levels to measure, so maxDetail is used unchanged.
        if (task == null || scale <= 0 || task.getRootNode() == null) {
            return maxDetail;
        }
        // The smaller level is the shallower one, so the coarser limit wins.
        return Math.min(maxDetail, task.levelForResolution(scale));
    }

    /**
     * Walks the tiles of the task's tree, parents first, down to {@code maxLevel} levels below the root, and gives
     * the sink the points that every active binding of both lists accepts, through the mapper and, when given, in
     * the colour. A tile already in {@code processed} is skipped, and each visited tile is put there. When
     * {@code optimized}, the tiles deeper than {@code avgPointDepth} give every 2^n-th point only, n being the
     * levels below that depth. Stops after {@code maxItems} points or when the task is cancelled.
     */
    private void walkItems(Consumer<Item> sink, List<Binding2> include, List<Binding2> exclude, int maxLevel,
                           int maxItems, boolean optimized, int avgPointDepth, BackgroundTask task,
                           Function<? super Item, Item> mapper, Map<TileNode, TileNode> processed, Integer color) {
        BaseTask base = job.getTask();
        TileNode root = base != null ? base.getRootNode() : null;
        if (root == null || sink == null) {
            return;
        }
        // A point must pass the active bindings of both lists.
        java.util.function.Predicate<Item> accept = acceptedBy(include).and(acceptedBy(exclude));
        int rootDepth = root.getDepth();
        // A one-element array, so the lambda can update the count.
        int[] count = {0};
        root.traverse(TraversalOrder.BREADTH_FIRST, node -> {
            // Returning false ends the walk. This is checked before each tile, so a cancel takes
            // effect at the next tile.
            if (count[0] >= maxItems || (task != null && task.isCancelled())) {
                return false;
            }
            if (!(node instanceof TileNode tile)) {
                return true;
            }
            // Levels count from the walked root, so the root is level 0 whatever its own depth.
            int level = tile.getDepth() - rootDepth;
            if (level > maxLevel) {
                // Deeper tiles are skipped, but the walk goes on to the rest of the tree.
                return true;
            }
            // The check and the marking happen in one call. A map shared between calls keeps a
            // tile given once from being given again.
            if (processed != null && processed.putIfAbsent(tile, tile) != null) {
                return true;
            }
            // Example: avgPointDepth 2, level 5 gives step 1 << 3 = 8. The shift is capped at 20
            // because Java takes int shifts modulo 32.
            int step = optimized && level > avgPointDepth ? 1 << Math.min(20, level - avgPointDepth) : 1;
            for (Item item : (Iterable<Item>) tile.streamItems(step, false)::iterator) {
                // Checked per point, so the cap holds even in the middle of a tile.
                if (count[0] >= maxItems) {
                    return false;
                }
                if (!accept.test(item)) {
                    continue;
                }
                Item out = mapper != null ? mapper.apply(item) : item;
                // A point the mapper turns into null is dropped and not counted.
                if (out == null) {
                    continue;
                }
                if (color != null) {
                    out.setColor(color);
                }
                sink.accept(out);
                count[0]++;
            }
            return true;
        });
    }

    /** The points every active binding of the list accepts (bindings without a filter accept all). */
    private static java.util.function.Predicate<Item> acceptedBy(List<Binding2> bindings) {
        java.util.function.Predicate<Item> accept = item -> true;
        if (bindings != null) {
            for (Binding2 binding : bindings) {
                // Null and inactive bindings, and bindings without a filter, add no test. A null
                // or empty list accepts every point.
                java.util.function.Predicate<Item> filter = binding != null && binding.isActive() ? binding.getFilter() : null;
                if (filter != null) {
                    accept = accept.and(filter);
                }
            }
        }
        return accept;
    }
}
