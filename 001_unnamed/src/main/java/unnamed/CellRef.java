package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * A reference to one cell of a table: its id, its text and the document node it stands for, and the store of the
 * items listed in it.
 */
public class CellRef {

    private final int id;
    private String text;
    private FileNode node;
    final ItemStore store = new ItemStore();
    private Comparator<Object> order;

    public CellRef(int id, String text) {
        this.id = id;
        this.text = text;
    }

    /** A new empty document node, owned by a new cell of the given text. */
    public static FileNode create(String text) {
        // Cells made here always get id 0.
        CellRef cell = new CellRef(0, text);
        FileNode node = new FileNode(cell);
        node.setName(text, false);
        // The link back makes getNode(false) return this node, and getRef on the node finds the
        // cell.
        cell.node = node;
        return node;
    }

    /**
     * A new entity that stands for the source under the given name: in the source's document, placed as the source
     * is, with the source as the entity it represents.
     */
    public static Entity2 derive(Entity2 source, String name) {
        Entity2 derived = new Entity2(source.getAppContext(), source.getContainer());
        derived.setName(name, false);
        derived.setEntity(source);
        derived.setTransform(new geometry.Transform(source.getTransform()));
        derived.setColor(source.getColor(), false, false);
        return derived;
    }

    /**
     * Subscribes the target context to the document of the source context: the target context gets a child context
     * over the source's file index whose document is the source's node, and its node, named after the name, goes
     * under the subscriptions' node of the source's cell (see {@link #lookup(ChangeSource)}). With shared the node is
     * marked shared; markModified marks it modified. The task, when given, shows the name as its message. Null when
     * the source has no node in a cell.
     */
    public static FileNode createSubscription(Context3 source, Context3 target, boolean shared, String name,
            boolean markModified, ProgressTask task) {
        FileNode sourceNode = source != null ? source.getNode() : null;
        // Without a cell the subscription has nowhere to be filed, so nothing is built.
        CellRef cell = sourceNode != null ? sourceNode.getRef() : null;
        if (cell == null) {
            return null;
        }
        // lookup makes the catalog node when it is missing, so null here only means the cell has
        // no document.
        FileNode subscriptions = cell.lookup(ChangeSource.Subscriptions);
        if (subscriptions == null) {
            return null;
        }
        if (task != null) {
            task.setMessage(name);
        }
        FileNode item = new FileNode(cell);
        item.setName(name, markModified);
        item.setShared(shared);
        // A source context without an index gets a new empty one, so the group never has a null
        // index.
        FileIndex index = source.getIndex() != null ? source.getIndex() : new FileIndex();
        Context3.Group group = new Context3.Group(index);
        group.setNode(item);
        group.setDocument(sourceNode);
        item.setContext(group);
        // With no target, the group is still built and filed, but it hangs under no context.
        if (target != null) {
            target.addChild(group);
        }
        // The item is filed last, once its context is set.
        subscriptions.addChild(item);
        return item;
    }

    /** True if the node is the document of a cell. */
    public static boolean isCell(FileNode node) {
        return node != null && node.getOwner() instanceof CellRef;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** The cell's node; with create, a new node named after the cell's text when there is none yet. */
    public FileNode getNode(boolean create) {
        // The node is made lazily, and only when asked for. Without create this can return null.
        if (node == null && create) {
            node = new FileNode(this);
            node.setName(text, false);
        }
        return node;
    }

    public void setNode(FileNode node, boolean markModified) {
        this.node = node;
        if (node != null && markModified) {
            node.setModified(new java.util.Date(), true);
        }
    }

    private FileNode activePoint;

    /** The node the user works in; when none was chosen and create is set, the cell's node (made if needed). */
    public FileNode getActivePoint(boolean create) {
        // The fallback is returned but not stored, so the active point stays unset until
        // setActivePoint is called.
        if (activePoint == null && create) {
            return getNode(true);
        }
        return activePoint;
    }

    public void setActivePoint(FileNode activePoint) {
        this.activePoint = activePoint;
    }

    /** The node new points go to when none is active: the cell's node, if it has one. */
    public FileNode getDefaultPoint() {
        return getNode(false);
    }

    /** The document of the cell's node; null while the cell has no node or the node no document. */
    public Geometry2 getGeometry() {
        return node != null ? node.getDocument() : null;
    }

    /** The file index of the cell's document; null without a document. */
    public FileIndex getFileIndex() {
        Geometry2 document = getGeometry();
        return document != null ? document.getFileIndex() : null;
    }

    public ItemStore getStore() {
        return store;
    }

    /** The order the cell's items are listed in; null for the order they were given in. */
    public Comparator<Object> getOrder() {
        return order;
    }

    public void setOrder(Comparator<Object> order) {
        this.order = order;
    }

    @Override
    public String toString() {
        return text;
    }

    /**
     * Lists the entity in the cell and files it under the node of the id in the cell's tree (under the cell's own
     * node when no node of the tree has the id).
     */
    public void addItem(Entity2 entity, long nodeId) {
        if (entity == null) {
            return;
        }
        // A copy is taken because getItems returns an unmodifiable snapshot. Duplicates are tested
        // with equals, and a new item re-sorts the list by the cell's order.
        List<Object> items = new ArrayList<>(store.getItems());
        if (!items.contains(entity)) {
            items.add(entity);
            store.setItems(items, order);
        }
        FileNode cellNode = getNode(true);
        // The cell's own node is tested first, so it wins if it carries the id.
        FileNode target = findNode(cellNode, nodeId);
        (target != null ? target : cellNode).addEntity(entity);
    }

    private static FileNode findNode(FileNode node, long id) {
        // This is a depth-first, pre-order search, and the first node with the id wins.
        if (node == null || node.getId() == id) {
            return node;
        }
        for (FileNode child : node.getChildren()) {
            FileNode found = findNode(child, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The items of a cell and the flags set on each. */
    public static class ItemStore {
        private final List<Object> items = new ArrayList<>();
        private final Map<Object, ConfigMap> flags = new IdentityHashMap<>();

        public synchronized List<Object> getItems() {
            // This is a snapshot: later changes to the store don't show in a list already
            // returned.
            return Collections.unmodifiableList(new ArrayList<>(items));
        }

        public synchronized void setItems(List<?> newItems) {
            setItems(newItems, null);
        }

        /** Replaces the items, sorted by order if given. */
        public synchronized void setItems(List<?> newItems, Comparator<Object> order) {
            items.clear();
            if (newItems != null) {
                items.addAll(newItems);
            }
            if (order != null) {
                items.sort(order);
            }
            // Flags are kept only for items still present as the same instance. An equal but
            // different object loses its flags.
            flags.keySet().removeIf(item -> items.stream().noneMatch(i -> i == item));
        }

        /** Sets the given flags on each of the items. */
        public synchronized void applyFlags(List<?> targets, ConfigMap values) {
            for (Object item : targets) {
                // The values are merged into any flags the item already has. The targets must not
                // be null.
                flags.computeIfAbsent(item, k -> new ConfigMap()).copyFrom(values);
            }
        }

        public synchronized ConfigMap getFlags(Object item) {
            return flags.get(item);
        }
    }


    /**
     * Adds a node for a source of items under the cell's node (made when missing): named after the label, with the id
     * and the source's code, the flags as its properties, and a context of its own (a group over the file index of the
     * cell's document, a child of the context of the cell's node when that has one). Returns the new node.
     */
    public FileNode addNode(int code, String label, long id, ConfigMap flags) {
        FileNode parentNode = getNode(true);
        FileNode child = new FileNode(this);
        child.setName(label, false);
        child.setId(id);
        if (flags != null) {
            // Keys go in sorted order. "code" is set after them, so a flag named code is
            // overwritten.
            for (String key : flags.sortedKeys()) {
                child.setProperty(new StringType(key), flags.get(key));
            }
        }
        child.setProperty(new StringType("code"), code);
        attachContext(parentNode, child);
        return child;
    }

    /**
     * Adds a folder node named name under the parent node (the cell's node, made when missing, for null) with a
     * context of its own as {@link #addNode} does, and returns that context.
     */
    public Context3 createContext(String name, FileNode parent) {
        FileNode parentNode = parent != null ? parent : getNode(true);
        FileNode child = new FileNode(this);
        child.setName(name, false);
        return attachContext(parentNode, child);
    }

    /** Adds child under parentNode with a context of its own in the document's file index, and returns that context. */
    private static Context3 attachContext(FileNode parentNode, FileNode child) {
        // The child is linked before its context exists, and the index comes from the parent's
        // document.
        parentNode.addChild(child);
        Geometry2 document = parentNode.getDocument();
        FileIndex index = document != null && document.getFileIndex() != null ? document.getFileIndex() : new FileIndex();
        Context3.Group group = new Context3.Group(index);
        group.setNode(child);
        child.setContext(group);
        // The group joins a context tree only when the parent node has a context.
        if (parentNode.getContext() != null) {
            parentNode.getContext().addChild(group);
        }
        return group;
    }

    /**
     * The catalog node of the source in the cell's document, made (named after the source, owned by this cell) when
     * missing; null for a cell without a document.
     */
    public FileNode lookup(ChangeSource source) {
        Geometry2 document = getGeometry();
        if (document == null) {
            return null;
        }
        // There is one catalog node per source and document, named by the enum constant's name.
        return document.getFiles().computeIfAbsent(source, s -> {
            FileNode node = new FileNode(this);
            node.setName(s.name(), false);
            return node;
        });
    }

    /**
     * The catalog node of the cell's document for the category: the validation processes' node for
     * ValidationProcess, the subscriptions' node otherwise (see {@link #lookup(ChangeSource)}).
     */
    public FileNode findDocument(Category category) {
        // Every category other than ValidationProcess, null included, maps to Subscriptions.
        return lookup(category == Category.ValidationProcess ? ChangeSource.ValidationProcess : ChangeSource.Subscriptions);
    }

    /**
     * Makes a group for the folder node under the parent group: the group holds the folder's items and is drawn in
     * the parent's geometry, and the folder becomes a child of the parent's node. The document is marked modified
     * when asked. Returns the new group.
     */
    public AppState insert(FileNode folder, AppState parent, boolean markModified) {
        // Both parent and folder must be non-null.
        AppState group = new AppState(parent.getDocument(), folder.getName());
        group.setFileNode(folder);
        group.setGeometry(parent.getGeometry());
        parent.addChild(group);
        FileNode parentNode = parent.getFileNode();
        if (parentNode != null) {
            parentNode.addChild(folder);
        }
        if (markModified && parent.getDocument() != null) {
            parent.getDocument().setModified(true);
        }
        return group;
    }

    /**
     * Puts the entity among the items of the group's node: at the index (a negative index or one past the end
     * appends it), shown as the layout says. The document is marked modified when asked; nothing happens for a
     * group without a node.
     *
     * @param source what made the entity, or null
     */
    public void insert(Entity2 entity, AppState group, Layout layout, boolean markModified, int index, Object source) {
        FileNode target = group != null ? group.getFileNode() : null;
        if (entity == null || target == null) {
            return;
        }
        // With 5 entities and index 2, entities 2 to 4 are taken out, the new one is added, and
        // they go back, so the new one lands at 2. The sublist is copied first, because removing
        // entities would change a live view.
        List<Entity2> after = index >= 0 && index < target.getEntityCount()
                ? new ArrayList<>(target.getEntityList().subList(index, target.getEntityCount()))
                : new ArrayList<>();
        after.forEach(target::removeEntity);
        target.addEntity(entity);
        after.forEach(target::addEntity);
        if (layout != null) {
            // Visibility is only touched when a layout is given.
            entity.setVisible(layout.isVisible());
        }
        if (markModified && group.getDocument() != null) {
            group.getDocument().setModified(true);
        }
    }

    /** The entities of the cell's document whose type id is the kind, in the order of its tree. */
    public List<Entity2> getByKind(int kind) {
        List<Entity2> found = new ArrayList<>();
        Geometry2 geometry = getGeometry();
        FileNode root = geometry != null ? geometry.getRoot() : null;
        if (root != null) {
            root.forEachEntity(e -> {
                if (e.getTypeId() == kind) {
                    found.add(e);
                }
            });
        }
        return found;
    }
}
