package unnamed;

import geometry.Point3fExt;
import geometry.Transform;
import geometry.Vector3fExt;

import java.awt.Color;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jogamp.java3d.Transform3D;

/**
 * Base of the objects of a 3D scene in this part: an object with an id, a name, a material, a
 * transform and scale, free attributes and properties, and display state (visible, locked,
 * selected, hovered). Shapes derive from it and supply their geometry.
 */
public class Item5 implements ActiveTarget, DataSource, ClickHandler, Scope2, ExpandableNode {

    /** Identity transform shared by scene-graph nodes that need no placement. Do not modify. */
    public static final Transform3D IDENTITY_TRANSFORM = new Transform3D();

    /** Whether scene objects are drawn at all (a display setting). */
    public static boolean enabled = true;

    /** Whether debugging overlays (bounds, ids) are drawn over the objects. */
    public static boolean debugOverlay = false;

    /**
     * The index is the type id. typeName gives "Type n" for ids outside the table.
     */
    private static final String[] TYPE_NAMES = { "Object", "Point", "Line", "Surface", "Solid", "Mesh", "Group" };

    protected AppContext2 context;
    protected Material3 material;

    private long id;
    private String name = "";
    private String label;
    private Color color = Color.WHITE;
    private Date created;
    private Date modified;
    private boolean modifiedFlag;

    private Transform transform = new Transform();
    private float scale = 1f;

    private final Map<String, Object> attributes = new LinkedHashMap<>();
    protected final Map<String, Object> properties = new LinkedHashMap<>();

    private boolean visible = true;
    protected boolean locked;
    protected boolean selected;
    private boolean hovered;
    private boolean dirty = true;

    public Item5() {
    }

    public Item5(AppContext2 context, Material3 material) {
        init(context, material);
    }

    /** Attaches the object to its application context and material. */
    public void init(AppContext2 context, Material3 material) {
        this.context = context;
        this.material = material;
        this.created = new Date();
        this.modified = this.created;
    }

    public AppContext2 getContext() {
        return context;
    }

    public Material3 getMaterial() {
        return material;
    }

    // ---------------------------------------------------------------- identity

    @Override
    public long getSlot() {
        return getId();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /** Code of the object's type, written into files; subclasses return their own. */
    public int getTypeId() {
        return 0;
    }

    public String getTypeName() {
        return typeName(getTypeId());
    }

    /** Code of the kind of layer the object makes in the tree; subclasses that make layers return their own. */
    public int getLayerType() {
        return 0;
    }

    private boolean transientObject;

    /** Whether the object is left out when its scene is saved (made for the session only). */
    public boolean isTransient() {
        return transientObject;
    }

    public void setTransient(boolean transientObject) {
        this.transientObject = transientObject;
    }

    /** Name of a type code, for reports. */
    public static String typeName(int typeId) {
        return typeId >= 0 && typeId < TYPE_NAMES.length ? TYPE_NAMES[typeId] : "Type " + typeId;
    }

    public static String getTypeName(int typeId) {
        return typeName(typeId);
    }

    public String getName() {
        return name;
    }

    /**
     * @param markModified also mark the object as changed
     */
    public void setName(String name, boolean markModified) {
        // Null is stored as "", so getName never returns null.
        this.name = name == null ? "" : name;
        if (markModified) {
            setChanged(true);
        }
    }

    public String getLabel() {
        // An empty label falls back to the name as well.
        return label != null && !label.isEmpty() ? label : name;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * @param withType prefix the name with the object's type
     */
    public String getDisplayName(boolean withType) {
        return withType ? getTypeName() + " " + getLabel() : getLabel();
    }

    // ---------------------------------------------------------------- dates

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getModified() {
        return modified;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public void setDate(Date date) {
        this.created = date;
        this.modified = date;
    }

    public boolean isModified() {
        return modifiedFlag;
    }

    /** Sets the creation and change date; with markModified the object is also flagged as changed. */
    public void setDate(Date date, boolean markModified) {
        // Without markModified the flag is left as it was, not cleared.
        setDate(date);
        if (markModified) {
            this.modifiedFlag = true;
        }
    }

    /** Whether the object is marked for the user's attention (such as new since he last looked at it). */
    private boolean marked;

    public boolean isMarked() {
        return marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public void setModified(boolean modified) {
        this.modifiedFlag = modified;
    }

    /**
     * @param markModified also flag the object as changed
     */
    public void setUpdated(Date date, boolean markModified) {
        this.modified = date;
        if (markModified) {
            this.modifiedFlag = true;
        }
    }

    public void setTimestamp(Date date, boolean markModified) {
        setUpdated(date, markModified);
    }

    /** The open layer that the object's material belongs to, null when no open layer has it. */
    public AppConfig getConfig() {
        AppContext4 app = AppContext4.getInstance();
        // The material's id is matched against layer names, and the first open layer with that
        // name wins.
        if (app == null || material == null || material.getId() == null) {
            return null;
        }
        for (AppConfig layer : app.getLayers()) {
            if (material.getId().equals(layer.getName())) {
                return layer;
            }
        }
        return null;
    }

    public AppConfig getDefaultConfig() {
        return getConfig();
    }

    public AppConfig getDrawingContext() {
        return getConfig();
    }

    /** Records a change: the modification date and flag, and (if asked) a rebuild. */
    public void setChanged(boolean rebuild) {
        modified = new Date();
        modifiedFlag = true;
        // The date and flag always change; only rebuild marks the geometry dirty.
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
            setChanged(false);
        }
    }

    // ---------------------------------------------------------------- transform

    public Transform getTransform() {
        return transform;
    }

    public void setTransform(Transform transform) {
        // Null becomes identity, so the field is never null. Every call marks the derived data for
        // a rebuild.
        this.transform = transform == null ? new Transform() : transform;
        dirty = true;
    }

    /** Places the object by the matrix: the matrix applied after the object's own transform. */
    public void transform(org.jogamp.vecmath.Matrix4d matrix) {
        if (matrix != null) {
            // The caller's matrix is copied, then multiplied by the current matrix, so the result
            // is matrix × current and the new matrix acts after the existing placement.
            org.jogamp.vecmath.Matrix4d placed = new org.jogamp.vecmath.Matrix4d(matrix);
            placed.mul(getMatrix());
            setTransform(new Transform(placed));
        }
    }

    public Transform getLocalTransform() {
        return transform;
    }

    /** The transform as a double-precision matrix (a copy). */
    public geometry.Matrix4dExt getMatrix() {
        return transform.toMatrix();
    }

    /**
     * Sets the part of the transform the anchor names from the matrix: all of it (MATRIX), the
     * rotation (ROTATION) or the translation (any other anchor).
     */
    public void setTransform(Anchor anchor, org.jogamp.vecmath.Matrix4d matrix, boolean markModified) {
        if (matrix == null) {
            return;
        }
        // Starting from a copy keeps the parts the anchor leaves alone. ROTATION keeps the
        // translation, and the other anchors keep rotation and scale.
        Transform next = new Transform(transform);
        if (anchor == Anchor.MATRIX) {
            next = new Transform(matrix);
        } else if (anchor == Anchor.ROTATION) {
            org.jogamp.vecmath.Matrix3d rotation = new org.jogamp.vecmath.Matrix3d();
            // The rotation-scale block carries any scale in the matrix over as well, narrowed to
            // float.
            matrix.getRotationScale(rotation);
            next.setRotationScale(new org.jogamp.vecmath.Matrix3f(rotation));
        } else {
            // Only the last column is taken, narrowed to float.
            next.setTranslation(new org.jogamp.vecmath.Vector3f((float) matrix.m03, (float) matrix.m13, (float) matrix.m23));
        }
        setTransform(next);
        if (markModified) {
            setModified(true);
        }
    }

    /** Takes the transform of the source (the target a move ended on); nothing without a source. */
    public void applyTransform(Item5 source) {
        if (source != null) {
            setTransform(new Transform(source.getTransform()));
        }
    }

    public Transform getWorldTransform() {
        return transform;
    }

    public Transform getInverseTransform() {
        Transform inverse = new Transform(transform);
        inverse.invert();
        return inverse;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
        dirty = true;
    }

    /** Sets the scale; with markModified the object is also marked as changed. */
    public void setScale(float scale, boolean markModified) {
        setScale(scale);
        if (markModified) {
            setChanged(false);
        }
    }

    /** The object's scale along its first (x) axis: its scale times the length of its transform's first column. */
    public double getPrimaryValue() {
        // This is the length of the first column times the scale. Example: m00 = 2, m10 = m20 = 0
        // and scale 1.5 give 3.
        return scale * Math.sqrt(transform.m00 * transform.m00 + transform.m10 * transform.m10
                + transform.m20 * transform.m20);
    }

    /** The object's scale along its second (y) axis: its scale times the length of its transform's second column. */
    public double getSecondaryValue() {
        return scale * Math.sqrt(transform.m01 * transform.m01 + transform.m11 * transform.m11
                + transform.m21 * transform.m21);
    }

    /** The object's scale along its third (z) axis: its scale times the length of its transform's third column. */
    public double getTertiaryValue() {
        return scale * Math.sqrt(transform.m02 * transform.m02 + transform.m12 * transform.m12
                + transform.m22 * transform.m22);
    }

    /** The scale of the object, or the fallback when it has no usable (positive) scale. */
    public double scaleOr(double fallback) {
        // Zero, negative and NaN scales all fall back, since none of them is greater than 0.
        return scale > 0f ? scale : fallback;
    }

    /** The point in world units (scaled) unless it is asked in model units. */
    protected Point3fExt scalePoint(Point3fExt point, boolean model) {
        // The input itself comes back for model units or null, and a scaled copy otherwise.
        if (point == null || model) {
            return point;
        }
        Point3fExt p = new Point3fExt(point);
        p.scale(scale);
        return p;
    }

    protected Vector3fExt scaleVector(Vector3fExt vector, boolean model) {
        if (vector == null || model) {
            return vector;
        }
        Vector3fExt v = new Vector3fExt(vector);
        v.scale(scale);
        return v;
    }

    // ---------------------------------------------------------------- attributes

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public void setAttribute(String key, String value, boolean markModified) {
        attributes.put(key, value);
        if (markModified) {
            setChanged(false);
        }
    }

    public Object getProperty(String key) {
        return properties.get(key);
    }

    /** The value of a typed property; subclasses answer the properties they compute. */
    public Object getProperty(PropertyKey key) {
        return properties.get(key.name());
    }

    public void setProperty(String key, Object value, boolean markModified) {
        properties.put(key, value);
        if (markModified) {
            setChanged(false);
        }
    }

    // ---------------------------------------------------------------- state

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    private final java.util.Set<Listenable> hiddenIn = new java.util.HashSet<>();

    /** True when the item is shown, and not hidden in the given view (any view when null). */
    public boolean isVisibleTo(Listenable view) {
        // A null view ignores per-view hiding and checks only the visible flag.
        return visible && (view == null || !hiddenIn.contains(view));
    }

    /** Shows or hides the item in one view only. */
    public void setVisibleTo(Listenable view, boolean shown) {
        if (shown) {
            hiddenIn.remove(view);
        } else {
            hiddenIn.add(view);
        }
    }

    public boolean isLocked() {
        return locked;
    }

    /** Whether a pick in the view can hit the object's shapes. */
    protected boolean pickable = true;
    private boolean selectable = true;

    public boolean isPickable() {
        return pickable;
    }

    /** Whether the user can work with the object in the view: it takes picks and is not locked. */
    public boolean isInteractive() {
        return isPickable() && !isLocked();
    }

    /** Whether the object is kept out of the views. */
    public boolean isHidden() {
        return !isVisible();
    }

    public void setPickable(boolean pickable) {
        this.pickable = pickable;
    }

    /** Whether the user can select the object in the view: not while it is locked. */
    @Override
    public boolean isSelectable() {
        return selectable && !isLocked();
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    private Long elementId;
    private boolean topView;

    /** The id of the element (document) the item was made in; null when it belongs to none. */
    public Long getElementId() {
        return elementId;
    }

    /** Ties the item to an element (null: to none), recording the change when asked. */
    public void setElementId(Long elementId, boolean markModified) {
        this.elementId = elementId;
        if (markModified) {
            setChanged(false);
        }
    }

    /** True for an item made in the top view. */
    public boolean isTopView() {
        return topView;
    }

    public void setTopView(boolean topView) {
        this.topView = topView;
    }

    /** An item matches when no element is being edited, or when it belongs to no element or to that one. */
    @Override
    public boolean matchesElement(Element2 element) {
        return element == null || elementId == null || elementId == element.getId();
    }

    /** In the top view only the items made there match; in the other kinds of view the items shown. */
    @Override
    public boolean matchesAttachment(Attachment2 kind) {
        return isVisibleTo(null) && (kind != Attachment2.TOP_VIEW || topView);
    }

    /** Sets the lock flag, recording the change when asked. */
    public void setLocked(boolean locked, boolean markModified) {
        setLocked(locked);
        if (markModified) {
            setChanged(false);
        }
    }

    /** Shows or hides the item, recording the change when asked. */
    public void setVisible(boolean visible, boolean markModified) {
        setVisible(visible);
        if (markModified) {
            setChanged(false);
        }
    }

    /** Whether the item takes part in the scene's work; a disabled item is skipped. */
    private boolean itemEnabled = true;

    public boolean isEnabled() {
        return itemEnabled;
    }

    public void setEnabled(boolean enabled) {
        this.itemEnabled = enabled;
    }

    /** Enables or disables the item, recording the change when asked. */
    public void setEnabled(boolean enabled, boolean markModified) {
        setEnabled(enabled);
        if (markModified) {
            setChanged(false);
        }
    }

    private boolean active;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isEditable() {
        return !locked;
    }

    /** Whether the object's shape can be edited in the view; for the base, whenever the object is editable. */
    public boolean isEditable2() {
        return isEditable();
    }

    // ---------------------------------------------------------------- placemark entries

    /** The placemarks listed in the object's entry table, in table order. */
    private final java.util.List<Placemark> entries = new java.util.ArrayList<>();
    private int userDefinedCount;
    private int selectedRow = -1;

    public java.util.List<Placemark> getEntries() {
        // This is a read-only view. Changes go through setEntry and addEntry, which mark the
        // object modified.
        return java.util.Collections.unmodifiableList(entries);
    }

    public int getEntryCount() {
        return entries.size();
    }

    public Placemark getEntry(int index) {
        return entries.get(index);
    }

    public void setEntry(int index, Placemark entry) {
        entries.set(index, entry);
        setModified(true);
    }

    public void addEntry(Placemark entry) {
        entries.add(entry);
        setModified(true);
    }

    /** Whether the entry of the row can be edited: the object and the entry are editable. */
    public ComponentState2 getRowState(int row) {
        // A row out of range gives DISABLED rather than an exception.
        return row >= 0 && row < entries.size() && isEditable() && entries.get(row).isEditable()
                ? ComponentState2.ENABLED : ComponentState2.DISABLED;
    }

    /** The number of the object's entries the user defined. */
    public int getUserDefinedCount() {
        return userDefinedCount;
    }

    public void setUserDefinedCount(int count) {
        this.userDefinedCount = count;
    }

    /** The row selected in the entry table; -1 for none. */
    public int getSelectedRow() {
        return selectedRow;
    }

    public void setSelectedRow(int selectedRow) {
        this.selectedRow = selectedRow;
    }

    /** Selects the row of the entry table; markModified marks the object changed. */
    public void selectRow(int row, boolean markModified) {
        setSelectedRow(row);
        if (markModified) {
            setModified(true);
        }
    }

    // draw modes: properties of the object (DrawMode keys), on unless set off

    private boolean isDrawn(DrawMode mode) {
        Object value = getProperty(mode);
        // A missing or non-Boolean value counts as on. Only an explicit false turns a mode off.
        return !(value instanceof Boolean) || (Boolean) value;
    }

    /** Whether the object is drawn at all. */
    public boolean isDrawn() {
        return isDrawn(DrawMode.DRAWN);
    }

    /** Whether the object is drawn in the 3D views. */
    public boolean isDrawnIn3D() {
        return isDrawn(DrawMode.DRAWN_IN_3D);
    }

    /** Whether the object is drawn on the map. */
    public boolean isDrawnInMap() {
        return isDrawn(DrawMode.DRAWN_IN_MAP);
    }

    public void setDrawn(boolean drawn, boolean undoable) {
        setDrawMode(DrawMode.DRAWN, drawn, undoable);
    }

    public void setDrawnIn3D(boolean drawn, boolean undoable) {
        setDrawMode(DrawMode.DRAWN_IN_3D, drawn, undoable);
    }

    public void setDrawnInMap(boolean drawn, boolean undoable) {
        setDrawMode(DrawMode.DRAWN_IN_MAP, drawn, undoable);
    }

    private void setDrawMode(DrawMode mode, boolean drawn, boolean undoable) {
        // Nothing is written, recorded for undo or redrawn when the mode already has that value.
        if (isDrawn(mode) != drawn) {
            setProperty(mode, drawn, undoable);
            handleDrawMode(mode, true, undoable);
        }
    }

    /** The first draw mode that is off (drawn, in 3D, on the map); DRAWN when the object is drawn everywhere. */
    public DrawMode getDrawMode() {
        // DRAWN comes back both when the object is not drawn and when every mode is on; isDrawn
        // tells the two apart.
        if (!isDrawn()) {
            return DrawMode.DRAWN;
        }
        if (!isDrawnIn3D()) {
            return DrawMode.DRAWN_IN_3D;
        }
        return isDrawnInMap() ? DrawMode.DRAWN : DrawMode.DRAWN_IN_MAP;
    }

    /**
     * Called when a draw mode of the object changed; objects that hold others pass it on to them.
     *
     * @param redraw mark the object to be drawn anew
     * @param undoable whether the change can be undone
     */
    public void handleDrawMode(DrawMode mode, boolean redraw, boolean undoable) {
        if (redraw) {
            invalidate();
        }
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isHovered() {
        return hovered;
    }

    private boolean highlighted;

    /** Whether the object is drawn highlighted (emphasised, as while the user works with it in a tool). */
    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setHovered(boolean hovered) {
        this.hovered = hovered;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void invalidate() {
        dirty = true;
    }

    /** Marks the object's derived data as rebuilt; subclasses rebuild it first. */
    public void refresh() {
        dirty = false;
    }

    /**
     * @param rebuild invalidate the derived data first
     */
    public void refresh(boolean rebuild) {
        if (rebuild) {
            invalidate();
        }
        refresh();
    }

    public void rebuildAndRefresh() {
        refresh(true);
    }

    public AppContext2 getAppContext() {
        return getContext();
    }

    public AppConfig getAppConfig() {
        return getConfig();
    }

    public String getTitle(boolean withType) {
        return getDisplayName(withType);
    }

    public float getScaleFactor() {
        return getScale();
    }

    // ---------------------------------------------------------------- scene

    private Analysis2 analysis;

    // the object as an entry of the spatial index of its layer

    private final java.util.Set<Node4> tags = java.util.Collections.synchronizedSet(new java.util.LinkedHashSet<>());

    /** The nodes of the spatial index that hold the object; the set is the object's own. */
    @Override
    public java.util.Set<Node4> getTags() {
        return tags;
    }

    /** The box of the object in its layer's coordinates: same as {@link #getBounds()}. */
    @Override
    public BoundingBox2 getPrimarySource() {
        return getBounds();
    }

    /** The box of the object in world coordinates: its box placed by its layer's transform. */
    @Override
    public BoundingBox2 getSecondarySource() {
        BoundingBox2 box = getBounds();
        AppConfig config = getConfig();
        // Only a valid box is transformed; otherwise the layer box comes back unchanged.
        return config != null && config.getMatrix(false) != null && BoundingBox2.isValid(box)
                ? box.transformBy(config.getMatrix(false)) : box;
    }

    /** The hit of the ray with the object when it lies within the given distance of the origin; null otherwise. */
    @Override
    public LineState createItem(geometry.Point3dExt origin, geometry.Vector3dExt direction, double maxDistance) {
        LineState hit = intersect(origin, direction);
        // A null origin can't reach the distance test, because intersect returns null for it. The
        // distance is measured from the origin to the hit point.
        return hit != null && origin.distance(hit.getPoint()) <= maxDistance ? hit : null;
    }

    /** A pick of the object stands for the object itself. */
    @Override
    public FocusInfo getMetadata() {
        return FocusInfo.ITEM;
    }

    @Override
    public String getDisplayName() {
        return getDisplayName(false);
    }

    /** When the object last changed (when it was made if it never changed), in milliseconds; 0 if unknown. */
    @Override
    public long getTimestamp() {
        // The modification date wins over the creation date, and with neither the result is 0.
        Date date = getModified() != null ? getModified() : getCreated();
        return date != null ? date.getTime() : 0L;
    }

    /** The analysis (group) the object belongs to; null when it is in none. */
    public Analysis2 getAnalysis() {
        return analysis;
    }

    /** The scene the object belongs to: its analysis; null before it is added to one. */
    public Analysis2 getScene() {
        return getAnalysis();
    }

    public void setAnalysis(Analysis2 analysis) {
        this.analysis = analysis;
    }

    @Override
    public Analysis2 getGroup() {
        return analysis;
    }

    /**
     * The number of layers of the object's layer tree that hold it (the tree of its group's layer): an object put in
     * more than one layer is linked; 0 when its group has no layer.
     */
    public int getLinkCount() {
        Layer2 layer = analysis != null ? analysis.getLayer() : null;
        if (layer == null) {
            return 0;
        }
        // The count climbs to the root first, so every layer of the tree is counted, not only
        // those under the group's layer.
        while (layer.getParent() != null) {
            layer = layer.getParent();
        }
        return countHolders(layer);
    }

    private int countHolders(Layer2 layer) {
        int count = layer.getItems().contains(this) ? 1 : 0;
        for (Layer2 child : layer.getChildren()) {
            count += countHolders(child);
        }
        return count;
    }

    /** True when more than one layer holds the object (see {@link #getLinkCount()}). */
    public boolean isLinked() {
        return getLinkCount() > 1;
    }

    /** The value of a typed property: see {@link #getProperty(PropertyKey)}. */
    @Override
    public Object getValue(PropertyKey key) {
        return getProperty(key);
    }

    /** Where the object is in the model: the name of its material (layer), then its own name. */
    public String getPath() {
        return material != null && material.getName() != null ? material.getName() + "/" + getName() : getName();
    }

    /** The cost of drawing the object, in the units the background renderer counts: one unless it says otherwise. */
    public int getCost() {
        return 1;
    }

    /**
     * The box the object takes in its layer's coordinates. An object without geometry of its own has an empty box
     * (not valid); shapes set the box of their geometry when they compute it (see computeGeometry).
     */
    public BoundingBox2 getBounds() {
        // Without computed geometry each call returns a new empty box, so the result is not a
        // shared instance. releaseData brings this back.
        return localBounds != null ? localBounds : new BoundingBox2();
    }

    /**
     * Builds the object's part of the scene graph drawn in the context: a detachable branch group holding a
     * behaviour group that takes the events sent to the object, with the object, the context and its box. Shapes
     * add their geometry to the binding's group.
     *
     * @param owner what the graph is built for (the object itself when built on its own)
     */
    public Binding3 createNode(RenderContext context, Object owner) {
        Binding3 node = new Binding3();
        node.owner = this;
        node.state = context;
        node.handler = getBounds();
        node.branchGroup = new org.jogamp.java3d.BranchGroup();
        // Java 3D needs these capabilities set before the group goes live, to detach it and to add
        // or remove children later.
        node.branchGroup.setCapability(org.jogamp.java3d.BranchGroup.ALLOW_DETACH);
        node.branchGroup.setCapability(org.jogamp.java3d.Group.ALLOW_CHILDREN_WRITE);
        node.branchGroup.setCapability(org.jogamp.java3d.Group.ALLOW_CHILDREN_EXTEND);
        // The user data is the owner passed in, while node.owner is always this object.
        node.branchGroup.setUserData(owner);
        node.binding = new TaggedBranchGroup(getId());
        node.branchGroup.addChild(node.binding);
        // The base has no geometry, so the binding stays empty.
        org.jogamp.java3d.BranchGroup geometry = createBranchGroup(context);
        if (geometry != null) {
            node.binding.addChild(geometry);
        }
        node.startTime = System.currentTimeMillis();
        return node;
    }

    /** The nodes that draw the object's own geometry, hung in the binding's group by createNode; none for the base. */
    public org.jogamp.java3d.BranchGroup createBranchGroup(RenderContext context) {
        return null;
    }

    /**
     * Shows the nodes that createNode built as the display state (selected, hovered) asks; true when the binding's
     * nodes were changed. The base builds no nodes of its own, so it has none to change.
     */
    public boolean applyVisibility(Binding3 binding) {
        return false;
    }

    /**
     * Brings the nodes that createNode built up to date after a change (the flags say which); true when the binding's
     * nodes were changed. The base builds no nodes of its own, so it has none to change.
     */
    public boolean updateNode(Binding3 binding, int flags) {
        return false;
    }

    /**
     * Where the ray from origin along direction (both in the layer's coordinates) first meets the object's box: a
     * record of the hit point, or null when the ray misses it or the object has no valid box.
     */
    public LineState intersect(geometry.Point3dExt origin, org.jogamp.vecmath.Tuple3d direction) {
        BoundingBox2 box = getBounds();
        if (origin == null || direction == null || !BoundingBox2.isValid(box)) {
            return null;
        }
        double[] o = {origin.x, origin.y, origin.z};
        double[] d = {direction.x, direction.y, direction.z};
        geometry.Point3dExt min = box.getMin();
        geometry.Point3dExt max = box.getMax();
        double[] lo = {min.x, min.y, min.z};
        double[] hi = {max.x, max.y, max.z};
        // near starts at 0, so a box behind the origin is a miss, and an origin inside the box
        // hits at the origin itself. The direction need not be unit length, since the hit point is
        // computed in the same units.
        double near = 0.0;
        double far = Double.POSITIVE_INFINITY;
        for (int i = 0; i < 3; i++) {
            // A ray parallel to this axis meets the box only if the origin lies between the two
            // faces. Otherwise it misses at once.
            if (Math.abs(d[i]) < 1e-12) {
                if (o[i] < lo[i] || o[i] > hi[i]) {
                    return null;
                }
                continue;
            }
            // Slab test: t1 and t2 are where the ray crosses the two faces on this axis. Example:
            // origin (0,0,0), direction (1,0,0) and x from 2 to 4 give t 2 and 4, so the hit is
            // (2,0,0).
            double t1 = (lo[i] - o[i]) / d[i];
            double t2 = (hi[i] - o[i]) / d[i];
            near = Math.max(near, Math.min(t1, t2));
            far = Math.min(far, Math.max(t1, t2));
            // The entry and exit intervals of the axes don't overlap, so the ray passes the box.
            if (near > far) {
                return null;
            }
        }
        geometry.Point3dExt hit = new geometry.Point3dExt(o[0] + near * d[0], o[1] + near * d[1], o[2] + near * d[2]);
        // The hit record carries the object's colour as RGB, or 0 when it has none.
        return new ColoredVertex(hit, getColor() != null ? getColor().getRGB() : 0);
    }


    // ---------------------------------------------------------------- parametric shapes
    //
    // The shapes that derive from this class (elbows, spheroids...) compute their geometry from a few parameters:
    // they answer the members below for their own geometry. The base answers for an object without geometry of its
    // own, from its box.

    /** The box of the geometry in the object's own coordinates, and as placed by its transform; set by computeGeometry. */
    protected BoundingBox2 localBounds;
    protected BoundingBox2 worldBounds;

    /** Whether the geometry is computed again as soon as a parameter changes. */
    private boolean autoUpdate = true;

    private final java.util.Set<PropertyKey> propertyKeys = new java.util.LinkedHashSet<>();
    private final java.beans.PropertyChangeSupport changeSupport = new java.beans.PropertyChangeSupport(this);
    private final java.util.Deque<Object[]> undoableChanges = new java.util.ArrayDeque<>();
    private static final int MAX_UNDOABLE_CHANGES = 50;

    /** Sets the id; with markModified the object is also marked as changed. */
    public void setId(long id, boolean markModified) {
        setId(id);
        if (markModified) {
            setChanged(false);
        }
    }

    /** The transform a new object of this kind starts with: the identity. */
    protected Transform createDefaultTransform() {
        return TransformUtil.identity();
    }

    /** Puts the object in its defaults: its geometry follows its parameters, at the default transform. */
    public void initDefaults() {
        setAutoUpdate(true);
        setTransform(createDefaultTransform());
    }

    public boolean isAutoUpdate() {
        return autoUpdate;
    }

    public void setAutoUpdate(boolean autoUpdate) {
        this.autoUpdate = autoUpdate;
    }

    /**
     * Puts the object in the document tree: in an element of its own under the parent, before the sibling (at the
     * end for null), with the element's flags as given; the object goes into the analysis of the parent's document
     * too. Returns the new element.
     */
    public Element4 attach(Element4 parent, Element4 before, boolean visible, boolean locked, boolean fixed,
            boolean shareable) {
        Element4 element = new Element4(this, getDisplayName(false));
        element.setLocked(locked);
        element.setFixed(fixed);
        element.setShareable(shareable);
        setVisible(visible);
        if (parent != null) {
            parent.insertChild(element, before);
            Document5 document = parent.getDocument();
            if (document != null && document.getAnalysis() != null) {
                document.getAnalysis().addItem(this);
            }
        }
        return element;
    }

    /** Attaches the object to its application context and puts it in the content of the material (its layer). */
    public void attach(AppContext2 context, Material3 material) {
        this.context = context;
        this.material = material;
        if (material != null) {
            material.getAttachment().add(this);
        }
    }

    /** The value in world units (scaled) when asked, else in the object's own units. */
    protected float applyScale(float value, boolean scaled) {
        return scaled ? value * getScale() : value;
    }

    /** Moves the object to the point (its transform's translation); with markModified it is marked as changed. */
    public boolean placeAt(float x, float y, float z, boolean markModified) {
        return placeAtPrecise(x, y, z, markModified);
    }

    public boolean placeAtPrecise(double x, double y, double z, boolean markModified) {
        Transform next = new Transform(getTransform());
        // The translation is stored as float whatever the argument type. The call always returns
        // true.
        next.setTranslation(new org.jogamp.vecmath.Vector3f((float) x, (float) y, (float) z));
        setTransform(next);
        if (markModified) {
            setModified(true);
        }
        return true;
    }

    /** The position of the object: the translation of its transform. */
    public Point3fExt getOrigin() {
        Vector3fExt t = new Vector3fExt();
        getTransform().get(t);
        return new Point3fExt(t);
    }

    // geometry

    /** Computes the derived geometry from the parameters: for the base, the empty box of an object without geometry. */
    public void computeGeometry() {
        localBounds = new BoundingBox2();
        worldBounds = new BoundingBox2();
        // Old value null makes PropertyChangeSupport always fire, since it skips only equal
        // non-null values.
        onGeometryChanged();
    }

    /** Called once the geometry is computed: the derived data is up to date and the listeners are told. */
    protected void onGeometryChanged() {
        refresh();
        changeSupport.firePropertyChange(PropertyKey.ALL.name(), null, this);
    }

    /** Computes the geometry again and marks the derived data as rebuilt. */
    public void rebuild() {
        // Invalidate first, then compute. The last refresh clears dirty even when a subclass's
        // computeGeometry never calls onGeometryChanged.
        invalidate();
        computeGeometry();
        refresh();
    }

    /** Readies a new object for its scene: gives it a creation date if it has none, computes it if out of date. */
    public void initialize() {
        if (created == null) {
            created = new Date();
            modified = created;
        }
        // New objects start dirty, so the first initialize always computes the geometry.
        if (dirty) {
            rebuild();
        }
    }

    /**
     * Resets the object: its geometry is computed again from its parameters and, unless only its area is reset, its
     * placement goes back to none (identity transform).
     */
    public void reset(boolean areaOnly) {
        if (!areaOnly) {
            setTransform(new Transform());
        }
        rebuild();
    }

    /**
     * Brings the object up to date: the shape is computed again for {@link RefreshMode#RECALCULATE_SHAPE}, and for
     * {@link RefreshMode#AUTOMATIC} when the object updates itself; {@link RefreshMode#MANUAL} only marks it out of date.
     *
     * @param markModified also mark the object as changed
     */
    public void update(RefreshMode mode, boolean markModified) {
        // MANUAL, or AUTOMATIC while autoUpdate is off, only marks the object out of date, leaving
        // the rebuild to a later call.
        if (mode == RefreshMode.RECALCULATE_SHAPE || (mode == RefreshMode.AUTOMATIC && autoUpdate)) {
            rebuild();
        } else {
            invalidate();
        }
        if (markModified) {
            setModified(true);
        }
    }

    /**
     * Places the object anew in the spatial index of its layer, after its box changed.
     *
     * @param rebuild make the index's tree anew at once
     */
    public void rebuildTree(boolean rebuild) {
        // Iterating a synchronized set needs its lock. The copy lets removeItem change the set
        // during the loop, and the set is cleared under the same lock.
        synchronized (getTags()) {
            for (Node4 node : new java.util.ArrayList<>(getTags())) {
                node.removeItem(this);
            }
            getTags().clear();
        }
        // Without a material or a builder, the object stays out of the index until called again.
        SceneBuilder builder = material != null ? material.getAttachment().getBuilder() : null;
        if (builder != null) {
            builder.addItem(this, rebuild);
        }
    }

    /** The mesh of the object's geometry; null for an object without geometry of its own. */
    public Mesh buildMesh(boolean useLocalData, boolean useSMThreshold, double samplingTolerance, int maxDepth,
            double sizeThreshold, boolean useRenderQuality, boolean detailed) {
        return null;
    }

    /** What the renderers draw the object from: for the base, its box. */
    public Object createDescriptor() {
        return new BoundingBox2(getBounds());
    }

    /** True for an object that encloses a volume. */
    public boolean isSolid() {
        return false;
    }

    /** True for an object whose geometry follows a path (a polyline) rather than parameters. */
    public boolean isPathBased() {
        return false;
    }

    /** True when the object's box has no depth along one of its axes. */
    public boolean isFlat() {
        BoundingBox2 box = getBounds();
        // Only an exact zero side counts as flat.
        return BoundingBox2.isValid(box) && (box.getSizeX() == 0 || box.getSizeY() == 0 || box.getSizeZ() == 0);
    }

    public int getControlPointCount() {
        return 0;
    }

    /** The control point k (0 to {@link #getControlPointCount()} - 1), scaled when asked. */
    public Point3fExt getControlPoint(int k, boolean scaled) {
        // The base has no control points, so every index throws.
        throw new IndexOutOfBoundsException("control point " + k + " of " + getControlPointCount());
    }

    /** The corners of the object's box, in world units unless the object's own units are asked. */
    public Point3fExt[] getPoints(int resolution, boolean useLocalData) {
        BoundingBox2 box = getBounds();
        if (!BoundingBox2.isValid(box)) {
            return new Point3fExt[0];
        }
        geometry.Point3dExt min = box.getMin();
        geometry.Point3dExt max = box.getMax();
        Point3fExt[] corners = new Point3fExt[8];
        // Bits of i choose the corner: bit 0 picks x, bit 1 y and bit 2 z, with max for 1.
        // Example: i = 5 is (max x, min y, max z).
        for (int i = 0; i < 8; i++) {
            Point3fExt p = new Point3fExt((float) ((i & 1) == 0 ? min.x : max.x), (float) ((i & 2) == 0 ? min.y : max.y),
                    (float) ((i & 4) == 0 ? min.z : max.z));
            corners[i] = scalePoint(p, useLocalData);
        }
        return corners;
    }

    public java.util.ArrayList<Point3fExt> getPointList(int resolution, boolean useLocalData) {
        return new java.util.ArrayList<>(java.util.Arrays.asList(getPoints(resolution, useLocalData)));
    }

    /** The size the object counts with when weighed against others: its scale times the largest side of its box. */
    public float getMassFactor() {
        // Example: scale 2 and a box 1 × 3 × 2 give 6. Without a box the scale alone counts.
        BoundingBox2 box = getBounds();
        if (!BoundingBox2.isValid(box)) {
            return getScale();
        }
        return getScale() * (float) Math.max(box.getSizeX(), Math.max(box.getSizeY(), box.getSizeZ()));
    }

    /** The second moment of area of the object's section across its z axis (its box's x-y section). */
    public double getInertiaMoment() {
        BoundingBox2 box = getBounds();
        if (!BoundingBox2.isValid(box)) {
            return 0;
        }
        double w = box.getSizeX();
        double h = box.getSizeY();
        // This is the rectangle w × h about its centroidal axis along the width. Example: w = 2, h
        // = 3 give 2·27/12 = 4.5.
        return w * h * h * h / 12.0;
    }

    /** The polar moment of area of the object's section across its z axis. */
    public double getPolarInertiaMoment() {
        BoundingBox2 box = getBounds();
        if (!BoundingBox2.isValid(box)) {
            return 0;
        }
        double w = box.getSizeX();
        double h = box.getSizeY();
        // This is the sum of the moments about both centroidal axes. Example: w = 2, h = 3 give
        // 6·13/12 = 6.5.
        return w * h * (w * w + h * h) / 12.0;
    }

    /** True if the point (world coordinates) lies within the object: for the base, within its placed box. */
    public boolean contains(double x, double y, double z) {
        // The placed box is used once computed, and the local box before that.
        BoundingBox2 box = worldBounds != null ? worldBounds : getBounds();
        return BoundingBox2.isValid(box) && box.contains(x, y, z);
    }

    /** The box of the object in the frame's own coordinates: the corners of its placed box taken into the frame. */
    public BoundingBox2 computeBoundingBox(Material2 frame) {
        BoundingBox2 box = worldBounds != null ? worldBounds : getBounds();
        if (frame == null || !BoundingBox2.isValid(box)) {
            return null;
        }
        geometry.Point3dExt min = box.getMin();
        geometry.Point3dExt max = box.getMax();
        BoundingBox2 local = new BoundingBox2();
        // All 8 corners go into the frame and their extent is kept. Under a rotation the result is
        // an axis-aligned box that can be larger than the original.
        for (int i = 0; i < 8; i++) {
            geometry.Point3dExt p = frame.toLocal((i & 1) == 0 ? min.x : max.x, (i & 2) == 0 ? min.y : max.y,
                    (i & 4) == 0 ? min.z : max.z);
            local.include(p.x, p.y, p.z);
        }
        return local;
    }

    /** True if the object meets the box (world coordinates): for the base, if its placed box does. */
    public boolean intersects(BoundingBox2 box) {
        BoundingBox2 own = worldBounds != null ? worldBounds : getBounds();
        return BoundingBox2.isValid(own) && BoundingBox2.isValid(box) && own.intersects(box);
    }

    /** The distance of the point (world coordinates) to the object: for the base, to its placed box; 0 inside. */
    public double distance(double x, double y, double z) {
        BoundingBox2 box = worldBounds != null ? worldBounds : getBounds();
        if (!BoundingBox2.isValid(box)) {
            return Double.POSITIVE_INFINITY;
        }
        geometry.Point3dExt min = box.getMin();
        geometry.Point3dExt max = box.getMax();
        // Each term is the gap outside the box on one axis, 0 within it. Example: box 0–1 on each
        // axis and point (3, 0.5, -2) give gaps 2, 0, 2 and a distance of √8 ≈ 2.83.
        double dx = Math.max(Math.max(min.x - x, 0), x - max.x);
        double dy = Math.max(Math.max(min.y - y, 0), y - max.y);
        double dz = Math.max(Math.max(min.z - z, 0), z - max.z);
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    // ---------------------------------------------------------------- the object as a region (Scope2)

    /** True when the point lies within the object. */
    @Override
    public boolean isInside(double x, double y, double z) {
        return contains(x, y, z);
    }

    /** The distance from the point to the object: 0 inside, positive outside. */
    @Override
    public double distanceAt(double x, double y, double z) {
        return contains(x, y, z) ? 0.0 : distance(x, y, z);
    }

    @Override
    public double clampedDistance(double x, double y, double z) {
        return Math.max(0.0, distanceAt(x, y, z));
    }

    /** For an object, the distance to its boundary: as {@link #distanceAt}. */
    @Override
    public double planeDistance(double x, double y, double z) {
        return distanceAt(x, y, z);
    }

    /** The smallest distance from the object to a corner of the box; infinite for an invalid box. */
    @Override
    public double minDistance(BoundingBox2 box) {
        // An invalid box gives infinity, so it never counts as the nearest.
        double min = Double.POSITIVE_INFINITY;
        if (BoundingBox2.isValid(box)) {
            for (Point3fExt corner : box.getCorners(false)) {
                min = Math.min(min, distanceAt(corner.x, corner.y, corner.z));
            }
        }
        return min;
    }

    /** Whether the box lies inside the object (all corners), outside it (no corner, no overlap) or across it. */
    @Override
    public InclusionMode classify(BoundingBox2 box) {
        if (!BoundingBox2.isValid(box)) {
            return InclusionMode.UNKNOWN;
        }
        Point3fExt[] corners = box.getCorners(false);
        int inside = 0;
        for (Point3fExt corner : corners) {
            if (contains(corner.x, corner.y, corner.z)) {
                inside++;
            }
        }
        // All corners in gives INCLUDED, and no corner in with no overlap gives EXCLUDED.
        // Everything else is PARTIALLY, including a box that crosses the object with no corner
        // inside.
        if (inside == corners.length) {
            return InclusionMode.INCLUDED;
        }
        if (inside == 0 && !intersects(box)) {
            return InclusionMode.EXCLUDED;
        }
        return InclusionMode.PARTIALLY;
    }

    /** The box of the region: the object's transform. */
    @Override
    public Transform getBox() {
        return getTransform();
    }

    @Override
    public void setBox(Transform box) {
        setTransform(box);
    }

    /** The object's transform placed by the matrix (the matrix applied after it); a copy of it without one. */
    @Override
    public Transform buildTransform(geometry.Matrix4dExt matrix, PropertyMap properties, boolean flag1,
            boolean flag2, boolean flag3) {
        return buildSimpleTransform(matrix, properties, flag1, flag2);
    }

    @Override
    public Transform buildSimpleTransform(geometry.Matrix4dExt matrix, PropertyMap properties, boolean flag1,
            boolean flag2) {
        // With no matrix the result is a copy, so the caller may change it freely.
        if (matrix == null) {
            return new Transform(getTransform());
        }
        org.jogamp.vecmath.Matrix4d placed = new org.jogamp.vecmath.Matrix4d(matrix);
        placed.mul(getMatrix());
        return new Transform(placed);
    }

    /** Moves the object so that its origin is at the point. */
    @Override
    public boolean setPoint(float x, float y, float z, boolean animate) {
        Transform moved = new Transform(getTransform());
        moved.setTranslation(new org.jogamp.vecmath.Vector3f(x, y, z));
        setTransform(moved);
        return true;
    }

    /** The placemark nodes of the region, by index; unset indexes hold null. */
    private final java.util.List<Placemark> nodes = new java.util.ArrayList<>();

    @Override
    public Placemark getNode(int k) {
        return k >= 0 && k < nodes.size() ? nodes.get(k) : null;
    }

    @Override
    public void setNode(int k, Placemark point) {
        if (k < 0) {
            return;
        }
        // Missing indexes are filled with null, and clearing a node with null keeps the capacity.
        while (nodes.size() <= k) {
            nodes.add(null);
        }
        nodes.set(k, point);
    }

    /** The highest index that holds a node; -1 with none. */
    @Override
    public int getLevel() {
        for (int k = nodes.size() - 1; k >= 0; k--) {
            if (nodes.get(k) != null) {
                return k;
            }
        }
        return -1;
    }

    /** The node whose id is k; null if none. */
    @Override
    public Placemark findNode(int k) {
        for (Placemark node : nodes) {
            // The search is by the node's id, not its index, and the first match wins.
            if (node != null && node.getId() == k) {
                return node;
            }
        }
        return null;
    }

    /** The number of nodes held. */
    @Override
    public int size() {
        int count = 0;
        for (Placemark node : nodes) {
            if (node != null) {
                count++;
            }
        }
        return count;
    }

    /** The number of node indexes in use, set or not. */
    @Override
    public int capacity() {
        return nodes.size();
    }

    @Override
    public boolean isEmpty() {
        return size() == 0;
    }

    @Override
    public boolean contains(int k) {
        return getNode(k) != null;
    }

    /** Number of surface elements of the geometry along u and v; none for an object without a surface. */
    public int getElementCountU() {
        return 0;
    }

    public int getElementCountV() {
        return 0;
    }

    /** Number of elements drawn along u and v: the elements of the geometry unless a shape draws fewer. */
    public int getRenderElementCountU() {
        return getElementCountU();
    }

    public int getRenderElementCountV() {
        return getElementCountV();
    }

    /** Code of the object's type in the scene files: its type id unless a shape has a code of its own. */
    public int getTypeCode() {
        return getTypeId();
    }

    /** Number of parts the outline of the object is drawn in. */
    public int getDivisionCount() {
        return 1;
    }

    /** The dimensions of the object's box in millimetres, as one line "width x height x depth". */
    public java.util.List<String> getDimensionLabels() {
        java.util.List<String> list = new java.util.ArrayList<>();
        BoundingBox2 box = getBounds();
        if (BoundingBox2.isValid(box)) {
            // Box units times scale are taken as metres and shown in millimetres. Example: a side
            // of 0.25 with scale 2 shows as 500. Locale.US fixes the number format.
            float s = 1000f * getScale();
            list.add(String.format(java.util.Locale.US, "%.0f x %.0f x %.0f", s * box.getSizeX(), s * box.getSizeY(),
                    s * box.getSizeZ()));
        }
        return list;
    }

    /** Draws the object over the view: the base draws its id at the centre of its box when the overlay is on. */
    public void paint(RenderContext rc, java.awt.Graphics2D g) {
        BoundingBox2 box = worldBounds != null ? worldBounds : getBounds();
        if (!debugOverlay || rc == null || g == null || !BoundingBox2.isValid(box)) {
            return;
        }
        geometry.Point3dExt centre = box.getCenter();
        geometry.Point22 p = rc.project(centre);
        if (p != null) {
            g.drawString(String.valueOf(getId()), (float) p.x, (float) p.y);
        }
    }

    /** Forgets the state shown while the user works on the object: hovered and selected. */
    public void resetState() {
        hovered = false;
        selected = false;
    }

    /** True if the manipulator may move the object in the view: an object that is not locked. */
    public boolean canManipulate(Manipulator manipulator, RenderContext rc) {
        return !isLocked();
    }

    // properties

    /** The typed properties of the object: those set on it so far; shapes add their own. */
    public java.util.stream.Stream<PropertyKey> propertyKeys() {
        // The stream runs over a copy, so properties set during it don't disturb it.
        return new java.util.ArrayList<>(propertyKeys).stream();
    }

    /**
     * Sets a typed property and tells the listeners.
     *
     * @param undoable keep the old value so that {@link #undoLastChange()} can restore it
     * @return whether the value was taken
     */
    public boolean setProperty(PropertyKey key, Object value, boolean undoable) {
        if (key == null) {
            return false;
        }
        // The old value is read before the write so the change event and the undo entry carry it.
        Object oldValue = getProperty(key);
        // The String overload is called without markModified, because firePropertyChange below
        // sets the flag (not the date).
        setProperty(key.name(), value, false);
        propertyKeys.add(key);
        firePropertyChange(key, oldValue, false, undoable, true);
        return true;
    }

    /** Whether the property can be edited: read-only while the object is locked. */
    public ComponentState2 getPropertyState(PropertyKey key, Object value) {
        return isLocked() ? ComponentState2.READ_ONLY : ComponentState2.ENABLED;
    }

    /**
     * Tells the listeners that the property changed from oldValue.
     *
     * @param rebuild compute the geometry again (at once when the object updates itself, else later)
     * @param undoable keep the old value so that {@link #undoLastChange()} can restore it
     * @param markModified mark the object as changed
     */
    public void firePropertyChange(PropertyKey key, Object oldValue, boolean rebuild, boolean undoable, boolean markModified) {
        if (rebuild) {
            update(RefreshMode.AUTOMATIC, false);
        }
        if (undoable) {
            // The newest change goes to the front. Beyond 50 the oldest is dropped from the back,
            // so only the last 50 can be undone.
            undoableChanges.push(new Object[] { key, oldValue });
            while (undoableChanges.size() > MAX_UNDOABLE_CHANGES) {
                undoableChanges.removeLast();
            }
        }
        if (markModified) {
            setModified(true);
        }
        // PropertyChangeSupport sends nothing when the old and new values are equal and non-null.
        changeSupport.firePropertyChange(key.name(), oldValue, getProperty(key));
    }

    /** Puts back the value a property had before its last undoable change; false when there is none. */
    public boolean undoLastChange() {
        Object[] change = undoableChanges.poll();
        // Undoing passes undoable false, so the restore is not itself pushed. With an empty stack
        // the result is false.
        return change != null && setProperty((PropertyKey) change[0], change[1], false);
    }

    /** A property derived from the parameters is out of date: the geometry is to be computed again. */
    protected void invalidateProperty(PropertyKey key, Object oldValue) {
        invalidate();
        // New value null, so listeners are told even when the old value is null too.
        changeSupport.firePropertyChange(key.name(), oldValue, null);
    }

    public void addPropertyChangeListener(java.beans.PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(java.beans.PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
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
        propertyKeys().forEach(key -> putDescription(key, tooltips));
        return tooltips;
    }

    /** Puts the tooltip of the property (its label and value) in the map. */
    protected void putDescription(PropertyKey key, Map<PropertyKey, String> items) {
        items.put(key, key.getLabel() + ": " + formatProperty(key));
    }

    /** The value of each property that has one, as text, by key. */
    public Map<PropertyKey, String> getPropertyValues() {
        Map<PropertyKey, String> values = new LinkedHashMap<>();
        propertyKeys().forEach(key -> {
            if (getProperty(key) != null) {
                values.put(key, formatProperty(key));
            }
        });
        return values;
    }

    /** The value of the property as text: points and vectors as "x y z", other values as they print. */
    protected String formatProperty(PropertyKey key) {
        Object value = getProperty(key);
        if (value instanceof org.jogamp.vecmath.Tuple3f) {
            org.jogamp.vecmath.Tuple3f t = (org.jogamp.vecmath.Tuple3f) value;
            return t.x + " " + t.y + " " + t.z;
        }
        if (value instanceof org.jogamp.vecmath.Tuple3d) {
            org.jogamp.vecmath.Tuple3d t = (org.jogamp.vecmath.Tuple3d) value;
            return t.x + " " + t.y + " " + t.z;
        }
        return java.util.Objects.toString(value);
    }

    /** The property as a line of a settings file. */
    @Deprecated
    public String writeProperty(PropertyKey key, SettingsWriter settings) {
        return settings.format(key.toString(), formatProperty(key));
    }

    // reports

    /** The point, placed by m when given, as "x y z" in metres with three decimals, followed by the unit if given. */
    protected String formatPosition(org.jogamp.vecmath.Tuple3f p, geometry.Matrix4dExt m, String unit) {
        return p == null ? "" : formatPosition(new geometry.Point3dExt(p), m, unit);
    }

    protected String formatPosition(org.jogamp.vecmath.Tuple3d p, geometry.Matrix4dExt m, String unit) {
        if (p == null) {
            return "";
        }
        geometry.Point3dExt q = new geometry.Point3dExt(p);
        if (m != null) {
            m.transform(q);
        }
        // Locale.US keeps the decimal point a dot whatever the default locale.
        String text = String.format(java.util.Locale.US, "%.3f %.3f %.3f", q.x, q.y, q.z);
        return unit != null ? text + " " + unit : text;
    }

    /** The rotation of the object, placed by m when given, as angles about x, y and z in degrees. */
    protected String formatRotation(geometry.Matrix4dExt m) {
        geometry.Matrix4dExt full = getTransform().toMatrix();
        if (m != null) {
            // full = m × full, so m acts after the object's own transform.
            full.mul(m, full);
        }
        org.jogamp.vecmath.Matrix3d r = new org.jogamp.vecmath.Matrix3d();
        full.get(r);
        // The angles follow R = Rz·Ry·Rx. The asin input is clamped, because rounding just past ±1
        // would give NaN. Near ±90° about y, the x and z angles are not determined uniquely.
        double ry = Math.asin(Math.max(-1.0, Math.min(1.0, -r.m20)));
        double rx = Math.atan2(r.m21, r.m22);
        double rz = Math.atan2(r.m10, r.m00);
        return String.format(java.util.Locale.US, "%.2f %.2f %.2f", Math.toDegrees(rx), Math.toDegrees(ry),
                Math.toDegrees(rz));
    }

    /** The lines of the object in a report: its kind (with the export path when given), position and rotation. */
    public java.util.List<String> describe(geometry.Matrix4dExt m, String volumeUnit, String exportPath) {
        java.util.List<String> lines = new java.util.ArrayList<>();
        lines.add(getTypeName() + (exportPath != null ? " " + exportPath : ""));
        lines.add(formatPosition(getOrigin(), m, null));
        lines.add(formatRotation(m));
        return lines;
    }

    // files

    /** The object as lines of a scene file: the rows of its transform, then its attributes, "key=value" each. */
    public java.util.List<String> serialize() {
        java.util.List<String> lines = CoordTransform.toLines(getWorldTransform());
        for (Map.Entry<String, Object> e : getAttributes().entrySet()) {
            lines.add(e.getKey() + CoordTransform.KEY_SEPARATOR + e.getValue());
        }
        return lines;
    }

    /** Reads the lines {@link #serialize()} writes: the transform rows and the attributes. */
    public void parse(java.util.List<String> lines, Context2 dc) {
        Transform transformation = new Transform();
        for (String line : lines) {
            // The limit of 2 lets a value contain the separator. A line with no separator that is
            // not a transform row is skipped.
            String[] token = line.split(CoordTransform.KEY_SEPARATOR, 2);
            if (token[0].startsWith(CoordTransform.ROW_KEY)) {
                CoordTransform.parseLine(token, transformation);
            } else if (token.length == 2) {
                setAttribute(token[0], token[1], false);
            }
        }
        // The transform is set before the geometry is computed, since the placed box depends on
        // it.
        setTransform(transformation);
        computeGeometry();
        refresh(true);
    }

    /** Writes the object's transform in the export's format. */
    public void write(ExportOptions3 options) {
        try {
            CoordTransform.write(getTransform(), options.getOutput(), options.getFormat(), options.getPrefix());
        } catch (java.io.IOException ex) {
            // IO errors are logged only; the caller is not told.
            Log.LOGGER.error(Log.stackTrace(ex));
        }
    }

    /**
     * Writes the object as a record that {@link LayerFactory} reads back: its type code, the id of its layer record
     * and its number in that layer, then its data (see write).
     */
    public void export(ExportOptions3 options) {
        // Header order is type code, layer id, then layer number. If the header fails, the
        // transform is not written.
        try {
            options.getOutput().writeInt(getTypeCode());
            options.getOutput().writeLong(layerId);
            options.getOutput().writeLong(layerNumber);
        } catch (java.io.IOException ex) {
            Log.LOGGER.error(Log.stackTrace(ex));
            return;
        }
        write(options);
    }

    /** Reads what {@link #write(ExportOptions3)} wrote; false if it can't be read. */
    public boolean read(java.io.DataInputStream dis, String folderName, String fileName) {
        try {
            // Only the transform is read here; the record header is not read by this method.
            setTransform(CoordTransform.read(dis, false));
            computeGeometry();
            refresh(true);
            return true;
        } catch (java.io.IOException ex) {
            Log.LOGGER.debug(Log.stackTrace(ex));
        }
        return false;
    }

    /** Number of floats {@link #writeTo(java.nio.ByteBuffer)} puts: the corners of the placed box. */
    public int getBufferSize() {
        return 6;
    }

    /** Puts the object's data for the renderers: the two corners of its placed box; false without a box. */
    public boolean writeTo(java.nio.ByteBuffer buf) {
        BoundingBox2 box = worldBounds != null ? worldBounds : getBounds();
        if (!BoundingBox2.isValid(box)) {
            return false;
        }
        geometry.Point3dExt min = box.getMin();
        geometry.Point3dExt max = box.getMax();
        // Six floats, 24 bytes, in the buffer's byte order. The buffer needs that much room left
        // or putFloat throws.
        buf.putFloat((float) min.x).putFloat((float) min.y).putFloat((float) min.z);
        buf.putFloat((float) max.x).putFloat((float) max.y).putFloat((float) max.z);
        return true;
    }

    @Override
    public String toString() {
        return getDisplayName(false);
    }

    /** The shape's menu: show or hide it, lock or unlock it. */
    public java.util.List<MenuItem> getMenuItems(InputContext context) {
        java.util.List<MenuItem> items = new java.util.ArrayList<>();
        // The label is fixed when the menu is built. The action reads the state when it runs.
        items.add(new TextMenuItem(new LocalizedMessage(isVisible() ? "Hide" : "Show"), "", () -> setVisible(!isVisible())));
        items.add(new TextMenuItem(new LocalizedMessage(isLocked() ? "Unlock" : "Lock"), "", () -> setLocked(!isLocked())));
        return items;
    }

    @Override
    public java.util.Collection<MenuItem> collectItems(InputContext context) {
        return getMenuItems(context);
    }

    /**
     * Snaps the feature to this object: the control point nearest the feature's anchor, if it lies within the
     * feature's scale (any distance when the scale is not positive), becomes the feature's offset. False when the
     * feature has no anchor or no control point is that near.
     */
    public boolean apply(MapFeature feature) {
        if (feature == null || feature.anchor == null) {
            return false;
        }
        geometry.Point3dExt nearest = null;
        // A point exactly at the scale distance still snaps. With d <= best a later point of equal
        // distance wins the tie.
        double best = feature.scale > 0 ? feature.scale : Double.POSITIVE_INFINITY;
        for (int k = 0; k < getControlPointCount(); k++) {
            Point3fExt p = getControlPoint(k, false);
            if (p == null) {
                continue;
            }
            geometry.Point3dExt candidate = new geometry.Point3dExt(p.x, p.y, p.z);
            double d = candidate.distance(feature.anchor);
            if (d <= best) {
                best = d;
                nearest = candidate;
            }
        }
        if (nearest == null) {
            return false;
        }
        feature.offset = nearest;
        return true;
    }

    private Analysis2 owner;
    private ExportOptions2 exportOptions = new ExportOptions2();

    /** The analysis the object belongs to, null when it belongs to none. */
    public Analysis2 getOwner() {
        return owner;
    }

    public void setOwner(Analysis2 owner) {
        this.owner = owner;
    }

    /** Gives the object the owner and puts it in the group's analysis (see {@link #getGroup()}). */
    public void setOwner(Analysis2 owner, Analysis2 group) {
        setOwner(owner);
        setAnalysis(group);
    }

    /** How the object is exported: as a group, with a preview, with its faces; a copy is kept. */
    public void setExportOptions(ExportOptions2 options) {
        // A copy is kept so later changes to the caller's options don't reach the object. Null
        // gives the defaults.
        this.exportOptions = options != null ? new ExportOptions2(options) : new ExportOptions2();
    }

    public boolean isExportGroup() {
        return exportOptions.isExportGroup();
    }

    public boolean isExportPreview() {
        return exportOptions.isExportPreview();
    }

    public boolean isExportFaces() {
        return exportOptions.isExportFaces();
    }

    /** The points of the stores that lie in the object, in the space of its material; null when none do. */
    protected java.util.List<Item> collectPointsInside(java.util.List<AbstractSettingsStore> stores,
            java.util.List<Binding2> bindings, boolean optimized, int maxDetail) {
        java.util.List<Binding2> filters = new java.util.ArrayList<>();
        filters.add(new app.layer.FilterLayer(this));
        return LayerRenderer.collectFlatStep(filters, stores, bindings, material, optimized, maxDetail, null, 0,
                RouteNodeFactory::new, null, Settings4.samplingStep, 1);
    }

    /**
     * Fits the object's shape to the points of the stores that lie in it. For a plain object that is the plane
     * through the points: parameters {nx, ny, nz, d} of the plane n.p = d, error the root mean square distance of the
     * points from it. Null when fewer than three points lie in it or they span no plane.
     */
    public Fit2 computeFit(java.util.List<AbstractSettingsStore> stores, java.util.List<Binding2> bindings,
            boolean optimized, int maxDetail) {
        java.util.List<Item> points = collectPointsInside(stores, bindings, optimized, maxDetail);
        if (points == null || points.size() < 3) {
            return null;
        }
        java.util.List<geometry.Point3dExt> positions = new java.util.ArrayList<>();
        for (Item point : points) {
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
        // The plane is n·p = d with d = n·origin. Example: n = (0,0,1) and origin (0,0,2) give d =
        // 2, the plane z = 2.
        double[] parameters = {n.x, n.y, n.z, n.x * o.x + n.y * o.y + n.z * o.z};
        // RMS: the square root of the mean squared depth over all points.
        return new Fit2(parameters, Math.sqrt(sum / positions.size()), positions.size());
    }

    /**
     * Collects the files the object refers to, for a package written into folder: each attribute or property whose
     * value names an existing file (absolute, or relative to the folder of sourceFile) is copied into folder under
     * relativeRoot, and the collector maps the file to its path in the package (relativeRoot/name). Log files
     * (".log") are taken only with includeLogs. A file already collected is not copied again.
     */
    public void collect(Map<java.nio.file.Path, java.nio.file.Path> collector, java.io.File sourceFile,
            java.nio.file.Path folder, java.nio.file.Path relativeRoot, boolean includeLogs) {
        java.nio.file.Path sourceDir = sourceFile != null && sourceFile.getParentFile() != null
                ? sourceFile.getParentFile().toPath() : null;
        java.util.List<Object> values = new java.util.ArrayList<>(attributes.values());
        values.addAll(properties.values());
        for (Object value : values) {
            java.nio.file.Path file = value instanceof java.nio.file.Path ? (java.nio.file.Path) value
                    : value instanceof java.io.File ? ((java.io.File) value).toPath() : null;
            // A string that is not a valid path is skipped, not reported.
            if (file == null && value instanceof String && !((String) value).isBlank()) {
                try {
                    file = java.nio.file.Paths.get((String) value);
                } catch (java.nio.file.InvalidPathException e) {
                    continue;
                }
            }
            if (file == null) {
                continue;
            }
            // A relative path is taken against the source file's folder. Without one it is left
            // relative.
            if (!file.isAbsolute() && sourceDir != null) {
                file = sourceDir.resolve(file);
            }
            // Duplicates are found by the resolved path. The ".log" test ignores case.
            if (!java.nio.file.Files.isRegularFile(file) || collector.containsKey(file)
                    || (!includeLogs && file.getFileName().toString().toLowerCase().endsWith(".log"))) {
                continue;
            }
            // Only the file name is kept under relativeRoot; the source folder structure is not.
            java.nio.file.Path relative = relativeRoot != null ? relativeRoot.resolve(file.getFileName().toString())
                    : file.getFileName();
            java.nio.file.Path target = folder.resolve(relative);
            try {
                java.nio.file.Files.createDirectories(target.getParent());
                java.nio.file.Files.copy(file, target, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                collector.put(file, relative);
            } catch (java.io.IOException e) {
                // A failed copy is not recorded, so a later call tries it again.
                Log.logger.error("Could not copy " + file + " to " + target + ": " + e);
            }
        }
    }

    // how the object was made: its styles, its maker and the file it was made from

    private String fillStyle;
    private String lineStyle;
    private String creator;
    private String sourcePath;

    /** The name of the style the object's faces are filled with, or null for the default. */
    public String getFillStyle() {
        return fillStyle;
    }

    public void setFillStyle(String fillStyle, boolean markModified) {
        this.fillStyle = fillStyle;
        if (markModified) {
            setChanged(false);
        }
    }

    /** The name of the style the object's lines are drawn with, or null for the default. */
    public String getLineStyle() {
        return lineStyle;
    }

    public void setLineStyle(String lineStyle, boolean markModified) {
        this.lineStyle = lineStyle;
        if (markModified) {
            setChanged(false);
        }
    }

    /** Who made the object (the user of the session it was made in), or null. */
    @Override
    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    /** The path of the file the object was made from, or null. */
    public String getSourcePath() {
        return sourcePath;
    }

    /** Sets the path of the file the object was made from; notify tells the property listeners. */
    public void setSource(String sourcePath, boolean markModified, boolean notify) {
        String old = this.sourcePath;
        this.sourcePath = sourcePath;
        if (markModified) {
            setChanged(false);
        }
        if (notify) {
            // Nothing is sent when the old and new paths are equal and non-null.
            changeSupport.firePropertyChange("sourcePath", old, sourcePath);
        }
    }

    // picks on the object's control points in the views (see EventScheduler)

    private int pickIndex = -1;
    private PickTarget hoveredTarget;
    private HitInfo dragHit;
    private geometry.Point3dExt dragStart;

    /** The object's points are picked in space when it has control points of its own. */
    @Override
    public boolean hasPickData() {
        return getControlPointCount() > 0;
    }

    /** The index of the chosen control point, -1 when none is chosen. */
    @Override
    public int getPickIndex() {
        return pickIndex;
    }

    /** Chooses the control point of the index; an index that names no control point chooses none. */
    public void setPickIndex(int index) {
        // An index outside the control points is stored as -1.
        pickIndex = index >= 0 && index < getControlPointCount() ? index : -1;
    }

    /** The handle hovered in the view drawn on the canvas: the overlay vertex of the hovered target shown there. */
    @Override
    public int findIndexIn(org.jogamp.java3d.Canvas3D canvas) {
        // Canvases are compared by identity.
        return hoveredTarget != null && canvas != null && hoveredTarget.getCanvas() == canvas
                ? hoveredTarget.getOverlayVertex() : -1;
    }

    /** The control point of the index (see getControlPoint); null when there is no such point. */
    @Override
    public geometry.Point3dExt getPosition(int index) {
        if (index < 0 || index >= getControlPointCount()) {
            return null;
        }
        Point3fExt p = getControlPoint(index, false);
        return p == null ? null : new geometry.Point3dExt(p.x, p.y, p.z);
    }

    /**
     * Takes a pick on the object: the scene point picked, else the handle picked, becomes the chosen control point.
     * True if the object took it: it is not locked and one of its control points was picked.
     */
    @Override
    public boolean handlePick(boolean inner, RenderContext view, HitInfo hit, int overlayIndex, int sceneIndex,
            geometry.Point3dExt position, boolean hasPosition, boolean snap) {
        if (isLocked()) {
            return false;
        }
        // A scene vertex wins over an overlay handle.
        int index = sceneIndex >= 0 ? sceneIndex : overlayIndex;
        if (index < 0 || index >= getControlPointCount()) {
            return false;
        }
        pickIndex = index;
        return true;
    }

    @Override
    public void attachTo(PickTarget hovered) {
        hoveredTarget = hovered;
    }

    /** The target the pointer hovers over the object; null while none is hovered. */
    public PickTarget getHoveredTarget() {
        return hoveredTarget;
    }

    /** Where the hovered target points on the object (see PickTarget#toAddress); null while none is hovered. */
    public PickAddress getPickAddress() {
        return hoveredTarget != null ? hoveredTarget.toAddress() : null;
    }

    /** Takes the hovered control point (scene vertex, else overlay vertex) as the chosen one; true if it changed. */
    @Override
    public boolean hasChanged() {
        int index = -1;
        if (hoveredTarget != null) {
            // A scene vertex of -1 means none, and the overlay vertex is taken then.
            index = hoveredTarget.getSceneVertex() != -1 ? hoveredTarget.getSceneVertex() : hoveredTarget.getOverlayVertex();
        }
        if (index < 0 || index >= getControlPointCount()) {
            index = -1;
        }
        if (index == pickIndex) {
            return false;
        }
        pickIndex = index;
        return true;
    }

    /** True while the object has changes not yet committed: its modified flag. */
    @Override
    public boolean setChangeFlag() {
        return isModified();
    }

    /** Takes the object's changes as committed: clears its modified flag. */
    @Override
    public void clearDirty() {
        setModified(false);
    }

    /** Builds the object's derived data again after a change; with markModified it counts as modified. */
    @Override
    public void notifyChange(ChangeType type, boolean markModified) {
        invalidate();
        if (markModified) {
            setModified(true);
        }
        refresh();
        // Invalidate then refresh, and only after that the application is told, so it sees the
        // rebuilt state.
        AppContext3.runWith(app -> app.notifyChange(new RequestContext(this, type)));
    }

    /** The views are drawn again while the object's derived data is out of date. */
    @Override
    public boolean needsRefresh() {
        return isDirty();
    }

    /** Starts a drag of the object at the hit, from the world point under it (null when none was traced). */
    public void updateFromHit(HitInfo hit, geometry.Point3dExt modelPoint) {
        dragHit = hit;
        // The point is copied, so the caller may reuse its own.
        dragStart = modelPoint != null ? new geometry.Point3dExt(modelPoint) : null;
        setActive(true);
    }

    /** The event that started the current drag of the object, or null. */
    public HitInfo getDragHit() {
        return dragHit;
    }

    /** The world point the current drag of the object started at, or null. */
    public geometry.Point3dExt getDragStart() {
        return dragStart;
    }

    /** True if a pick in the view may take the object: it is selectable and shown in the view. */
    public boolean needsRemoval(RenderContext view) {
        return isSelectable() && matchesListenable(view != null ? view.getListenable() : null);
    }

    /** True if the user may take the object as it is now (select it, remove it): it is shown and selectable. */
    public boolean isRemovable() {
        return isVisible() && isSelectable();
    }

    /** Adds the entry that stands for the object, under its display name, to the menu of a pick: it selects it. */
    public void populateMenu(MenuGroup menu) {
        menu.addItem(new TextMenuItem(new LocalizedMessage(getDisplayName()), "", () -> Registry2.get().select((Object) this)));
    }

    // ---------------------------------------------------------------- place in a scene file

    private long layerId;
    private long layerNumber;

    /** Id of the layer record of the scene file the object belongs to (0 when it belongs to the scene's root). */
    public long getLayerId() {
        return layerId;
    }

    public void setLayerId(long layerId) {
        this.layerId = layerId;
    }

    /** Number of the object within its layer, as the scene file gives it. */
    public long getLayerNumber() {
        return layerNumber;
    }

    public void setLayerNumber(long layerNumber) {
        this.layerNumber = layerNumber;
    }

    /** Whether the object read from a file can be placed: its transform holds finite numbers only. */
    public boolean isValid() {
        Transform t = getLocalTransform();
        if (t == null) {
            return false;
        }
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                // NaN and both infinities fail the check.
                if (!Float.isFinite(t.getElement(row, col))) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Ends the loading of the object: it is readied for its scene (see initialize) and counts as unchanged. */
    public void finish() {
        initialize();
        // Loading itself must not count as a change, so the flag is cleared after initialize.
        setModified(false);
    }

    /**
     * Puts the finished object in the analysis: with a label (none when empty), built again when asked, counted as
     * modified, selected, and the analysis told of the change, each when asked.
     */
    public void finish(Analysis2 analysis, String label, boolean rebuild, boolean markModified, boolean select,
            boolean notify) {
        if (label != null && !label.isEmpty()) {
            setLabel(label);
        }
        if (rebuild) {
            // In the base, refresh only clears dirty.
            refresh();
        }
        if (select) {
            setSelected(true);
        }
        if (markModified) {
            setModified(true);
        }
        if (analysis != null) {
            analysis.add(this, notify);
        }
    }

    /** Takes the object's written data as saved: it no longer counts as modified. */
    public void flushData() {
        clearDirty();
    }

    /** Drops the data derived from the object's geometry (its box); they are computed again when next needed. */
    public void releaseData() {
        localBounds = null;
        invalidate();
    }

    /**
     * Random points around the object, as a test cloud: about one point per cube of edge {@code size} of the
     * object's box grown by {@code thick}, each kept when it lies within {@code thick} of the object. Empty without
     * a box or a positive size.
     */
    public java.util.List<Item> generate(double size, double thick, java.util.Random random) {
        java.util.List<Item> points = new java.util.ArrayList<>();
        BoundingBox2 bounds = getBounds();
        if (!BoundingBox2.isValid(bounds) || size <= 0 || random == null) {
            return points;
        }
        // A negative thickness counts as 0.
        double margin = Math.max(0.0, thick);
        BoundingBox2 box = new BoundingBox2(bounds).inflate(margin);
        double sx = box.getSizeX();
        double sy = box.getSizeY();
        double sz = box.getSizeZ();
        // Each axis counts at least one cell. Example: a box 2.5 × 1 × 0.3 with size 1 gives 3·1·1
        // = 3 draws. Draws are capped at MAX_ITEMS, and fewer points may be kept.
        double cells = Math.max(1.0, Math.ceil(sx / size)) * Math.max(1.0, Math.ceil(sy / size))
                * Math.max(1.0, Math.ceil(sz / size));
        long count = (long) Math.min(cells, LayerRenderer.MAX_ITEMS);
        geometry.Point3dExt min = box.getMin();
        for (long i = 0; i < count; i++) {
            double x = min.x + random.nextDouble() * sx;
            double y = min.y + random.nextDouble() * sy;
            double z = min.z + random.nextDouble() * sz;
            if (distanceAt(x, y, z) <= margin) {
                Item item = new Item(this);
                item.setPosition(x, y, z);
                // The index is the point's position in the returned list.
                item.setIndex(points.size());
                points.add(item);
            }
        }
        return points;
    }

    /**
     * The station (element) the object belongs to, among the stations registered in its context, virtual ones only
     * when asked; null when it belongs to none or the station is not registered.
     */
    public Element2 resolveElement(boolean includeVirtual) {
        AppContext2 context = getContext();
        if (elementId == null || context == null) {
            return null;
        }
        for (Element2 element : context.getElements(includeVirtual)) {
            if (element.getId() == elementId) {
                return element;
            }
        }
        return null;
    }
}
