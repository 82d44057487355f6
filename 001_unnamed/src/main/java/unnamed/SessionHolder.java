package unnamed;

import annotations.NonNull;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.Consumer;

/**
 * A node of the tiled scene tree: it holds the node's content (a frame sequence), its registry of named scene nodes
 * and up to four child sessions, one for each quarter of its tile. A key packs the tile's column in the high 32 bits
 * and its row in the low 32 bits; the index is the node's depth.
 */
public class SessionHolder {

    /** Number of child slots (planes) of a node. */
    public static final int CHILD_COUNT = 4;
    /** Flag bit of an active node (one whose data is in use). */
    public static final byte ACTIVE = 1;

    /** Guards changes to the child slots. */
    public final Object lock = new Object();

    private final SceneSource source;
    private final long key;
    private final String name;
    private final int index;
    private final ContextFrame context;
    private final SessionHolder[] sessions = new SessionHolder[CHILD_COUNT];
    private SessionHolder parent;
    private Node3 content;
    private SceneRegistry registry;
    private BoundingBox2 bounds;
    private byte flags;
    private double distance;

    public SessionHolder(SceneSource source, long key, String name, int index, ContextFrame context) {
        this.source = source;
        this.key = key;
        this.name = name;
        this.index = index;
        // A null context is replaced by a fresh ContextFrame, so getContext never returns null.
        this.context = context != null ? context : new ContextFrame();
    }

    /** A copy of the node: same place in the tree, same children; the content is set by the caller. */
    public SessionHolder(@NonNull SessionHolder other) {
        this(other.source, other.key, other.name, other.index, other.context);
        synchronized (other.lock) {
            // The array is read under the other node's lock so all four slots come from one
            // moment. The children are shared, not copied, and their parent link still points to
            // the other node.
            System.arraycopy(other.sessions, 0, sessions, 0, CHILD_COUNT);
        }
        this.parent = other.parent;
        this.flags = other.flags;
        this.distance = other.distance;
        // The content is not copied and starts null; the bounds go through copy() instead of being
        // shared.
        this.bounds = other.bounds == null ? null : other.bounds.copy();
    }

    public SceneSource getSource() {
        return source;
    }

    public long getKey() {
        return key;
    }

    /** The key of the child tile in this plane (0..3: bit 0 the column half, bit 1 the row half). */
    public long getKey(byte plane) {
        checkPlane(plane);
        // Each level doubles the column and row and the plane picks the half. Column 3, row 5,
        // plane 2 (bit 0 clear, bit 1 set): column 6, row 11. A column of 2^31 or more loses its
        // top bit in the shift; a doubled row above 32 bits is cut by the mask.
        long column = (key >>> 32) * 2 + (plane & 1);
        long row = (key & 0xFFFFFFFFL) * 2 + ((plane >> 1) & 1);
        return (column << 32) | (row & 0xFFFFFFFFL);
    }

    public String getName() {
        // The fallback reads depth-column-row, with both halves unsigned: depth 2, column 3, row 5
        // gives "2-3-5".
        return name != null ? name : index + "-" + (key >>> 32) + "-" + (key & 0xFFFFFFFFL);
    }

    public int getIndex() {
        return index;
    }

    public ContextFrame getContext() {
        return context;
    }

    public SessionHolder getParent() {
        return parent;
    }

    public Node3 getContent() {
        return content;
    }

    public void setContent(Node3 content) {
        this.content = content;
        // Only this node's cached bounds are dropped; its ancestors keep theirs until update()
        // runs.
        this.bounds = null;
    }

    /** The content as a frame sequence, or null if the node holds something else or nothing yet. */
    public FrameSequence getSequence() {
        return content instanceof FrameSequence ? (FrameSequence) content : null;
    }

    /** The registry of named scene nodes of this node, made on first use. */
    public synchronized SceneRegistry getRegistry() {
        if (registry == null) {
            registry = new NamedSceneRegistry(this);
        }
        return registry;
    }

    /**
     * The node's bounds. With create, bounds not known yet are taken from the content (and kept); without, null is
     * returned for them.
     */
    public synchronized BoundingBox2 getBounds(boolean create) {
        // When the content yields no bounds, nothing is cached, so the next call with create asks
        // the content again.
        if (bounds == null && create && content instanceof ContentProvider) {
            BoundingBox2 contentBounds = ((ContentProvider) content).getBounds();
            if (contentBounds != null) {
                // The box is copied so the cache does not share the content's object.
                bounds = contentBounds.copy();
            }
        }
        return bounds;
    }

    public byte getFlags() {
        return flags;
    }

    public void setFlags(byte flags) {
        this.flags = flags;
    }

    public boolean isActive() {
        return (flags & ACTIVE) != 0;
    }

    /** Distance of the node from the viewer, as last set by the view. */
    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    /** Drops the cached bounds of this node and of its ancestors: they are taken anew from the content. */
    public void update() {
        // Walks up to the root, locking each node only while clearing it, the same monitor
        // getBounds uses.
        for (SessionHolder node = this; node != null; node = node.parent) {
            synchronized (node) {
                node.bounds = null;
            }
        }
    }

    /** The child in this plane, or null if there is none. */
    public SessionHolder getSession(byte plane) {
        checkPlane(plane);
        synchronized (lock) {
            return sessions[plane];
        }
    }

    /** Puts the child in this plane (null removes it). */
    public void setSession(SessionHolder session, byte plane) {
        checkPlane(plane);
        synchronized (lock) {
            SessionHolder previous = sessions[plane];
            // The old child is unlinked only if it still names this node as parent. A child
            // already moved elsewhere keeps its new parent.
            if (previous != null && previous.parent == this) {
                previous.parent = null;
            }
            sessions[plane] = session;
            if (session != null) {
                session.parent = this;
            }
        }
        // Runs after the lock is released. The cached bounds of this node and all its ancestors
        // are dropped so they reflect the new child.
        update();
    }

    /** Adds the child in this plane. */
    public void addChild(@NonNull SessionHolder child, byte plane) {
        setSession(child, plane);
    }

    /** Runs the action on each existing child, in plane order. */
    public void forEachChild(@NonNull Consumer<SessionHolder> action) {
        SessionHolder[] children;
        synchronized (lock) {
            // The action runs on a snapshot without the lock held. Children set or removed
            // meanwhile do not change this pass.
            children = sessions.clone();
        }
        for (SessionHolder child : children) {
            if (child != null) {
                action.accept(child);
            }
        }
    }

    /**
     * Visits this node and its descendants down to the options' depth. DEPTH_FIRST visits the children before their
     * parent; BREADTH_FIRST and LEVEL_BY_LEVEL visit level by level; DEFAULT visits a parent before its children.
     * With activeOnly, the children of inactive nodes are not visited.
     */
    public void traverse(TraversalOrder order, @NonNull Consumer<SessionHolder> action, TraversalOptions options,
                         boolean activeOnly) {
        // Without options there is no depth limit.
        int maxDepth = options != null ? options.getMaxDepth() : Integer.MAX_VALUE;
        if (order == TraversalOrder.BREADTH_FIRST || order == TraversalOrder.LEVEL_BY_LEVEL) {
            Deque<SessionHolder> queue = new ArrayDeque<>();
            queue.add(this);
            while (!queue.isEmpty()) {
                SessionHolder node = queue.poll();
                action.accept(node);
                // Depth is counted as the index difference from the starting node, so a maxDepth
                // of 0 visits only this node. With activeOnly, an inactive node is still visited;
                // only its children are skipped.
                if (node.index - index < maxDepth && (!activeOnly || node.isActive())) {
                    node.forEachChild(queue::add);
                }
            }
        } else {
            // DEFAULT and any other order visit a parent before its children. The recursion goes
            // as deep as the tree.
            visit(this, order == TraversalOrder.DEPTH_FIRST, action, maxDepth, activeOnly);
        }
    }

    private void visit(SessionHolder node, boolean childrenFirst, Consumer<SessionHolder> action, int maxDepth,
                       boolean activeOnly) {
        if (!childrenFirst) {
            action.accept(node);
        }
        if (node.index - index < maxDepth && (!activeOnly || node.isActive())) {
            node.forEachChild(child -> visit(child, childrenFirst, action, maxDepth, activeOnly));
        }
        if (childrenFirst) {
            action.accept(node);
        }
    }

    private static void checkPlane(byte plane) {
        // Planes run 0..3; anything else throws before the array is touched.
        if (plane < 0 || plane >= CHILD_COUNT) {
            throw new IllegalArgumentException("plane " + plane);
        }
    }

    @Override
    public String toString() {
        return getName();
    }
}
