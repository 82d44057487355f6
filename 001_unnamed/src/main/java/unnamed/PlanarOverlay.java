package unnamed;

import geometry.Matrix4dExt;
import geometry.Normal;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Transform;
import geometry.Vector3Ext;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javafx.util.Pair;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.LineAttributes;
import org.jogamp.java3d.QuadArray;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.View;

/**
 * Base of the overlays that lie in a plane of the scene (planar quads): a shape measured in the
 * scene's frame (basis), with the frame of its own plane (projection), its corner points and its
 * size. It keeps the steps of the shape's definition, draws its frame, faces and handles in the 3D
 * and 2D views, picks its handles, drags its points, and writes and reads its size and points.
 */
public abstract class PlanarOverlay extends BaseOverlay {

    /** Steps of the shape's definition: placed from its size, corners picked, measured. */
    public static final int PHASE_SIZED = 0;
    /**
     * save writes the phase as this number and load reads it back, so the values must stay as they
     * are for stored files to read.
     */
    public static final int PHASE_PICKED = 1;
    public static final int PHASE_MEASURED = 2;

    /** Keys of the size and frame among the overlay's settings. */
    public static final String WIDTH_KEY = "width";
    public static final String HEIGHT_KEY = "height";
    public static final String DEPTH_KEY = "depth";
    public static final String FRAME_KEY = "frame";
    public static final String KIND_KEY = "kind";
    public static final String CENTER_X_KEY = "centerX";
    public static final String CENTER_Y_KEY = "centerY";
    public static final String CENTER_Z_KEY = "centerZ";

    /** Key of the points an edit tool started from, in its tool context. */
    public static final String START_POINTS_KEY = "startPoints";

    /** Pixels within which a handle or an edge is picked when no tolerance is given. */
    private static final double PICK_PIXELS = 6.0;

    /** The step of definition the shape is at, and the one it returns to once its corners are fitted. */
    protected int phase = PHASE_SIZED;
    /**
     * computeCorners moves the phase here, and resolveMode draws the shape as being defined while
     * the phase differs from it.
     */
    protected int defaultPhase = PHASE_PICKED;
    /** Size of the labels and marks drawn with the shape, from its extent. */
    protected float scale = 1.0f;
    /** Spread of the shape's points across its plane (along the plane's normal). */
    protected double depthValue;
    /** The entity's attributes, as read from its files (the same map as {@link #getAttributes()}). */
    protected final Map<Object, Object> attributes = attributeMap();
    /** What the image of side 0 covers, for the face's texture; null until known. */
    protected TextureInfo planeInfo;
    /** How the face's texture is fitted. */
    protected TextureSettings textureSettings = new TextureSettings();
    /** Whether the face is drawn filled. */
    private boolean filled;

    protected PlanarOverlay() {
    }

    protected PlanarOverlay(AppContext3 appContext, Geometry2 geometry) {
        super(appContext, geometry);
    }

    /**
     * The unchecked cast views the entity's attribute map with Object keys and values; writes go
     * into that same map.
     */
    @SuppressWarnings("unchecked")
    private Map<Object, Object> attributeMap() {
        return (Map<Object, Object>) (Map<?, ?>) getAttributes();
    }

    // ---------------------------------------------------------------- definition

    /**
     * Takes the size and frame kept in the overlay's settings (when there are settings); what can't
     * be read is written to the store when one is given.
     */
    public void refresh(StringListStore store) {
        // Without settings nothing is read and the cache is not reset.
        if (properties == null) {
            return;
        }
        // A size that is missing or can't be read keeps its current value.
        width = readSize(WIDTH_KEY, width, store);
        height = readSize(HEIGHT_KEY, height, store);
        depth = readSize(DEPTH_KEY, depth, store);
        Object frameValue = properties.get(FRAME_KEY);
        // A frame value of another type is ignored and the basis is kept.
        if (frameValue instanceof Projector sceneFrame) {
            basis = new Projector(sceneFrame);
        }
        Object kindValue = properties.get(KIND_KEY);
        if (kindValue != null) {
            setKind(kindValue.toString());
        }
        resetCache();
    }

    private double readSize(String key, double current, StringListStore store) {
        Object value = properties.get(key);
        if (value == null) {
            return current;
        }
        // A Number is taken as it is; anything else is parsed as text, so " 2.5 " gives 2.5.
        if (value instanceof Number number) {
            return number.doubleValue();
        }
        try {
            return Double.parseDouble(value.toString().trim());
        } catch (NumberFormatException e) {
            if (store != null) {
                // The entry goes under the overlay's name as "key: value", for example "width:
                // abc".
                store.addEntry(getName(), key + ": " + value);
            }
            return current;
        }
    }

    /** The overlay's frame follows the plane of the shape again. */
    public void rebuildFrame() {
        // Without a projection, the frame becomes null.
        frame = projection != null ? new Projector(projection) : null;
        fittedFrame = null;
    }

    /** Whether the shape was measured: it has measured values. */
    public boolean isMeasured() {
        return getStateCode() == 1;
    }

    /** Whether all corners of the shape were placed (at least three, to span its plane). */
    public boolean isComplete() {
        List<Point3fExt> corners = getCorners();
        // With no corner list, three points are enough; otherwise at least one point per corner is
        // needed, so 4 corners need 4 points.
        return points != null && points.size() >= 3 && (corners == null || points.size() >= corners.size());
    }

    /** Whether the shape has a size. */
    public boolean hasDimensions() {
        // A zero, negative or NaN size counts as no size.
        return width > 0.0 && height > 0.0;
    }

    /** 0 when a measured value is out of tolerance, 1 otherwise. */
    public int getStatus() {
        return getStatusCode();
    }

    /** 0 when a measured value is out of tolerance, 1 otherwise. */
    public int getSubtype() {
        return getStatusCode();
    }

    /** The overlay's settings: its frame's properties. */
    public abstract ConfigMap buildProperties();

    /** Places the shape's points at the corners of its size-by-size rectangle centred at (x, y) in the frame. */
    public void computeCorners(Projector target, double x, double y) {
        if (target == null) {
            return;
        }
        List<Point3fExt> placed = new ArrayList<>();
        // The corners lie at local z 0 of the target frame and are kept as floats, losing double
        // precision.
        for (Point3dExt corner : target.rectangleCorners(x, y, 0.0, getSizeU(), getSizeV())) {
            placed.add(new Point3fExt(corner));
        }
        // The list is replaced rather than filled, so anyone holding the old list keeps the old
        // points.
        points = placed;
        isRefreshed = true;
        updateGeometry();
        // The phase changes only after the geometry is updated, and listeners are told last.
        phase = defaultPhase;
        notifyChanged(true);
    }

    /** Fits the points to the corners of the shape's rectangle in its own plane; false without a plane. */
    public boolean fitCornersChecked() {
        Projector plane = getProjection(0);
        // Without a plane or a size, the points are left as they are.
        if (plane == null || !hasDimensions()) {
            return false;
        }
        computeCorners(plane, 0.0, 0.0);
        return true;
    }

    /** The normal of the shape's plane, null without a plane. */
    public Vector3Ext getNormal() {
        return projection != null ? projection.normal() : null;
    }

    /** The thickness of one division of the shape (its depth). */
    public double getBaseSize() {
        return depth;
    }

    /** Ends an update of the shape: the spread of its points across its plane, its bounds. */
    public void finishUpdate() {
        // This is reset first, so without a plane or points the spread is 0.
        depthValue = 0.0;
        if (projection != null && points != null && !points.isEmpty()) {
            double min = Double.POSITIVE_INFINITY;
            double max = Double.NEGATIVE_INFINITY;
            for (Point3fExt point : points) {
                // Each point's height above the plane: heights of -0.1 and 0.3 give a spread of
                // 0.4.
                double z = projection.localZ(point.x, point.y, point.z);
                min = Math.min(min, z);
                max = Math.max(max, z);
            }
            depthValue = max - min;
        }
        updateBounds();
    }

    public String getDisplayKind() {
        return getKind();
    }

    // ---------------------------------------------------------------- settings

    /**
     * Puts the properties of a frame into the map, under keys of the given index: the kind, the
     * size, and the centre of the plane as shown through the transform.
     */
    public void addFrameProperties(ConfigMap map, int index, String kind, Projector sceneFrame, double sizeU,
            double sizeV, Projector plane, Transform transform) {
        map.put(key(KIND_KEY, index), kind);
        map.put(key(WIDTH_KEY, index), sizeU);
        map.put(key(HEIGHT_KEY, index), sizeV);
        if (sceneFrame != null) {
            map.put(key(FRAME_KEY, index), new Projector(sceneFrame));
        }
        if (plane != null) {
            Point3dExt center = plane.centerPoint();
            if (transform != null) {
                // Without a transform, the centre is stored in world coordinates.
                center = transform.toDisplay(new Point3fExt(center), false);
            }
            map.put(key(CENTER_X_KEY, index), center.x);
            map.put(key(CENTER_Y_KEY, index), center.y);
            map.put(key(CENTER_Z_KEY, index), center.z);
        }
    }

    private static String key(String name, int index) {
        // Every entry of one frame uses the same index, so several frames can share one map.
        return TitleParser.buildKey(name, index, -1, false, false, false, false, false);
    }

    /** Puts the face's texture settings into the map (a new map when null) under the key, and returns the map. */
    public ConfigMap addProperties(String key, ConfigMap map) {
        ConfigMap result = map != null ? map : new ConfigMap();
        // A given map is changed in place, and the same map is returned.
        result.put(key, textureSettings);
        return result;
    }

    /** The overlay's kind and size, and its points, by key. */
    public ConfigMap getAttributeValuesMap() {
        ConfigMap map = new ConfigMap();
        map.put(KIND_KEY, getKind());
        map.put(WIDTH_KEY, width);
        map.put(HEIGHT_KEY, height);
        map.put(DEPTH_KEY, depth);
        return map;
    }

    /** The names of the overlay's properties. */
    public Map<PropertyKey, String> getAttributeNames() {
        return new LinkedHashMap<>(getPropertyLabels());
    }

    /** The overlay's properties as text. */
    public Map<PropertyKey, String> getAttributeValues() {
        Map<PropertyKey, String> values = new LinkedHashMap<>();
        // Properties without a value are left out, not written as "null".
        propertyKeys().forEach(key -> {
            Object value = getPropertyValue(key);
            if (value != null) {
                values.put(key, String.valueOf(value));
            }
        });
        return values;
    }

    /** What the image of side 0 covers, null until known. */
    public TextureInfo getPlaneInfo() {
        return planeInfo;
    }

    public void setPlaneInfo(TextureInfo planeInfo) {
        this.planeInfo = planeInfo;
    }

    /** Takes the face's texture from the image again; false when it can't. */
    public abstract boolean updateFromImage();

    // ---------------------------------------------------------------- labels

    /** The first name of the shape, its name when it has none. */
    public String getFirstLabel() {
        return names.isEmpty() ? getName() : names.get(0);
    }

    /** The label of the shape's type. */
    public String getPrimaryLabel() {
        return getTypeLabel();
    }

    /** The group the shape is in. */
    public String getSecondaryLabel() {
        return getGroup();
    }

    /** A measured value as text with its unit, null if it wasn't measured. */
    public String valueOf(String key) {
        // null, not empty text, for an unmeasured value, so getInfoPairs can skip it.
        return getValue(key) == null ? null : formatValue(key) + getSuffixFor(key);
    }

    /** The label shown with the shape in a view: its name and size; empty without a view. */
    public String labelFor(View view) {
        if (view == null) {
            return "";
        }
        String size = getSizeLabel();
        // With no size label, the name stands alone with no trailing space.
        return size.isEmpty() ? getName() : getName() + " " + size;
    }

    /** Lines describing the shape: its type and name, kind and size. */
    public List<String> getInfoLines() {
        List<String> lines = new ArrayList<>();
        lines.add(getTypeLabel() + ": " + getName());
        lines.add(KIND_KEY + ": " + getKind());
        lines.add(WIDTH_KEY + ": " + width);
        lines.add(HEIGHT_KEY + ": " + height);
        lines.add(DEPTH_KEY + ": " + depth);
        return lines;
    }

    /** The shape's name, kind and measured values, as label and text. */
    public List<Pair<String, String>> getInfoPairs(String title) {
        List<Pair<String, String>> pairs = new ArrayList<>();
        pairs.add(new Pair<>(title != null ? title : getTypeLabel(), getName()));
        pairs.add(new Pair<>(KIND_KEY, getKind()));
        for (String key : new String[] { SIZE, DISTANCE, JITTER }) {
            String value = valueOf(key);
            if (value != null) {
                pairs.add(new Pair<>(key, value));
            }
        }
        return pairs;
    }

    // ---------------------------------------------------------------- geometry

    /** The points in world space: moved by the entity's transform. */
    public List<Point3dExt> projectPoints(List<Point3fExt> shapePoints) {
        List<Point3dExt> world = new ArrayList<>();
        if (shapePoints == null) {
            return world;
        }
        // With no transform, the points are returned as stored, in double precision.
        Transform transform = getTransform();
        for (Point3fExt point : shapePoints) {
            Point3dExt p = new Point3dExt(point);
            if (transform != null) {
                transform.transform(p);
            }
            world.add(p);
        }
        return world;
    }

    /** The i-th point in world space, null when there is none. */
    public Point3dExt pointAt(int i) {
        if (points == null || i < 0 || i >= points.size()) {
            return null;
        }
        // An index out of range gives null rather than an exception.
        return projectPoints(List.of(points.get(i))).get(0);
    }

    /** The distance of a point from the shape's rectangle in its plane; infinite without a plane. */
    public double distanceFrom(double x, double y, double z) {
        if (projection == null) {
            return Double.POSITIVE_INFINITY;
        }
        Point3dExt local = projection.worldToLocal(new Point3dExt(x, y, z));
        // The rectangle is centred at the plane's local origin, so inside its footprint only the
        // height counts. Example: width 2, height 2, local (3, 0, 4) gives dx 2, dy 0, distance
        // about 4.47.
        double dx = Math.max(0.0, Math.abs(local.x) - 0.5 * width);
        double dy = Math.max(0.0, Math.abs(local.y) - 0.5 * height);
        return Math.sqrt(dx * dx + dy * dy + local.z * local.z);
    }

    /** The shape's points, the nearest to the given point first (in their order without a point). */
    public List<Point3dExt> toVectorList(Point3dExt point) {
        List<Point3dExt> list = new ArrayList<>();
        if (points != null) {
            for (Point3fExt p : points) {
                list.add(new Point3dExt(p));
            }
        }
        if (point != null) {
            // The sort is stable, so points at equal distance keep their order.
            list.sort(Comparator.comparingDouble(p -> p.distance(point)));
        }
        return list;
    }

    /** The handle at the pixel, -1 if none is within the tolerance (pixels). */
    public int hitTestVertex(int x, int y, Context context, Point3dExt point, double tolerance) {
        if (points == null || points.isEmpty()) {
            return -1;
        }
        // Handles are tested at their transformed, world-space positions.
        return PointHitTest.nearestVertex(x, y, projectPoints(points), null, true, context, tolerance);
    }

    /** The edge (from point i to point i + 1) at the pixel, -1 if none is within the tolerance (pixels). */
    public int hitTestEdge(int x, int y, Context context, Point3dExt point, double tolerance) {
        if (points == null || points.isEmpty()) {
            return -1;
        }
        return PointHitTest.nearestEdge(x, y, projectPoints(points), null, context, tolerance);
    }

    /** The state an edit tool starts from: copies of the shape's points, under {@link #START_POINTS_KEY}. */
    @Override
    @SuppressWarnings("deprecation")
    public ToolContext getToolContext() {
        // Copies are made, so later drags don't change the points the tool started from.
        List<Point3fExt> start = new ArrayList<>();
        if (points != null) {
            for (Point3fExt point : points) {
                start.add(new Point3fExt(point));
            }
        }
        ConfigMap values = new ConfigMap();
        values.put(START_POINTS_KEY, start);
        ToolContext tool = new ToolContext();
        tool.setLegacyConfig(values);
        return tool;
    }

    /**
     * Places the shape's points where the tool's transform takes the points the tool started from (see
     * {@link #getToolContext()}); nothing moves without them.
     */
    @Override
    public void applyTransform(ToolContext toolContext, Matrix4dExt matrix) {
        if (matrix == null || toolContext == null || points == null) {
            return;
        }
        // If points were added or removed since the tool started, the counts differ and nothing
        // moves.
        if (!(toolContext.get(START_POINTS_KEY) instanceof List<?> start) || start.size() != points.size()) {
            return;
        }
        for (int i = 0; i < points.size(); i++) {
            // Each call starts from the start points, not the current ones, so repeated calls with
            // a growing matrix don't add up.
            Point3fExt moved = new Point3fExt((Point3fExt) start.get(i));
            matrix.transform(moved);
            // The points are set in place, so the point objects keep their identity.
            points.get(i).set(moved);
        }
        resetDerived();
        updateGeometry();
        resetCache();
    }

    // ---------------------------------------------------------------- editing

    /**
     * A click on the shape picks the handle under the pointer (the selected index, -1 when none).
     *
     * @return true if a handle was picked
     */
    public boolean handleClick(DimensionOverlay overlay, Context context, KeyAction action, int x, int y,
            Point3dExt point, boolean modifier, Entity entity) {
        // Every click sets the selection, to -1 on a miss.
        int index = hitTestVertex(x, y, context, point, PICK_PIXELS);
        setSelectedIndex(index);
        return index != -1;
    }

    /**
     * Drags the selected point (all points when none is selected) by the move from one world point
     * to another, kept in the plane of the frame; constrained, along the plane axis it moves most on.
     *
     * @return true if a point moved
     */
    public boolean applyDrag(DimensionOverlay overlay, Projector plane, Point3dExt from, Point3dExt to,
            boolean constrained) {
        if (!movePoints(plane, from, to, constrained)) {
            return false;
        }
        // Any drag that moves a point puts the shape back at PHASE_PICKED.
        phase = PHASE_PICKED;
        return true;
    }

    /**
     * How the shape is drawn: 1 (as being defined) while it is edited or, when following its
     * phase, while it isn't at its default step; 0 otherwise.
     */
    public int resolveMode(boolean followPhase) {
        // Editing always draws the shape as being defined, whatever the phase.
        if (isEditing() || (followPhase && phase != defaultPhase)) {
            return 1;
        }
        return 0;
    }

    public boolean getFillMode() {
        return filled;
    }

    public void setFillMode(boolean filled) {
        this.filled = filled;
    }

    /** The number of points selected in the views. */
    public int getSelectedItems() {
        // This counts every point selected through the selection manager, not only this shape's.
        return SelectionManager.getInstance().getSelectedPointsList().size();
    }

    /** The colour the shape is drawn in, in a state of selection. */
    public Color colorFor(SelectionState state) {
        // A shape with no colour is drawn white.
        Color base = getColor() != null ? getColor() : Color.WHITE;
        if (state == SelectionState.UNSELECTED) {
            return base;
        }
        return Palette.resolveSelectedColor(state, getKind(), base, null);
    }

    // ---------------------------------------------------------------- 3D view

    /** Adds the shape to the scene of the context. */
    public abstract void addToScene(BranchGroup group, Context context, SceneEntry entry);

    /** Draws the segment between two of the shape's points (when both are there). */
    public void drawOverlay(BranchGroup group, Context context, int firstIndex, int secondIndex) {
        Point3dExt a = pointAt(firstIndex);
        Point3dExt b = pointAt(secondIndex);
        if (group == null || a == null || b == null) {
            return;
        }
        LineDrawer.drawLine(group, a.x, a.y, a.z, b.x, b.y, b.z, colorFor(SelectionState.SELECTED), getName(), false,
                getLineWidth(), true, context, true, true, null);
    }

    /** Draws the normal of the shape's plane from its centre, with the shape's label, while it is active. */
    public void addDecorations(BranchGroup group, Context context) {
        if (group == null || projection == null || !isActive()) {
            return;
        }
        Normal normal = projection.zAxis();
        Normal arrow = new Normal(normal);
        // A floor of 0.01 keeps the arrow visible when the scale is 0 or negative.
        arrow.scale(Math.max(scale, 0.01f));
        DimensionOverlay.drawPointToDirection(group, new Point3fExt(projection.centerPoint()), arrow,
                colorFor(SelectionState.SELECTED), labelFor(context != null ? context.getView() : null), context, true,
                false, getKind());
    }

    /**
     * Adds the frame of a shape to the scene: its rectangle (sizeU by sizeV in the plane), the box
     * of its depth with a rectangle at each division when the box is shown, its filled face, and a
     * mark at its selected corner.
     *
     * @return true if anything was added
     */
    public boolean addFrameToScene(BranchGroup group, Projector sceneFrame, Projector plane, double sizeU,
            double sizeV, double sizeW, double outerU, double outerV, double outerW, Context context,
            boolean showBox, boolean showEdges, boolean showFace, boolean showCorners, boolean fill, String label,
            boolean pickable, boolean active, boolean focused, int mode, float lineWidth, int selected,
            String style, int divisions) {
        if (group == null || plane == null) {
            return false;
        }
        boolean added = false;
        // The face is the sizeU by sizeV rectangle centred in the plane at local z 0.
        List<Point3dExt> face = plane.rectangleCorners(0.0, 0.0, 0.0, sizeU, sizeV);
        if (showEdges) {
            Shape3D edges = LineDrawer.drawLines(group, face, lineWidth, style, true, pickable, 0.0f,
                    active || focused, context, active, focused, label);
            // Mode 1, the shape being defined, draws the edges dashed.
            if (edges != null && mode == 1) {
                LineAttributes dashed = new LineAttributes(lineWidth, LineAttributes.PATTERN_DASH, true);
                edges.getAppearance().setLineAttributes(dashed);
            }
            added |= edges != null;
        }
        if (showBox && outerW > 0.0) {
            // Divisions of 0 or less count as one.
            int steps = Math.max(1, divisions);
            List<Point3dExt> back = plane.rectangleCorners(0.0, 0.0, -outerW, outerU, outerV);
            for (int step = 1; step <= steps; step++) {
                // Example: outerW 3 with 3 divisions draws rectangles at -1, -2 and -3; the last
                // is the back face.
                List<Point3dExt> layer = plane.rectangleCorners(0.0, 0.0, -outerW * step / steps, outerU, outerV);
                added |= LineDrawer.drawLines(group, layer, lineWidth, style, true, pickable, 0.0f, false, context,
                        active, focused, label) != null;
            }
            List<Point3dExt> front = plane.rectangleCorners(0.0, 0.0, 0.0, outerU, outerV);
            // Joins matching corners of front and back; this relies on rectangleCorners giving
            // four corners in the same order each time.
            for (int i = 0; i < 4; i++) {
                Point3dExt a = front.get(i);
                Point3dExt b = back.get(i);
                // These connecting lines don't count towards the result.
                LineDrawer.drawLine(group, a.x, a.y, a.z, b.x, b.y, b.z, colorFor(SelectionState.UNSELECTED), label,
                        pickable, lineWidth, true, context, true, false, null);
            }
        }
        if (showFace && fill) {
            QuadArray quad = new QuadArray(4, GeometryArray.COORDINATES);
            for (int i = 0; i < 4; i++) {
                quad.setCoordinate(i, face.get(i));
            }
            Shape3D faceShape = new Shape3D(quad, Context.createAppearance(style, true, false, lineWidth, null, null,
                    colorFor(active ? SelectionState.SELECTED : SelectionState.UNSELECTED), context, false));
            faceShape.setPickable(pickable);
            group.addChild(faceShape);
            added = true;
        }
        // A selected index outside 0 to 3 draws no mark.
        if (showCorners && selected >= 0 && selected < 4) {
            Point3dExt corner = face.get(selected);
            // A zero-length line at the corner serves as the mark.
            LineDrawer.drawLine(group, corner.x, corner.y, corner.z, corner.x, corner.y, corner.z,
                    colorFor(SelectionState.SELECTED_VERTEX), label, false, lineWidth, true, context, false, true, null);
            added = true;
        }
        // Without the box, a line drops from the face's centre to the scene frame's local z 0.
        if (sceneFrame != null && sizeW > 0.0 && !showBox) {
            Point3dExt center = plane.centerPoint();
            Point3dExt local = sceneFrame.worldToLocal(center);
            Point3dExt foot = sceneFrame.localToWorld(local.x, local.y, 0.0);
            LineDrawer.drawLine(group, center.x, center.y, center.z, foot.x, foot.y, foot.z,
                    colorFor(SelectionState.UNSELECTED), label, false, lineWidth, true, context, true, false, null);
            added = true;
        }
        return added;
    }

    /**
     * Draws the label mark of a face: a cross of the given size at the centre of the frame, along
     * its axes, split into the number of divisions by ticks.
     */
    public void drawFaceLabel(BranchGroup group, Context context, Projector face, double size, int divisions,
            String style, float lineWidth, boolean active, boolean focused, String label) {
        if (group == null || face == null || size <= 0.0) {
            return;
        }
        Color color = colorFor(active || focused ? SelectionState.SELECTED : SelectionState.UNSELECTED);
        double half = 0.5 * size;
        Point3dExt a = face.localToWorld(-half, 0.0, 0.0);
        Point3dExt b = face.localToWorld(half, 0.0, 0.0);
        Point3dExt c = face.localToWorld(0.0, -half, 0.0);
        Point3dExt d = face.localToWorld(0.0, half, 0.0);
        LineDrawer.drawLine(group, a.x, a.y, a.z, b.x, b.y, b.z, color, label, false, lineWidth, true, context, true,
                false, style);
        LineDrawer.drawLine(group, c.x, c.y, c.z, d.x, d.y, d.z, color, label, false, lineWidth, true, context, true,
                false, style);
        // Ticks sit at the inner division points: size 4 with 4 divisions puts them at u -1, 0 and
        // 1, each reaching 0.1 of half the size to either side.
        int steps = Math.max(1, divisions);
        for (int step = 1; step < steps; step++) {
            double u = -half + size * step / steps;
            Point3dExt p = face.localToWorld(u, -0.1 * half, 0.0);
            Point3dExt q = face.localToWorld(u, 0.1 * half, 0.0);
            LineDrawer.drawLine(group, p.x, p.y, p.z, q.x, q.y, q.z, color, label, false, lineWidth, true, context,
                    true, false, style);
        }
    }

    // ---------------------------------------------------------------- 2D view

    /** Paints the shape's handles in the 2D view. */
    public void paintHandles(Context context, Graphics2D g) {
        if (context == null || points == null) {
            return;
        }
        List<Point3dExt> handles = projectPoints(points);
        for (int i = 0; i < handles.size(); i++) {
            // The selected handle is drawn at 12 instead of 6.
            SelectionState state = i == getSelectedIndex() ? SelectionState.SELECTED_VERTEX : SelectionState.UNSELECTED;
            GeometryUtil.drawMarker(handles.get(i), i == getSelectedIndex() ? 12 : 6, context, g, colorFor(state),
                    Color.BLACK, true, true, null);
        }
        // The label is painted after the handles, so it lies on top of them.
        paintDecorations(context, g);
    }

    /** Paints the segment between two of the shape's points in the 2D view. */
    public void paintEmpty(Context context, Graphics2D g, int firstIndex, int secondIndex) {
        Point3dExt a = pointAt(firstIndex);
        Point3dExt b = pointAt(secondIndex);
        if (context == null || a == null || b == null) {
            return;
        }
        GeometryUtil.drawLine(g, context.project(a), context.project(b), colorFor(SelectionState.SELECTED), null, null);
    }

    /** Writes the shape's label at the centre of its plane in the 2D view. */
    public void paintDecorations(Context context, Graphics2D g) {
        if (context == null || projection == null) {
            return;
        }
        String label = labelFor(context.getView());
        if (label.isEmpty()) {
            return;
        }
        GeometryUtil.drawLabel(projection.centerPoint(), label, true, true, Color.DARK_GRAY,
                colorFor(isActive() ? SelectionState.SELECTED : SelectionState.UNSELECTED), 0, 0, 0, null, context, g,
                true);
    }

    // ---------------------------------------------------------------- files

    /** Writes the entity's data, then the shape's kind, step, size and points. */
    public void save(ExportSettings settings) {
        // The entity's data comes first, and load reads the fields in this same order; a change
        // here must be made there too.
        writeTo(settings);
        try {
            DataOutputStream out = settings.getOutput();
            out.writeUTF(getKind());
            out.writeInt(phase);
            out.writeDouble(width);
            out.writeDouble(height);
            out.writeDouble(depth);
            out.writeBoolean(isRefreshed);
            // Without points, a count of 0 is written, and load then gives an empty list.
            int count = points != null ? points.size() : 0;
            out.writeInt(count);
            for (int i = 0; i < count; i++) {
                Point3fExt p = points.get(i);
                out.writeFloat(p.x);
                out.writeFloat(p.y);
                out.writeFloat(p.z);
            }
        } catch (IOException e) {
            // A write failure is only logged, so the output may hold part of a record.
            Log.Logs.error(describe() + ": " + Log.describe(e));
        }
    }

    /** Reads what {@link #save(ExportSettings)} wrote; false if it can't be read. */
    public boolean load(DataInputStream input, String directoryName, String fileName) {
        // If the entity's data can't be read, none of the shape's fields are touched.
        if (!readFrom(input, directoryName, fileName)) {
            return false;
        }
        try {
            setKind(input.readUTF());
            phase = input.readInt();
            width = input.readDouble();
            height = input.readDouble();
            depth = input.readDouble();
            isRefreshed = input.readBoolean();
            int count = input.readInt();
            // The count comes from the file; a negative one makes ArrayList throw
            // IllegalArgumentException, which this catch does not cover.
            List<Point3fExt> read = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                // Java evaluates arguments left to right, so the floats are read as x, y, z.
                read.add(new Point3fExt(input.readFloat(), input.readFloat(), input.readFloat()));
            }
            // The points are replaced only once all are read. After a failure the old points
            // remain, but the kind, phase and sizes read before it have already changed.
            points = read;
            return true;
        } catch (IOException e) {
            Log.Logs.error(describe() + " (" + fileName + "): " + Log.describe(e));
            return false;
        }
    }
}
