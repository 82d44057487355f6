package unnamed;

import annotations.Nullable2;

import geometry.Point3dExt;
import geometry.Vector3dExt;

import java.nio.file.Path;
import java.util.List;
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
        if (root == null) {
            return;
        }
        if (!shifting) {
            root.streamItems(step, true).map(transform).forEach(items::add);
            return;
        }
        root.traverse(node -> {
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
        if (root == null || anchor == null || dir == null || dir.length() == 0) {
            return null;
        }
        Vector3dExt unit = new Vector3dExt(dir);
        unit.normalize();
        Item best = null;
        double bestAlong = Double.POSITIVE_INFINITY;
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
            double along = dx * unit.x + dy * unit.y + dz * unit.z;
            if (along < minDist || (!infinite && along > maxDist)) {
                continue;
            }
            double off2 = dx * dx + dy * dy + dz * dz - along * along;
            if (off2 > (double) tolerance * tolerance) {
                continue;
            }
            if (along < bestAlong) {
                bestAlong = along;
                best = item;
            }
        }
        return best;
    }
}
