package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/**
 * A node of a spatial tree: a box with child nodes and the items placed in it. Keeps its parent, a
 * state flag, the tree and the scene builder it belongs to.
 */
public class Node4 {

    /** The tree depth that new trees are built to. */
    public static int depth = 8;

    /**
     * Shared by every node and null until set from outside.
     */
    private static Counter2[] frameBuffer;

    public static Counter2[] getFrameBuffer() {
        return frameBuffer;
    }

    public static void setFrameBuffer(Counter2[] buffer) {
        frameBuffer = buffer;
    }

    private final BoundingBox2 bounds;
    private Node4 parent;
    private final List<Node4> children = new ArrayList<>();
    private final List<Object> items = new ArrayList<>();
    private byte flag;
    private boolean visible = true;
    private SpatialIndex tree;
    private SceneBuilder builder;

    public Node4(BoundingBox2 bounds) {
        // A null box is replaced by a default BoundingBox2, so bounds is never null.
        this.bounds = bounds != null ? bounds : new BoundingBox2();
    }

    public BoundingBox2 getBounds() {
        return bounds;
    }

    /** The region the node covers: its bounds, unless a subclass narrows it. */
    public BoundingBox2 regionFor(boolean fast) {
        return bounds;
    }

    public BoundingBox2 getBoundary() {
        return regionFor(false);
    }

    // tree

    public Node4 getParent() {
        return parent;
    }

    public void setParent(Node4 parent) {
        this.parent = parent;
    }

    /** The node this one is keyed under: its parent (null for a root). */
    public Node4 getKey() {
        return parent;
    }

    public void addChild(Node4 child) {
        // Null, the node itself and a child already listed are ignored, so no child appears twice.
        if (child == null || child == this || children.contains(child)) {
            return;
        }
        // A child coming from another parent is first taken out of that parent's list, so it is
        // listed under one parent only.
        if (child.parent != null && child.parent != this) {
            child.parent.children.remove(child);
        }
        child.parent = this;
        children.add(child);
    }

    /** Takes the child out of this node; false if it is not one of its children. */
    public boolean removeChild(Node4 child) {
        if (child == null || !children.remove(child)) {
            return false;
        }
        child.parent = null;
        return true;
    }

    public List<Node4> getChildren() {
        return Collections.unmodifiableList(children);
    }

    public void forEachChild(Consumer<Node4> action) {
        // Iterates a copy, so the action may add or remove children.
        for (Node4 child : new ArrayList<>(children)) {
            action.accept(child);
        }
    }

    /**
     * Shows this node and the nodes below it to the visitor until it returns false: parents first (depth first), or
     * level by level for {@link TraversalOrder#BREADTH_FIRST} and {@link TraversalOrder#LEVEL_BY_LEVEL}.
     *
     * @return true if the visitor took every node
     */
    public boolean traverse(TraversalOrder order, java.util.function.Predicate<? super Node4> visitor) {
        // All nodes are collected before the visitor runs. A false answer stops the visiting, not
        // the collecting.
        List<Node4> nodes = new ArrayList<>();
        // BREADTH_FIRST and LEVEL_BY_LEVEL give the same order here: each level before the next.
        if (order == TraversalOrder.BREADTH_FIRST || order == TraversalOrder.LEVEL_BY_LEVEL) {
            java.util.ArrayDeque<Node4> queue = new java.util.ArrayDeque<>();
            queue.add(this);
            while (!queue.isEmpty()) {
                Node4 node = queue.poll();
                nodes.add(node);
                queue.addAll(node.children);
            }
        } else {
            traverse(nodes::add);
        }
        for (Node4 node : nodes) {
            if (!visitor.test(node)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Walks the tree from start (this node when null): the visitor is asked about each node whose level below start
     * lies in the range, and the children of a node are visited only while the visitor accepts it and the range goes
     * deeper. Depth first, or breadth first with breadthFirst.
     */
    public void traverse(Node4 start, java.util.function.Predicate<? super Node4> visitor, IntRange range,
            boolean breadthFirst) {
        Node4 first = start != null ? start : this;
        int base = first.getDepth();
        java.util.Deque<Node4> pending = new java.util.ArrayDeque<>();
        pending.add(first);
        while (!pending.isEmpty()) {
            // The one deque works as a queue (breadth first) or a stack (depth first). Depth first
            // takes the last child first, so siblings come in reverse order.
            Node4 node = breadthFirst ? pending.pollFirst() : pending.pollLast();
            // Levels count from start: start is 0 and its children are 1. With range 1..2, start
            // is not asked, but its children and grandchildren are.
            int level = node.getDepth() - base;
            if (level > range.getMax()) {
                continue;
            }
            // A node above the range minimum is not asked, but its children are still walked. A
            // rejected node's children are skipped.
            if (level >= range.getMin() && !visitor.test(node)) {
                continue;
            }
            // Children are not queued past max, so the check above only drops start itself, when
            // max is below 0.
            if (level < range.getMax()) {
                pending.addAll(node.children);
            }
        }
    }

    /** Shows this node to the visitor and, when it takes it (returns true), the nodes below it the same way. */
    public void visit(java.util.function.Predicate<? super Node4> visitor) {
        if (visitor.test(this)) {
            // Iterates a copy, so the visitor may change the children.
            for (Node4 child : new ArrayList<>(children)) {
                child.visit(visitor);
            }
        }
    }

    /** Visits this node and every node below it, parents first. */
    public void traverse(Consumer<Node4> action) {
        action.accept(this);
        for (Node4 child : new ArrayList<>(children)) {
            child.traverse(action);
        }
    }

    /** 1 for a root, one more for each level below. */
    public int getDepth() {
        // Walks up to the root, so the cost is one step per level. The ranged traverse calls this
        // for every node.
        int d = 1;
        for (Node4 p = parent; p != null; p = p.parent) {
            d++;
        }
        return d;
    }

    /** Number of items in this node and all nodes below it. */
    public int getWeight() {
        int weight = items.size();
        for (Node4 child : children) {
            weight += child.getWeight();
        }
        return weight;
    }

    /** How much larger this node is than the cell size of its tree (1 without a tree). */
    public double getLevelScale() {
        if (tree == null || !bounds.isValid()) {
            return 1.0;
        }
        // A box whose longest side is 40, with cell size 10, gives 4. A cell size of 0 or less
        // gives 1.
        double cell = tree.computeCellSize();
        double size = Math.max(bounds.getSizeX(), Math.max(bounds.getSizeY(), bounds.getSizeZ()));
        return cell > 0.0 ? size / cell : 1.0;
    }

    // items

    public void addItem(Object item) {
        items.add(item);
    }

    public boolean removeItem(Object item) {
        return items.remove(item);
    }

    public void forEachItem(Consumer<Object> action) {
        for (Object item : new ArrayList<>(items)) {
            action.accept(item);
        }
    }

    // state

    public byte getFlag() {
        return flag;
    }

    public void setFlag(byte flag) {
        this.flag = flag;
    }

    /** Sets the flag here, and in the nodes below when down, and in the nodes above when up. */
    public void applyFlag(byte flag, boolean down, boolean up) {
        this.flag = flag;
        if (down) {
            for (Node4 child : children) {
                // Children are set with up off, so the walk never climbs back and each node below
                // is set once.
                child.applyFlag(flag, true, false);
            }
        }
        if (up && parent != null) {
            // The parent is set with down off, so siblings keep their flags.
            parent.applyFlag(flag, false, true);
        }
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public SpatialIndex getTree() {
        return tree;
    }

    public void setTree(SpatialIndex tree) {
        this.tree = tree;
    }

    public SceneBuilder getBuilder() {
        return builder;
    }

    public void setBuilder(SceneBuilder builder) {
        this.builder = builder;
    }

    /** The edge of the node's cell: the longest side of its box (0 without a valid box). */
    public double getCellSize() {
        if (bounds == null || !bounds.isValid()) {
            return 0.0;
        }
        // A 2 by 5 by 3 box has cell size 5.
        return Math.max(bounds.getSizeX(), Math.max(bounds.getSizeY(), bounds.getSizeZ()));
    }

    /** The level of the node in its tree: 0 for a root, one more for each level below. */
    public int getBaseLevel() {
        // A root's child has depth 2 and base level 1.
        return getDepth() - 1;
    }

    /** Visits this node and every node below it: same as traverse. */
    public void forEachNode(Consumer<Node4> action) {
        traverse(action);
    }

    /** Sets the node's flag: same as setFlag. */
    public void setState(byte state) {
        setFlag(state);
    }

    /** Gives the node's flag to every node below it. */
    public void refresh() {
        // Overwrites the flags of every node below, whatever they held.
        applyFlag(getFlag(), true, false);
    }
}
