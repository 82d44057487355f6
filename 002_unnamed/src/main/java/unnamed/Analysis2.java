package unnamed;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * A node of the analysis tree: a named group with child groups, the items it holds, a property
 * map, a colour, its dates and its state flags (active, hidden, locked, read-only, deleted,
 * shared, export state).
 */
public class Analysis2 implements ActiveTarget, ClickHandler {

    /**
     * The id is -1 until it is set, for example by analyze.
     */
    private long id = -1;
    private String name = "";
    private String label;
    private String title = "";
    private String code;
    private String note;
    private long order;
    private int state;
    private Color color;
    private Analysis2 parent;
    private final List<Analysis2> children = new ArrayList<>();
    private final List<Object> items = new ArrayList<>();
    private final Map<Object, Object> properties = new LinkedHashMap<>();
    private Date created;
    private Date modified;
    private Date date;
    private Date altDate;
    private Date updated;
    private boolean active;
    private boolean hidden;
    private boolean locked;
    private boolean readOnly;
    private boolean deleted;
    private boolean shared;
    private ExportType exportState;

    public Analysis2() {
    }

    public Analysis2(String name) {
        this.name = name;
    }

    // identity

    @Override
    public long getSlot() {
        // The slot is the id, so it is -1 before the tree is numbered.
        return getId();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name, boolean notify) {
        this.name = name;
        // Only with notify is the modification date stamped with the current time.
        touch(notify);
    }

    /** The label shown for the node: its own label, else its name. */
    @Override
    public String getLabel() {
        return label != null ? label : name;
    }

    public void setLabel(String label, boolean notify) {
        this.label = label;
        touch(notify);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDisplayName() {
        // An empty title counts as no title.
        return title != null && !title.isEmpty() ? title : getLabel();
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public long getOrder() {
        return order;
    }

    public long getIndex() {
        return getOrder();
    }

    public void setOrder(long order) {
        this.order = order;
    }

    private int progress;

    /** How far the analysis has got, in percent (0 to 100). */
    public int getValue() {
        return progress;
    }

    public void setProgress(int percent) {
        // The value is clamped: -5 gives 0, and 150 gives 100.
        progress = Math.max(0, Math.min(100, percent));
    }

    /** True once the analysis has run to the end. */
    public boolean isComplete() {
        return progress >= 100;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    // tree

    public Analysis2 getParent() {
        return parent;
    }

    public Analysis2 getParentAnalysis() {
        return parent;
    }

    public boolean isRoot() {
        return parent == null;
    }

    public void addChild(Analysis2 child) {
        // Null is ignored, and so is a child already in the list (by equals).
        if (child == null || children.contains(child)) {
            return;
        }
        if (child.parent != null) {
            // The child is taken off its old parent's list first, so a node is never the child of
            // two nodes.
            child.parent.children.remove(child);
        }
        child.parent = this;
        children.add(child);
    }

    public boolean removeChild(Analysis2 child) {
        if (children.remove(child)) {
            // The parent link is cleared only when the child was actually in this list.
            child.parent = null;
            return true;
        }
        return false;
    }

    public Analysis2 getChild(int index) {
        // An index outside 0 to getChildCount() - 1 throws IndexOutOfBoundsException.
        return children.get(index);
    }

    public int getChildCount() {
        return children.size();
    }

    /** The number of child groups that aren't deleted. */
    public int getChildGroupCount() {
        int n = 0;
        for (Analysis2 c : children) {
            if (!c.isDeleted()) {
                n++;
            }
        }
        return n;
    }

    public List<Analysis2> getChildren() {
        return Collections.unmodifiableList(children);
    }

    public void forEachChild(Consumer<? super Analysis2> action) {
        // Iterating over a copy lets the action add or remove children without a
        // ConcurrentModificationException.
        for (Analysis2 c : new ArrayList<>(children)) {
            action.accept(c);
        }
    }

    public List<Object> getItems() {
        return Collections.unmodifiableList(items);
    }

    private javafx.util.Pair<Item5, Placemark> selectedPair;

    /** Each item of the node with each of its placemarks: item by item, placemarks in order. */
    public List<javafx.util.Pair<Item5, Placemark>> getPairs() {
        List<javafx.util.Pair<Item5, Placemark>> pairs = new ArrayList<>();
        // Items that are not Item5 are skipped.
        for (Object item : new ArrayList<>(items)) {
            if (item instanceof Item5 element) {
                for (Placemark placemark : element.getEntries()) {
                    pairs.add(new javafx.util.Pair<>(element, placemark));
                }
            }
        }
        return pairs;
    }

    /** The item and placemark picked for the node; null until one is. */
    public javafx.util.Pair<Item5, Placemark> getSelectedPair() {
        return selectedPair;
    }

    public void setSelectedPair(javafx.util.Pair<Item5, Placemark> selectedPair) {
        this.selectedPair = selectedPair;
    }

    public void addItem(Object item) {
        // Null items are ignored, and an Item5 is linked back to this analysis.
        if (item != null) {
            items.add(item);
            if (item instanceof Item5) {
                ((Item5) item).setAnalysis(this);
            }
        }
    }

    /** Hands every object of the analysis and of its child analyses to the visitor. */
    public void visitItems(Consumer<? super Item5> visitor) {
        // This analysis's own items come first, then each child's subtree, depth first.
        forEachItem(item -> {
            if (item instanceof Item5) {
                visitor.accept((Item5) item);
            }
        });
        for (Analysis2 child : getChildren()) {
            child.visitItems(visitor);
        }
    }

    /** The layer of the analysis: the one of its first object that belongs to an open layer; null without one. */
    @Override
    public AppConfig getConfig() {
        for (Object item : getItems()) {
            // The first item in list order with a config wins.
            if (item instanceof Item5 && ((Item5) item).getConfig() != null) {
                return ((Item5) item).getConfig();
            }
        }
        return null;
    }

    /** The box around the boxes of the analysis's objects and child analyses; not valid when none has one. */
    @Override
    public BoundingBox2 getBounds() {
        BoundingBox2 bounds = new BoundingBox2();
        visitItems(item -> {
            BoundingBox2 box = item.getBounds();
            // Invalid boxes are skipped, so the result stays invalid when no item has a box.
            if (BoundingBox2.isValid(box)) {
                bounds.include(box);
            }
        });
        return bounds;
    }

    /** True when one of the analysis's objects is shown in the view. */
    @Override
    public boolean isVisibleTo(Listenable view) {
        // A one-element array lets the lambda change the result. Every item is still visited after
        // a true.
        boolean[] shown = {false};
        visitItems(item -> shown[0] |= item.isVisibleTo(view));
        return shown[0];
    }

    public boolean removeItem(Object item) {
        return items.remove(item);
    }

    /** Removes every object of the analysis (not those of its child analyses). */
    public void clearItems() {
        items.clear();
    }

    public long getCount() {
        return items.size();
    }

    public void forEachItem(Consumer<Object> action) {
        for (Object item : new ArrayList<>(items)) {
            action.accept(item);
        }
    }

    /** Hands each of the analysis's objects that is a shape (an {@link Item5}) to the action. */
    public void forEachShape(Consumer<? super Item5> action) {
        for (Object item : new ArrayList<>(items)) {
            if (item instanceof Item5 shape) {
                action.accept(shape);
            }
        }
    }

    // properties

    /** The property as text, or {@code null} if not set. */
    public String getProperty(Object key) {
        Object v = properties.get(key);
        return v == null ? null : v.toString();
    }

    public Object getPropertyValue(Object key) {
        return properties.get(key);
    }

    public String getPropertyText(Object key) {
        return getProperty(key);
    }

    /** Sets the property; a null value removes it. */
    public void setProperty(Object key, Object value) {
        setProperty(key, value, true);
    }

    public void setProperty(Object key, Object value, boolean notify) {
        // A null value removes the key, so a property is never stored as null.
        if (value == null) {
            properties.remove(key);
        } else {
            properties.put(key, value);
        }
        touch(notify);
    }

    /** Sets the value of a column (an AnalysisColumn or another key); a null value removes it. */
    public void setValue(Object column, Object value, boolean notify) {
        setProperty(column, value, notify);
    }

    // dates

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getModificationDate() {
        return modified;
    }

    public void setModificationDate(Date modified, boolean notify) {
        this.modified = modified;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public void setModified(Date modified, boolean notify) {
        this.modified = modified;
    }

    /** The date of the node: its own date, else its creation date. */
    public Date getDate() {
        return date != null ? date : created;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Date getAltDate() {
        return altDate;
    }

    public void setAltDate(Date altDate) {
        this.altDate = altDate;
    }

    public Date getOriginDate() {
        return created;
    }

    public void setTimestamp(Date timestamp, boolean notify) {
        this.date = timestamp;
        touch(notify);
    }

    public void setUpdated(Date updated, boolean notify) {
        this.updated = updated;
    }

    public Date getUpdated() {
        return updated;
    }

    private void touch(boolean notify) {
        if (notify) {
            // Without notify the modification date stays as it was.
            this.modified = new Date();
        }
    }

    private final PropertyStore store = new PropertyStore();
    private ChangeType lastChange;
    private ChangeScope changeScope;

    /**
     * A ConcurrentHashMap rejects null keys and null values with NullPointerException.
     */
    private final java.util.Map<String, Object> metadata = new java.util.concurrent.ConcurrentHashMap<>();

    /** Free values recorded about the analysis (the file it was read from...), by name. */
    public java.util.Map<String, Object> getMetadata() {
        return metadata;
    }

    /** The path of the file the analysis was read from (its file path property); null if none. */
    public String getFileField() {
        return getProperty(PropertyKeys.FILE_PATH);
    }

    private ActionRunner source;

    /** The results groups the analysis belongs to; null when it belongs to none. */
    public ActionRunner getSource() {
        return source;
    }

    public void setSource(ActionRunner source) {
        this.source = source;
    }

    /** The runner that keeps the analysis by id to attach it to documents: its source; null without one. */
    public ActionRunner getCache() {
        // The source counts only while it still holds this analysis.
        return source != null && source.holds(this) ? source : null;
    }

    /** The properties set on the analysis, by key. */
    public Map<Object, Object> getSettings() {
        return Collections.unmodifiableMap(properties);
    }

    /**
     * The analysis of the file under the group: the group's child read from that path, else a new child named after
     * the file (kept by the group's runner). Without a group the new analysis stands alone.
     */
    public static Analysis2 attach(Analysis2 group, java.nio.file.Path path) {
        // A null path throws NullPointerException.
        String file = path.toString();
        if (group != null) {
            for (Analysis2 child : group.getChildren()) {
                // Paths are matched by their exact string, and the first matching child is
                // returned.
                if (file.equals(child.getFileField())) {
                    return child;
                }
            }
        }
        // getFileName is null for a root path, so the whole path string becomes the name.
        Analysis2 analysis = new Analysis2(path.getFileName() != null ? path.getFileName().toString() : file);
        // notify is false, so the new analysis's modification date stays null.
        analysis.setProperty(PropertyKeys.FILE_PATH, file, false);
        if (group != null) {
            // The analysis is attached as a child before it is registered with the group's runner.
            group.addChild(analysis);
            if (group.getSource() != null) {
                group.getSource().register(analysis);
            }
        }
        return analysis;
    }

    /** The view element attached to the analysis under the key (its share button...); null if none. */
    public Object getElement(ElementKeys key) {
        return store.getObject(key.name());
    }

    public void setElement(ElementKeys key, Object element) {
        store.set(key.name(), element);
    }

    /** Records the file field value the analysis was made from among its properties. */
    public void setCleanup(Cleanup source, boolean notify) {
        setProperty(Cleanup.class, source, notify);
    }

    /** The named values the views attach to the analysis (its entry, its editor...). */
    public PropertyStore getProperties() {
        return store;
    }

    /** Records the kind of the last change of the analysis and how far its notice travels. */
    public void setChangeFlag(ChangeType type, boolean notify, ChangeScope scope) {
        this.lastChange = type;
        this.changeScope = scope;
        touch(notify);
    }

    public ChangeType getLastChange() {
        return lastChange;
    }

    public ChangeScope getChangeScope() {
        return changeScope;
    }

    /** The time the analysis covers, in milliseconds: from its date to its alternative date; 0 without both. */
    public long getSpan() {
        // Both dates are needed for a span.
        if (date == null || altDate == null) {
            return 0L;
        }
        // The absolute value makes the order of the dates irrelevant: 1000 and 4000 ms give 3000
        // either way.
        return Math.abs(altDate.getTime() - date.getTime());
    }

    // state

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    @Override
    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    private Element4 rootElement;
    private Element4 activeRoot;

    /** The element of the document tree that stands for the scene; null if none. */
    public Element4 getRoot() {
        return rootElement;
    }

    public void setRoot(Element4 root) {
        this.rootElement = root;
    }

    /** The element new objects go under: the one made active, else (when asked) the root. */
    public Element4 getActiveRoot(boolean orRoot) {
        // With orRoot false, no active element gives null even when a root exists.
        return activeRoot != null ? activeRoot : (orRoot ? rootElement : null);
    }

    public void setActiveRoot(Element4 element) {
        this.activeRoot = element;
    }

    /** Adds the object to the scene, recording the change when asked. */
    public void add(Item5 item, boolean notify) {
        addItem(item);
        touch(notify);
    }

    private AbstractSceneLoader loader;

    /** The loader that read the analysis from its file; null if it wasn't read by one. */
    public AbstractSceneLoader getLoader() {
        return loader;
    }

    public void setLoader(AbstractSceneLoader loader) {
        this.loader = loader;
    }

    private ModelContext modelContext;

    /** The record of the model the analysis was read from (file, format, raw bytes); null if none. */
    public ModelContext getContext() {
        return modelContext;
    }

    public void setContext(ModelContext context) {
        this.modelContext = context;
    }

    /** Keeps the record of the model the analysis was read from. */
    public void attach(ModelContext context) {
        setContext(context);
    }

    /**
     * Sets the state flags given (null leaves a flag as it is) on the analysis and its child analyses,
     * recording the change when asked.
     */
    public void applyFilter(Boolean active, Boolean locked, Boolean visible, Boolean readOnly, Boolean shared,
            boolean notify) {
        // A null argument leaves that flag as it is.
        if (active != null) {
            setActive(active);
        }
        if (locked != null) {
            setLocked(locked);
        }
        if (visible != null) {
            // visible is stored inverted, as hidden.
            setHidden(!visible);
        }
        if (readOnly != null) {
            setReadOnly(readOnly);
        }
        if (shared != null) {
            setShared(shared);
        }
        // Each node of the subtree is stamped when notify is true.
        touch(notify);
        for (Analysis2 child : getChildren()) {
            // The children get the same arguments, so the whole subtree ends up with these flags.
            child.applyFilter(active, locked, visible, readOnly, shared, notify);
        }
    }

    public boolean isReadOnly() {
        // A locked node always counts as read only.
        return readOnly || locked;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isDeleted() {
        return deleted;
    }

    /** Permission to move the group (drag it elsewhere in the tree). */
    public static final int PERMISSION_MOVE = 1;
    /** Permission to rename the group. */
    public static final int PERMISSION_RENAME = 2;
    /** Permission to add entries (sub-groups) to the group. */
    public static final int PERMISSION_ADD = 4;
    /** Permission to drop items onto the group. */
    public static final int PERMISSION_RECEIVE = 8;

    /** The permissions granted on the group, PERMISSION_ bits; all of them unless restricted. */
    private int permissions = PERMISSION_MOVE | PERMISSION_RENAME | PERMISSION_ADD | PERMISSION_RECEIVE;

    public int getPermissions() {
        return permissions;
    }

    public void setPermissions(int permissions) {
        this.permissions = permissions;
    }

    /** Whether all the PERMISSION_ bits asked are granted; a deleted group grants none. */
    public boolean hasPermission(int permission) {
        // Every bit asked for must be set. With only MOVE granted, hasPermission(PERMISSION_MOVE |
        // PERMISSION_ADD) is false.
        return !isDeleted() && (permissions & permission) == permission;
    }

    /** Whether the group may be taken away: it is neither read only (nor locked) nor deleted already. */
    public boolean isRemovable() {
        return !isReadOnly() && !isDeleted();
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public ExportType getExportState() {
        return exportState;
    }

    public void setExportState(ExportType exportState, boolean notify) {
        this.exportState = exportState;
        touch(notify);
    }

    /** The export state as text (its name), null when the node was never exported. */
    public String getStatusText() {
        return exportState == null ? null : exportState.name();
    }

    @Override
    public String toString() {
        return getDisplayName();
    }

    /** The group's menu: show or hide it, lock or unlock it. */
    public List<MenuItem> getMenuItems(InputContext context) {
        List<MenuItem> items = new ArrayList<>();
        // The label comes from the state when the menu is built; the action reads the state when
        // it runs.
        items.add(new TextMenuItem(new LocalizedMessage(isHidden() ? "Show" : "Hide"), "", () -> setHidden(!isHidden())));
        items.add(new TextMenuItem(new LocalizedMessage(isLocked() ? "Unlock" : "Lock"), "", () -> setLocked(!isLocked())));
        return items;
    }

    @Override
    public java.util.Collection<MenuItem> collectItems(InputContext context) {
        return getMenuItems(context);
    }

    private Layer2 layer;
    private ElementType3 elementType = ElementType3.NULL;

    /** The layer the analysis stands for; null while no layer shows it. */
    public Layer2 getLayer() {
        return layer;
    }

    public void setLayer(Layer2 layer) {
        this.layer = layer;
    }

    /** The key of the layer the analysis stands for: its layer's key, else its own name. */
    public String getLayerKey() {
        return layer != null ? layer.getKey() : name;
    }

    /** The material of the analysis's layer; null without a layer. */
    public Material3 getMaterial() {
        return layer != null ? layer.getMaterial() : null;
    }

    /** The kind of element folder the analysis is (a results group's type); NULL for a plain analysis. */
    public ElementType3 getElement() {
        return elementType;
    }

    public void setElementType(ElementType3 elementType) {
        // Null is stored as ElementType3.NULL, so getElement never returns null.
        this.elementType = elementType != null ? elementType : ElementType3.NULL;
    }

    /** Sets the named property (a null value removes it). */
    public void setAttribute(String key, Object value, boolean notify) {
        setProperty(key, value, notify);
    }

    /** Records an export of the analysis: its export state and the file, id, keyword and name it was exported as. */
    public void markExported(ExportType status, String path, String exportId, String keyword, String exportName) {
        // A null argument removes that property. None of these four stamps the date; only
        // setExportState below does.
        setProperty("exportPath", path, false);
        setProperty("exportId", exportId, false);
        setProperty("exportKeyword", keyword, false);
        setProperty("exportName", exportName, false);
        setExportState(status, true);
    }

    /**
     * Numbers the analysis tree before it is written: this analysis, then its child analyses depth first, each takes
     * the counter advanced by step as its id.
     */
    public void analyze(java.util.concurrent.atomic.AtomicLong counter, int step) {
        // The counter is advanced before it is used. Starting from 0 with step 1, the root gets 1,
        // its first child 2, that child's first child 3, and the root's second child 4.
        setId(counter.addAndGet(step));
        for (Analysis2 child : getChildren()) {
            child.analyze(counter, step);
        }
    }

    // where the analysis is drawn: in the 3D views, in the map (top) views

    private final java.util.EnumSet<DrawMode> drawModes = java.util.EnumSet.of(DrawMode.DRAWN);

    public boolean hasFlag(DrawMode mode) {
        return drawModes.contains(mode);
    }

    /** Whether the group's transparency can be set: it is drawn in the 3D views, where content is seen through. */
    public boolean supportsTransparency() {
        return hasFlag(DrawMode.DRAWN_IN_3D);
    }

    /** Sets or clears where the analysis is drawn; with notify its listeners are told when it changed. */
    public void setFlag(DrawMode mode, boolean enabled, boolean notify) {
        // EnumSet add and remove report whether the set changed, so a call that changes nothing
        // sends no notice.
        boolean changed = enabled ? drawModes.add(mode) : drawModes.remove(mode);
        if (changed && notify) {
            ChangeType type = mode == DrawMode.DRAWN_IN_3D ? ChangeType.DRAWN_ON_3D_MODIFIED
                    : mode == DrawMode.DRAWN_IN_MAP ? ChangeType.DRAWN_ON_TOP_VIEW_MODIFIED : ChangeType.MODIFY;
            // The current change scope is kept, and only the kind of change and the date are
            // updated.
            setChangeFlag(type, true, getChangeScope());
        }
    }

    public boolean isDrawnIn3D() {
        return hasFlag(DrawMode.DRAWN_IN_3D);
    }

    public boolean isDrawnInMap() {
        return hasFlag(DrawMode.DRAWN_IN_MAP);
    }

    /** Whether the analysis is drawn in that view: the 3D flag in 3D views, the map flag in top views. */
    public boolean isDrawnIn(Listenable view) {
        // A null view is never drawn in. Views that are neither 3D nor top views follow the plain
        // DRAWN flag.
        if (view == null) {
            return false;
        }
        if (view.getAttachment() == Attachment2.VIEW3D) {
            return isDrawnIn3D();
        }
        if (view.getAttachment() == Attachment2.TOP_VIEW) {
            return isDrawnInMap();
        }
        return hasFlag(DrawMode.DRAWN);
    }

    // ---------------------------------------------------------------- reading scene files

    /**
     * Reads the record of one layer of a scene file: its properties (id, name, parent id...), written as a property
     * map (see {@link Archiver#readProperties}).
     *
     * @param sourcePath   path of the file read, named in the error
     * @param resourceName name of the resource read, named in the error
     * @return the layer's properties; null for an empty record, which gives no layer
     * @throws java.io.IOException when the record can't be read (nor the rest of the file)
     */
    public static PropertyMap readLayerHeader(CountingDataInputStream input, String sourcePath, String resourceName)
            throws java.io.IOException {
        PropertyMap layer;
        try {
            layer = Archiver.readProperties(input);
        } catch (java.io.IOException ex) {
            // The error is rethrown with the file and resource named, and the original is kept as
            // the cause.
            throw new java.io.IOException("Can't read a layer record of " + sourcePath + " (" + resourceName + "): "
                    + ex.getMessage(), ex);
        }
        // An empty record gives null rather than an empty map.
        return layer.size() > 0 ? layer : null;
    }

    /**
     * Reads a converted scene file, whose objects make one layer: the layer is made under parent for the scene
     * (target when given, else a new scene), then the objects are read up to the end of the input and placed in it
     * (see {@link SceneLoader#loadItem}).
     *
     * @param layerName   name of the layer; null for the scene's name
     * @param reuseType   objects go to the handler of the layer's material (when it has one)
     * @param useNames    passed to the handler with each object
     * @param pruneLeaves the header's flag that leaves the name check out; the layer made here takes the objects
     *                    whatever its name
     * @return the scene read
     */
    public static Analysis2 read(CountingDataInputStream input, String sourcePath, String resourceName, Analysis2 target,
            String layerName, SettingsMap styles, Color color, Layer2 parent, boolean reuseType, boolean useNames,
            boolean pruneLeaves, java.nio.file.Path resourcePath, geometry.Matrix4dExt transform,
            ExportOptions2 exportOptions, java.io.File skinPath,
            Map<String, List<ZipExtraction>> fileIndex, DataSource2 report,
            java.util.function.BiConsumer<Long, Long> progress, long[] profileNs, PropertyMap counts,
            java.util.concurrent.atomic.AtomicInteger processedCount,
            java.util.concurrent.atomic.AtomicInteger skippedCount, ProgressState state) throws java.io.IOException {
        // Without a target, the new scene is named after layerName, else after the resource.
        Analysis2 scene = target != null ? target : new Analysis2(layerName != null ? layerName : resourceName);
        scene.setSource(sourcePath != null ? new java.io.File(sourcePath) : null, resourceName);
        String name = layerName != null ? layerName : scene.getName();
        // Without a parent or its context, the shared AppContext2 instance is used.
        AppContext2 context = parent != null && parent.getContext() != null ? parent.getContext()
                : AppContext2.getInstance();
        Layer2 layer = Layer2.create(scene, new PropertyMap(), context, name, styles, color, parent, reuseType,
                useNames);
        Material3 material = parent != null ? parent.getMaterial() : null;
        // Reading stops when available() reports 0 or loadItem returns null; a null leaves the
        // rest of the input unread.
        while (input.available() > 0) {
            // Progress is reported before each object is read.
            AbstractSceneLoader.updateProgress(input, state, progress, report);
            Item5 item = SceneLoader.loadItem(input, sourcePath, resourceName, resourcePath, transform, exportOptions,
                    skinPath, fileIndex, reuseType, useNames, layer, material, null, null, null, report, profileNs,
                    counts, processedCount, skippedCount);
            if (item == null) {
                break;
            }
        }
        return scene;
    }

    /** How the next {@link #refresh()} ends, as {@link #configure(boolean, boolean)} set it. */
    private boolean refreshNotify;
    private boolean refreshReady;

    /** Sets how the next {@link #refresh()} ends: with notify the analysis hears it changed; with ready it turns active. */
    public void configure(boolean notify, boolean ready) {
        this.refreshNotify = notify;
        this.refreshReady = ready;
    }

    /** Ends a task on the analysis as {@link #configure(boolean, boolean)} set: see {@link #refresh(boolean, boolean, double)}. */
    public void refresh() {
        // Passing progress 1.0 lets the ready flag activate the analysis.
        refresh(refreshNotify, refreshReady, 1.0);
    }

    /** The placement of the analysis: the matrix of its configuration; the identity without one. */
    public geometry.Matrix4dExt getMatrix() {
        AppConfig config = getConfig();
        geometry.Matrix4dExt matrix = config != null ? config.getMatrix(false) : null;
        // Without a config or matrix, a fresh identity matrix is returned.
        if (matrix == null) {
            matrix = new geometry.Matrix4dExt();
            matrix.setIdentity();
        }
        return matrix;
    }

    /** The file the analysis was read from; null when it was not read from a file. */
    private java.io.File sourceFile;
    /** The name of the resource the analysis was read from; null when it was not read. */
    private String sourceName;

    public java.io.File getSourceFile() {
        return sourceFile;
    }

    public String getSourceName() {
        return sourceName;
    }

    /** The file the analysis was read from as a URI; null when it was not read from a file. */
    public java.net.URI getSourceUri() {
        return sourceFile != null ? sourceFile.toURI() : null;
    }

    /** Records where the analysis was read from: the file (null for none) and the resource's name. */
    public void setSource(java.io.File file, String name) {
        this.sourceFile = file;
        this.sourceName = name;
    }

    /** Adds a written shape to the analysis's objects: same as {@link #addItem(Object)}. */
    public void addShape(ModelItem shape) {
        addItem(shape);
    }

    /**
     * Writes the node's layer record to the options' output as the scene loader reads it (see
     * {@link #readLayerHeader}): a property record with its number among its parent's children, id, name and its
     * parent's id (left out for a root). With offsets in the options, the node's offset in the output is recorded first.
     */
    public void write(ExportOptions3 options) {
        java.io.DataOutputStream out = options.getOutput();
        // Without an output nothing is written and no offset is recorded.
        if (out == null) {
            return;
        }
        try {
            if (options.getOffsets() != null) {
                // The offset is taken before the record is written, so it points at the start of
                // this node's record.
                options.getOffsets().put(this, (long) out.size());
            }
            Map<String, Object> record = new LinkedHashMap<>();
            // A root is numbered 0. A child's number is its index among its parent's children,
            // found by equals.
            record.put(SceneLoader.layerNumberKey(), parent != null ? parent.children.indexOf(this) : 0);
            // The cast keeps only the low 32 bits of the id.
            record.put(SceneLoader.layerIdKey(), (int) getId());
            record.put(SceneLoader.layerNameKey(), getName() != null ? getName() : "");
            if (parent != null) {
                for (String key : SceneLoader.layerParentKeys()) {
                    // The same parent id is written under every parent key.
                    record.put(key, (int) parent.getId());
                }
            }
            Archiver.writeProperties(out, record);
        } catch (java.io.IOException e) {
            // Write errors are logged, not passed to the caller.
            Log.LOGGER.error(Log.stackTrace(e));
        }
    }
}
