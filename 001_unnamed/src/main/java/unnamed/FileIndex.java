package unnamed;

/**
 * Index over one document's file tree. It finds nodes by id or by depth-first place, moves nodes
 * and entities, keeps contexts per state, and builds the root context on first use.
 */
public class FileIndex {

    /** The spatial index of the document's items; null until it is built. */
    private OctreeIndex octree;

    public OctreeIndex getOctree() {
        return octree;
    }

    public void setOctree(OctreeIndex octree) {
        this.octree = octree;
    }

    /** Visits the nodes of the document whose index this is, its root first, depth first; none without one. */
    public void forEach(java.util.function.Consumer<FileNode> action) {
        // Every walk first scans the app's open projectors for the document, so each lookup costs
        // that scan plus the tree.
        Geometry2 document = getDocument();
        FileNode root = document != null ? document.getRoot() : null;
        if (root != null) {
            root.forEachNode(action);
        }
    }

    /** The open document whose file index this is; null if no document of the open work holds it. */
    public Geometry2 getDocument() {
        App app = App.getInstance();
        if (app == null) {
            return null;
        }
        for (Projector3 projector : app.getProjectors()) {
            // Compared by identity: only the document holding this very index object matches.
            if (projector instanceof Geometry2 && projector.getFileIndex() == this) {
                return (Geometry2) projector;
            }
        }
        return null;
    }

    /** The node of the indexed document whose id is given; null when none has it. */
    public FileNode getElement(long id) {
        // A one-element array lets the lambda record its result. The first match wins, but the
        // walk still visits every node.
        FileNode[] found = new FileNode[1];
        forEach(node -> {
            if (found[0] == null && node.getId() == id) {
                found[0] = node;
            }
        });
        return found[0];
    }

    /** The node at the given place in the document's depth-first order (its root is 0); null past the end. */
    public FileNode findElement(int index) {
        // The counter starts at 0, so a negative place can never match.
        if (index < 0) {
            return null;
        }
        FileNode[] found = new FileNode[1];
        // Counting goes depth first, children before siblings: the root is 0, its first child 1,
        // and that child's first child 2.
        int[] count = { 0 };
        forEach(node -> {
            if (count[0]++ == index) {
                found[0] = node;
            }
        });
        return found[0];
    }

    /**
     * Moves the nodes and the entities of this index's document under the target node, each keeping its name;
     * notify tells the target's listeners. {@code true} if anything moved.
     */
    public boolean bind(java.util.List<Entity2> entities, java.util.List<FileNode> nodes, FileNode target,
            boolean notify) {
        if (target == null) {
            return false;
        }
        boolean moved = false;
        for (FileNode node : nodes) {
            // The target itself and nodes already directly under it are skipped and do not count
            // as moved.
            if (node != target && node.getParent() != target) {
                // addChild takes the node from its former parent, so it ends up under one parent
                // only.
                target.addChild(node);
                moved = true;
            }
        }
        for (Entity2 entity : entities) {
            FileNode former = entity.getParentNode();
            if (former != target) {
                // An entity without a node is simply added. Otherwise it is first taken off its
                // old node so it is not listed twice.
                if (former != null) {
                    former.removeEntity(entity);
                }
                target.addEntity(entity);
                entity.setFileNode(target);
                moved = true;
            }
        }
        // Listeners are told once per call, and only when something moved.
        if (moved && notify) {
            target.fireChanged();
        }
        return moved;
    }

    /** The contexts kept for document states, see {@link #store(int, Context3, boolean)}. */
    private final java.util.Map<Integer, Context3> stored = new java.util.concurrent.ConcurrentHashMap<>();

    /** The file source of the node whose id is given (a source made for the node when it has none); null without such node. */
    public FileSource getSource(long id) {
        FileNode node = getElement(id);
        if (node == null) {
            return null;
        }
        FileSource source = node.getSource();
        // A node without a source gets a new FileSource made on every call.
        return source != null ? source : new FileSource(node.getName(), null, node);
    }

    /**
     * A new context over this index for a new document node named name, with the given state and size, under parent
     * (none when null).
     */
    public Context3 create(String name, int state, long size, Context3 parent) {
        // Owned by this index, so the node's getPathResource returns this index.
        FileNode node = new FileNode(this);
        // Naming a new node does not flag it as modified.
        node.setName(name, false);
        node.setState(state);
        node.setSize(size);
        // Dates the node as created and modified now.
        node.initialize();
        Context3.Group group = new Context3.Group(this);
        group.setNode(node);
        if (parent != null) {
            parent.addChild(group);
        }
        return group;
    }

    /** Keeps the context as the one of the document state; an existing one is only replaced with replace. */
    public void store(int state, Context3 context, boolean replace) {
        if (context == null) {
            return;
        }
        if (replace) {
            // With replace the new context overwrites any earlier one. The null check above is
            // needed because ConcurrentHashMap refuses null values.
            stored.put(state, context);
        } else {
            stored.putIfAbsent(state, context);
        }
    }

    /** Keeps for the document state the context kept for the other one; nothing when that has none. */
    public void store(int state, int otherState, boolean replace) {
        // When the other state has nothing stored, null is passed on and nothing is kept.
        store(state, stored.get(otherState), replace);
    }

    /** The context kept for the document state; null when none was stored. */
    public Context3 getStored(int state) {
        return stored.get(state);
    }

    // ---------------------------------------------------------------- root of a built tree

    /** Whether the index keeps a spatial index of its nodes (see {@link #getOctree()}). */
    private boolean indexed = true;
    /** The document the indexed tree belongs to; null for a tree that belongs to none. */
    private Geometry2 owner;
    private Context3.Group rootContext;

    /** An index of the open document's tree. */
    public FileIndex() {
    }

    /**
     * @param indexed whether the index keeps a spatial index of its nodes
     * @param owner   the document the tree belongs to; null for a tree that belongs to none
     */
    public FileIndex(boolean indexed, Geometry2 owner) {
        this.indexed = indexed;
        this.owner = owner;
    }

    public boolean isIndexed() {
        return indexed;
    }

    /** The context of the tree whose node has the id, else the top context. */
    public Context3 lookup(long id) {
        Context3 found = find(getRootContext(), id);
        // An unknown id falls back to the root context, so the result is never null.
        return found != null ? found : getRootContext();
    }

    private static Context3 find(Context3 context, long id) {
        // Search runs depth first, parent before children. A context without a node is passed
        // over, but its children are still searched.
        if (context.getNode() != null && context.getNode().getId() == id) {
            return context;
        }
        for (Context3 child : context.children()) {
            Context3 found = find(child, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The top context of the tree, standing for its root node; made on first use. */
    public synchronized Context3 getRootContext() {
        // getRootContext is synchronized, so two threads using it for the first time get the same
        // root context.
        if (rootContext == null) {
            Context3.Group group = new Context3.Group(this);
            // The root is owned by the owner document, not by this index, so its getDocument
            // returns that document, or null without one.
            FileNode root = new FileNode(owner);
            root.setName(owner != null ? owner.getName() : "", false);
            group.setNode(root);
            rootContext = group;
        }
        return rootContext;
    }
}
