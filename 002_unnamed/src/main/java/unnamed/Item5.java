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
public class Item5 implements ActiveTarget, DataSource {

    /** Identity transform shared by scene-graph nodes that need no placement. Do not modify. */
    public static final Transform3D IDENTITY_TRANSFORM = new Transform3D();

    /** Whether scene objects are drawn at all (a display setting). */
    public static boolean enabled = true;

    /** Whether debugging overlays (bounds, ids) are drawn over the objects. */
    public static boolean debugOverlay = false;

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
    private final Map<String, Object> properties = new LinkedHashMap<>();

    private boolean visible = true;
    private boolean locked;
    private boolean selected;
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
        this.name = name == null ? "" : name;
        if (markModified) {
            setChanged(true);
        }
    }

    public String getLabel() {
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
        this.transform = transform == null ? new Transform() : transform;
        dirty = true;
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
        Transform next = new Transform(transform);
        if (anchor == Anchor.MATRIX) {
            next = new Transform(matrix);
        } else if (anchor == Anchor.ROTATION) {
            org.jogamp.vecmath.Matrix3d rotation = new org.jogamp.vecmath.Matrix3d();
            matrix.getRotationScale(rotation);
            next.setRotationScale(new org.jogamp.vecmath.Matrix3f(rotation));
        } else {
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

    /** The point in world units (scaled) unless it is asked in model units. */
    protected Point3fExt scalePoint(Point3fExt point, boolean model) {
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

    public void setLocked(boolean locked) {
        this.locked = locked;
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

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isHovered() {
        return hovered;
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
        return config != null && config.getMatrix(false) != null && BoundingBox2.isValid(box)
                ? box.transformBy(config.getMatrix(false)) : box;
    }

    /** The hit of the ray with the object when it lies within the given distance of the origin; null otherwise. */
    @Override
    public LineState createItem(geometry.Point3dExt origin, geometry.Vector3dExt direction, double maxDistance) {
        LineState hit = intersect(origin, direction);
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
        Date date = getModified() != null ? getModified() : getCreated();
        return date != null ? date.getTime() : 0L;
    }

    /** The analysis (group) the object belongs to; null when it is in none. */
    public Analysis2 getAnalysis() {
        return analysis;
    }

    public void setAnalysis(Analysis2 analysis) {
        this.analysis = analysis;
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
     * (not valid); shapes override this with the box of their geometry.
     */
    public BoundingBox2 getBounds() {
        return new BoundingBox2();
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
        node.branchGroup.setCapability(org.jogamp.java3d.BranchGroup.ALLOW_DETACH);
        node.branchGroup.setCapability(org.jogamp.java3d.Group.ALLOW_CHILDREN_WRITE);
        node.branchGroup.setCapability(org.jogamp.java3d.Group.ALLOW_CHILDREN_EXTEND);
        node.branchGroup.setUserData(owner);
        node.binding = new TaggedBranchGroup(getId());
        node.branchGroup.addChild(node.binding);
        node.startTime = System.currentTimeMillis();
        return node;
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
        double near = 0.0;
        double far = Double.POSITIVE_INFINITY;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1e-12) {
                if (o[i] < lo[i] || o[i] > hi[i]) {
                    return null;
                }
                continue;
            }
            double t1 = (lo[i] - o[i]) / d[i];
            double t2 = (hi[i] - o[i]) / d[i];
            near = Math.max(near, Math.min(t1, t2));
            far = Math.min(far, Math.max(t1, t2));
            if (near > far) {
                return null;
            }
        }
        geometry.Point3dExt hit = new geometry.Point3dExt(o[0] + near * d[0], o[1] + near * d[1], o[2] + near * d[2]);
        return new ColoredVertex(hit, getColor() != null ? getColor().getRGB() : 0);
    }

    @Override
    public String toString() {
        return getDisplayName(false);
    }
}
