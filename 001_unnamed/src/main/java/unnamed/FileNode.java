package unnamed;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * A node of the project's file tree: a folder or file entry with its parent, its child nodes and
 * the scene entities it holds, plus the descriptive data shown in the tree (name, label, colour,
 * dates, version) and its display flags.
 */
public class FileNode implements ActiveModel, Item2, Bindable {

    /**
     * Fixed at construction. Its type decides the document, index, source, delegate and cell
     * lookups, each of which otherwise falls back to the parent.
     */
    private final Object owner;
    private FileNode parent;
    /**
     * Plain, unsynchronized lists. The walks below iterate copies, so an action may change the
     * tree while visiting.
     */
    private final List<FileNode> children = new ArrayList<>();
    private final List<Entity2> entities = new ArrayList<>();

    private long id;
    private String name = "";
    private String label;
    private String path;
    private String version;
    private Color color;
    private Date created;
    private Date modified;
    private int state;
    private long size;

    private boolean locked;
    private boolean readOnly;
    private boolean shared;
    private boolean flagged;
    private boolean deleted;
    private boolean excluded;
    private boolean virtual;
    private boolean selectable = true;
    private boolean busy;
    private boolean pressed;
    private boolean checked;
    private boolean modifiedFlag;

    /** Display flags; null means "as the parent". */
    private Boolean flagLocked;
    private Boolean flagFloating;
    private Boolean flagVisible;
    private Boolean flagP;
    private Boolean flagQ;

    /**
     * @param owner the context or document the node belongs to; may be null
     */
    public FileNode(Object owner) {
        this.owner = owner;
    }

    /** A node that belongs to no context or document. */
    public FileNode() {
        this(null);
    }

    /** The kind of node shown in the tree: its type name unless a subclass names it otherwise. */
    public String getKind() {
        return getTypeName();
    }

    public Object getOwner() {
        return owner;
    }

    /** The document the node belongs to: its owner if that is one, else its parent's document. */
    public Geometry2 getDocument() {
        if (owner instanceof Geometry2) {
            return (Geometry2) owner;
        }
        // Recurses upward. A root whose owner is not a document gives null.
        return parent != null ? parent.getDocument() : null;
    }

    /** The file index the node was made over, else that of its document; null without either. */
    public FileIndex getPathResource() {
        // An index given as owner takes precedence over the document's index.
        if (owner instanceof FileIndex index) {
            return index;
        }
        Geometry2 document = getDocument();
        return document != null ? document.getPathResource() : null;
    }

    /** True when the path node starts another document than its parent's: its context differs from the parent's. */
    public static boolean isBoundary(PathNode node) {
        PathNode parent = node == null ? null : node.getParent();
        // Both a parent and a context are needed, so a root or a node without a context is never a
        // boundary.
        return parent != null && node.getContext() != null && node.getContext() != parent.getContext();
    }

    /** The file source the node was imported from: its owner if that is one, else its parent's source. */
    public FileSource getSource() {
        if (owner instanceof FileSource) {
            return (FileSource) owner;
        }
        return parent != null ? parent.getSource() : null;
    }

    /** The source that answers queries for this node: its owner if that is one, else its parent's delegate. */
    public QuerySource getDelegate() {
        if (owner instanceof QuerySource) {
            return (QuerySource) owner;
        }
        return parent != null ? parent.getDelegate() : null;
    }

    private final PageList pageList = new PageList();

    /** The pages of this node. */
    public PageList getPageList() {
        return pageList;
    }

    // ---------------------------------------------------------------- tree

    public FileNode getParent() {
        return parent;
    }

    public FileNode getParentNode() {
        return parent;
    }

    /** The topmost ancestor (this node if it has no parent). */
    public FileNode getRoot() {
        FileNode n = this;
        while (n.parent != null) {
            n = n.parent;
        }
        return n;
    }

    /** The nearest folder (node that is not virtual) from this node (or, without includeSelf, its parent) up. */
    public FileNode findFolder(boolean includeSelf) {
        for (FileNode n = includeSelf ? this : parent; n != null; n = n.parent) {
            if (!n.isVirtual()) {
                return n;
            }
        }
        return null;
    }

    /** The folder new items go to when no other is found: the root of the tree. */
    public FileNode getDefaultFolder() {
        return getRoot();
    }

    private Geometry2.ChangeChannel events;

    /** The listeners of the changes of the node's document (of the node itself while it has no document). */
    public synchronized Geometry2.ChangeChannel getEvents() {
        Geometry2 document = getDocument();
        if (document != null) {
            return document.getEvents();
        }
        // The node's own channel is made only while it has no document. Once the node has a
        // document, that document's channel is returned instead, and listeners on the node's own
        // channel are not moved over.
        if (events == null) {
            events = new Geometry2.ChangeChannel();
        }
        return events;
    }

    /** Adds the node as the last child, taking it from its former parent. */
    public void addChild(FileNode child) {
        // The child must not be an ancestor of this node. If it were, getRoot, getLevel and the
        // walks would never end.
        if (child == null || child == this) {
            return;
        }
        if (child.parent != null) {
            // The node is removed from its old parent first, so it sits in one child list only.
            // Re-adding it to the same parent moves it to the end.
            child.parent.children.remove(child);
        }
        child.parent = this;
        children.add(child);
    }

    public void addNode(FileNode child) {
        addChild(child);
    }

    /** Adds the node as the last child; notify tells the change listeners. */
    public void insertNode(FileNode child, boolean notify) {
        addChild(child);
        if (notify) {
            fireChanged();
        }
    }

    /** Depth of the node in its tree: 0 for the root. */
    public int getLevel() {
        int level = 0;
        for (FileNode node = parent; node != null; node = node.parent) {
            level++;
        }
        return level;
    }

    /** Whether the tree below the node holds any file (a node that is not a folder). */
    public boolean hasFiles() {
        for (FileNode child : children) {
            if (!child.isVirtual() || child.hasFiles()) {
                return true;
            }
        }
        return false;
    }

    public boolean removeChild(FileNode child) {
        // Only a direct child is detached; its whole subtree goes with it.
        if (child != null && children.remove(child)) {
            child.parent = null;
            return true;
        }
        return false;
    }

    public List<FileNode> getChildren() {
        return Collections.unmodifiableList(children);
    }

    public int getChildCount() {
        return children.size();
    }

    /** True when the node has pivots to show: it has parts (child nodes), each placed about its own pivot. */
    public boolean hasPivots() {
        return !children.isEmpty();
    }

    /** Position of this node among its parent's children, -1 for a root. */
    public int getIndex() {
        // indexOf is linear in the number of siblings.
        return parent == null ? -1 : parent.children.indexOf(this);
    }

    public void forEachChild(Consumer<FileNode> action) {
        // The loop runs over a copy, so the action may add or remove children of this node.
        for (FileNode child : new ArrayList<>(children)) {
            action.accept(child);
        }
    }

    /** Visits this node's descendants depth first (not the node itself). */
    public void forEachDescendant(Consumer<FileNode> action) {
        for (FileNode child : new ArrayList<>(children)) {
            action.accept(child);
            child.forEachDescendant(action);
        }
    }

    /** Visits this node and its descendants depth first. */
    public void forEachNode(Consumer<FileNode> action) {
        action.accept(this);
        forEachDescendant(action);
    }

    public boolean isVirtual() {
        return virtual;
    }

    public void setVirtual(boolean virtual) {
        this.virtual = virtual;
    }

    // ---------------------------------------------------------------- entities

    public void addEntity(Entity2 entity) {
        // Each entity is kept once. contains is linear, so adding n entities costs about n²
        // comparisons.
        if (entity != null && !entities.contains(entity)) {
            entities.add(entity);
        }
    }

    /** Adds the entity; notify tells the change listeners. */
    public void add(Entity2 entity, boolean notify) {
        addEntity(entity);
        if (notify) {
            fireChanged();
        }
    }

    public int getEntityCount() {
        return entities.size();
    }

    public boolean removeEntity(Entity2 entity) {
        return entities.remove(entity);
    }

    private javafx.util.Pair<Entity2, Landmark> selectedPair;

    /** Each entity of the node with each of its landmarks: entity by entity, landmarks in order. */
    public List<javafx.util.Pair<Entity2, Landmark>> getPairs() {
        List<javafx.util.Pair<Entity2, Landmark>> pairs = new ArrayList<>();
        for (Entity2 entity : new ArrayList<>(entities)) {
            for (Landmark landmark : entity.getLandmarks()) {
                pairs.add(new javafx.util.Pair<>(entity, landmark));
            }
        }
        return pairs;
    }

    /** The entity and landmark picked for the node; null until one is. */
    public javafx.util.Pair<Entity2, Landmark> getSelectedPair() {
        return selectedPair;
    }

    public void setSelectedPair(javafx.util.Pair<Entity2, Landmark> selectedPair) {
        this.selectedPair = selectedPair;
    }

    public List<Entity2> getEntityList() {
        return Collections.unmodifiableList(entities);
    }

    /** Visits the entities of this node and of all its descendants. */
    public void forEachEntity(Consumer<Entity2> action) {
        // The node's own entities come first, then each child's subtree, depth first.
        for (Entity2 e : new ArrayList<>(entities)) {
            action.accept(e);
        }
        for (FileNode child : new ArrayList<>(children)) {
            child.forEachEntity(action);
        }
    }

    public void applyToEntities(Consumer<Entity2> action) {
        forEachEntity(action);
    }

    public void forEachItem(Consumer<Entity2> action) {
        forEachEntity(action);
    }

    /** The entities of the model: those of a node and its descendants, an entity itself; none for another model. */
    public static List<Entity2> getEntities(ActiveModel model) {
        if (model instanceof FileNode node) {
            // Here node has the static type FileNode, so this calls the FileNode overload below
            // rather than recursing.
            return getEntities(node);
        }
        List<Entity2> result = new ArrayList<>();
        if (model instanceof Entity2 entity) {
            result.add(entity);
        }
        return result;
    }

    /** The entities of the node and its descendants, or none for a null node. */
    public static List<Entity2> getEntities(FileNode node) {
        List<Entity2> result = new ArrayList<>();
        if (node != null) {
            node.forEachEntity(result::add);
        }
        return result;
    }

    // ---------------------------------------------------------------- data

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    /**
     * @param markModified also mark the node as modified
     */
    public void setName(String name, boolean markModified) {
        // Null becomes empty, so getPath, getLabel and getFileName never meet a null name.
        this.name = name == null ? "" : name;
        if (markModified) {
            setModified(new Date(), true);
        }
    }

    /** The label shown in the tree: the label if set, else the name. */
    public String getLabel() {
        // An empty label counts as unset.
        return label != null && !label.isEmpty() ? label : name;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getTitle() {
        return getLabel();
    }

    /** Path of the node from the root, names joined by '/'. */
    public String getPath() {
        // A path set on a node replaces the derived one for it and for every node below, since
        // children build on parent.getPath(). Example: root "a", child "b", grandchild "c" give
        // "a/b/c".
        if (path != null) {
            return path;
        }
        return parent == null ? name : parent.getPath() + "/" + name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getVersion() {
        return version;
    }

    /** The file the node was made from (a link that opens it); null for a node made otherwise. */
    private Browser createdBy;

    public Browser getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(Browser createdBy, boolean markModified) {
        this.createdBy = createdBy;
        if (markModified) {
            setModified(new Date(), true);
        }
    }

    public void setVersion(String version, boolean markModified) {
        this.version = version;
        if (markModified) {
            setModified(new Date(), true);
        }
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public Date getCreatedDate() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getModifiedDate() {
        return modified;
    }

    public Date getLastModifiedDate() {
        return getModifiedDate();
    }

    public void setModified(Date date) {
        setModified(date, true);
    }

    /**
     * @param markModified also flag the node as holding unsaved changes
     */
    public void setModified(Date date, boolean markModified) {
        this.modified = date;
        if (markModified) {
            this.modifiedFlag = true;
        }
    }

    public void setCreationDate(Date date) {
        setCreated(date);
    }

    public void setModificationDate(Date date, boolean markModified) {
        setModified(date, markModified);
    }

    /** Sets both the creation and the modification date. */
    public void setDate(Date date) {
        this.created = date;
        this.modified = date;
    }

    /** The last part of the node's path. */
    public String getFileName() {
        String full = getPath();
        // lastIndexOf gives -1 when there is no '/', and the +1 then takes the whole text: "a/b/c"
        // gives "c", and "c" gives "c".
        return full == null ? name : full.substring(full.lastIndexOf('/') + 1);
    }

    public void markForDeletion() {
        setDeleted(true);
    }

    public boolean isModified() {
        return modifiedFlag;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /** {@code true} if the state's bit of the given number is set. */
    public boolean hasFlag(int flag) {
        // flag is a bit number, not a mask: hasFlag(3) tests state & 8. Java masks the shift count
        // to 0..31, so hasFlag(32) tests bit 0.
        return (state & (1 << flag)) != 0;
    }

    /** Size of the node's data in bytes. */
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    // ---------------------------------------------------------------- flags

    public boolean isLocked() {
        // A node is locked if it or any ancestor is locked. A child's own false does not override
        // a locked parent.
        return locked || (parent != null && parent.isLocked());
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isEditable() {
        return !isLocked() && !readOnly && !deleted;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isExcluded() {
        return excluded;
    }

    public void setExcluded(boolean excluded) {
        this.excluded = excluded;
    }

    public boolean isSelectable() {
        // A deleted node is never selectable, whatever the flag says.
        return selectable && !deleted;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    /** How far the node's current work (loading, saving) has come, in percent. */
    private volatile int progress = 100;

    public int getProgress() {
        return progress;
    }

    /** Sets the progress (kept within 0..100); the node is busy until it reaches 100. */
    public void setProgress(int percent) {
        // The value is clamped: 150 becomes 100 and clears busy, while -5 becomes 0 and sets busy.
        progress = Math.max(0, Math.min(100, percent));
        busy = progress < 100;
    }

    /** True when the node has no work in progress. */
    public boolean isDone() {
        return !busy;
    }

    public boolean isPressed() {
        return pressed;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public Boolean getFlagP() {
        return flagP;
    }

    public Boolean getFlagQ() {
        return flagQ;
    }

    /**
     * Sets the display flags of this node; a null flag keeps the current value.
     *
     * @param recursive also apply them to all descendants
     */
    public void setFlags(Boolean locked, Boolean floating, Boolean visible, Boolean p, Boolean q, boolean recursive) {
        // The locked argument also sets the plain locked field, so isLocked follows it.
        if (locked != null) {
            this.flagLocked = locked;
            this.locked = locked;
        }
        if (floating != null) {
            this.flagFloating = floating;
        }
        if (visible != null) {
            this.flagVisible = visible;
        }
        if (p != null) {
            this.flagP = p;
        }
        if (q != null) {
            this.flagQ = q;
        }
        if (recursive) {
            for (FileNode child : children) {
                // The same Boolean arguments are passed down, so a null leaves each descendant's
                // own value unchanged.
                child.setFlags(locked, floating, visible, p, q, true);
            }
        }
    }

    public void applyDisplayFlags(Boolean locked, Boolean floating, Boolean visible, Boolean p, Boolean q, boolean recursive) {
        setFlags(locked, floating, visible, p, q, recursive);
    }

    public Boolean getFlagLocked() {
        return flagLocked;
    }

    public Boolean getFlagFloating() {
        return flagFloating;
    }

    public Boolean getFlagVisible() {
        return flagVisible;
    }

    /** Whether the node is hidden: its visibility flag, or the nearest one set above it, is off. */
    public boolean isHidden() {
        // Walking upward, the nearest visibility flag that is set wins. If none is set anywhere,
        // the node is shown.
        for (FileNode n = this; n != null; n = n.parent) {
            if (n.flagVisible != null) {
                return !n.flagVisible;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- as an object the user works on

    private final EnumSet<ViewType> shownIn = EnumSet.of(ViewType.TOP_VIEW, ViewType.POV, ViewType.VIEW3D);
    private final EnumSet<DrawMode> drawModes = EnumSet.of(DrawMode.DRAWN);
    private final List<Consumer<FileNode>> changeListeners = new CopyOnWriteArrayList<>();
    private boolean active;
    private boolean selected;
    private boolean markedSelected;

    /** The id as text. */
    @Override
    public String getModelId() {
        return Long.toString(id);
    }

    /** The name of the model the node belongs to: the root's name. */
    @Override
    public String getModelName() {
        return getRoot().getName();
    }

    @Override
    public String getTypeName() {
        return virtual ? "Folder" : "File";
    }

    @Override
    public String getLabel(boolean orName) {
        // Without orName this returns the raw label, which may be null or empty.
        return orName ? getLabel() : label;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void activate() {
        active = true;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void markSelected() {
        markedSelected = true;
    }

    @Override
    public void markDeselected() {
        markedSelected = false;
    }

    @Override
    public boolean isMarkedSelected() {
        return markedSelected;
    }

    public void addChangeListener(Consumer<FileNode> listener) {
        changeListeners.add(listener);
    }

    public void removeChangeListener(Consumer<FileNode> listener) {
        changeListeners.remove(listener);
    }

    @Override
    public void commitChanges() {
        // The unsaved flag is cleared before listeners are told, so they see the node as saved.
        // The recorded status set is left as it is.
        modifiedFlag = false;
        fireChanged();
    }

    @Override
    public void fireChanged() {
        // On a copy-on-write list, a listener may remove itself or add others during the loop.
        // Listeners added during the loop are not called in this round.
        for (Consumer<FileNode> listener : changeListeners) {
            listener.accept(this);
        }
    }

    public boolean hasDrawMode(DrawMode mode) {
        return drawModes.contains(mode);
    }

    @Override
    public void setDrawMode(DrawMode mode, boolean enable, boolean notify) {
        // Set add and remove report whether anything changed, so listeners hear only real changes.
        boolean changed = enable ? drawModes.add(mode) : drawModes.remove(mode);
        if (changed && notify) {
            fireChanged();
        }
    }

    private void showIn(ViewType type, boolean visible, boolean notify) {
        boolean changed = visible ? shownIn.add(type) : shownIn.remove(type);
        if (changed && notify) {
            fireChanged();
        }
    }

    @Override
    public void setVisibleInTopView(boolean visible, boolean notify) {
        showIn(ViewType.TOP_VIEW, visible, notify);
    }

    @Override
    public void setVisibleInPov(boolean visible, boolean notify) {
        showIn(ViewType.POV, visible, notify);
    }

    @Override
    public void setVisibleIn3D(boolean visible, boolean notify) {
        showIn(ViewType.VIEW3D, visible, notify);
    }

    /** {@code true} if the node is shown in views of the type; for ALL, in any view. */
    @Override
    public boolean matchesView(ViewType type) {
        // ALL means the node is shown in at least one view type.
        return type == ViewType.ALL ? !shownIn.isEmpty() : shownIn.contains(type);
    }

    @Override
    public String toString() {
        return getLabel();
    }

    /** The id of the topmost ancestor (this node's own id if it has no parent). */
    public long getRootId() {
        return getRoot().getId();
    }

    private Context3 context;

    /** The context the node is shown and edited in; null while it has none. */
    public Context3 getContext() {
        return context;
    }

    public void setContext(Context3 context) {
        this.context = context;
    }

    /** The type codes of the node's entities (and its descendants') that are among the given ones, once each. */
    public List<Integer> collectExcluded(List<Integer> typeIds) {
        List<Integer> found = new ArrayList<>();
        if (typeIds == null || typeIds.isEmpty()) {
            return found;
        }
        forEachItem(entity -> {
            Integer type = entity.getTypeId();
            if (typeIds.contains(type) && !found.contains(type)) {
                found.add(type);
            }
        });
        return found;
    }

    /** The file the node was imported from: the location of its file source; null when it has none. */
    public java.nio.file.Path getFile() {
        FileSource source = getSource();
        return source != null ? source.getLocation() : null;
    }

    /** The folder of the file the node was imported from; null when it has none. */
    public java.io.File getLocation() {
        java.nio.file.Path file = getFile();
        java.nio.file.Path folder = file == null ? null : file.toAbsolutePath().getParent();
        return folder == null ? null : folder.toFile();
    }

    /** The name of the file the node was imported from without its extension; null when it has none. */
    public String getBaseName() {
        java.nio.file.Path file = getFile();
        java.nio.file.Path name = file == null ? null : file.getFileName();
        return name == null ? null : org.apache.commons.io.FilenameUtils.getBaseName(name.toString());
    }

    /** The placement of the node: the frame of its document's view; the identity without one. */
    public geometry.Transform getMatrix() {
        Projector3 frame = getProjection();
        return frame != null ? new geometry.Transform(frame.getTransform(false)) : new geometry.Transform();
    }

    /** Properties set on the node by key; a property set to null is removed. */
    private final java.util.Map<PropertyKey, Object> properties = new java.util.concurrent.ConcurrentHashMap<>();

    public void setProperty(PropertyKey key, Object value) {
        // ConcurrentHashMap refuses null values, so null means removal.
        if (value == null) {
            properties.remove(key);
        } else {
            properties.put(key, value);
        }
    }

    @Override
    public Object get(PropertyKey key) {
        return properties.get(key);
    }

    /**
     * Numbers the node and the nodes below it, depth first from this one: each takes the counter's
     * value moved on by step.
     */
    public void assignIndices(java.util.concurrent.atomic.AtomicLong counter, int step) {
        // The counter is moved on before each use: starting at 0 with step 10, this node gets 10,
        // the next node depth first 20, and so on.
        forEachNode(node -> node.setId(counter.addAndGet(step)));
    }


    /** The gizmos drawn for the node (handles, markers), in the order they were added. */
    private final List<AbstractGizmo> gizmos = new CopyOnWriteArrayList<>();

    /** Adds a gizmo drawn for the node, once. */
    public void addGizmo(AbstractGizmo gizmo) {
        if (gizmo != null && !gizmos.contains(gizmo)) {
            gizmos.add(gizmo);
        }
    }

    public boolean removeGizmo(AbstractGizmo gizmo) {
        return gizmos.remove(gizmo);
    }

    /** Runs the action on each gizmo drawn for the node. */
    public void forEachGizmo(Consumer<? super AbstractGizmo> action) {
        for (AbstractGizmo gizmo : gizmos) {
            action.accept(gizmo);
        }
    }

    public boolean isDrawnIn3D() {
        return hasDrawMode(DrawMode.DRAWN_IN_3D);
    }

    public boolean isDrawnInMap() {
        return hasDrawMode(DrawMode.DRAWN_IN_MAP);
    }

    /** Whether the node is drawn in that view: the 3D flag in 3D views, the map flag in top views. */
    public boolean isDrawnIn(AppContext view) {
        if (view == null) {
            return false;
        }
        // A view type other than 3D or top falls back to the plain DRAWN mode. A null view is
        // never drawn.
        if (view.getViewType() == ViewType.VIEW3D) {
            return isDrawnIn3D();
        }
        if (view.getViewType() == ViewType.TOP_VIEW) {
            return isDrawnInMap();
        }
        return hasDrawMode(DrawMode.DRAWN);
    }


    /** Readies a new node: dates it as created now when it has no date yet, and tells the listeners it changed. */
    public void initialize() {
        // Only an undated node is dated, with the same instant for both dates. Calling this again
        // keeps the first dates.
        if (created == null) {
            created = new Date();
            modified = created;
        }
        fireChanged();
    }

    /**
     * Collects the files of the node's entities and of its descendants' for a package written into outputDir: see
     * {@link Entity2#collectPaths}.
     */
    public void collectPaths(java.util.Map<java.nio.file.Path, java.nio.file.Path> relPaths, java.io.File input,
            java.nio.file.Path outputDir, java.nio.file.Path baseDir, boolean deepCopy) {
        forEachEntity(entity -> entity.collectPaths(relPaths, input, outputDir, baseDir, deepCopy));
    }

    // ---------------------------------------------------------------- catalog: cell, sync, status, sharing

    /** The changes recorded on the node and not yet taken into its document. */
    private final java.util.Set<ChangeType> status = EnumSet.noneOf(ChangeType.class);
    /** Named properties of the node (its source path among them); made when first asked for. */
    private ConfigMap props;
    /** The context that took the node's shared copy, null while it has none. */
    private Context2 sharedContext;

    /**
     * A new node for the file, as the last child of parent (the catalog node of the file's source): named as the
     * file, owned as parent is, with the file's path as its source path property ({@link ItemUtils#SOURCE_PATH}).
     * Its status records the attached file when the file exists.
     */
    public static FileNode create(FileNode parent, java.nio.file.Path file) {
        // The new node is owned as its parent is, so it shares the parent's document, index and
        // cell lookups.
        FileNode node = new FileNode(parent != null ? parent.getOwner() : null);
        // file must not be null. A path with no file name, such as a root, uses the whole path as
        // the name.
        node.setName(file.getFileName() != null ? file.getFileName().toString() : file.toString(), false);
        node.getProps().setProperty(ItemUtils.SOURCE_PATH, file.toString());
        // Files.isRegularFile gives false for a missing file or one whose type can't be read, so
        // no status is recorded then.
        if (java.nio.file.Files.isRegularFile(file)) {
            node.status.add(ChangeType.ATTACHED_FILE_MODIFIED);
        }
        if (parent != null) {
            parent.addChild(node);
        }
        return node;
    }

    /** The cell the node belongs to: its owner when that is a cell, else its parent's; null for none. */
    public CellRef getRef() {
        if (owner instanceof CellRef) {
            return (CellRef) owner;
        }
        return parent != null ? parent.getRef() : null;
    }

    /** The node this one is kept in sync with: the main node of its cell; null without a cell or a main node. */
    public FileNode getSync() {
        CellRef ref = getRef();
        return ref != null ? ref.getNode(false) : null;
    }

    /**
     * Takes the state of a node read again: the node gets the state, its recorded changes are taken, and it becomes
     * the file node of the target state (when given); notify tells the listeners.
     */
    public void apply(int newState, AppState target, boolean notify) {
        setState(newState);
        // Recorded changes are dropped, but the modified flag is left as it is.
        status.clear();
        if (target != null) {
            target.setFileNode(this);
        }
        if (notify) {
            fireChanged();
        }
    }

    /** The changes recorded on the node and not yet taken into its document; empty when there are none. */
    public java.util.Set<ChangeType> getStatus() {
        // This returns the live set, not a copy: changing it changes the node's status.
        return status;
    }

    /** The node's named properties. */
    public synchronized ConfigMap getProps() {
        if (props == null) {
            props = new ConfigMap();
        }
        return props;
    }

    /** The node's descriptive properties (its location), kept among its named properties (see {@link #getProps()}). */
    public NodeProperties getProperties() {
        // A new view over the same props on each call, so writes through any of them reach the
        // node.
        return new NodeProperties(getProps());
    }

    /** The descriptive properties of a node, read from and written to its named properties. */
    public static class NodeProperties {
        /** Key of the text that describes where the node is placed. */
        public static final String LOCATION = "location";

        private final ConfigMap props;

        NodeProperties(ConfigMap props) {
            this.props = props;
        }

        /** The text that describes where the node is placed; null when it has none. */
        public String getLocation() {
            return props.getString(LOCATION, null);
        }

        /** Sets the text that describes where the node is placed; null removes it. */
        public void setLocation(String location) {
            if (location == null) {
                props.remove(LOCATION);
            } else {
                props.put(LOCATION, location);
            }
        }
    }

    // ---------------------------------------------------------------- read from an archive

    /** The loader that read the node from its archive; null if it wasn't read by one. */
    private AbstractSceneLoader loader;

    public AbstractSceneLoader getLoader() {
        return loader;
    }

    /** Records the loader that reads the node from its archive. */
    public void attach(AbstractSceneLoader loader) {
        this.loader = loader;
    }

    /**
     * Reads the record of one file node of an archive: its number among its parent's children, id, name and its
     * parent's id (left out for a root), see {@link FileDetector#readRecord}.
     *
     * @return the record, or null when it is empty
     * @throws java.io.IOException when it can't be read; the message names the archive
     */
    public static ConfigMap readEntryInfo(CountingDataInput input, String sourcePath, String resourceName)
            throws java.io.IOException {
        ConfigMap entry;
        try {
            entry = FileDetector.readRecord(input);
        } catch (java.io.IOException ex) {
            throw new java.io.IOException("Can't read a node record of " + sourcePath + " (" + resourceName + "): "
                    + ex.getMessage(), ex);
        }
        // A record with no keys counts as empty and gives null, so callers must treat null as "no
        // node".
        return entry.sortedKeys().isEmpty() ? null : entry;
    }

    /** The source a catalog node stands for, read from its name; NULL for a node that stands for none. */
    public ChangeSource getChangeSource() {
        return ChangeSource.fromNode(getName());
    }

    /** The child node that stands for the source (see {@link #getChangeSource()}); null when there is none. */
    public FileNode findChild(ChangeSource source) {
        for (FileNode child : getChildren()) {
            if (child.getChangeSource() == source) {
                return child;
            }
        }
        return null;
    }

    /** The key the node is shared under: its share property as text; empty when it is not shared. */
    public String getShareKey() {
        Object key = get(ListKey.SHARE);
        return key != null ? key.toString() : "";
    }

    /**
     * Hands the node's shared copy to the context that takes it; with makeCurrent the context becomes the current
     * one.
     */
    public void applyContext(Context2 context, boolean makeCurrent) {
        this.sharedContext = context;
        if (makeCurrent && context != null) {
            context.makeCurrent();
        }
    }

    /** The context that took the node's shared copy; null while it has none. */
    public Context2 getSharedContext() {
        return sharedContext;
    }

    // ---------------------------------------------------------------- catalog: validation, sharing and export state

    /** The status of the node's file as the catalog last set it, and where that status came from. */
    private Status syncStatus = Status.NONE;
    private ChangeSource syncSource = ChangeSource.NULL;
    /** The state of the node's shared copy in its validation (incoming or outgoing, pending, refused...). */
    private ExportType contextState = ExportType.NONE;
    /** Values attached to the node per flag (the share button of the node under SHARE...). */
    private final java.util.Map<TransparencyFlags, Object> flagValues = new java.util.EnumMap<>(TransparencyFlags.class);

    /** The property keys under which {@link #update} records the node's last export. */
    public static final String EXPORT_STATUS = "exportStatus";
    public static final String EXPORT_PATH = "exportPath";
    public static final String EXPORT_FORMAT = "exportFormat";
    public static final String EXPORT_FILTER = "exportFilter";
    public static final String EXPORT_TABLE = "exportTable";

    /**
     * The child of parent (a catalog node) that was loaded from the file at path (its source path property); null when
     * parent is null or has none.
     */
    public static FileNode forPath(FileNode parent, java.nio.file.Path path) {
        if (parent == null || path == null) {
            return null;
        }
        String text = path.toString();
        for (FileNode child : parent.getChildren()) {
            // Only the exact text of the path matches. A differently written path to the same
            // file, such as a relative one, does not.
            if (text.equals(child.getProps().getString(ItemUtils.SOURCE_PATH, null))) {
                return child;
            }
        }
        return null;
    }

    /** Sets the status of the node's file and where it came from (subscriptions or a validation process). */
    public void setStatus(Status status, ChangeSource source) {
        // Nulls become NONE and NULL, so the getters never return null.
        this.syncStatus = status != null ? status : Status.NONE;
        this.syncSource = source != null ? source : ChangeSource.NULL;
    }

    public Status getSyncStatus() {
        return syncStatus;
    }

    public ChangeSource getSyncSource() {
        return syncSource;
    }

    /** Tells the node's listeners that it changed in the given way; with markModified, the change is recorded. */
    public void fireChange(ChangeType type, boolean markModified) {
        if (markModified && type != null) {
            // Only a marked change is recorded and flags the node as modified. Listeners are told
            // either way.
            status.add(type);
            modifiedFlag = true;
        }
        fireChanged();
    }

    /**
     * As {@link #fireChange(ChangeType, boolean)}; a global change also goes to the listeners of the node's document
     * (see {@link #getEvents()}).
     */
    public void fireChange(ChangeType type, boolean markModified, ChangeScope scope) {
        fireChange(type, markModified);
        if (scope == ChangeScope.globally) {
            // The document's channel hears the change after the node's own listeners.
            getEvents().fire(type, this, false, this);
        }
    }

    /** The value attached to the node under the flag; null when there is none. */
    public Object getFlagValue(TransparencyFlags flag) {
        // EnumMap is not thread-safe, so both reads and writes lock on the map.
        synchronized (flagValues) {
            return flagValues.get(flag);
        }
    }

    /** Attaches a value to the node under the flag; null removes it. */
    public void setFlagValue(TransparencyFlags flag, Object value) {
        synchronized (flagValues) {
            if (value == null) {
                flagValues.remove(flag);
            } else {
                flagValues.put(flag, value);
            }
        }
    }

    /** The group of the selected document that shows the node; null without a selected document or such group. */
    public AppState getContextData() {
        Document2 document = SelectionManager.getSelectedDocument();
        AppState root = document != null ? document.getAppState() : null;
        return root != null ? findGroup(root) : null;
    }

    private AppState findGroup(AppState group) {
        // Search runs depth first and returns the first group whose file node is this very node.
        if (group.getFileNode() == this) {
            return group;
        }
        for (AppState child : group.getChildren()) {
            AppState found = findGroup(child);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private int priority;
    private app.effect.ShapeStyle style;

    /** The node's priority, as its record keeps it. */
    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /** The node's drawing style; the default style until one is set. */
    public synchronized app.effect.ShapeStyle getStyle() {
        if (style == null) {
            style = new app.effect.ShapeStyle();
        }
        return style;
    }

    public synchronized void setStyle(app.effect.ShapeStyle style) {
        this.style = style;
    }

    /** A node made from the values of a record: they become its named properties (see {@link #getProps()}). */
    public static FileNode fromMap(ConfigMap values) {
        FileNode node = new FileNode();
        if (values != null) {
            // Keys and values go into the node's props unchanged. A null or empty record gives a
            // bare node.
            for (java.util.Map.Entry<Object, Object> entry : values.entries()) {
                node.getProps().put(entry.getKey(), entry.getValue());
            }
        }
        return node;
    }

    public ExportType getContextState() {
        return contextState;
    }

    /** Sets the state of the node's shared copy in its validation; notify tells the listeners. */
    public void setContextState(ExportType state, boolean notify) {
        this.contextState = state != null ? state : ExportType.NONE;
        if (notify) {
            fireChanged();
        }
    }

    /**
     * Records an export of the node: its status (as the context state), the file written, its format, and the row
     * filter and table it was written with; the listeners are told.
     */
    public void update(ExportType exportStatus, String file, String format, String rowFilter, String tableName) {
        ConfigMap values = getProps();
        // The status is stored by its enum name, and a null status is saved as NONE's name.
        values.setProperty(EXPORT_STATUS, exportStatus != null ? exportStatus.name() : ExportType.NONE.name());
        values.setProperty(EXPORT_PATH, file);
        values.setProperty(EXPORT_FORMAT, format);
        values.setProperty(EXPORT_FILTER, rowFilter);
        values.setProperty(EXPORT_TABLE, tableName);
        // The context state is set last, so listeners it notifies already see the export
        // properties.
        setContextState(exportStatus, true);
    }
}
