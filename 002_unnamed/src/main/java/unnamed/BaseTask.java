package unnamed;

import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * A job over a tiled point tree: the tree's root tile, the extent of what was produced so far,
 * and the levels of the tree, each half the spacing of the one above. Subclasses produce the
 * results for parts of the extent.
 */
public abstract class BaseTask {

    /** Transfer flags of a task's jobs. */
    public static final int FLAG_B = 1 << 1;
    public static final int FLAG_C = 1 << 2;

    /** Number of points handled in one block. */
    protected int blockSize;

    private final TileEntry result;
    private TileNode rootNode;
    private BoundingBox2 extent;
    private ClipRule rule;
    private volatile boolean ready;
    private volatile boolean completed;

    /**
     * @param result where the task's results are kept
     */
    protected BaseTask(TileEntry result) {
        this.result = result;
    }

    /** A task configuration is a single file; a tiled tree is a folder. */
    public static boolean isConfigFile(Path file) {
        return file != null && Files.isRegularFile(file);
    }

    /**
     * Produces the result for a part of the extent: the part is added to the extent and a new tile for the part, made
     * from the task's first tile, is handed back for the subclass to fill.
     */
    public Object produceResult(BoundingBox2 part) {
        if (BoundingBox2.isValid(part)) {
            // An invalid part leaves the extent as it is, but it still gets a tile below.
            extent = extent == null ? new BoundingBox2(part) : extent.union(part);
        }
        return result.createEntry(part);
    }

    /**
     * Sets the bounds of the task's tree: its root becomes a new tile for the box.
     *
     * @throws IllegalArgumentException if the box holds no point
     */
    public void applyBounds(BoundingBox2 box) {
        if (!BoundingBox2.isValid(box)) {
            throw new IllegalArgumentException("no bounds: " + box);
        }
        // The cast requires the result's entries to be TileNodes; any other entry throws
        // ClassCastException.
        setRootNode((TileNode) produceResult(box));
    }

    /** Marks the task's work done: its tree is final. */
    public void complete() {
        completed = true;
    }

    /** Whether the task's work is done. */
    public boolean isComplete() {
        return completed;
    }

    // ---------------------------------------------------------------- tree

    public TileNode getRootNode() {
        return rootNode;
    }

    /** The tile a tree derived from this task is built after: its root. */
    public TileNode getReference() {
        return rootNode;
    }

    public TileNode getTileRoot() {
        return rootNode;
    }

    /** Sets the tree the task works on; the task is ready once it has one. */
    public void setRootNode(TileNode rootNode) {
        this.rootNode = rootNode;
        // Readiness follows the root, so clearing the root (as release does) also makes the task
        // not ready.
        this.ready = rootNode != null;
        if (rootNode != null) {
            // The new root is linked back to this task; a null root only clears it.
            rootNode.setTask(this);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public Material3 getMaterial() {
        return rootNode != null ? rootNode.getMaterial() : null;
    }

    /** The configuration the task works for: its material. */
    public Material3 getConfig() {
        return getMaterial();
    }

    /** Number of levels of the tree (0 without a tree). */
    public int getLevelCount() {
        if (rootNode == null) {
            return 0;
        }
        // A one-element array, because a local that a lambda captures must be effectively final.
        int[] deepest = {rootNode.getDepth()};
        rootNode.traverse(node -> deepest[0] = Math.max(deepest[0], node.getDepth()));
        // Depths are absolute, so the root's depth is subtracted. A root at depth 2 with its
        // deepest tile at 5 gives 4 levels.
        return deepest[0] - rootNode.getDepth() + 1;
    }

    /** Spacing of the points of a level. */
    private double spacingOf(int level) {
        // Each level halves the spacing: with unit size 8, level 0 gives 8 and level 3 gives 1.
        // This needs a root; the callers only reach it while the level count is above zero.
        return rootNode.getUnitSize() / Math.pow(2, level);
    }

    /** Number of levels coarser than the given spacing. */
    public int countLevels(double spacing) {
        int levels = getLevelCount();
        int count = 0;
        // For example, unit size 8, spacing 1.5 and 5 levels: 8, 4 and 2 are coarser, 1 is not, so
        // the count is 3.
        while (count < levels && spacingOf(count) > spacing) {
            count++;
        }
        return count;
    }

    /** The first level fine enough for the given resolution, the deepest one if none is. */
    public int levelForResolution(double resolution) {
        int levels = getLevelCount();
        for (int level = 0; level < levels; level++) {
            if (spacingOf(level) <= resolution) {
                return level;
            }
        }
        // Without a tree this gives 0, not -1.
        return Math.max(0, levels - 1);
    }

    /** The clip rule that limits what the task works on, null if none. */
    public ClipRule getRule() {
        return rule;
    }

    public void setRule(ClipRule rule) {
        this.rule = rule;
    }

    // ---------------------------------------------------------------- extent

    /**
     * The bounds of the tree: with {@code tight}, of the tiles that hold points only; otherwise of
     * the root tile. Null without a tree.
     */
    public BoundingBox2 computeBounds(boolean tight) {
        if (rootNode == null) {
            return null;
        }
        if (!tight) {
            return new BoundingBox2(rootNode.getBounds());
        }
        BoundingBox2[] box = {null};
        rootNode.traverse(node -> {
            // Only tiles that hold points and have valid bounds count; if none does, the result is
            // null.
            if (node instanceof TileNode tile && tile.getCount() > 0 && BoundingBox2.isValid(tile.getBounds())) {
                box[0] = box[0] == null ? new BoundingBox2(tile.getBounds()) : box[0].union(tile.getBounds());
            }
        });
        return box[0];
    }

    /**
     * The extent of the task: of what was produced so far, or of the whole tree.
     *
     * @param producedOnly only what was produced
     */
    public BoundingBox2 getEntries(boolean producedOnly) {
        if (producedOnly || rootNode == null) {
            return extent;
        }
        // If nothing was produced yet, the root's bounds are handed back as they are.
        return extent == null ? rootNode.getBounds() : new BoundingBox2(extent).union(rootNode.getBounds());
    }

    public BoundingBox2 getExtent(boolean producedOnly) {
        return getEntries(producedOnly);
    }

    /** Forgets the tree and what was produced. */
    public void release() {
        setRootNode(null);
        extent = null;
    }

    /** Writes the tiles of the tree, one a line, indented by level, down to the given depth. */
    public void print(PrintWriter out, int depth) {
        if (rootNode == null) {
            return;
        }
        int top = rootNode.getDepth();
        rootNode.traverse(node -> {
            int level = node.getDepth() - top;
            // The depth counts from the root: 0 prints the root alone.
            if (level <= depth) {
                out.println("  ".repeat(level) + node.getBounds() + " (" + node.getWeight() + ")");
            }
        });
        out.flush();
    }
}
