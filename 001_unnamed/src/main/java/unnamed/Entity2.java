package unnamed;

import geometry.Transform;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.stream.Stream;

/**
 * Base of the objects of a 3D scene: an entity with an id, a name, a place in the file tree,
 * a transform and scale, free attributes and metadata, landmarks, and display state (visible,
 * locked, selected...). Shapes derive from it and supply their geometry.
 */
public class Entity2 implements ActiveModel, Item2, ItemKey, Bindable, SceneTarget, SceneNode, EntityModel {

    /**
     * The index is the type code, and the codes are written into files, so the order of the names
     * must stay as it is.
     */
    private static final String[] TYPE_NAMES = { "Entity", "Point", "Line", "Surface", "Solid", "Mesh", "Group" };

    protected AppContext3 appContext;
    protected Geometry2 geometry;

    private long id;
    /**
     * Kept apart from id because 0 may be a real id; hasId and matches rely on this flag.
     */
    private boolean idAssigned;
    private String name = "";
    private String label;
    private String description = "";
    private Color color = Color.WHITE;
    private float alpha = 1f;
    private String material;
    private Date created;
    private Date modified;
    private boolean modifiedFlag;

    private Entity2 parent;
    private FileNode fileNode;

    private Transform transform = new Transform();
    private float scale = 1f;

    private final Map<String, Object> attributes = new LinkedHashMap<>();
    private final Map<String, Object> metadata = new LinkedHashMap<>();
    private final Map<String, Object> properties = new LinkedHashMap<>();
    private final List<Landmark> landmarks = new ArrayList<>();

    private boolean visible = true;
    protected boolean locked;
    private boolean floating;
    protected boolean selected;
    private boolean markedSelected;
    private boolean selectable = true;
    private boolean pickable = true;
    private boolean pinned;
    private boolean active;
    private boolean helper;
    /**
     * Starts true, so the first update() rebuilds.
     */
    private boolean dirty = true;

    public Entity2() {
    }

    public Entity2(AppContext3 appContext, Geometry2 geometry) {
        init(appContext, geometry);
    }

    /** Attaches the entity to its application context and geometry store. */
    public void init(AppContext3 appContext, Geometry2 geometry) {
        this.appContext = appContext;
        this.geometry = geometry;
        // Both dates start as the same Date instance.
        this.created = new Date();
        this.modified = this.created;
    }

    public AppContext3 getAppContext() {
        return appContext;
    }

    public Geometry2 getGeometry() {
        return geometry;
    }

    public Geometry2 getDocument() {
        return geometry;
    }

    public Geometry2 getProjector() {
        return geometry;
    }

    // ---------------------------------------------------------------- identity

    /** The identifier the entity is known by: its name. */
    public String getIdentifier() {
        return getName();
    }

    public long getId() {
        return id;
    }

    /**
     * @param markModified also mark the entity as changed
     */
    public void setId(long id, boolean markModified) {
        this.id = id;
        // Any id, 0 included, counts as assigned from now on.
        this.idAssigned = true;
        if (markModified) {
            markChanged(true);
        }
    }

    public boolean hasId() {
        return idAssigned;
    }

    /** Whether the other entity stands for the same object: it is this one, or has the same id in the same document. */
    public boolean matches(Entity2 other) {
        if (other == this) {
            return true;
        }
        // Both ids must be assigned, and the documents are compared by reference. The same id in
        // another document is a different entity.
        return other != null && idAssigned && other.idAssigned && id == other.id && getDocument() == other.getDocument();
    }

    /** Code of the entity's type, written into files; subclasses return their own. */
    public int getTypeId() {
        return 0;
    }

    public String getTypeName() {
        return typeName(getTypeId());
    }

    /** Name of a type code, for reports. */
    public static String typeName(int typeId) {
        // Example: code 2 gives "Line", and code 9 gives "Type 9".
        return typeId >= 0 && typeId < TYPE_NAMES.length ? TYPE_NAMES[typeId] : "Type " + typeId;
    }

    /** Name given to the n-th unnamed entity. */
    public static String defaultName(int index) {
        return "Entity " + index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name, boolean markModified) {
        this.name = name == null ? "" : name;
        if (markModified) {
            markChanged(true);
        }
    }

    public String getLabel() {
        // An empty label counts as none, and the name shows instead.
        return label != null && !label.isEmpty() ? label : name;
    }

    /** What the shape was fitted against: the target geometry, the elements kept out of the fit, inverted or not, the mode. */
    public ProfileSummary evaluate(Geometry2 target, java.util.List<SceneElement> exclusions, boolean invert, int mode) {
        // A target whose name is null gives the text "null".
        String targetName = target != null ? String.valueOf(target.getName()) : "";
        return new ProfileSummary(getLabel(), targetName, exclusions != null ? exclusions.size() : 0, invert, mode);
    }

    public void setLabel(String label, boolean markModified) {
        this.label = label;
        if (markModified) {
            markChanged(true);
        }
    }

    public String getDisplayName() {
        return getLabel();
    }

    public String getTitle() {
        return getDisplayName();
    }

    public String getLabelText() {
        return getLabel();
    }

    public String getItemName() {
        return getName();
    }

    public void setDisplayName(String displayName, boolean markModified) {
        setLabel(displayName, markModified);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description == null ? "" : description;
    }

    /** One line describing the entity: type and name. */
    public String describe() {
        return getTypeName() + " " + getDisplayName();
    }

    // ---------------------------------------------------------------- tree

    public Entity2 getParent() {
        return parent;
    }

    /** The entity's layer in the hierarchy: 0 for an entity without a parent, one more than its parent's. */
    public int getLayer() {
        // The count stops at 10 000, so the walk always ends. Example: an entity whose parent has
        // a parent without one is at layer 2.
        int layer = 0;
        for (Entity2 p = parent; p != null && layer < 10_000; p = p.parent) {
            layer++;
        }
        return layer;
    }

    public Entity2 getParentEntity() {
        return parent;
    }

    public void setParent(Entity2 parent) {
        this.parent = parent;
    }

    public long getParentId() {
        // A parent entity's id wins over the stored parentId, which counts only while there is no
        // parent entity.
        return parent == null ? parentId : parent.getId();
    }

    // ---------------------------------------------------------------- place in an archive

    /** Id of the file node record of the archive the entity was read into (0 for the archive's root). */
    private long parentId;
    /** Number of the entity within its file node, as the archive gives it. */
    private long nodeNumber;

    /** Sets the id of the archive's file node record the entity belongs to; used while it has no parent entity. */
    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    /** Number of the entity within its file node, as the archive gives it. */
    public long getNodeNumber() {
        return nodeNumber;
    }

    public void setNodeNumber(long nodeNumber) {
        this.nodeNumber = nodeNumber;
    }

    /** Places the entity by the matrix: the matrix times its transform (the world placement of an import). */
    public void applyTransform(geometry.Matrix4dExt matrix) {
        if (matrix != null) {
            // The matrix is applied after the entity's transform: matrix · transform.
            geometry.Matrix4dExt placed = new geometry.Matrix4dExt(matrix);
            placed.mul(getTransformMatrix());
            setTransform(new Transform(placed));
        }
    }

    /** Ends the loading of the entity: it is readied (see initialize) and counts as unchanged. */
    public void finishLoading() {
        initialize();
        // The changed flag is cleared after initialize, so loading leaves the entity unchanged.
        setModified(false);
    }

    public FileNode getFileNode() {
        return fileNode;
    }

    /** Whether the entity is flagged: the node that holds it is. */
    public boolean isFlagged() {
        return fileNode != null && fileNode.isFlagged();
    }

    public FileNode getFileTree() {
        return fileNode;
    }

    /** The file node that holds the entity. */
    public FileNode getParentNode() {
        return fileNode;
    }

    public void setFileNode(FileNode fileNode) {
        this.fileNode = fileNode;
    }

    // ---------------------------------------------------------------- dates

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public void setCreationDate(Date created) {
        setCreated(created);
    }

    public Date getModified() {
        return modified;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public void setModificationDate(Date modified, boolean markModified) {
        this.modified = modified;
        if (markModified) {
            // This sets only the changed flag. Unlike markChanged it does not mark the entity for
            // a rebuild.
            modifiedFlag = true;
        }
    }

    public void setDate(Date date) {
        this.created = date;
        this.modified = date;
    }

    public boolean isModified() {
        return modifiedFlag;
    }

    public void setModified(boolean modified) {
        this.modifiedFlag = modified;
    }

    /** Records a change: the modification date, the changed flag, and (if asked) a rebuild. */
    public void markChanged(boolean rebuild) {
        // Every recorded change takes the current time as the modification date.
        modified = new Date();
        modifiedFlag = true;
        if (rebuild) {
            dirty = true;
        }
    }

    // ---------------------------------------------------------------- appearance

    public Color getColor() {
        return color;
    }

    public void setColor(Color color, boolean markModified, boolean recursive) {
        this.color = color;
        if (markModified) {
            markChanged(false);
        }
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha, boolean markModified) {
        // Clamped to 0 to 1, so 1.5 is stored as 1.
        this.alpha = Math.max(0f, Math.min(1f, alpha));
        if (markModified) {
            markChanged(false);
        }
    }

    public String getMaterial() {
        return material;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    // ---------------------------------------------------------------- transform

    public Transform getTransform() {
        return transform;
    }

    public void setTransform(Transform transform) {
        // The transform is stored as given, not copied, and null means the identity. setMatrix and
        // setPlacement pass a copy instead.
        this.transform = transform == null ? new Transform() : transform;
        dirty = true;
    }

    public Transform getMatrix() {
        // Returns a copy; getTransform returns the live transform.
        return new Transform(transform);
    }

    public void setMatrix(Transform matrix) {
        setTransform(matrix == null ? null : new Transform(matrix));
    }

    public Transform getLocalTransform() {
        return transform;
    }

    public Transform getPlacement() {
        return transform;
    }

    public Transform getInverseTransform() {
        // The transform is copied before inverting, so the entity's own transform is not touched.
        Transform inverse = new Transform(transform);
        inverse.invert();
        return inverse;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale, boolean markModified) {
        this.scale = scale;
        dirty = true;
        if (markModified) {
            markChanged(true);
        }
    }

    /** A length in model units, or scaled to world units when world is true. */
    protected float scaleLength(float length, boolean model) {
        // Example: a length of 2 at scale 1.5 gives 3 unless model is true.
        return model ? length : length * scale;
    }

    // ---------------------------------------------------------------- attributes

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public Object getAttributeValue(String key) {
        return attributes.get(key);
    }

    public void setAttribute(String key, Object value, boolean markModified) {
        attributes.put(key, value);
        if (markModified) {
            markChanged(false);
        }
    }

    public void removeAttribute(String key, boolean markModified) {
        // remove returns null both for a missing key and for a key mapped to null. Removing such a
        // key does not mark the entity changed.
        if (attributes.remove(key) != null && markModified) {
            markChanged(false);
        }
    }

    public Object getMetadata(String key) {
        return metadata.get(key);
    }

    public void setMetadata(String key, Object value, boolean markModified) {
        metadata.put(key, value);
        if (markModified) {
            markChanged(false);
        }
    }

    /** A property, an attribute if there is no property of that name. */
    public Object get(String key) {
        Object v = properties.get(key);
        // A property mapped to null counts as absent, so the attribute of that name shows through.
        return v != null ? v : attributes.get(key);
    }

    public Object getPropertyValue(String key) {
        return properties.get(key);
    }

    public void setProperty(String key, Object value, boolean markModified) {
        properties.put(key, value);
        if (markModified) {
            markChanged(false);
        }
    }

    /**
     * Sets a typed property. The whole matrix ({@link Alignment#MATRIX}) is the entity's own transform and is
     * set as such; other keys are kept as typed properties. Returns whether the value was taken (for a typed
     * property: whether it changed), as subclasses that handle keys of their own answer.
     */
    public boolean setProperty(PropertyKey key, Object value, boolean markModified) {
        // MATRIX is taken as the transform only with a Matrix4d value. Any other value under that
        // key falls through and is stored as a plain property named after the key.
        if (key == Alignment.MATRIX && value instanceof org.jogamp.vecmath.Matrix4d) {
            setMatrix(new Transform((org.jogamp.vecmath.Matrix4d) value));
            if (markModified) {
                markChanged(true);
            }
            // This reports true even when the matrix equals the current transform.
            return true;
        }
        return setPropertyValue(key, value, markModified);
    }

    public void setProperty(String key, String value, boolean markModified) {
        setProperty(key, (Object) value, markModified);
    }

    public void setProperty(String key, Entity2 value, boolean markModified) {
        setProperty(key, (Object) value, markModified);
    }

    /** The value of a typed property; subclasses answer the properties they compute. */
    public Object getPropertyValue(PropertyKey key) {
        return properties.get(key.name());
    }

    /**
     * Sets a typed property; returns whether the value changed.
     *
     * @param markModified also mark the entity as changed
     */
    public boolean setPropertyValue(PropertyKey key, Object value, boolean markModified) {
        // Typed properties are stored under key.name(), in the same map as the string-keyed
        // properties. A key named X and setProperty("X", ...) therefore share one entry, and
        // get("X") reads it too.
        Object old = properties.put(key.name(), value);
        // Change is judged by equals, so an equal new object is no change, and null replaced by
        // null is none either.
        boolean changed = old == null ? value != null : !old.equals(value);
        if (changed && markModified) {
            markChanged(true);
        }
        return changed;
    }

    /** Keys of the properties the entity shows; subclasses add their own. */
    public Stream<PropertyKey> propertyKeys() {
        return Stream.empty();
    }

    // ---------------------------------------------------------------- landmarks

    public List<Landmark> getLandmarks() {
        return Collections.unmodifiableList(landmarks);
    }

    public int getLandmarkCount() {
        return landmarks.size();
    }

    public Landmark getLandmark(int index) {
        return landmarks.get(index);
    }

    public void setLandmark(int index, Landmark landmark) {
        landmarks.set(index, landmark);
        markChanged(false);
    }

    public void addLandmark(Landmark landmark) {
        landmarks.add(landmark);
        markChanged(false);
    }

    public boolean canEdit() {
        return !locked;
    }

    /** Whether the landmark of the row can be edited: the entity and the landmark are editable. */
    public EditState getEditState(int row) {
        return row >= 0 && row < landmarks.size() && canEdit() && landmarks.get(row).isEditable()
                ? EditState.ENABLED : EditState.DISABLED;
    }

    /** The number of the entity's landmarks the user defined. */
    private int userDefinedCount;

    public int getUserDefinedCount() {
        return userDefinedCount;
    }

    public void setUserDefinedCount(int count) {
        this.userDefinedCount = count;
    }

    /** The column the landmark table is sorted by; -1 for none. */
    private int sortColumn = -1;

    public int getSortColumn() {
        return sortColumn;
    }

    /** Sets the column the landmark table is sorted by; markModified marks the entity changed. */
    public void setSortColumn(int column, boolean markModified) {
        this.sortColumn = column;
        if (markModified) {
            markChanged(false);
        }
    }

    // ---------------------------------------------------------------- state

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        setVisible(visible, false);
    }

    public void setVisible(boolean visible, boolean animate) {
        this.visible = visible;
    }

    public boolean isHidden() {
        return !visible;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked, boolean animate) {
        this.locked = locked;
    }

    public boolean isFloating() {
        return floating;
    }

    public void setFloating(boolean floating, boolean animate) {
        this.floating = floating;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected, boolean notify) {
        this.selected = selected;
    }

    public void markSelected() {
        markedSelected = true;
    }

    public void markDeselected() {
        markedSelected = false;
    }

    public boolean isMarkedSelected() {
        return markedSelected;
    }

    public boolean isSelectable() {
        // A hidden entity is never selectable, whatever the selectable flag says.
        return selectable && visible;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isPickable() {
        // A hidden entity is never pickable, whatever the pickable flag says.
        return pickable && visible;
    }

    public boolean isPinned() {
        return pinned;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** Marks the entity as a construction helper, not a result of its own. */
    public void markAsHelper() {
        helper = true;
    }

    public boolean isConstruction() {
        return helper;
    }

    private boolean suppressed;

    /** True when the entity is suppressed: kept in the model but left out of what the model computes and shows. */
    public boolean isSuppressed() {
        return suppressed;
    }

    public void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
    }

    /** True when the entity is listed among the model's items: every entity but construction helpers. */
    public boolean isListed() {
        return !isConstruction();
    }

    public boolean isUsable() {
        return geometry != null || !isDirty();
    }

    public boolean isValid() {
        return name != null;
    }

    // ---------------------------------------------------------------- geometry

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void invalidate() {
        dirty = true;
    }

    /** Rebuilds the derived data if it is out of date. */
    public void update() {
        if (dirty) {
            rebuild();
        }
    }

    /**
     * The box the entity takes in the scene. An entity without geometry of its own has an empty box (not valid);
     * shapes override this with the box of their geometry. Once {@link #updateBounds()} has set its own box
     * (a wrapper takes its child's), a copy of that box.
     */
    public BoundingBox2 getBounds() {
        // A box set by a shape in bounds wins over the one updateBounds stored. Either way a copy
        // is returned, so callers may change it freely.
        if (bounds != null) {
            return new BoundingBox2(bounds);
        }
        return localBounds != null ? new BoundingBox2(localBounds) : new BoundingBox2();
    }

    /**
     * Builds the entity's part of the scene graph shown in the context: an entry holding the entity, the context,
     * the entity's box and a detachable branch group, with a behaviour group that takes the events sent to the
     * entity. Shapes add their geometry to the entry's groups.
     *
     * @param value what the graph is built for (the entity itself when built on its own)
     */
    public SceneEntry buildGraphics(Context context, Object value) {
        SceneEntry entry = new SceneEntry();
        entry.node = this;
        entry.point = context;
        entry.pick = getBounds();
        entry.branchGroup = new org.jogamp.java3d.BranchGroup();
        // Java 3D accepts capability bits only before a group is live or compiled. ALLOW_DETACH
        // lets the branch be taken out of the scene later, and the children bits let shapes add or
        // replace geometry after that.
        entry.branchGroup.setCapability(org.jogamp.java3d.BranchGroup.ALLOW_DETACH);
        entry.branchGroup.setCapability(org.jogamp.java3d.Group.ALLOW_CHILDREN_WRITE);
        entry.branchGroup.setCapability(org.jogamp.java3d.Group.ALLOW_CHILDREN_EXTEND);
        // The group carries value, so whatever finds the group in the scene can tell what it was
        // built for.
        entry.branchGroup.setUserData(value);
        // The behaviour group is tagged with the entity's id and is the branch's first child.
        // Shapes add their geometry after it.
        entry.behavior = new TaggedBranchGroup(getId());
        entry.branchGroup.addChild(entry.behavior);
        entry.startTime = System.currentTimeMillis();
        return entry;
    }

    /**
     * Builds the entity as a part of an owner shape in the context's scene: a detachable group tagged with the
     * entity's id and carrying the owner, holding the graph the entity builds of itself ({@link #buildGraphics}).
     */
    public Rendered render(Context context, Object owner) {
        SceneEntry entry = buildGraphics(context, this);
        // The outer group is tagged with the same id but carries the owner, whereas the inner
        // branch carries the entity itself.
        TaggedBranchGroup group = new TaggedBranchGroup(getId());
        group.setCapability(org.jogamp.java3d.BranchGroup.ALLOW_DETACH);
        group.setUserData(owner);
        group.addChild(entry.branchGroup);
        return new Rendered(group);
    }

    /** What {@link #render} built: the group to add to the owner's scene. */
    public static final class Rendered {
        public final TaggedBranchGroup group;

        public Rendered(TaggedBranchGroup group) {
            this.group = group;
        }
    }

    /**
     * Distance from the point to the entity: to its box (0 inside), or to its origin when it has no box. Shapes with
     * a surface of their own override this.
     */
    public double distanceTo(geometry.Point3dExt point) {
        BoundingBox2 box = getBounds();
        if (BoundingBox2.isValid(box)) {
            return box.distanceTo(point);
        }
        // Without a box, the point is measured against the transform's translation column (m03,
        // m13, m23).
        return Math.sqrt(Math.pow(point.x - transform.m03, 2) + Math.pow(point.y - transform.m13, 2)
            + Math.pow(point.z - transform.m23, 2));
    }

    /** Distance from the point to the entity, negative inside its box (the depth below the nearest side). */
    public double signedDistanceTo(geometry.Point3dExt point) {
        BoundingBox2 box = getBounds();
        if (BoundingBox2.isValid(box) && box.contains(point)) {
            geometry.Point3dExt min = box.getMin();
            geometry.Point3dExt max = box.getMax();
            // depth is the distance to the nearest of the six sides. Example: in the box [0,2]³
            // the point (0.5, 1, 1) is 0.5 from the side x = 0, so the result is -0.5. A point on
            // a side gives -0.0.
            double depth = Math.min(Math.min(point.x - min.x, max.x - point.x),
                Math.min(Math.min(point.y - min.y, max.y - point.y), Math.min(point.z - min.z, max.z - point.z)));
            return -depth;
        }
        return distanceTo(point);
    }

    /** Marks the entity's derived data (bounds, mesh) as rebuilt; subclasses rebuild it first. */
    public void rebuild() {
        dirty = false;
    }

    public void refresh() {
        invalidate();
        update();
    }

    /** Drops the derived appearance (colours, shading) so that the next update builds it again. */
    public void resetAppearance() {
        invalidate();
    }

    /** Builds the derived appearance again if it was dropped. */
    public void updateAppearance() {
        update();
    }

    /** Tells the change listeners that the entity changed in the given way; with markModified, records the change. */
    public void fireChange(ChangeType type, boolean markModified) {
        if (markModified) {
            // Only a STRUCTURE_MODIFIED change marks the entity for a rebuild.
            markChanged(type == ChangeType.STRUCTURE_MODIFIED);
        }
        fireChanged();
    }

    public void refresh(boolean rebuild, boolean markModified) {
        if (rebuild) {
            invalidate();
            update();
        }
        if (markModified) {
            markChanged(false);
        }
    }

    /** Number of the entity's points; none for the base entity. */
    public int getPointCount() {
        return 0;
    }

    public int getFaceCount() {
        return 0;
    }

    // ---------------------------------------------------------------- as an object the user works on

    private final EnumSet<ViewType> shownIn = EnumSet.of(ViewType.TOP_VIEW, ViewType.POV, ViewType.VIEW3D);
    private final EnumSet<DrawMode> drawModes = EnumSet.of(DrawMode.DRAWN);
    /**
     * A copy-on-write list lets listeners add or remove themselves while fireChanged walks it.
     * Each walk sees the listeners present when it began.
     */
    private final List<Consumer<Entity2>> changeListeners = new CopyOnWriteArrayList<>();

    /** The id as text, null before an id is assigned. */
    @Override
    public String getModelId() {
        // Before an id is assigned this is null, not "0".
        return idAssigned ? Long.toString(id) : null;
    }

    /** The name of the model (file node) the entity belongs to, else its own name. */
    @Override
    public String getModelName() {
        return fileNode != null ? fileNode.getName() : getName();
    }

    @Override
    public String getLabel(boolean orName) {
        return orName ? getLabel() : label;
    }

    @Override
    public Date getCreatedDate() {
        return created;
    }

    @Override
    public Date getModifiedDate() {
        return modified;
    }

    @Override
    public void activate() {
        setActive(true);
    }

    @Override
    public void setSelected(boolean selected) {
        setSelected(selected, true);
    }

    public void addChangeListener(Consumer<Entity2> listener) {
        changeListeners.add(listener);
    }

    public void removeChangeListener(Consumer<Entity2> listener) {
        changeListeners.remove(listener);
    }

    @Override
    public void commitChanges() {
        // The flag is cleared before the listeners run, so they see the entity as unchanged.
        modifiedFlag = false;
        fireChanged();
    }

    @Override
    public void fireChanged() {
        for (Consumer<Entity2> listener : changeListeners) {
            listener.accept(this);
        }
    }

    public boolean hasDrawMode(DrawMode mode) {
        return drawModes.contains(mode);
    }

    @Override
    public void setDrawMode(DrawMode mode, boolean enable, boolean notify) {
        // EnumSet add and remove report whether the set changed, so listeners hear only of real
        // changes.
        boolean changed = enable ? drawModes.add(mode) : drawModes.remove(mode);
        if (changed && notify) {
            fireChanged();
        }
    }

    private void showIn(ViewType type, boolean visible, boolean notify) {
        // As with the draw modes, listeners are told only when the view set actually changes.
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

    /** {@code true} if the entity is shown in views of the type; for ALL, in any view. */
    @Override
    public boolean matchesView(ViewType type) {
        // For ALL the entity matches as long as it is shown in at least one view.
        return type == ViewType.ALL ? !shownIn.isEmpty() : shownIn.contains(type);
    }

    // ---------------------------------------------------------------- as a scene target

    /** The entity's box moved by transform (none: the box as it is). */
    private BoundingBox2 boundsIn(geometry.Matrix4dExt transform) {
        return getBounds().transformBy(transform);
    }

    /** {@code true} if the point lies in the entity's box. */
    @Override
    public boolean test(PositionedColor point) {
        return point != null && getBounds().contains(point.getX(), point.getY(), point.getZ());
    }

    @Override
    public boolean isInside(BoundingBox2 box, geometry.Matrix4dExt transform) {
        BoundingBox2 own = boundsIn(transform);
        return BoundingBox2.isValid(box) && own.isValid() && box.contains(own.getMin()) && box.contains(own.getMax());
    }

    @Override
    public boolean intersects(BoundingBox2 box, geometry.Matrix4dExt transform) {
        return boundsIn(transform).intersects(box);
    }

    @Override
    public boolean containsPoint(double x, double y, double z, geometry.Matrix4dExt transform) {
        return boundsIn(transform).contains(x, y, z);
    }

    /** {@code true} if the point, given in the coordinates of the frame, lies in the entity's box. */
    @Override
    public boolean containsPoint(geometry.Point3dExt point, Projector3 frame) {
        Projector3 own = getOwner() instanceof Projector3 scene ? scene : null;
        return containsPoint(point.x, point.y, point.z, App.relativeTransform(own, frame));
    }

    // ---------------------------------------------------------------- as an element of a spatial index

    /** The cells of the spatial index that hold the entity. */
    private final java.util.Set<BaseNode2> ports = Collections.synchronizedSet(new java.util.LinkedHashSet<>());

    /** When the entity last changed (when it was made if it never changed), in milliseconds; 0 if unknown. */
    @Override
    public long getTimestamp() {
        // Both dates null, as in an entity never passed to init, gives 0.
        Date date = modified != null ? modified : created;
        return date != null ? date.getTime() : 0L;
    }

    /** The document the entity belongs to. */
    @Override
    public NodeOwner getOwner() {
        return geometry;
    }

    @Override
    public BoundingBox2 getBox() {
        return getBounds();
    }

    /** The smallest box that holds the entity: its box. */
    @Override
    public BoundingBox2 getMinBounds() {
        return getBounds();
    }

    @Override
    public java.util.Set<BaseNode2> getPorts() {
        return ports;
    }

    /**
     * Where the ray from pos along dir first meets the entity's box, no farther than maxDist along the ray: the
     * hit point in the entity's colour; null when the ray misses it or the entity has no valid box.
     */
    @Override
    public PrimitiveSink intersect(geometry.Point3dExt pos, geometry.Vector3Ext dir, double maxDist) {
        // Example: from pos (-2, 0.5, 0.5) along (1, 0, 0) into the box [0,1]³ with maxDist 10,
        // the x sides are crossed at t = 2 and 3 and the ray lies between the y and z sides, so
        // the hit is (0, 0.5, 0.5). With maxDist 1.5 the ray stops before t = 2 and misses.
        BoundingBox2 box = getBounds();
        if (pos == null || dir == null || !BoundingBox2.isValid(box)) {
            return null;
        }
        double[] o = { pos.x, pos.y, pos.z };
        double[] d = { dir.x, dir.y, dir.z };
        geometry.Point3dExt min = box.getMin();
        geometry.Point3dExt max = box.getMax();
        double[] lo = { min.x, min.y, min.z };
        double[] hi = { max.x, max.y, max.z };
        // near starts at 0, so the part of the box behind pos is never hit, and a pos inside the
        // box gives the hit at pos itself. far starts at maxDist, so a box farther along the ray
        // is a miss.
        double near = 0.0;
        double far = maxDist;
        for (int i = 0; i < 3; i++) {
            // A component this close to zero would divide by almost nothing. The ray then runs
            // parallel to that pair of sides and can meet the box only if its origin already lies
            // between them.
            if (Math.abs(d[i]) < 1e-12) {
                if (o[i] < lo[i] || o[i] > hi[i]) {
                    return null;
                }
                continue;
            }
            // t1 and t2 are where the ray crosses the two sides on this axis. With a negative
            // component t1 is the larger one, which is why min and max are taken.
            double t1 = (lo[i] - o[i]) / d[i];
            double t2 = (hi[i] - o[i]) / d[i];
            // near is the latest entry over the axes and far the earliest exit. The ray is inside
            // the box only while near <= far.
            near = Math.max(near, Math.min(t1, t2));
            far = Math.min(far, Math.max(t1, t2));
            if (near > far) {
                return null;
            }
        }
        MutablePositionedColor hit = new MutablePositionedColor();
        // The hit is the entry point at parameter near, rounded to float.
        hit.setPosition((float) (o[0] + near * d[0]), (float) (o[1] + near * d[1]), (float) (o[2] + near * d[2]));
        return hit;
    }

    // ---------------------------------------------------------------- bounds, drawing, flags and files

    /** Separates a key from its value in the lines of {@link #toLines()}. */
    public static final String LINE_SEPARATOR = "=";

    /** The entity's box in its own coordinates and moved into the world, as {@link #updateBounds()} last set them. */
    protected BoundingBox2 localBounds;
    protected BoundingBox2 worldBounds;

    private float lineWidth = 1f;
    private Entity2 entity;

    /** Sets when the entity last changed, in milliseconds (see {@link #getTimestamp()}). */
    public void setTimestamp(long timestamp, boolean markModified) {
        setModificationDate(new Date(timestamp), markModified);
    }

    public float getScaleFactor() {
        return scale;
    }

    /** The transform as a double matrix. */
    public geometry.Matrix4dExt getTransformMatrix() {
        return new geometry.Matrix4dExt(transform);
    }

    public void setPlacement(Transform placement, boolean markModified, boolean notify) {
        setTransform(placement == null ? null : new Transform(placement));
        if (markModified) {
            markChanged(true);
        }
        if (notify) {
            fireChanged();
        }
    }

    /** Forgets the boxes, so that {@link #updateBounds()} computes them again. */
    public void resetBounds() {
        localBounds = null;
        worldBounds = null;
    }

    /** Computes the entity's box in its own coordinates and in the world. */
    public void updateBounds() {
        // Once localBounds is set, getBounds answers from it (unless a shape set bounds). Calling
        // this again therefore keeps the same box and only moves it again; resetBounds has to come
        // first for a fresh box, as in resetState and onDetach.
        BoundingBox2 own = new BoundingBox2(getBounds());
        localBounds = own;
        // The world box is the own box moved by the current transform. It goes stale when the
        // transform changes until this runs again.
        worldBounds = own.transformBy(getTransformMatrix());
    }

    /** Size of the entity's box along x, y and z; null while it has no valid box. */
    public geometry.Point3fExt getExtent() {
        BoundingBox2 box = getBounds();
        if (!BoundingBox2.isValid(box)) {
            return null;
        }
        return new geometry.Point3fExt((float) box.getWidth(), (float) box.getHeight(), (float) box.getDepth());
    }

    /** The longest side of the entity's box, scaled; 0 while it has no valid box. */
    public float getBoundingSize() {
        BoundingBox2 box = getBounds();
        if (!BoundingBox2.isValid(box)) {
            return 0f;
        }
        // Example: a 2 × 3 × 1 box with scale 0.5 gives 1.5.
        return scale * (float) Math.max(box.getWidth(), Math.max(box.getHeight(), box.getDepth()));
    }

    /** {@code true} if the world point lies in the entity's box moved by its transform. */
    public boolean containsPoint(double x, double y, double z) {
        return containsPoint(x, y, z, getTransformMatrix());
    }

    public double distanceTo(double x, double y, double z) {
        return distanceTo(new geometry.Point3dExt(x, y, z));
    }

    /**
     * A random path through the entity: it starts at the centre of the entity's box (moved by its transform) and
     * goes on in steps of length {@code maxDist}, each turned by at most {@code maxAngle} (radians) from the one
     * before, as long as the points stay in the entity, until it is as long as the box's diagonal. Empty without a
     * box or a positive step.
     */
    public List<PositionedColor> randomPoints(double maxDist, double maxAngle, java.util.Random random) {
        // Example: a moved box of 3 × 4 × 0 has a diagonal of 5. With maxDist 2 that makes
        // ceil(2.5) = 3 steps, so at most four points counting the centre.
        List<PositionedColor> points = new ArrayList<>();
        BoundingBox2 box = getBounds().transformBy(getTransformMatrix());
        // Without a valid box, a positive step or a random source the list stays empty, without
        // even the centre point.
        if (!BoundingBox2.isValid(box) || maxDist <= 0 || random == null) {
            return points;
        }
        geometry.Point3dExt min = box.getMin();
        geometry.Point3dExt max = box.getMax();
        double dx = max.x - min.x, dy = max.y - min.y, dz = max.z - min.z;
        // ceil makes the steps together at least as long as the diagonal.
        int steps = (int) Math.ceil(Math.sqrt(dx * dx + dy * dy + dz * dz) / maxDist);
        geometry.Point3dExt current = new geometry.Point3dExt((min.x + max.x) / 2, (min.y + max.y) / 2,
            (min.z + max.z) / 2);
        // The centre is added without a test. It lies in the box containsPoint tests, because both
        // are getBounds() moved by the same transform matrix.
        points.add(new AttributedVertex(new geometry.Point3dExt(current)));
        double[] direction = randomDirection(random);
        for (int i = 0; i < steps; i++) {
            geometry.Point3dExt next = null;
            // There are up to 16 tries per step. The first try that stays inside becomes the new
            // heading, so each turn is measured from the last step that was kept.
            for (int attempt = 0; attempt < 16 && next == null; attempt++) {
                // A negative maxAngle counts as 0. Every try then goes straight on, and the path
                // ends at the first step that would leave the box.
                double[] turned = turn(direction, random.nextDouble() * Math.max(0, maxAngle), random);
                geometry.Point3dExt candidate = new geometry.Point3dExt(current.x + maxDist * turned[0],
                    current.y + maxDist * turned[1], current.z + maxDist * turned[2]);
                if (containsPoint(candidate.x, candidate.y, candidate.z)) {
                    next = candidate;
                    direction = turned;
                }
            }
            // When no try stayed inside, the path ends early, so the list may hold fewer than
            // steps + 1 points.
            if (next == null) {
                break;
            }
            points.add(new AttributedVertex(new geometry.Point3dExt(next)));
            current = next;
        }
        return points;
    }

    /** A unit vector in a random direction. */
    private static double[] randomDirection(java.util.Random random) {
        // A z uniform in [-1, 1) with a uniform longitude gives directions spread evenly over the
        // unit sphere. r is the radius of the circle of latitude at that z.
        double z = 2 * random.nextDouble() - 1;
        double phi = 2 * Math.PI * random.nextDouble();
        double r = Math.sqrt(1 - z * z);
        return new double[] {r * Math.cos(phi), r * Math.sin(phi), z};
    }

    /** The unit vector turned by the angle towards a random direction across it. */
    private static double[] turn(double[] d, double angle, java.util.Random random) {
        double[] other = randomDirection(random);
        // Subtracting the part along d leaves across perpendicular to d.
        double dot = other[0] * d[0] + other[1] * d[1] + other[2] * d[2];
        double[] across = {other[0] - dot * d[0], other[1] - dot * d[1], other[2] - dot * d[2]};
        double length = Math.sqrt(across[0] * across[0] + across[1] * across[1] + across[2] * across[2]);
        // A random direction parallel to d leaves nothing across it. The direction is then kept as
        // it is, returned as a copy so the caller can store it apart from d.
        if (length == 0) {
            return d.clone();
        }
        // Dividing the sine by length makes across a unit vector. With a unit d the result cos·d +
        // sin·across is a unit vector again, and an angle of 0 gives d back.
        double c = Math.cos(angle), s = Math.sin(angle) / length;
        return new double[] {c * d[0] + s * across[0], c * d[1] + s * across[1], c * d[2] + s * across[2]};
    }

    /** {@code true} if the entity's box moved by its transform meets the world box. */
    public boolean intersects(BoundingBox2 worldBox) {
        return BoundingBox2.isValid(worldBox) && intersects(worldBox, getTransformMatrix());
    }

    /** {@code true} once the derived data (bounds, mesh) is up to date. */
    public boolean isBuilt() {
        return !isDirty();
    }

    public boolean isReady() {
        return isBuilt();
    }

    /** Called when the entity leaves the scene: its derived data is dropped. */
    public void onDetach() {
        resetBounds();
        invalidate();
    }

    /** Prepares a new entity for use: its boxes, then tells the listeners. */
    public void initialize() {
        updateBounds();
        fireChanged();
    }

    /** Shows the entity again as its display flags say, rebuilding it when enable is set. */
    public void refreshMode(boolean enable) {
        if (enable) {
            invalidate();
            update();
        }
        fireChanged();
    }

    public void setSelectedState(boolean selected) {
        setSelected(selected, false);
    }

    /** {@code true} if the entity, or with includeParents one of its parents, or with includeMarked its mark, is selected. */
    public boolean isSelectedIn(geometry.Matrix4dExt camera, boolean includeParents, boolean includeMarked) {
        if (selected || (includeMarked && markedSelected)) {
            return true;
        }
        // Each parent is asked with includeParents set, so the whole chain above is searched.
        return includeParents && parent != null && parent.isSelectedIn(camera, true, includeMarked);
    }

    public boolean isDragEnabled() {
        return draggable && canEdit() && isSelectable();
    }

    /** Whether other entities can be put inside this one; a plain entity holds none. */
    public boolean acceptsChildren() {
        return false;
    }

    public boolean isReadOnly() {
        return locked || (fileNode != null && fileNode.isReadOnly());
    }

    /** {@code true} while the entity is visible and drawn. */
    public boolean isEnabled() {
        return isVisible() && isDrawn();
    }

    // the entity this one stands for (the entity itself when it stands for no other)

    public Entity2 getEntity() {
        return entity != null ? entity : this;
    }

    public void setEntity(Entity2 entity) {
        this.entity = entity;
    }

    /** The document (geometry store) the entity belongs to. */
    public Geometry2 getContainer() {
        return geometry;
    }

    /** Where the entity is: the path of its file node and its name. */
    public String getPath() {
        return fileNode != null ? fileNode.getPath() + "/" + getName() : getName();
    }

    /** Puts the entity into the file node (and under the parent entity when one is given). */
    public void attachTo(FileNode node, Entity2 parentEntity, boolean markModified, boolean select, boolean expand,
            boolean notify) {
        // A null parent leaves the current parent in place.
        if (parentEntity != null) {
            setParent(parentEntity);
        }
        if (node != null) {
            node.add(this, notify);
            setFileNode(node);
        }
        if (select) {
            setSelected(true, notify);
        }
        if (markModified) {
            markChanged(false);
        }
    }

    /** The four counts of the entity's statistics columns: points, faces, landmarks and attributes. */
    public int getFirstValue() {
        return getPointCount();
    }

    public int getSecondValue() {
        return getFaceCount();
    }

    public int getThirdValue() {
        return getLandmarkCount();
    }

    public int getFourthValue() {
        return attributes.size();
    }

    public int getCount() {
        return getPointCount();
    }

    /** How many axes the entity's box extends along: 0 for a point, 1 for a line, 2 for a flat shape, 3 for a solid. */
    public int getDimension() {
        BoundingBox2 box = getBounds();
        if (!BoundingBox2.isValid(box)) {
            return 0;
        }
        // A side of exactly zero counts as missing. Example: a 2 × 3 × 0 box gives 2.
        return (box.getWidth() > 0 ? 1 : 0) + (box.getHeight() > 0 ? 1 : 0) + (box.getDepth() > 0 ? 1 : 0);
    }

    // ---------------------------------------------------------------- paint

    /** The colour the entity is drawn in, with its alpha. */
    public Color getPaint() {
        // Example: alpha 0.5 gives Math.round(127.5) = 128. The clamp in setAlpha keeps the value
        // in 0 to 255.
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), Math.round(alpha * 255f));
    }

    /** Takes the colour and its alpha, and drops the derived appearance so that it is built again in them. */
    public void applyAppearance(Color paint, boolean markModified, boolean recursive) {
        if (paint == null) {
            return;
        }
        // The colour is stored with its own alpha, but getPaint uses the alpha field set next.
        setColor(paint, markModified, recursive);
        // Example: a paint alpha of 64 gives 64/255 ≈ 0.251.
        setAlpha(paint.getAlpha() / 255f, markModified);
        resetAppearance();
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth, boolean markModified) {
        this.lineWidth = lineWidth;
        if (markModified) {
            markChanged(false);
        }
    }

    private boolean filled = true;
    private boolean outlined;

    /** Whether the entity's faces are drawn filled. */
    public boolean isFilled() {
        return filled;
    }

    public void setFilled(boolean filled) {
        this.filled = filled;
        resetAppearance();
    }

    /** Whether the entity's outline is drawn. */
    public boolean isOutlined() {
        return outlined;
    }

    public void setOutlined(boolean outlined) {
        this.outlined = outlined;
        resetAppearance();
    }

    /** The name the entity's shape is known by in the appearances of a view: its type name. */
    public String getShape() {
        return getTypeName();
    }

    /** The material the entity is shown in as seen from the camera: its own material. */
    public String getMaterial(geometry.Matrix4dExt camera) {
        return getMaterial();
    }

    /** The geometry data a shape of the entity draws; a plain entity has none of its own. */
    public Object getData() {
        return null;
    }

    /** Builds the branch group of the entity's part of the scene (see {@link #buildGraphics(Context, Object)}). */
    public org.jogamp.java3d.BranchGroup buildBranchGroup(Context context) {
        return buildGraphics(context, this).branchGroup;
    }

    /** Draws the entity's name over the view at its origin while it is selected. */
    public void drawOverlay(Context context, java.awt.Graphics2D g2) {
        if (context == null || g2 == null || !isSelected()) {
            return;
        }
        geometry.Point3dExt origin = new geometry.Point3dExt(transform.m03, transform.m13, transform.m23);
        geometry.Screen2 pixel = context.toScreenPoint(origin);
        g2.setColor(getPaint());
        g2.drawString(getDisplayName(), pixel.x, pixel.y);
    }

    // ---------------------------------------------------------------- display flags

    public boolean isDrawn() {
        return hasDrawMode(DrawMode.DRAWN);
    }

    public boolean isDrawnIn3D() {
        return hasDrawMode(DrawMode.DRAWN_IN_3D);
    }

    public boolean isDrawnInMap() {
        return hasDrawMode(DrawMode.DRAWN_IN_MAP);
    }

    public void setDrawn(boolean drawn, boolean undo) {
        setDrawFlag(DrawMode.DRAWN, drawn, undo);
    }

    public void setDrawnIn3D(boolean drawn, boolean undo) {
        setDrawFlag(DrawMode.DRAWN_IN_3D, drawn, undo);
    }

    public void setDrawnInMap(boolean drawn, boolean undo) {
        setDrawFlag(DrawMode.DRAWN_IN_MAP, drawn, undo);
    }

    private void setDrawFlag(DrawMode mode, boolean enabled, boolean undo) {
        if (hasDrawMode(mode) != enabled) {
            // notify is false here because onFlagChanged fires the listeners, so each real change
            // tells them exactly once. Setting a flag to its current state does nothing.
            setDrawMode(mode, enabled, false);
            onFlagChanged(mode, enabled, undo);
        }
    }

    /** Called when a display flag changed: the entity is drawn again. */
    public void onFlagChanged(DrawMode mode, boolean enabled, boolean undo) {
        invalidate();
        fireChanged();
    }

    /** Clears what an isolation changed: the entity is shown again as its flags say. */
    public void resetIsolation(boolean clearAll) {
        refreshMode(clearAll);
    }

    /** The flags the entity offers: its property keys and the display flags. */
    public Stream<PropertyKey> getCapabilities() {
        return Stream.concat(propertyKeys(), Stream.of(DrawMode.values()));
    }

    public AccessLevel getFlagState(PropertyKey key, Object context) {
        return isReadOnly() ? AccessLevel.READ_ONLY : AccessLevel.ENABLED;
    }

    /** The value of a flag: a display flag's state, else the typed property. */
    public Object getFlag(PropertyKey key) {
        DrawMode mode = key.unwrap(DrawMode.class);
        // COLOR is answered from the properties, matching how setFlag stores it.
        if (mode != null && mode != DrawMode.COLOR) {
            return hasDrawMode(mode);
        }
        return getPropertyValue(key);
    }

    /** Sets a flag and tells the listeners; returns whether it changed. */
    public boolean setFlag(PropertyKey key, Object value, boolean isUndo) {
        // The old value is read before anything changes, so the listeners are told what it was.
        Object oldValue = getFlag(key);
        DrawMode mode = key.unwrap(DrawMode.class);
        boolean changed;
        // COLOR is a DrawMode but is not an on/off display flag, so it is stored as a property
        // like any non-boolean value.
        if (mode != null && mode != DrawMode.COLOR && value instanceof Boolean enabled) {
            changed = hasDrawMode(mode) != enabled;
            setDrawFlag(mode, enabled, isUndo);
        } else {
            // This records nothing itself; notifyFlagChanged below records the change without a
            // rebuild.
            changed = setPropertyValue(key, value, false);
        }
        if (changed) {
            notifyFlagChanged(key, oldValue, true, isUndo, false);
        }
        return changed;
    }

    /** Tells the listeners that a flag changed from oldValue; with markModified, records the change. */
    public void notifyFlagChanged(PropertyKey key, Object oldValue, boolean markModified, boolean isUndo,
            boolean rebuild) {
        if (markModified) {
            markChanged(rebuild);
        }
        fireChanged();
    }

    // ---------------------------------------------------------------- lines and binary files

    /** The lines of the entity's own data: type code, name, label, scale, line width and transform, as key=value. */
    public List<String> getBaseLines() {
        List<String> lines = new ArrayList<>();
        // The type code is written for the reader. loadFromLines passes over it like any unknown
        // key.
        lines.add("type" + LINE_SEPARATOR + getTypeId());
        lines.add("name" + LINE_SEPARATOR + name);
        // The label line is written only when a label is set. A reread entity without one keeps
        // falling back to its name.
        if (label != null) {
            lines.add("label" + LINE_SEPARATOR + label);
        }
        lines.add("scale" + LINE_SEPARATOR + scale);
        lines.add("lineWidth" + LINE_SEPARATOR + lineWidth);
        StringBuilder matrix = new StringBuilder();
        // The 16 elements are written row by row, separated by single spaces. loadFromLines takes
        // the matrix only when exactly 16 values come back.
        for (int row = 0; row < 4; row++) {
            for (int column = 0; column < 4; column++) {
                matrix.append(matrix.length() == 0 ? "" : " ").append(transform.getElement(row, column));
            }
        }
        lines.add("matrix" + LINE_SEPARATOR + matrix);
        return lines;
    }

    public List<String> toLines() {
        return getBaseLines();
    }

    /** Reads the lines written by {@link #getBaseLines()}; lines of other keys are left to subclasses. */
    public void loadFromLines(List<String> lines, Locator2 locator) {
        for (String line : lines) {
            // "=" has no special meaning in a regular expression. The limit of 2 keeps any further
            // "=" in the value, so "name=a=b" gives the name "a=b". Lines without "=" are skipped.
            String[] part = line.split(LINE_SEPARATOR, 2);
            if (part.length < 2) {
                continue;
            }
            switch (part[0]) {
                case "name" -> setName(part[1], false);
                case "label" -> setLabel(part[1], false);
                // parseFloat throws NumberFormatException on malformed text, which ends the read
                // with the earlier lines already applied.
                case "scale" -> setScale(Float.parseFloat(part[1]), false);
                case "lineWidth" -> setLineWidth(Float.parseFloat(part[1]), false);
                case "matrix" -> {
                    String[] values = part[1].trim().split("\\s+");
                    // A matrix line with any other number of values is left out, and the current
                    // transform stays.
                    if (values.length == 16) {
                        double[] elements = new double[16];
                        for (int i = 0; i < 16; i++) {
                            elements[i] = Double.parseDouble(values[i]);
                        }
                        setTransform(new Transform(elements));
                    }
                }
                default -> {
                }
            }
        }
        // The entity is marked for a rebuild once, after all the lines are applied.
        invalidate();
    }

    /** Writes the entity's type code, then its data (see {@link #writeTo(ExportSettings)}). */
    public void write(ExportSettings settings) throws java.io.IOException {
        // The type code comes first so that a reader can choose the class before the data.
        // readFrom starts after it, with the transform.
        settings.getOutput().writeInt(getTypeId());
        try {
            writeTo(settings);
        } catch (java.io.UncheckedIOException e) {
            // writeTo cannot throw a checked exception, so it wraps the IOException. Unwrapping it
            // here gives callers of write the IOException back.
            throw e.getCause();
        }
    }

    public void writeNode(ExportSettings settings) throws java.io.IOException {
        write(settings);
    }

    /** Writes the entity's own data: transform, scale and line width. */
    public void writeTo(ExportSettings settings) {
        try {
            java.io.DataOutputStream out = settings.getOutput();
            // The order of transform, scale and line width must match readFrom.
            ArrayUtil.writeTransform(transform, out, settings.getFormatName(), settings.getPrefix());
            out.writeFloat(scale);
            out.writeFloat(lineWidth);
        } catch (java.io.IOException e) {
            Log.Logs.error("Can't write " + describe() + ": " + Log.describe(e));
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** Reads what {@link #writeTo(ExportSettings)} wrote; false if it can't be read. */
    public boolean readFrom(java.io.DataInputStream input, String directoryName, String fileName) {
        try {
            // The fields are read in the order writeTo wrote them. If the stream fails partway,
            // the fields read before the failure stay set.
            setTransform(ArrayUtil.readTransform(input, false));
            setScale(input.readFloat(), false);
            setLineWidth(input.readFloat(), false);
            // The box is computed after the transform and scale are in place.
            updateBounds();
            return true;
        } catch (java.io.IOException e) {
            Log.Logs.error("Can't read " + describe() + " from " + fileName + ": " + Log.describe(e));
            return false;
        }
    }

    // ---------------------------------------------------------------- text and layer exports

    /** Whether the entity has a line in the colour table of an export: it has when it has a colour. */
    public boolean hasColorFile() {
        return color != null;
    }

    /** The columns of the entity's line in the colour table (see {@link #writeColorLine}). */
    public List<String> getColumnNames() {
        return List.of("name", "red", "green", "blue", "alpha");
    }

    /** Writes the entity's line of the colour table: name, colour components (0-255) and alpha, tab separated. */
    public void writeColorLine(java.io.BufferedWriter writer) throws java.io.IOException {
        Color c = color != null ? color : Color.WHITE;
        // The colour components are 0 to 255, but alpha is written as the float in 0 to 1.
        writer.write(name + "\t" + c.getRed() + "\t" + c.getGreen() + "\t" + c.getBlue() + "\t" + alpha);
        writer.newLine();
    }

    /** Whether the entity has a line in the metadata file of an export: it has when it keeps metadata. */
    public boolean hasMetaFile() {
        return !metadata.isEmpty();
    }

    /** Writes the entity's line of the metadata file: its name, then each metadata entry as key=value, tab separated. */
    public void writeMetaLine(java.io.BufferedWriter writer) throws java.io.IOException {
        StringBuilder line = new StringBuilder(name);
        metadata.forEach((key, value) -> line.append('\t').append(key).append(LINE_SEPARATOR).append(value));
        writer.write(line.toString());
        writer.newLine();
    }

    /**
     * Writes the entity as one layer of a binary layer file: type code, name, colour (ARGB), line width and its
     * placement in the export frame (transform · placement; no transform keeps the placement), 16 doubles row by row.
     */
    public void writeLayer(ExportWriter out, geometry.Matrix4dExt transform) throws java.io.IOException {
        out.writeInt(getTypeId());
        out.writeUTF(name);
        // getRGB packs the Color's own alpha into the top byte, not the entity's alpha field.
        out.writeInt((color != null ? color : Color.WHITE).getRGB());
        out.writeFloat(lineWidth);
        geometry.Matrix4dExt placed = new geometry.Matrix4dExt(this.transform);
        if (transform != null) {
            // The export frame is applied after the entity's transform: placed = transform · own
            // transform.
            placed.mul(transform, placed);
        }
        // Row-by-row order, the same as the matrix line of getBaseLines.
        for (int row = 0; row < 4; row++) {
            for (int column = 0; column < 4; column++) {
                out.writeDouble(placed.getElement(row, column));
            }
        }
    }

    // ---------------------------------------------------------------- notes

    private String notes = "";

    /** Free notes the user keeps with the entity; empty when none. */
    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes != null ? notes : "";
    }

    @Override
    public String toString() {
        return describe();
    }

    // ---------------------------------------------------------------- shape members

    /** The shape's box in its own coordinates and moved into the world, as the shape last computed them. */
    protected BoundingBox2 bounds;
    protected BoundingBox2 transformedBounds;
    protected boolean highlighted;
    private boolean fixed;

    /** The point in world units (scaled) unless it is asked in model units. */
    protected geometry.Point3fExt scalePoint(geometry.Point3fExt point, boolean model) {
        if (point == null || model) {
            return point;
        }
        geometry.Point3fExt p = new geometry.Point3fExt(point);
        p.scale(getScale());
        return p;
    }

    /** The normal in world units: a uniform scale keeps its direction, so a copy of it. */
    protected geometry.Normal scaleNormal(geometry.Normal normal, boolean model) {
        if (normal == null || model) {
            return normal;
        }
        return new geometry.Normal(normal.x, normal.y, normal.z);
    }

    /** Tells the listeners that a typed property changed from oldValue (the shape is derived again first). */
    protected void firePropertyChanged(PropertyKey key, Object oldValue) {
        invalidate();
        fireChanged();
    }

    /** Tells the listeners that a typed property changed; with markModified, records the change. */
    public void notifyPropertyChange(PropertyKey key, Object oldValue, boolean markModified, boolean isUndo,
            boolean rebuild) {
        notifyFlagChanged(key, oldValue, markModified, isUndo, rebuild);
    }

    public AccessLevel getAccessLevel(PropertyKey key, Object context) {
        return getFlagState(key, context);
    }

    /** The value of the property as text: points and vectors as "x y z", other values as they print. */
    protected String formatProperty(PropertyKey key) {
        Object value = getPropertyValue(key);
        if (value instanceof org.jogamp.vecmath.Tuple3f t) {
            return t.x + " " + t.y + " " + t.z;
        }
        if (value instanceof org.jogamp.vecmath.Tuple3d t) {
            return t.x + " " + t.y + " " + t.z;
        }
        return java.util.Objects.toString(value);
    }

    /** The property as a line of a report. */
    @Deprecated
    public String describeProperty(PropertyKey key, ReportWriter reportWriter) {
        return reportWriter.line(key.toString(), formatProperty(key));
    }

    /** The labels of the typed properties, by key: the key's own label; shapes put their own. */
    public Map<PropertyKey, String> getPropertyLabels() {
        Map<PropertyKey, String> labels = new LinkedHashMap<>();
        propertyKeys().forEach(key -> labels.put(key, key.getLabel()));
        return labels;
    }

    /** The tooltips of the typed properties, by key: the label with the value. */
    public Map<PropertyKey, String> getPropertyTooltips() {
        Map<PropertyKey, String> tooltips = new LinkedHashMap<>();
        propertyKeys().forEach(key -> putTooltip(key, tooltips));
        return tooltips;
    }

    /** Puts the tooltip of the property (its label and value) in the map. */
    protected void putTooltip(PropertyKey key, Map<PropertyKey, String> tooltips) {
        tooltips.put(key, key.getLabel() + ": " + formatProperty(key));
    }

    public boolean isFixed() {
        return fixed;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    /** Whether a new shape of this kind starts fixed in place. */
    public boolean isFixedByDefault() {
        return true;
    }

    /** Puts the shape's settings to their defaults. */
    public void initDefaults() {
        setFixed(isFixedByDefault());
    }

    /** Forgets the derived state, so that it is computed again. */
    public void resetState() {
        resetBounds();
        invalidate();
    }

    /** Asks for the shape to be derived again and the change to be told to the listeners. */
    public void requestUpdate(ChangeType type, boolean markModified) {
        invalidate();
        fireChange(type, markModified);
    }

    /** Tells the views to draw the entity again; with markModified, records a change. */
    public void repaint(boolean markModified) {
        if (markModified) {
            markChanged(false);
        }
        fireChanged();
    }

    /** What the shape is built from, for the views that build it: the shape's name by default. */
    public Object getShapeDescriptor() {
        return getShape();
    }

    /** The vertex at the index, in model or world units; null when the entity has no such vertex. */
    public geometry.Point3fExt getVertex(int index, boolean model) {
        return index >= 0 && index < getLandmarkCount() && getLandmark(index) != null
                ? scalePoint(new geometry.Point3fExt(getLandmark(index).getPosition()), model) : null;
    }

    /** The first count vertices. */
    public geometry.Point3fExt[] getVertices(int count, boolean model) {
        // A negative count gives an empty array. Places past the last landmark hold null.
        geometry.Point3fExt[] vertices = new geometry.Point3fExt[Math.max(0, count)];
        for (int i = 0; i < vertices.length; i++) {
            vertices[i] = getVertex(i, model);
        }
        return vertices;
    }

    public ArrayList<geometry.Point3fExt> getVertexList(int count, boolean model) {
        return new ArrayList<>(java.util.Arrays.asList(getVertices(count, model)));
    }

    /** The area of the shape's outside, scaled: from its box when the shape gives no better measure. */
    public float getSurfaceArea() {
        BoundingBox2 box = getBounds();
        if (!BoundingBox2.isValid(box)) {
            return 0f;
        }
        double w = box.getWidth(), h = box.getHeight(), d = box.getDepth();
        // Area grows with the square of the scale. Example: a 1 × 2 × 3 box with scale 2 gives
        // 2·(2 + 6 + 3)·4 = 88.
        return (float) (2 * (w * h + h * d + w * d)) * getScale() * getScale();
    }

    public void paint(Context context, java.awt.Graphics2D g2) {
        drawOverlay(context, g2);
    }

    public void readLines(List<String> lines, Locator2 locator) {
        loadFromLines(lines, locator);
    }

    public List<String> writeLines() {
        return toLines();
    }

    public boolean canEdit(DimensionOverlay overlay, Context context) {
        return canEdit();
    }

    /** Which faces of the entity's solid are left open (drawn without a cap), by face index; null when all are closed. */
    private boolean[] openFaces;

    public void setOpenFaces(boolean[] openFaces) {
        // A copy is kept, so later changes to the caller's array do not reach the entity.
        this.openFaces = openFaces != null ? openFaces.clone() : null;
    }

    /** Whether the face of the index is left open. */
    public boolean isFaceOpen(int face) {
        return openFaces != null && face >= 0 && face < openFaces.length && openFaces[face];
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public boolean contains(double x, double y, double z) {
        return containsPoint(x, y, z);
    }

    public int getRenderVertexCount() {
        return getPointCount();
    }

    public int getRenderIndexCount() {
        // Three indices per face, one triangle each.
        return 3 * getFaceCount();
    }

    public int getPickVertexCount() {
        return getRenderVertexCount();
    }

    public int getPickIndexCount() {
        return getRenderIndexCount();
    }

    /** The code of the entity's kind in files: its type id unless the shape has a code of its own. */
    public int getTypeCode() {
        return getTypeId();
    }

    /** The transform a new shape starts with. */
    protected Transform createDefaultTransform() {
        return new Transform();
    }

    /** The transform from the shape's coordinates to the world's: its own after its parents'. */
    public Transform getWorldTransform() {
        // A copy is taken so that callers, such as getInverseWorldTransform, can multiply or
        // invert the result without touching the entity's own transform.
        Transform world = new Transform(getTransform() != null ? getTransform() : new Transform());
        Entity2 parentEntity = getParent();
        // A parent that is the entity itself is skipped, which ends the recursion there.
        if (parentEntity != null && parentEntity != this) {
            Transform outer = parentEntity.getWorldTransform();
            // The parent's world transform is applied after the entity's own. Example: a parent
            // moved by (1, 0, 0) and a child moved by (0, 2, 0) give the world translation (1, 2,
            // 0).
            outer.mul(world);
            world = outer;
        }
        return world;
    }

    public Transform getInverseWorldTransform() {
        Transform inverse = getWorldTransform();
        inverse.invert();
        return inverse;
    }

    /** The shape's origin (the transform's translation), in world units. */
    public geometry.Point3dExt getOrigin() {
        Transform t = getTransform() != null ? getTransform() : new Transform();
        return new geometry.Point3dExt(t.m03, t.m13, t.m23);
    }

    private final java.util.Set<String> tags = new java.util.LinkedHashSet<>();

    /** The tags put on the entity, in the order they were put. */
    public java.util.Set<String> getTags() {
        return tags;
    }

    /** A point of the shape in the export frame m, in millimetres: "x y z", then the point's name if given. */
    protected String formatPoint(geometry.Point3dExt point, geometry.Matrix4dExt m, String pointName) {
        geometry.Point3dExt p = new geometry.Point3dExt(point);
        if (m != null) {
            // The frame moves a copy, so the caller's point is left as it is.
            m.transform(p);
        }
        // Coordinates are multiplied by 1000 to give millimetres. Locale.US keeps "." as the
        // decimal mark whatever the default locale. Example: x = 0.0125 is written as "12.500".
        String text = String.format(java.util.Locale.US, "%.3f %.3f %.3f", p.x * 1000.0, p.y * 1000.0, p.z * 1000.0);
        return pointName == null || pointName.isEmpty() ? text : text + " " + pointName;
    }

    /** The rotation of the shape in the export frame m: the three rows of its rotation matrix. */
    protected String formatRotation(geometry.Matrix4dExt m) {
        geometry.Matrix4dExt placed = new geometry.Matrix4dExt(getWorldTransform());
        if (m != null) {
            // The export frame is applied after the world transform.
            placed.mul(m, placed);
        }
        StringBuilder text = new StringBuilder();
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                double v = placed.getElement(row, column);
                // s is the length of the column. Dividing by it removes the scale, so a column (2,
                // 0, 0) is written as 1.000000, 0.000000, 0.000000 down its rows. A zero column is
                // written as it stands.
                double s = Math.sqrt(placed.getElement(0, column) * placed.getElement(0, column)
                        + placed.getElement(1, column) * placed.getElement(1, column)
                        + placed.getElement(2, column) * placed.getElement(2, column));
                text.append(text.length() == 0 ? "" : " ").append(String.format(java.util.Locale.US, "%.6f",
                        s == 0 ? v : v / s));
            }
        }
        return text.toString();
    }

    /** The lines of the shape in an export: its title (with the suffix), its tags and its origin. */
    public List<String> exportLines(geometry.Matrix4dExt m, String title, String suffix) {
        List<String> lines = new ArrayList<>();
        lines.add((title != null ? title : getTypeName()) + (suffix != null ? " " + suffix : ""));
        if (!tags.isEmpty()) {
            lines.add(String.join(", ", tags));
        }
        lines.add(formatPoint(getOrigin(), m, null));
        return lines;
    }

    /** Whether the shape gives a mesh of its surface ({@link #buildMesh}); an entity has none of its own. */
    public boolean hasMesh() {
        return false;
    }

    /** The mesh of the shape's surface; only for shapes whose {@link #hasMesh()} is true. */
    public Mesh buildMesh(boolean useLocalData, boolean useThreshold, double samplingTolerance, int maxDepth,
            double minSize, boolean closeEnds, boolean smooth) {
        throw new UnsupportedOperationException(getTypeName() + " has no mesh");
    }

    /** The code of the entity's kind in reports. */
    public int getReportCode() {
        return getTypeId();
    }

    /** The lines of the entity in a report. */
    public List<String> getReportLines() {
        List<String> lines = new ArrayList<>();
        lines.add(describe());
        return lines;
    }

    public boolean read(java.io.DataInputStream input, String directoryName, String fileName) {
        return readFrom(input, directoryName, fileName);
    }

    /** The code of the entity's kind in binary files. */
    public int getBinaryTypeId() {
        return getTypeCode();
    }

    /** Puts the shape's parameters for the GPU into the buffer; false (nothing written) for an entity without. */
    public boolean writeGpuData(java.nio.ByteBuffer buffer) {
        return false;
    }

    /** Whether the shape is made of other shapes. */
    public boolean isCompound() {
        return !getPorts().isEmpty();
    }

    /** The volume of the shape in model units: its box's when it gives no better measure. */
    public double getVolumeValue() {
        BoundingBox2 box = getBounds();
        if (!BoundingBox2.isValid(box)) {
            return 0.0;
        }
        // This is unscaled, in model units, unlike getSurfaceArea.
        return box.getWidth() * box.getHeight() * box.getDepth();
    }

    /** The moment of inertia about the shape's z axis at unit density: its box's when it gives no better measure. */
    public double getMomentValue() {
        BoundingBox2 box = getBounds();
        if (!BoundingBox2.isValid(box)) {
            return 0.0;
        }
        double w = box.getWidth(), h = box.getHeight();
        // This is the moment of a solid box about its z axis, V·(w² + h²)/12. Example: 2 × 2 × 1
        // gives 4·8/12 ≈ 2.667.
        return getVolumeValue() * (w * w + h * h) / 12.0;
    }

    // picks in the views

    private KeyAction actionKey;
    private geometry.Point3dExt actionStart;

    /** {@code true} if a pick in the view may select the entity: it is selectable, not locked and shown there. */
    public boolean canSelect(Context view) {
        return isSelectable() && !isLocked() && matchesContext(view == null ? null : view.getAppContext());
    }

    /** {@code true} if the entity can be selected as it is now: selectable, visible and not locked. */
    public boolean isSelectableNow() {
        return isSelectable() && isVisible() && !isLocked();
    }

    /** Adds the entry that stands for the entity, under its display name, to the menu of a pick. */
    public void addToMenu(ItemGroup menu) {
        menu.addEntry(this, new LocalizedString(null, getDisplayName()));
    }

    /** Starts an action of the entity by the key or mouse event at the traced world point (null when none). */
    public void beginAction(KeyAction key, geometry.Point3dExt start) {
        actionKey = key;
        actionStart = start;
        setActive(true);
    }

    /** The event that started the entity's current action, or null. */
    public KeyAction getActionKey() {
        return actionKey;
    }

    /** The world point the entity's current action started at, or null. */
    public geometry.Point3dExt getActionStart() {
        return actionStart;
    }

    /** The entity's tags, with those of its parents after them when inherited is true. */
    public List<String> getTags(boolean inherited) {
        List<String> all = new ArrayList<>(tags);
        if (inherited) {
            // The walk stops at a parent that is the entity itself.
            for (Entity2 p = getParent(); p != null && p != this; p = p.getParent()) {
                for (String tag : p.getTags()) {
                    // Own tags come first, then the parents' tags nearest first. A tag seen before
                    // is not added again.
                    if (!all.contains(tag)) {
                        all.add(tag);
                    }
                }
            }
        }
        return all;
    }

    /** Tells the listeners of a change of the given kind; with markModified, records it. */
    public void notifyChange(ChangeType type, boolean markModified) {
        fireChange(type, markModified);
    }

    /** Records that the entity changed; with rebuild, its derived data is built again. */
    public void markModified(boolean rebuild) {
        markChanged(rebuild);
    }

    private String sourceName;
    private String projectName;

    /** The name of the scan position the entity was made at, or null. */
    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName, boolean markModified) {
        this.sourceName = sourceName;
        if (markModified) {
            // This sets only the changed flag; the modification date stays.
            setModified(true);
        }
    }

    /** The name of the project the entity was made in, or null. */
    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    /** Shows the entity in the top view, or only in the other views. */
    public void setTopView(boolean topView) {
        setVisibleInTopView(topView, false);
    }

    private String sourceType;
    private String targetType;
    private String sourcePath;

    /** The kind of the source the entity was made from (as its maker names it), or null. */
    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType, boolean markModified) {
        this.sourceType = sourceType;
        if (markModified) {
            setModified(true);
        }
    }

    /** The kind of the target the entity stands for (as its maker names it), or null. */
    public String getTargetType() {
        return targetType;
    }

    public void setTargetType(String targetType, boolean markModified) {
        this.targetType = targetType;
        if (markModified) {
            setModified(true);
        }
    }

    /** The path of the file the entity was made from, or null; see {@link #getPath()} for its place in the tree. */
    public String getSourcePath() {
        return sourcePath;
    }

    /** Sets the path of the file the entity was made from; notify tells the change listeners. */
    public void setPath(String sourcePath, boolean markModified, boolean notify) {
        this.sourcePath = sourcePath;
        if (markModified) {
            setModified(true);
        }
        if (notify) {
            fireChanged();
        }
    }

    /** How near, in world units, a pick must come to the entity to hit it: the base tolerance at its display scale. */
    public double getPickTolerance(double base) {
        float scale = getScale();
        // A scale of zero or less leaves the base tolerance as it is.
        return scale > 0f ? base * scale : base;
    }

    /** The entity's size along its own x axis: its scale times the length of its transform's x axis. */
    public double getScaleX() {
        // This is the length of the transform's first column times the scale. Example: a column
        // (0, 3, 4) with scale 2 gives 10.
        return scale * Math.sqrt(transform.m00 * transform.m00 + transform.m10 * transform.m10
                + transform.m20 * transform.m20);
    }

    /** The entity's size along its own y axis: its scale times the length of its transform's y axis. */
    public double getScaleY() {
        return scale * Math.sqrt(transform.m01 * transform.m01 + transform.m11 * transform.m11
                + transform.m21 * transform.m21);
    }

    /** The entity's size along its own z axis: its scale times the length of its transform's z axis. */
    public double getScaleZ() {
        return scale * Math.sqrt(transform.m02 * transform.m02 + transform.m12 * transform.m12
                + transform.m22 * transform.m22);
    }

    /** Same as {@link #getScaleX()}. */
    public double getRatioX() {
        return getScaleX();
    }

    /** Same as {@link #getScaleY()}. */
    public double getRatioY() {
        return getScaleY();
    }

    /** Same as {@link #getScaleZ()}. */
    public double getRatioZ() {
        return getScaleZ();
    }

    /** Whether the entity has nodes (ports) that other shapes attach to. */
    public boolean hasNodes() {
        return !getPorts().isEmpty();
    }

    /** The value of the entity's property of that name, read through its properties (the options are not used). */
    public Object fetchValue(String name, String... options) {
        return ComponentFactory.resolve(name, this);
    }

    /** The points of the stores that lie in the entity, in the space of its geometry; null when none do. */
    protected List<PositionedColor> collectPointsInside(List<AbstractStore> stores, List<SceneElement> elements,
            boolean includeOthers, int levels) {
        List<SceneElement> filters = new ArrayList<>();
        filters.add(new app.effect.IsolationNode(this));
        return SegmentTracer.collectResultsTimed(filters, stores, elements, getGeometry(), includeOthers, levels, null,
                0, AttributedVertex::new, null, Tolerances.requiredDistance, 1);
    }

    /**
     * Fits the entity's shape to the points of the stores that lie in it. For a plain entity that is the plane
     * through the points: parameters {nx, ny, nz, d} of the plane n.p = d, error the root mean square distance of the
     * points from it. Null when fewer than three points lie in it or they span no plane.
     */
    public Fit2 computeFit(List<AbstractStore> stores, List<SceneElement> elements, boolean includeOthers, int levels) {
        List<PositionedColor> points = collectPointsInside(stores, elements, includeOthers, levels);
        // A plane needs at least three points.
        if (points == null || points.size() < 3) {
            return null;
        }
        List<geometry.Point3dExt> positions = new ArrayList<>();
        for (PositionedColor point : points) {
            positions.add(new geometry.Point3dExt(point.getX(), point.getY(), point.getZ()));
        }
        Projector plane = Projector.create(positions, false);
        if (plane == null) {
            return null;
        }
        double sum = 0.0;
        for (geometry.Point3dExt p : positions) {
            double d = plane.depthOf(p);
            sum += d * d;
        }
        geometry.Vector3Ext n = plane.getZAxis();
        geometry.Point3fExt o = plane.getOrigin();
        // d = n·o puts the plane's origin on the plane n·p = d.
        double[] parameters = {n.x, n.y, n.z, n.x * o.x + n.y * o.y + n.z * o.z};
        // Example: distances 1, -1, 0 and 0 from the plane give sqrt(2/4) ≈ 0.707.
        return new Fit2(parameters, Math.sqrt(sum / positions.size()), positions.size());
    }


    /**
     * Snaps the selection to this entity: the vertex nearest the selection's anchor, if it lies within the
     * selection's tolerance (any distance when the tolerance is not positive), becomes the selection's previous
     * point. False when the selection has no anchor or no vertex is that near.
     */
    public boolean snapTo(FeatureSelection selection) {
        if (selection == null || selection.anchor == null) {
            return false;
        }
        geometry.Point3dExt nearest = null;
        // The tolerance is inclusive.
        double best = selection.tolerance > 0 ? selection.tolerance : Double.POSITIVE_INFINITY;
        for (int i = 0; i < getLandmarkCount(); i++) {
            // Vertices are taken in world units, scaled but not moved by the transform.
            geometry.Point3fExt vertex = getVertex(i, false);
            if (vertex == null) {
                continue;
            }
            geometry.Point3dExt candidate = new geometry.Point3dExt(vertex.x, vertex.y, vertex.z);
            double d = candidate.distance(selection.anchor);
            // With <=, the later of several equally near landmarks wins.
            if (d <= best) {
                best = d;
                nearest = candidate;
            }
        }
        if (nearest == null) {
            return false;
        }
        selection.previous = nearest;
        return true;
    }

    // ---------------------------------------------------------------- flags, readiness, edits

    private int flags;

    /** The entity's flag bits (0 when none is set). */
    public int getFlags() {
        return flags;
    }

    /** {@code true} if the entity's flag bit of the given number is set. */
    public boolean hasState(byte state) {
        // Java takes a shift count modulo 32, so only numbers 0 to 31 name distinct bits.
        return (flags & (1 << state)) != 0;
    }

    /** Sets or clears the entity's flag bit of the given number, recording the change. */
    public void setState(byte state, boolean on) {
        setFlags(on ? flags | (1 << state) : flags & ~(1 << state), true);
    }

    /** Sets the entity's flag bits; with markModified, records the change. */
    public void setFlags(int flags, boolean markModified) {
        this.flags = flags;
        if (markModified) {
            markChanged(false);
        }
    }

    /** Marks the entity's derived data as built (ready) or out of date (see {@link #isReady()}). */
    public void setReady(boolean ready) {
        setDirty(!ready);
    }

    /** {@code true} while an action begun by {@link #beginAction} runs on the active entity. */
    public boolean isEditing() {
        return isActive() && getActionKey() != null;
    }

    /** The value of each typed property that has one, as text, by key. */
    public Map<PropertyKey, String> getPropertyValues() {
        Map<PropertyKey, String> values = new LinkedHashMap<>();
        propertyKeys().forEach(key -> {
            if (getPropertyValue(key) != null) {
                values.put(key, formatProperty(key));
            }
        });
        return values;
    }

    /** How the entity's own properties are offered: read-only while the entity is read-only, else for editing. */
    public AccessLevel getAccessLevel() {
        return isReadOnly() ? AccessLevel.READ_ONLY : AccessLevel.ENABLED;
    }

    /**
     * Moves the entity's origin (its transform's translation) to the point; with markModified, records the change.
     * Returns whether the origin moved.
     */
    public boolean setPosition(double x, double y, double z, boolean markModified) {
        // The comparison is against the coordinates rounded to float, the precision setTranslation
        // takes. A move smaller than that counts as no move.
        if (transform.m03 == (float) x && transform.m13 == (float) y && transform.m23 == (float) z) {
            return false;
        }
        Transform moved = new Transform(transform);
        // Only the translation is replaced; rotation and scale in the matrix stay.
        moved.setTranslation(new org.jogamp.vecmath.Vector3f((float) x, (float) y, (float) z));
        setTransform(moved);
        if (markModified) {
            markChanged(true);
        }
        return true;
    }

    /**
     * The transform from the frame the entity is placed in (its parent's) to the world's, which the views show:
     * the parent's world transform, the identity for an entity without parent.
     */
    public Transform getViewTransform() {
        Entity2 parentEntity = getParent();
        // Unlike getWorldTransform this leaves out the entity's own transform, so an entity
        // without a parent gets the identity.
        return parentEntity != null && parentEntity != this ? parentEntity.getWorldTransform() : new Transform();
    }

    // ---------------------------------------------------------------- picking, dragging, coordinate space

    private boolean draggable = true;
    private Folder coordinateSpace = Folder.LOCAL;

    /** Whether a pick in the views may hit the entity (see {@link #isPickable()}). */
    public void setPickable(boolean pickable) {
        this.pickable = pickable;
    }

    /** Whether the entity may be dragged in the views (see {@link #isDragEnabled()}). */
    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    /** The space the entity's coordinates are given in. */
    public Folder getCoordinateSpace() {
        return coordinateSpace;
    }

    public void setCoordinateSpace(Folder coordinateSpace) {
        this.coordinateSpace = coordinateSpace == null ? Folder.LOCAL : coordinateSpace;
    }

    private BasePanel panel;

    /** The panel the entity is shown in; null when it stands in none. */
    public BasePanel getPanel() {
        return panel;
    }

    public void setPanel(BasePanel panel) {
        this.panel = panel;
    }

    /**
     * Collects the files of the entity for a package written into outputDir: its source file and, with deepCopy, the
     * files its attributes name (absolute, or relative to the folder of input). Each is copied into outputDir under
     * baseDir, and the map takes the file to its path in the package (baseDir/name); a file already mapped is not
     * copied again.
     */
    public void collectPaths(Map<java.nio.file.Path, java.nio.file.Path> relPaths, java.io.File input,
            java.nio.file.Path outputDir, java.nio.file.Path baseDir, boolean deepCopy) {
        // With no input, or an input without a parent folder, relative names stay relative and
        // Files resolves them against the working directory.
        java.nio.file.Path inputDir = input != null && input.getParentFile() != null ? input.getParentFile().toPath()
                : null;
        java.util.List<Object> names = new java.util.ArrayList<>();
        names.add(sourcePath);
        if (deepCopy) {
            // Only attribute values that are a Path, a File or a non-blank String are taken as
            // files; others are skipped below.
            names.addAll(attributes.values());
        }
        for (Object name : names) {
            java.nio.file.Path file = name instanceof java.nio.file.Path ? (java.nio.file.Path) name
                    : name instanceof java.io.File ? ((java.io.File) name).toPath() : null;
            if (file == null && name instanceof String && !((String) name).isBlank()) {
                try {
                    // A string that is not a valid path is skipped, not reported.
                    file = java.nio.file.Paths.get((String) name);
                } catch (java.nio.file.InvalidPathException e) {
                    continue;
                }
            }
            if (file == null) {
                continue;
            }
            if (!file.isAbsolute() && inputDir != null) {
                file = inputDir.resolve(file);
            }
            // A missing file, a folder, or a file already mapped (by this or an earlier entity) is
            // skipped. A file shared by several entities is copied once.
            if (!java.nio.file.Files.isRegularFile(file) || relPaths.containsKey(file)) {
                continue;
            }
            // Only the file name is kept. The folder it came from is not part of the package path.
            java.nio.file.Path relative = baseDir != null ? baseDir.resolve(file.getFileName().toString())
                    : file.getFileName();
            java.nio.file.Path target = outputDir.resolve(relative);
            try {
                java.nio.file.Files.createDirectories(target.getParent());
                java.nio.file.Files.copy(file, target, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                // The file is mapped only after a successful copy. A failed copy is logged rather
                // than thrown, so a later entity naming the same file tries again.
                relPaths.put(file, relative);
            } catch (java.io.IOException e) {
                Log.LOGGER.error("Could not copy " + file + " to " + target + ": " + e);
            }
        }
    }
}
