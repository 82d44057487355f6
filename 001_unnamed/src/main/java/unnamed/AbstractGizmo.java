package unnamed;

import geometry.Matrix4dExt;
import geometry.Point2;
import geometry.Point22;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Transform;
import geometry.Vector3Ext;

import java.awt.Graphics2D;
import java.io.DataInputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Transform3D;

/**
 * Base of the gizmos: items of a geometry that the user moves and resizes through handles in the views. The base
 * keeps the gizmo's context and geometry, its name and id, its transform and control point, its typed properties
 * and its display state; the shape, the handles and the mouse interaction belong to the subclasses.
 */
public abstract class AbstractGizmo implements NodeContent {

    /** The identity transform for the gizmos' scene nodes. Don't change it. */
    public static final Transform3D IDENTITY = new Transform3D();

    /**
     * Side of a handle mark in pixels. Marks are centred, so a handle projected at (100, 50) gets
     * a square from (97, 47) to (103, 53).
     */
    private static final int HANDLE_MARK = 6;

    protected AppContext3 context;
    protected Geometry2 ownerGeometry;
    protected boolean visible = true;
    protected String itemName = "";
    /** The gizmo's box in its own coordinates and in the geometry's; subclasses fill them when they rebuild. */
    protected BoundingBox2 localBounds = new BoundingBox2();
    protected BoundingBox2 worldBounds = new BoundingBox2();

    private long id;
    private boolean modified;
    private boolean deleted;
    private boolean locked;
    private boolean readOnly;
    private boolean editable = true;
    private boolean selected;
    private boolean filled = true;
    private float transparency;
    private float displayScale = 1f;
    /**
     * -1 means no handle is selected, and paint then fills no mark.
     */
    private int selectedHandle = -1;
    private boolean handlesValid;
    private boolean sceneValid;
    /**
     * applyTransform replaces this object rather than changing it in place; getTransform hands out
     * this object itself.
     */
    private Transform transform = new Transform();
    /**
     * setOffsetMatrix stores the matrix as given, not copied, and the getter returns that same
     * object.
     */
    private Matrix4dExt offsetMatrix = ArrayUtil.identity();
    /**
     * Final and only ever copied out, so callers can change it only through setPosition.
     */
    private final Point3fExt controlPoint = new Point3fExt();
    private final PropertyBag propertyBag = new PropertyBag();
    /**
     * Keeps the order in which keys were first set; setting a key again keeps its place.
     */
    private final Map<PropertyKey, Object> properties = new LinkedHashMap<>();

    protected AbstractGizmo() {
    }

    protected AbstractGizmo(AppContext3 context, Geometry2 geometry) {
        // initialize can be overridden, and an override runs here before the subclass's own fields
        // are initialized.
        initialize(context, geometry);
    }

    /** Attaches the gizmo to its context and geometry. */
    public void initialize(AppContext3 context, Geometry2 geometry) {
        this.context = context;
        this.ownerGeometry = geometry;
        // A new context or geometry makes the old handles and scene node stale.
        handlesValid = false;
        sceneValid = false;
    }

    public AppContext3 getContext() {
        return context;
    }

    public Geometry2 getGeometry() {
        return ownerGeometry;
    }

    // ---------------------------------------------------------------- identity

    public long getId() {
        return id;
    }

    public void setId(long id, boolean markModified) {
        this.id = id;
        // With markModified false the id changes without counting as an edit.
        if (markModified) {
            modified = true;
        }
    }

    public String getItemName() {
        return itemName;
    }

    /**
     * Renames the gizmo.
     *
     * @return false when the name is null or unchanged
     */
    public boolean setName(String name, boolean fast) {
        // No change is recorded and nothing is redrawn.
        if (name == null || name.equals(itemName)) {
            return false;
        }
        itemName = name;
        modified = true;
        // With fast, the scene shows the old name until something else refreshes it.
        if (!fast) {
            refreshScene();
        }
        return true;
    }

    public boolean isModified() {
        return modified;
    }

    // ---------------------------------------------------------------- state

    public boolean isVisible() {
        return visible;
    }

    public boolean isLocked() {
        return locked;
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

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /** Whether the user may change the gizmo: editable, not locked, not read-only. */
    public boolean canEdit() {
        // Any one of the three flags is enough to forbid editing.
        return editable && !locked && !readOnly;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getSelectedHandle() {
        return selectedHandle;
    }

    public void setSelectedHandle(int selectedHandle) {
        this.selectedHandle = selectedHandle;
    }

    public boolean isFilled() {
        return filled;
    }

    /** Whether the gizmo's outline is closed: a filled gizmo's outline always is. */
    public boolean isClosed() {
        return isFilled();
    }

    public void setFilled(boolean filled) {
        this.filled = filled;
    }

    public float getTransparency() {
        return transparency;
    }

    public void setTransparency(float transparency, boolean markModified) {
        // Clamped to 0..1, so 1.5 becomes 1 and -0.2 becomes 0. NaN passes through, since min and
        // max return NaN for it.
        this.transparency = Math.max(0f, Math.min(1f, transparency));
        if (markModified) {
            modified = true;
        }
    }

    public float getDisplayScale() {
        return displayScale;
    }

    public void setDisplayScale(float displayScale) {
        this.displayScale = displayScale;
    }

    public boolean isDeleted() {
        return deleted;
    }

    /** Marks the gizmo deleted and drops it from the scene. */
    public void delete(boolean show) {
        // Deleting also deselects but does not set modified; without show the scene node's state
        // is left as it was.
        deleted = true;
        selected = false;
        if (show) {
            refreshScene();
        }
    }

    /** Records a change; a change other than a move also invalidates the handles. */
    public void notifyChanged(boolean isNotMove) {
        modified = true;
        // A move keeps the handles valid; the scene node is out of date either way.
        if (isNotMove) {
            invalidateHandles();
        }
        sceneValid = false;
    }

    public void invalidateHandles() {
        handlesValid = false;
    }

    public boolean areHandlesValid() {
        return handlesValid;
    }

    /** Marks the scene node out of date; the view rebuilds it. */
    public void refreshScene() {
        sceneValid = false;
    }

    public boolean isSceneValid() {
        return sceneValid;
    }

    /** Rebuilds what depends on the gizmo's data: the handles are valid again and the scene is redrawn. */
    public void commitChanges() {
        // The only place that marks the handles valid; it recomputes nothing itself.
        handlesValid = true;
        refreshScene();
    }

    public void updateDisplay() {
        refreshScene();
    }

    // ---------------------------------------------------------------- placement

    public Transform getTransform() {
        return transform;
    }

    public void setTransform(Transform transform) {
        applyTransform(transform);
    }

    /** Takes a copy of the transform and marks the gizmo changed. */
    public void applyTransform(Transform transform) {
        // A copy, so later changes to the caller's transform do not move the gizmo; null gives a
        // new default Transform.
        this.transform = transform == null ? new Transform() : new Transform(transform);
        // A new transform counts as a change of shape, so the handles are invalidated too.
        notifyChanged(true);
    }

    public Transform getInverseTransform() {
        // Inverts a copy; the stored transform stays as it is.
        Transform inverse = new Transform(transform);
        inverse.invert();
        return inverse;
    }

    public Matrix4dExt getCoordinateMatrix() {
        return new Matrix4dExt(transform);
    }

    public Matrix4dExt getOffsetMatrix() {
        return offsetMatrix;
    }

    public void setOffsetMatrix(Matrix4dExt offsetMatrix) {
        this.offsetMatrix = offsetMatrix == null ? ArrayUtil.identity() : offsetMatrix;
    }

    /** The 16 elements of the transform, row by row, as text. */
    public String[] getSavedTransform() {
        // Element (row, column) goes to index row * 4 + column, so (2, 3) lands at 11.
        String[] values = new String[16];
        for (int row = 0; row < 4; row++) {
            for (int column = 0; column < 4; column++) {
                values[row * 4 + column] = String.valueOf(transform.getElement(row, column));
            }
        }
        return values;
    }

    public Point3fExt getControlPoint() {
        return new Point3fExt(controlPoint);
    }

    public boolean setPosition(float x, float y, float z, boolean determineType) {
        // determineType is not used here; the double overload narrows to float before calling
        // this.
        controlPoint.set(x, y, z);
        // A move: the handles stay valid and only the scene is marked stale.
        notifyChanged(false);
        return true;
    }

    public boolean setPosition(double x, double y, double z, boolean determineType) {
        return setPosition((float) x, (float) y, (float) z, determineType);
    }

    /** The box around the gizmo's handles; an empty box without handles. */
    public BoundingBox2 getBounds() {
        BoundingBox2 box = new BoundingBox2();
        // Handles that come back null are left out of the box.
        for (int i = 0; i < getHandleCount(); i++) {
            Point3fExt handle = getHandle(i, false);
            if (handle != null) {
                box.include(handle.x, handle.y, handle.z);
            }
        }
        return box;
    }

    /** Draws a square mark on each handle of a visible gizmo. */
    public void paint(Context ctx, Graphics2D g2) {
        // Nothing is drawn for a hidden gizmo, or when the context or graphics is missing.
        if (!visible || ctx == null || g2 == null) {
            return;
        }
        for (int i = 0; i < getHandleCount(); i++) {
            Point3fExt handle = getHandle(i, false);
            // A handle that is null or does not project is not drawn.
            Point22 screen = handle == null ? null : ctx.project(new Point3dExt(handle.x, handle.y, handle.z));
            if (screen != null) {
                // Math.round returns a long here, hence the cast.
                int x = (int) Math.round(screen.x) - HANDLE_MARK / 2;
                int y = (int) Math.round(screen.y) - HANDLE_MARK / 2;
                // Only the selected handle is filled; the others are outlined.
                if (i == selectedHandle) {
                    g2.fillRect(x, y, HANDLE_MARK, HANDLE_MARK);
                } else {
                    g2.drawRect(x, y, HANDLE_MARK, HANDLE_MARK);
                }
            }
        }
    }

    // ---------------------------------------------------------------- properties

    public PropertyBag getPropertyBag() {
        return propertyBag;
    }

    public Stream<PropertyKey> getPropertyKeys() {
        // Labels come from these keys alone, while getPropertyValues lists whatever keys were set.
        return Stream.of(ItemProperty.values());
    }

    public Object getProperty(PropertyKey key) {
        return properties.get(key);
    }

    /** Sets a property and reports the change. */
    public boolean setProperty(PropertyKey key, Object value, boolean respectful) {
        if (key == null) {
            return false;
        }
        // A null value keeps the key in the map; getPropertyValues then skips it.
        Object old = properties.put(key, value);
        // Always notifies, even when the value is unchanged, so every set marks the gizmo modified
        // and invalidates its handles.
        firePropertyChanged(key, old, true, respectful, respectful);
        return true;
    }

    public boolean setProperty(PropertyKey key, Object value) {
        return setProperty(key, value, true);
    }

    /** Records a property change; a reported change counts as a change of the shape. */
    protected void firePropertyChanged(PropertyKey key, Object old, boolean notify, boolean undoable, boolean respectful) {
        // Modified is set even when the change is not reported.
        modified = true;
        if (notify) {
            notifyChanged(true);
        }
    }

    public AccessLevel getAccess(PropertyKey key, Object value) {
        // Read-only wins over the other flags; a locked or non-editable gizmo gets DISABLED.
        if (readOnly) {
            return AccessLevel.READ_ONLY;
        }
        return canEdit() ? AccessLevel.ENABLED : AccessLevel.DISABLED;
    }

    /** The label of each property: its key. */
    public Map<PropertyKey, String> getPropertyLabels() {
        Map<PropertyKey, String> labels = new LinkedHashMap<>();
        // Each label is the key's toString, in the order the keys are listed.
        getPropertyKeys().forEach(key -> labels.put(key, String.valueOf(key)));
        return labels;
    }

    /** The value of each property that has one, as text. */
    public Map<PropertyKey, String> getPropertyValues() {
        Map<PropertyKey, String> values = new LinkedHashMap<>();
        properties.forEach((key, value) -> {
            if (value != null) {
                values.put(key, String.valueOf(value));
            }
        });
        return values;
    }

    // ---------------------------------------------------------------- shape (subclasses)

    public abstract int getTypeId();

    public abstract String getTypeName();

    public abstract String getDisplayName();

    public abstract boolean isEditable();

    public abstract int getVertexCount();

    public abstract void refresh();

    public abstract void setVisible(boolean value);

    public abstract Projector3 getOwner();

    public abstract boolean setPosition(Point2 point, boolean determineType);

    public abstract boolean isScalable();

    public abstract void resetDefaults();

    public abstract void rebuild();

    public abstract float getSize();

    public abstract Object getShapeType();

    public abstract BranchGroup createSceneGraph(Context ctx);

    public abstract boolean isPositioned();

    public abstract BoundingBox2 getSelectionBounds();

    public abstract boolean canSelect(DimensionOverlay action, Context ctx);

    public abstract void onClick();

    public abstract boolean isLabelVisible(String label, DimensionOverlay action, Context ctx, KeyAction key, int xMouse, int yMouse, Point3dExt p3d, boolean isOtherFixation, Entity nt);

    public abstract boolean mousePressed(DimensionOverlay action, Context ctx, KeyAction key, int xMouse, int yMouse, Point3dExt p2, boolean isOtherFixation, Entity nt);

    public abstract boolean mouseDragged(DimensionOverlay knob, Context ctx, KeyAction key, int xMouse, int yMouse, Point3dExt p2, boolean isOtherFixation, Entity nt);

    public abstract void parse(List<String> args, Locator2 loc);

    public abstract List<String> toLines();

    public abstract void clearCache();

    public abstract int pickHandle(int xMouse, int yMouse, Context ctx, Point3dExt rotation, double ray);

    public abstract int getHandleCount();

    public abstract Point3fExt getHandle(int handleNo, boolean direct);

    public abstract boolean isPannable(Context ctx);

    public abstract boolean contains(double x, double y, double z);

    /** True if the point, given in the coordinates of the frame context, lies inside the gizmo. */
    public boolean contains(Point3dExt point, ContextFrame context) {
        // Without a frame context the point is taken as already in world coordinates.
        Point3dExt world = context != null ? context.toWorld(point) : point;
        return contains(world.x, world.y, world.z);
    }

    public abstract double distanceTo(double x, double y, double z);

    public abstract PrimitiveSink intersect(Point3dExt point, Vector3Ext direction);

    public abstract int getEdgeCount();

    public abstract int getPointCount();

    public abstract int getFaceCount();

    public abstract void write(ExportSettings settings);

    public abstract boolean read(DataInputStream stream, String formatName, String id);

    public abstract float getScreenSize();

    public abstract Object getAttachment();

    public abstract void setAttachment(Object bl);

    public abstract PropertyBag getProperties();

    public abstract boolean isPersistent();

    public abstract Mesh createMesh(boolean triangles, boolean normals, double inkRadius, int inkScale, double cpi, boolean inspiration, boolean cull);

    public abstract boolean supportsMesh();

    public abstract Matrix4dExt getSystemMatrix();

    public abstract Matrix4dExt getInverseSystemMatrix();

    public abstract void setSystemMatrix(Matrix4dExt matrix);
}
