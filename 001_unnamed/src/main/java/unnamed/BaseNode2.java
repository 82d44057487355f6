package unnamed;

import geometry.Point3dExt;
import geometry.Vector3Ext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * A cell of an octree kept by a {@link CellHost}: a box split into up to eight child cells (octant
 * bit 1 is the upper half in x, bit 2 in y, bit 4 in z), holding the scene nodes that lie in it. A
 * cell knows its parent, its octant and its level (the root is level 0), a state word, and may be
 * linked to another cell (its key).
 */
public class BaseNode2 {

    /** Distance below which a cell's content is not drawn. */
    public static double minDistance = 0.0;

    /** Tag of the operation that runs on the cells (the empty tag when none was named). */
    private static volatile String currentTag = "";

    /**
     * Ids start at 1 and are unique within the process, even across threads; a copy gets an id of
     * its own.
     */
    private static final AtomicLong NEXT_ID = new AtomicLong();

    protected final BoundingBox2 bounds;
    /**
     * The set keeps insertion order and is synchronized per call. Iterating over it must hold its
     * lock, as rebuild() and forEachElement() do.
     */
    protected final Set<SceneNode> elements = Collections.synchronizedSet(new LinkedHashSet<>());

    private final long id = NEXT_ID.incrementAndGet();
    private final BaseNode2[] children = new BaseNode2[8];
    private BaseNode2 parent;
    private byte index;
    private byte level;
    protected CellHost host;
    private double margin;
    private int state;
    private boolean enabled = true;
    private BaseNode2 key;

    public BaseNode2(BoundingBox2 bounds) {
        // A null box gives a default box.
        this.bounds = bounds != null ? new BoundingBox2(bounds) : new BoundingBox2();
    }

    /** A cell like the model: same box, place, margin, state and host; no children or content. */
    public BaseNode2(BaseNode2 model) {
        // Parent, children, content and the linked cell (key) are not taken from the model, and
        // the id is new.
        this(model.bounds);
        this.index = model.index;
        this.level = model.level;
        this.margin = model.margin;
        this.state = model.state;
        this.host = model.host;
        this.enabled = model.enabled;
    }

    public static String currentTag() {
        return currentTag;
    }

    public static void setCurrentTag(String tag) {
        currentTag = tag;
    }

    /**
     * The octants leading from the root cell (first entry 0, the root) down to the cell of the given
     * depth holding the point; null if the point lies outside the bounds.
     */
    public static List<Integer> pathTo(double x, double y, double z, BoundingBox2 bounds, int depth) {
        // An invalid box, or a point outside it, gives null rather than a path.
        if (!BoundingBox2.isValid(bounds) || !bounds.contains(x, y, z)) {
            return null;
        }
        // The path has depth + 1 entries, the leading 0 standing for the root. Depth 2 gives [0,
        // o1, o2].
        List<Integer> path = new ArrayList<>(depth + 1);
        path.add(0);
        BoundingBox2 box = bounds;
        for (int d = 0; d < depth; d++) {
            int octant = octantOf(box, x, y, z);
            path.add(octant);
            box = childBounds(box, octant);
        }
        return path;
    }

    private static int octantOf(BoundingBox2 box, double x, double y, double z) {
        Point3dExt c = box.getCenter();
        // A point on the centre plane goes to the upper half. In a box from 0 to 10, the point (5,
        // 2, 7) gives 1 | 0 | 4 = 5.
        return (x >= c.x ? 1 : 0) | (y >= c.y ? 2 : 0) | (z >= c.z ? 4 : 0);
    }

    private static BoundingBox2 childBounds(BoundingBox2 box, int octant) {
        Point3dExt min = box.getMin();
        Point3dExt max = box.getMax();
        Point3dExt c = box.getCenter();
        // A set bit takes the upper half, centre to max. For a box from 0 to 10, octant 5 gives x
        // 5..10, y 0..5, z 5..10.
        return new BoundingBox2(
                (octant & 1) != 0 ? c.x : min.x, (octant & 2) != 0 ? c.y : min.y, (octant & 4) != 0 ? c.z : min.z,
                (octant & 1) != 0 ? max.x : c.x, (octant & 2) != 0 ? max.y : c.y, (octant & 4) != 0 ? max.z : c.z);
    }

    public long getId() {
        return id;
    }

    public BaseNode2 copy() {
        return new BaseNode2(this);
    }

    public String describe() {
        return "cell " + id + " level " + level + " octant " + index + " " + bounds;
    }

    // ---------------------------------------------------------------- bounds

    public BoundingBox2 getBounds() {
        return bounds;
    }

    /** The box the cell covers; with hosting, the box its content is tested against. */
    public BoundingBox2 getBounds(boolean applyHosting) {
        return applyHosting ? resolveBounds(true) : getBounds();
    }

    /** The box used to test the cell against a view. */
    public BoundingBox2 resolveBounds(boolean intersection) {
        return getBounds();
    }

    public BoundingBox2 getBaseBounds() {
        return bounds;
    }

    /** The box of a child octant. */
    public BoundingBox2 childBounds(int octant) {
        return childBounds(bounds, octant);
    }

    public double getSize() {
        return bounds.getSize();
    }

    /** Spacing of the cell's content: its size. */
    public double getSpacing() {
        return getSize();
    }

    /** The cell's size over the host's cell size; above 1 the cell can still be split. */
    public double getRatio() {
        double cellSize = host != null ? host.getCellSize() : 0;
        // A cell of size 8 with a host cell size of 2 gives 4. Without a host, or with a cell size
        // of 0 or less, the ratio is infinite.
        return cellSize > 0 ? getSize() / cellSize : Double.POSITIVE_INFINITY;
    }

    public double getMargin() {
        return margin;
    }

    public void setMargin(double margin) {
        this.margin = margin;
    }

    // ---------------------------------------------------------------- tree

    public BaseNode2 getParent() {
        return parent;
    }

    public void setParent(BaseNode2 parent) {
        this.parent = parent;
    }

    /** Octant of the cell in its parent. */
    public byte getIndex() {
        return index;
    }

    public void setIndex(byte index) {
        this.index = index;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(byte level) {
        this.level = level;
    }

    public int getDepth() {
        return level;
    }

    public void setDepth(byte depth) {
        this.level = depth;
    }

    public int getTreeDepth() {
        return level;
    }

    /** Position of the cell among the cells of its level, from the octants above it. */
    public long getLevelIndex() {
        // Each level multiplies by 8 and adds the octant: root 0, its octant 3 gives 3, and octant
        // 5 below that gives 3 * 8 + 5 = 29.
        return parent == null ? 0L : parent.getLevelIndex() * 8 + index;
    }

    public BaseNode2 getChild(int octant) {
        return children[octant];
    }

    /** Puts the cell in an octant, under this one. */
    public void setChild(byte octant, BaseNode2 child) {
        // A null child empties the slot without touching the cell that was there. The octant must
        // be 0 to 7.
        children[octant] = child;
        if (child != null) {
            child.setParent(this);
            child.setIndex(octant);
            child.setLevel((byte) (level + 1));
        }
    }

    /** The eight octants, null where there is no child. */
    public List<BaseNode2> getChildren() {
        // The list reads through to the array, so later setChild calls show in it; it can't be
        // changed.
        return Collections.unmodifiableList(Arrays.asList(children));
    }

    public boolean isLeaf() {
        for (BaseNode2 child : children) {
            if (child != null) {
                return false;
            }
        }
        return true;
    }

    public void forEachChild(Consumer<? super BaseNode2> action) {
        for (BaseNode2 child : children) {
            if (child != null) {
                action.accept(child);
            }
        }
    }

    /** This cell and every cell below it. */
    public void forEachNode(Consumer<? super BaseNode2> action) {
        action.accept(this);
        forEachChild(child -> child.forEachNode(action));
    }

    public void applyToNodes(Consumer<? super BaseNode2> action) {
        forEachNode(action);
    }

    /** Adds to the result the cells without children that the visitor accepts, descending through accepted cells. */
    public void visit(Predicate<? super BaseNode2> visitor, Set<BaseNode2> result) {
        // A rejected cell cuts off its whole subtree; only leaves are added to the result.
        if (!visitor.test(this)) {
            return;
        }
        if (isLeaf()) {
            result.add(this);
            return;
        }
        forEachChild(child -> child.visit(visitor, result));
    }

    /** Adds to the result the cells the ray from the point along the direction passes through that the filter accepts. */
    public void collectAlongRay(Point3dExt from, Vector3Ext direction, Predicate<? super BaseNode2> filter, Set<BaseNode2> result) {
        BoundingBox2 box = getBounds(true);
        // A zero direction component gives an infinite inverse, as double division does, rather
        // than an exception.
        Vector3Ext inverse = new Vector3Ext(1.0 / direction.x, 1.0 / direction.y, 1.0 / direction.z);
        if (!BoundingBox2.isValid(box) || !box.intersectsRay(from, direction, inverse)) {
            return;
        }
        // A null filter takes every cell. Children are tested even when the filter rejects this
        // cell, unlike visit(Predicate, Set).
        if (filter == null || filter.test(this)) {
            result.add(this);
        }
        forEachChild(child -> child.collectAlongRay(from, direction, filter, result));
    }

    public void traverse(TraversalOrder order, Consumer<? super BaseNode2> action) {
        traverse(order, action, IntRange.DEFAULT, false);
    }

    /**
     * Shows the cells of this subtree to the visitor in the given order until it returns false.
     *
     * @return true if the visitor took every cell
     */
    public boolean visit(TraversalOrder order, Predicate<? super BaseNode2> visitor) {
        // Every cell is gathered before the visitor runs, so a false stops the visitor but not the
        // walk. Changes the visitor makes to the tree don't alter the list.
        java.util.List<BaseNode2> cells = new java.util.ArrayList<>();
        traverse(order, cells::add);
        for (BaseNode2 cell : cells) {
            if (!visitor.test(cell)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs the action on the cells of this subtree whose level lies in the range (only on the cells without
     * children if leavesOnly), depth first (parents before their children) or level by level.
     */
    public void traverse(TraversalOrder order, Consumer<? super BaseNode2> action, IntRange levels, boolean leavesOnly) {
        // Levels are compared by getDepth(), which is the level, and the range bounds are passed
        // as they are to IntRange.isWithin.
        Predicate<BaseNode2> wanted = node -> IntRange.isWithin(node.getDepth(), levels.min, levels.max) && (!leavesOnly || node.isLeaf());
        if (order == TraversalOrder.DEPTH_FIRST || order == TraversalOrder.DEFAULT) {
            forEachNode(node -> {
                if (wanted.test(node)) {
                    action.accept(node);
                }
            });
            return;
        }
        // Any other order is breadth first: the queue gives each level before the next, and
        // parents before children.
        java.util.ArrayDeque<BaseNode2> queue = new java.util.ArrayDeque<>();
        queue.add(this);
        while (!queue.isEmpty()) {
            BaseNode2 node = queue.poll();
            if (wanted.test(node)) {
                action.accept(node);
            }
            node.forEachChild(queue::add);
        }
    }

    /** Sets the level and octant of every cell below this one from their place in the tree. */
    public void refresh() {
        for (int octant = 0; octant < 8; octant++) {
            BaseNode2 child = children[octant];
            if (child != null) {
                child.setParent(this);
                child.setIndex((byte) octant);
                child.setLevel((byte) (level + 1));
                // The recursion runs after the child's level is set, so every level below is
                // counted from the correct parent.
                child.refresh();
            }
        }
    }

    /** Refreshes the tree and moves each scene node down to the deepest child whose box holds it. */
    public void rebuild() {
        refresh();
        List<SceneNode> moved = new ArrayList<>();
        // Only this cell's set is locked; adding to a child's set takes the child's own lock.
        synchronized (elements) {
            for (SceneNode element : elements) {
                BoundingBox2 box = element.getBox();
                if (!BoundingBox2.isValid(box)) {
                    continue;
                }
                for (BaseNode2 child : children) {
                    // An element moves only when both corners of its box lie in one child. The
                    // first such child in octant order takes it; any other element stays here.
                    if (child != null && child.getBounds().contains(box.getMin()) && child.getBounds().contains(box.getMax())) {
                        child.addChild(element);
                        moved.add(element);
                        break;
                    }
                }
            }
            // Moved elements are removed after the loop, since removing from the set while
            // iterating it would throw ConcurrentModificationException.
            elements.removeAll(moved);
        }
        // Children are rebuilt after taking their new elements, so an element can move down
        // several levels in one call.
        forEachChild(BaseNode2::rebuild);
    }

    // ---------------------------------------------------------------- content

    /** Puts a scene node in the cell. */
    public void addChild(SceneNode element) {
        if (element != null) {
            elements.add(element);
        }
    }

    public boolean removeChild(SceneNode element) {
        return elements.remove(element);
    }

    public void forEachElement(Consumer<? super SceneNode> action) {
        List<SceneNode> copy;
        synchronized (elements) {
            // The action runs on a copy outside the lock, so it may add or remove content without
            // a ConcurrentModificationException.
            copy = new ArrayList<>(elements);
        }
        copy.forEach(action);
    }

    public void forEachItem(Consumer<? super SceneNode> action) {
        forEachElement(action);
    }

    /** A cell keeps its content in memory: always loaded. */
    public boolean isLoaded() {
        return true;
    }

    /** A cell has no file of its own. */
    public boolean fileExists() {
        return false;
    }

    public CompletableFuture<Boolean> loadAsync() {
        // The future is already complete; nothing is loaded in the background.
        return CompletableFuture.completedFuture(isLoaded());
    }

    /** The points of a level; a cell without point data has none. */
    public Iterator<PositionedColor> iterateLevel(int level) {
        return Collections.emptyIterator();
    }

    public Spliterator<PositionedColor> spliterator() {
        return Spliterators.emptySpliterator();
    }

    // ---------------------------------------------------------------- host and state

    public CellHost getHost() {
        return host;
    }

    public void setHost(CellHost host) {
        this.host = host;
    }

    public void attach(CellHost host) {
        setHost(host);
    }

    public CellHost getContainer() {
        return host;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /** Clears the state word of the cell. */
    public void resetState() {
        setState(0);
    }

    /** Sets the state of this cell and of every cell below it. */
    public void applyState(int state) {
        // The same state goes to this cell and every cell below it.
        forEachNode(node -> node.setState(state));
    }

    /** Sets the state here, and in the cells below when down, and in the cells above when up. */
    public void updateState(int state, boolean down, boolean up) {
        setState(state);
        if (down) {
            // Children are called with up false, so the change doesn't climb back. The parent is
            // called with down false, so siblings keep their state.
            forEachChild(child -> child.updateState(state, true, false));
        }
        if (up && parent != null) {
            parent.updateState(state, false, true);
        }
    }

    /** The cell this one is linked to, null if none. */
    public BaseNode2 getKey() {
        return key;
    }

    public void linkTo(BaseNode2 key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return describe();
    }
}
