package unnamed;

import geometry.Matrix4dExt;
import geometry.Point22;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Vector3dExt;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javafx.util.Pair;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.ColoringAttributes;
import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.PolygonAttributes;
import org.jogamp.java3d.QuadArray;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.TransparencyAttributes;
import org.jogamp.vecmath.Color3f;
import org.jogamp.vecmath.Tuple3d;

/**
 * A shape outlined by a contour on a base frame and raised to a second frame (the ground frame):
 * keeps both frames, the sampled outline points and the drawing state its subclasses share.
 */
public abstract class ContourData extends Item5 {

    /** The editing mode; {@link #appliedMode} is the mode the geometry was last built in. */
    protected int mode = 0;
    /**
     * Starting at -1, unlike mode's 0, makes needsRebuild() true until the first rebuildMeshes().
     */
    protected int appliedMode = -1;

    /** The properties the shape was created from, or null. */
    protected PropertyMap sourceProperties;

    protected Material2 baseTransform;
    protected Material2 groundTransform;

    protected double radiusX;
    protected double radiusY;

    protected List<Point3fExt> anchorPoints = new ArrayList<>();
    protected boolean meshUpdated = false;
    protected float boundingRadius = 0f;

    protected float opacity = 1f;
    protected int displayLevel = 0;
    protected boolean shaded = true;

    private SceneView view;
    private String motifText;
    private String category;
    private String subcategory;
    private BoundingBox2 cachedBounds;

    public ContourData() {
        super();
    }

    public ContourData(AppContext2 context, Material3 material) {
        super(context, material);
    }

    // ---------------------------------------------------------------- outline

    public abstract List<Point3fExt> getBasePoints();

    /** The outline at the ground frame; a flat contour has it at its base. */
    public List<Point3fExt> getCylinderPoints() {
        // This returns the same list instance as getBasePoints(); updateBounds() relies on that to
        // add the points only once.
        return getBasePoints();
    }

    public Material3 getCoordinateSystem() {
        return getMaterial();
    }

    public Material2 getBase() {
        return baseTransform;
    }

    public boolean hasBase() {
        return baseTransform != null;
    }

    public Material2 getBaseTransform() {
        return baseTransform;
    }

    public Point3fExt getBaseCenter() {
        return baseTransform != null ? baseTransform.getCenter() : null;
    }

    /** The axis of the shape: the normal of its ground frame, else of its base frame. */
    public Vector3dExt getAxis() {
        // The ground frame takes precedence; the base frame is used only when there is no ground
        // frame.
        Material2 frame = groundTransform != null ? groundTransform : baseTransform;
        return frame != null ? frame.getNormal() : null;
    }

    public Point3fExt getCenterPoint() {
        Material2 frame = groundTransform != null ? groundTransform : baseTransform;
        return frame != null ? frame.getCenter() : null;
    }

    /** The frame stored in the source properties under the ground-frame key, else the base frame. */
    public Material2 getSourceTransform() {
        if (sourceProperties != null) {
            Object value = sourceProperties.get("groundTransform");
            // A value stored under the key that isn't a Material2 is ignored, and the base frame
            // is used.
            if (value instanceof Material2) {
                return (Material2) value;
            }
        }
        return baseTransform;
    }

    public void setSourceProperties(PropertyMap properties) {
        this.sourceProperties = properties;
    }

    // ---------------------------------------------------------------- naming and attributes

    public String getDisplayTypeName() {
        return getTypeName();
    }

    public abstract String getOrientationLabel();

    /** A name made of the type name and the id when no name was given. */
    public String generateName() {
        String label = getLabel();
        if (label != null && !label.isEmpty()) {
            return label;
        }
        // A missing or empty label gives, for example, the type name, a space and id 42.
        return getTypeName() + " " + getId();
    }

    public String getIdentifier() {
        return Long.toString(getId());
    }

    public String getAttribute(String key) {
        Object value = getAttributes().get(key);
        return value != null ? value.toString() : null;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSubcategory() {
        return subcategory;
    }

    public void setSubcategory(String subcategory) {
        this.subcategory = subcategory;
    }

    public String getMotifText() {
        return motifText;
    }

    public void setMotifText(String motifText, boolean markModified) {
        this.motifText = motifText;
        if (markModified) {
            markChanged();
        }
    }

    /** Free notes written on the shape; null while none were written. */
    private String notesText;

    public String getNotesText() {
        return notesText;
    }

    public void setNotesText(String notesText, boolean markModified) {
        this.notesText = notesText;
        if (markModified) {
            markChanged();
        }
    }

    /** The value of the named property as text, empty when unset. */
    protected String formatProperty(String key) {
        Object value = getProperty(key);
        if (value == null) {
            value = getAttributes().get(key);
        }
        return value != null ? value.toString() : "";
    }

    /** 1 when the attribute is set, 0 when it is missing or blank. */
    protected int validateKey(String key) {
        String value = getAttribute(key);
        // Whitespace-only values count as missing.
        return value != null && !value.trim().isEmpty() ? 1 : 0;
    }

    public int validate() {
        return getName() != null && !getName().isEmpty() ? 1 : 0;
    }

    // ---------------------------------------------------------------- state

    public void markChanged() {
        setChanged(false);
        meshUpdated = true;
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public boolean isShaded() {
        return shaded;
    }

    public int getDisplayLevel() {
        return displayLevel;
    }

    public void setDisplayLevel(int displayLevel) {
        this.displayLevel = displayLevel;
    }

    public SceneView getView() {
        return view;
    }

    public void setView(SceneView view) {
        this.view = view;
    }

    /** 1 when selected, 0 when hovered (if asked for) or highlighted, -1 otherwise. */
    public int getSelectionState(boolean withHover) {
        if (isSelected()) {
            return 1;
        }
        // A highlight counts as 0 whether or not withHover is set.
        if ((withHover && isHovered()) || isHighlighted()) {
            return 0;
        }
        return -1;
    }

    public int getSelectionState() {
        return getSelectionState(false);
    }

    /** Selected in the given view (any view when null), or hovered when withHover. */
    public boolean isSelected(SceneView inView, boolean strict, boolean withHover) {
        // Views are compared only when strict is set and both views are known; otherwise any view
        // matches.
        if (strict && inView != null && view != null && inView != view) {
            return false;
        }
        return isSelected() || (withHover && isHovered());
    }

    public List<Point3fExt> getOverlayPoints() {
        // This is never null, so callers can iterate it directly.
        return anchorPoints != null ? anchorPoints : new ArrayList<>();
    }

    // ---------------------------------------------------------------- geometry

    /** Rebuilds the anchors and the bounding radius from the base frame. */
    public void rebuildMeshes() {
        anchorPoints = new ArrayList<>();
        if (baseTransform != null) {
            anchorPoints.add(baseTransform.getCenter());
        }
        // The larger radius bounds the shape: radii of 2 and 3 give a bounding radius of 3.
        boundingRadius = (float) Math.max(radiusX, radiusY);
        appliedMode = mode;
        meshUpdated = true;
        // Dropping the cached box makes the next getBounds() recompute it.
        cachedBounds = null;
    }

    /** Recomputes the bounds from the outline points. */
    public void updateBounds() {
        BoundingBox2 b = new BoundingBox2();
        List<Point3fExt> points = new ArrayList<>();
        if (getBasePoints() != null) {
            points.addAll(getBasePoints());
        }
        // This is a reference comparison. A distinct list holding equal points is added again,
        // which leaves the box unchanged.
        if (getCylinderPoints() != null && getCylinderPoints() != getBasePoints()) {
            points.addAll(getCylinderPoints());
        }
        for (Point3fExt p : points) {
            // Each point is unioned in as a zero-size box. With no points, the box stays as
            // constructed.
            b.union(new BoundingBox2(p.x, p.y, p.z, p.x, p.y, p.z));
        }
        cachedBounds = b;
    }

    @Override
    public BoundingBox2 getBounds() {
        // Bounds are computed lazily and kept until rebuildMeshes() or clear() drops them.
        if (cachedBounds == null) {
            updateBounds();
        }
        return cachedBounds;
    }

    public abstract double distanceTo(double x, double y, double z);

    public abstract List<Point3dExt> getSnapPoints(Point3dExt point);

    public abstract boolean resetFromSource();

    public abstract int pickHandle(int screenX, int screenY, RenderContext rc, Point3dExt hitPoint, double maxDist);

    public abstract boolean alignToSurface();

    public abstract void applyTransform(RenderOptions options, Matrix4dExt matrix);

    public LineState intersect(Point3dExt origin, Vector3dExt direction) {
        // The cast selects the superclass overload taking a Tuple3d.
        return super.intersect(origin, (Tuple3d) direction);
    }

    /** Drops the built geometry (and the source properties too when previewsToo). */
    public void clear(boolean previewsToo) {
        anchorPoints = new ArrayList<>();
        cachedBounds = null;
        meshUpdated = true;
        if (previewsToo) {
            sourceProperties = null;
        }
    }

    // ---------------------------------------------------------------- interaction

    /** Ends a drag on the shape; true when it changed the shape. A plain contour is not dragged. */
    public boolean onMouseUp(Manipulator manipulator, RenderContext rc, HitInfo hit, int screenX, int screenY,
            Point3dExt sphereHit, boolean constrained, Element2 symbolType) {
        return false;
    }

    // ---------------------------------------------------------------- properties

    public PropertyMap describeProperties(String descriptionKey, PropertyMap propertyList) {
        if (propertyList == null) {
            propertyList = new PropertyMap();
        }
        propertyList.put("name", getName());
        propertyList.put("type", getTypeName());
        return propertyList;
    }

    /** Takes the shape's values from the store (null: rebuild from the source properties kept). */
    public void load(MultiValueStore props) {
        // With no store, the kept source properties stay as they are.
        if (props == null) {
            return;
        }
        if (sourceProperties == null) {
            sourceProperties = new PropertyMap();
        }
        for (String value : props.allValues()) {
            int split = value.indexOf('=');
            // Only "key=value" entries with a non-empty key are taken; both sides are trimmed, so
            // "radiusX = 2" stores "2" under "radiusX". A later entry with the same key replaces
            // an earlier one.
            if (split > 0) {
                sourceProperties.put(value.substring(0, split).trim(), value.substring(split + 1).trim());
            }
        }
    }

    public PropertyMap createMeshGroup() {
        PropertyMap list = new PropertyMap();
        addMeshProperties(list, -1, getName(), baseTransform, radiusX, radiusY, groundTransform,
                getCoordinateSystem());
        return list;
    }

    protected void addMeshProperties(PropertyMap list, int index, String name, Material2 base, double rx, double ry,
            Material2 ground, Material3 coordinateSystem) {
        // createMeshGroup() passes -1 as the index.
        list.put("index", index);
        list.put("name", name);
        if (base != null) {
            list.put("base", new Material2(base));
        }
        list.put("radiusX", rx);
        list.put("radiusY", ry);
        if (ground != null) {
            list.put("ground", new Material2(ground));
        }
        list.put("coordinateSystem", coordinateSystem);
    }

    public PropertyMap saveState() {
        PropertyMap state = new PropertyMap();
        state.put("name", getName());
        if (baseTransform != null) {
            state.put("base", new Material2(baseTransform));
        }
        state.put("radiusX", radiusX);
        state.put("radiusY", radiusY);
        return state;
    }

    public Map<PropertyKey, String> getLabels() {
        return new LinkedHashMap<>(getPropertyLabels());
    }

    public Map<PropertyKey, String> getReadOnlyKeys() {
        return new LinkedHashMap<>();
    }

    public Stream<PropertyKey> listPropertyKeys() {
        return propertyKeys();
    }

    public Object getPropertyValue(PropertyKey key) {
        return getProperty(key);
    }

    public boolean setPropertyValue(PropertyKey key, Object value, boolean undoable) {
        return setProperty(key, value, undoable);
    }

    public List<Pair<String, String>> getReportRows(String comment) {
        List<Pair<String, String>> rows = new ArrayList<>();
        rows.add(new Pair<>("id", getIdentifier()));
        rows.add(new Pair<>("name", getName()));
        if (comment != null && !comment.isEmpty()) {
            rows.add(new Pair<>("comment", comment));
        }
        return rows;
    }

    // ---------------------------------------------------------------- text and binary form

    public List<String> toLines() {
        List<String> lines = new ArrayList<>();
        // These lines use the key=value form that parseLines() reads back.
        lines.add("name=" + getName());
        lines.add("radiusX=" + radiusX);
        lines.add("radiusY=" + radiusY);
        return lines;
    }

    public void parseLines(List<String> lines, Context2 context) {
        for (String line : lines) {
            int split = line.indexOf('=');
            // Lines without '=' and unknown keys are skipped. A bad number is logged, that field
            // is left as it was, and the remaining lines are still read.
            if (split < 0) {
                continue;
            }
            String key = line.substring(0, split).trim();
            String value = line.substring(split + 1).trim();
            try {
                if (key.equals("name")) {
                    setName(value, false);
                } else if (key.equals("radiusX")) {
                    radiusX = Double.parseDouble(value);
                } else if (key.equals("radiusY")) {
                    radiusY = Double.parseDouble(value);
                }
            } catch (NumberFormatException ex) {
                Log.LOGGER.debug(Log.stackTrace(ex));
            }
        }
    }

    public void write(ExportOptions3 ec) {
        try {
            DataOutputStream out = ec.getOutput();
            // The field order must match read(): name (empty when null), radiusX, radiusY, a flag,
            // and the base matrix only when the flag is true.
            out.writeUTF(getName() != null ? getName() : "");
            out.writeDouble(radiusX);
            out.writeDouble(radiusY);
            out.writeBoolean(baseTransform != null);
            if (baseTransform != null) {
                CoordTransform.write(baseTransform.getMatrix(), out);
            }
        } catch (Exception ex) {
            // Errors are logged, not thrown, so the output may hold only part of the record.
            Log.LOGGER.error(Log.stackTrace(ex));
        }
    }

    public boolean read(DataInputStream in, String version, String motifLabel) {
        try {
            setName(in.readUTF(), false);
            radiusX = in.readDouble();
            radiusY = in.readDouble();
            // When the flag is false, the current base frame is kept rather than cleared.
            if (in.readBoolean()) {
                baseTransform = new Material2(new Matrix4dExt(CoordTransform.read(in, false)));
            }
            return true;
        } catch (Exception ex) {
            // Fields read before the failure keep their new values.
            Log.LOGGER.debug(Log.stackTrace(ex));
            return false;
        }
    }

    // ---------------------------------------------------------------- drawing

    public abstract void buildScene(BranchGroup branchGroup, RenderContext rc, RenderState state);

    public void paintOverlay(RenderContext rc, Graphics2D g) {
        paintLabels(rc, g);
    }

    /** Writes the shape's name next to its centre. */
    protected void paintLabels(RenderContext rc, Graphics2D g) {
        Point3fExt center = getCenterPoint();
        String name = getName();
        if (center == null || name == null || name.isEmpty()) {
            return;
        }
        Point22 p = rc.project(center);
        if (p == null) {
            return;
        }
        g.setColor(getColor() != null ? getColor() : Color.BLACK);
        // The name is drawn 6 pixels right of the projected centre and 6 up, since AWT's y grows
        // downward.
        g.drawString(name, (float) p.x + 6f, (float) p.y - 6f);
    }

    /** Adds the side faces joining the two outlines (and the base face when showBase) as one shape. */
    protected void addFaces(BranchGroup group, List<Point3fExt> top, List<Point3fExt> base, List<Point3fExt> inner,
            RenderContext rc, boolean showBase, boolean wireframe, boolean flip, boolean closed, boolean highlighted,
            String label, boolean pickable, int selectionState, float alpha, int hoverState, Color color, int index) {
        // Both outlines must hold the same number of points, at least two; otherwise nothing is
        // added.
        if (group == null || top == null || base == null || top.size() < 2 || base.size() != top.size()) {
            return;
        }
        int n = top.size();
        // A closed outline adds a segment back to the first point: 4 points give 4 quads when
        // closed and 3 when open. The modulo in j only wraps on that last segment.
        int segments = closed ? n : n - 1;
        List<Point3fExt> quads = new ArrayList<>();
        for (int i = 0; i < segments; i++) {
            int j = (i + 1) % n;
            // The flip reverses the vertex order of each side quad.
            if (flip) {
                quads.add(base.get(i)); quads.add(top.get(i)); quads.add(top.get(j)); quads.add(base.get(j));
            } else {
                quads.add(base.get(i)); quads.add(base.get(j)); quads.add(top.get(j)); quads.add(top.get(i));
            }
        }
        if (showBase && inner != null) {
            // The base strip is never closed and stops at the shorter of the inner and base
            // outlines.
            for (int i = 0; i + 1 < inner.size() && i + 1 < base.size(); i++) {
                quads.add(base.get(i)); quads.add(base.get(i + 1)); quads.add(inner.get(i + 1)); quads.add(inner.get(i));
            }
        }
        // Vertices are always added in fours and there is at least one segment, so the count is a
        // positive multiple of four, as QuadArray needs.
        QuadArray geometry = new QuadArray(quads.size(), GeometryArray.COORDINATES);
        for (int i = 0; i < quads.size(); i++) {
            geometry.setCoordinate(i, quads.get(i));
        }
        Color c = color != null ? color : Color.GRAY;
        if (highlighted || selectionState == 1) {
            c = c.brighter();
        }
        Appearance appearance = new Appearance();
        // AWT's 0–255 channels are scaled to the 0–1 range Color3f uses.
        appearance.setColoringAttributes(new ColoringAttributes(new Color3f(c.getRed() / 255f, c.getGreen() / 255f,
                c.getBlue() / 255f), ColoringAttributes.SHADE_FLAT));
        appearance.setPolygonAttributes(new PolygonAttributes(wireframe ? PolygonAttributes.POLYGON_LINE
                : PolygonAttributes.POLYGON_FILL, PolygonAttributes.CULL_NONE, 0f));
        if (alpha < 1f) {
            // Transparency is 1 - alpha, with alpha clamped at 0 first: alpha 0.25 gives 0.75, and
            // any negative alpha gives 1, fully transparent.
            appearance.setTransparencyAttributes(new TransparencyAttributes(TransparencyAttributes.NICEST,
                    1f - Math.max(0f, alpha)));
        }
        Shape3D shape = new Shape3D(geometry, appearance);
        shape.setPickable(pickable);
        shape.setName(label != null && !label.isEmpty() ? label : getName());
        group.addChild(shape);
    }

    /** Adds the anchor markers of the shape as points. */
    protected void addDecorations(BranchGroup group, RenderContext rc) {
        List<Point3fExt> points = getOverlayPoints();
        if (group == null || points.isEmpty()) {
            return;
        }
        org.jogamp.java3d.PointArray markers = new org.jogamp.java3d.PointArray(points.size(),
                GeometryArray.COORDINATES);
        for (int i = 0; i < points.size(); i++) {
            markers.setCoordinate(i, points.get(i));
        }
        Appearance appearance = new Appearance();
        // The markers are 6-pixel antialiased points.
        appearance.setPointAttributes(new org.jogamp.java3d.PointAttributes(6f, true));
        group.addChild(new Shape3D(markers, appearance));
    }

    // ---------------------------------------------------------------- flags, tag and layers

    /** The frame the shape's data covers. */
    protected Material2 bounds;

    private int flags;
    private String tag;
    private boolean pinned;
    private boolean resetRequested;
    private Camera camera;

    /** True when flag bit {@code flag} is set. */
    public boolean hasFlag(byte flag) {
        // flag is a bit position in an int, 0 to 31. Java uses only the low five bits of a shift
        // count, so 32 acts like 0 and -1 acts like 31.
        return (flags & (1 << flag)) != 0;
    }

    public boolean getFlag(byte flag) {
        return hasFlag(flag);
    }

    public boolean supports(byte flag) {
        return hasFlag(flag);
    }

    public void setFlag(byte flag, boolean on) {
        if (on) {
            flags |= 1 << flag;
        } else {
            flags &= ~(1 << flag);
        }
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned, boolean markModified) {
        this.pinned = pinned;
        if (markModified) {
            markChanged();
        }
    }

    public boolean isRemovable() {
        return !isLocked() && !pinned;
    }

    public boolean isResetRequested() {
        return resetRequested;
    }

    public void setResetRequested(boolean resetRequested) {
        this.resetRequested = resetRequested;
    }

    /** True when the geometry is out of date: changed, reset asked for, or built in another mode. */
    public boolean needsRebuild() {
        // Any one of the three conditions is enough.
        return meshUpdated || resetRequested || appliedMode != mode;
    }

    /** True once the outline has been built. */
    public boolean isReady() {
        List<Point3fExt> points = getBasePoints();
        return points != null && !points.isEmpty();
    }

    public String getKindName() {
        return getTypeName();
    }

    /** The text shown after the name in status lines: the orientation of the shape, or its type name. */
    public String getSuffix() {
        String orientation = getOrientationLabel();
        return orientation != null && !orientation.isEmpty() ? orientation : getDisplayTypeName();
    }

    public Vector3dExt getNormal() {
        return getAxis();
    }

    private int count;
    private boolean reviewed;

    /** The tally kept for the shape: raised each time its count column is clicked in the selection table. */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        // reviewed is cleared only when the tally actually changes; setting the same count keeps
        // it.
        if (this.count != count) {
            reviewed = false;
        }
        this.count = count;
    }

    /** Whether the shape's current state has been reviewed; a change of its tally clears it. */
    public boolean isReviewed() {
        return reviewed;
    }

    public void setReviewed(boolean reviewed) {
        this.reviewed = reviewed;
    }

    public Camera getCamera() {
        return camera;
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    /** The frame of a layer: 0 the base, 1 the ground frame. */
    public Material2 layerBounds(int layer) {
        switch (layer) {
        case 0:
            return baseTransform;
        case 1:
            return groundTransform;
        default:
            return null;
        }
    }

    /** The text value of an attribute or property, empty when unset. */
    public String resolve(String key) {
        return formatProperty(key);
    }

    // ---------------------------------------------------------------- value keys and layer routes

    /** The tags offered in a contour's menu to tag it with; null when none are offered. */
    public static String[] tags;

    /** The value keys read from the chart settings, their values, and the key shown first. */
    public static String[] keyNames;
    public static String[] keyValues;
    public static String defaultKeyName;

    /**
     * Routes are keyed by layer number: 0 the base, 1 the ground frame.
     */
    private final Map<Integer, RouteData> routes = new java.util.HashMap<>();

    /** The route (image paths) of a layer, or null. */
    public RouteData getRoute(int layer) {
        return routes.get(layer);
    }

    // ---------------------------------------------------------------- measured values (info panel)

    /** The title without the type name. */
    public String getTitle() {
        return getTitle(false);
    }

    /** The text of a measured value or attribute: numbers in the chart's number format, empty when unset. */
    public String describeProperty(String key) {
        Object value = getProperty(key);
        if (value instanceof Number) {
            return ChartConfig.formatNumber(((Number) value).doubleValue());
        }
        return formatProperty(key);
    }

    /** The check state stored under a key: 1 passed, 0 failed, -1 not checked. */
    public int stateOf(String key) {
        Object value = getProperty(key);
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1 : 0;
        }
        if (value instanceof Number) {
            int state = ((Number) value).intValue();
            // The number is truncated first, so 0.5 counts as 0 (failed) and -2 as -1 (not
            // checked).
            return state > 0 ? 1 : state == 0 ? 0 : -1;
        }
        return -1;
    }

    /** The raw value under a key as text, empty when unset. */
    public String getValueOf(String key) {
        return formatProperty(key);
    }

    /** The key of the chart's ranges for this shape: its tag, else its type name. */
    public String getRangeKey() {
        String tag = getTag();
        return tag != null && !tag.isEmpty() ? tag : getTypeName();
    }

    /** The key of the chart's bounds for this shape: its category, else its range key. */
    public String getBoundsKey() {
        String category = getCategory();
        return category != null && !category.isEmpty() ? category : getRangeKey();
    }

    /** The angle (radians) between the shape's axis and the vertical z axis, 0 without an axis. */
    public double getAngle() {
        Vector3dExt axis = getAxis();
        if (axis == null || axis.length() == 0.0) {
            return 0.0;
        }
        // The clamp keeps rounding errors beyond ±1 from giving NaN. An axis of (0,0,2) gives 0,
        // and (1,0,0) gives π/2.
        return Math.acos(Math.max(-1.0, Math.min(1.0, axis.z / axis.length())));
    }

    /** True when the shape is shown and has a route for the layer of the display mode. */
    public boolean isVisibleAt(int mode) {
        // The display mode is used directly as a layer number.
        return isVisible() && getRoute(mode) != null;
    }

    /** The number of layers that have a route. */
    public int getCardinality() {
        return routes.size();
    }

    /** 1 when a reset was asked for, 0 when the geometry is out of date, -1 when it is current. */
    public int getFlagState() {
        // A reset request outranks a stale geometry.
        if (resetRequested) {
            return 1;
        }
        return needsRebuild() ? 0 : -1;
    }

    /** The state of a layer's images: 1 both available, 0 a route without them, -1 no route. */
    public int iconStateFor(int layer) {
        RouteData route = getRoute(layer);
        if (route == null) {
            return -1;
        }
        app.core.Band first = route.getPathA();
        app.core.Band second = route.getPathB();
        // Both images must exist and be available to count as 1; a route with only one counts as
        // 0.
        return first != null && first.isAvailable() && second != null && second.isAvailable() ? 1 : 0;
    }

    /** How many values are stored under a key: a collection's size, a number's value, 1 for any other value. */
    public int countOf(String key) {
        Object value = getProperty(key);
        if (value == null) {
            return 0;
        }
        if (value instanceof java.util.Collection) {
            return ((java.util.Collection<?>) value).size();
        }
        if (value instanceof Number) {
            // A number counts by its truncated value: 3.7 gives 3.
            return ((Number) value).intValue();
        }
        return 1;
    }

    /** The frame of a layer: the one its route was measured in, else the layer's own frame. */
    public Material2 getMaterial(int layer) {
        RouteData route = getRoute(layer);
        // A route without settings falls back to the layer's own frame.
        if (route != null && route.settings != null) {
            return route.settings;
        }
        return layerBounds(layer);
    }

    /** The image shown for a layer: the first image pair of its route, or null without a route. */
    public app.core.Band getPrimaryBand(int layer) {
        RouteData route = getRoute(layer);
        return route != null ? route.getPathA() : null;
    }

    /** The height image of a layer: the second image pair of its route, or null without a route. */
    public app.core.Band getSecondaryBand(int layer) {
        RouteData route = getRoute(layer);
        return route != null ? route.getPathB() : null;
    }

    /**
     * The signed distance of a point from the plane of a layer's frame (positive on the side its normal points to),
     * or positive infinity when the layer has no frame.
     */
    public double valueAt(Point3dExt point, int layer) {
        Material2 frame = getMaterial(layer);
        if (point == null || frame == null) {
            return Double.POSITIVE_INFINITY;
        }
        Point3dExt origin = frame.getPlanePoint();
        Vector3dExt normal = frame.getPlaneNormal();
        double length = normal.length();
        // A zero-length normal defines no plane, so it is treated like a missing frame.
        if (length == 0.0) {
            return Double.POSITIVE_INFINITY;
        }
        // This is the dot product with the normal, divided by its length. With origin (0,0,0),
        // normal (0,0,2) and point (1,1,3), it gives 6 / 2 = 3.
        return ((point.x - origin.x) * normal.x + (point.y - origin.y) * normal.y + (point.z - origin.z) * normal.z)
                / length;
    }

    public void setRoute(int layer, RouteData route) {
        // A null route removes the layer's entry, so getCardinality() drops by one.
        if (route == null) {
            routes.remove(layer);
        } else {
            routes.put(layer, route);
        }
    }
}
