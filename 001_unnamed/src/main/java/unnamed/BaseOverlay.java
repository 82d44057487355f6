package unnamed;

import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Vector3Ext;

import java.util.Date;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.graphics.ImageRef;

/**
 * Base of the measurement overlays of a scene (planar shapes, quads, surfaces): an entity placed by
 * a frame, seen from one or two sides (side 1 and side 2, each with its camera, route and images),
 * holding its settings, its measured values with their states and units, its pending changes and
 * its version. The labels of the overlay types are shared by all overlays.
 */
public abstract class BaseOverlay extends Entity2 implements TreeItem {

    /** Names of the overlay types, and the label shown for each (same order). */
    public static String[] labelNames;
    /**
     * labelValues[i] is the label of labelNames[i]. Lookup stops at the shorter of the two arrays.
     */
    public static String[] labelValues;
    /** Label of a type that has none. */
    public static String defaultLabel;

    /** Key of the measured distance among the values. */
    public static final String DISTANCE = "distance";
    /** Key of the measured size among the values. */
    public static final String SIZE = "size";
    /** Key of the measured jitter among the values. */
    public static final String JITTER = "jitter";

    /** Value states: not computed, computed, out of tolerance. */
    public static final int STATE_NONE = -1;
    /**
     * getStatusCode and getFlagFor compare stored states with these numbers.
     */
    public static final int STATE_OK = 1;
    public static final int STATE_OUT = 0;

    protected Projector frame;
    protected Projector fittedFrame;
    protected ConfigMap properties;

    private String type;
    private String group = "";
    private String kind = "";
    private Object source;
    private ItemIndex index;
    private int version;
    private boolean isNew = true;
    private boolean enabled = true;
    private boolean editing;
    private int states;
    private int flags;
    private int capabilities;
    /**
     * Changes waiting to be handled; recalculate() clears RECALCULATE_SHAPE.
     */
    private final Set<ChangeType> pending = EnumSet.noneOf(ChangeType.class);

    /**
     * These arrays are indexed by side: 0 is the overlay's own, 1 and 2 are the two sides. Other
     * indexes throw ArrayIndexOutOfBoundsException.
     */
    private final Projector[] sideFrames = new Projector[3];
    private final Projector3[] cameras = new Projector3[3];
    private final RouteRecord[] routes = new RouteRecord[3];
    private final ImageRef[] images = new ImageRef[3];
    private final ImageRef[] secondaryImages = new ImageRef[3];

    private final Map<String, Double> values = new LinkedHashMap<>();
    private final Map<String, Integer> valueStates = new LinkedHashMap<>();
    private final Map<String, String> suffixes = new LinkedHashMap<>();

    protected BaseOverlay() {
    }

    protected BaseOverlay(AppContext3 appContext, Geometry2 geometry) {
        super(appContext, geometry);
    }

    // ---------------------------------------------------------------- kind

    /** The overlay's type; its type name unless set. */
    public String getType() {
        // Without an explicit type, the type name is used.
        return type != null ? type : getTypeName();
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeKey() {
        return getType();
    }

    /** The label of the overlay's type, from the shared labels. */
    public String getTypeLabel() {
        String key = getTypeKey();
        if (labelNames != null && labelValues != null) {
            for (int i = 0; i < labelNames.length && i < labelValues.length; i++) {
                // The first matching name wins. An unknown key gives the default label, or the key
                // itself when there is none.
                if (labelNames[i].equals(key)) {
                    return labelValues[i];
                }
            }
        }
        return defaultLabel != null ? defaultLabel : key;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        // Null is stored as "", so getGroup() never returns null; setKind does the same.
        this.group = group == null ? "" : group;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind == null ? "" : kind;
    }

    /** The text the overlay is known by: its id once it has one, otherwise its name. */
    public String getIdentifier() {
        return hasId() ? String.valueOf(getId()) : getName();
    }

    /** Key the overlays of an index are sorted by. */
    public long getModelKey() {
        return getId();
    }

    public ItemIndex getIndex() {
        return index;
    }

    public void setIndex(ItemIndex index) {
        this.index = index;
    }

    /** Text of the overlay in lists: its type label and name. */
    public String getPrimaryText() {
        return getTypeLabel() + " " + getDisplayName();
    }

    // ---------------------------------------------------------------- settings and source

    /** The overlay's settings; made on first use. */
    public ConfigMap getConfig() {
        // The map is created lazily. getProperty() reads without creating it.
        if (properties == null) {
            properties = new ConfigMap();
        }
        return properties;
    }

    /** A setting of the overlay, or else one of its entity properties. */
    public Object getProperty(String key) {
        Object value = properties != null ? properties.get(key) : null;
        // A setting that is missing or null falls back to the entity property of the same key.
        return value != null ? value : getPropertyValue(key);
    }

    public Object getAttribute(String key) {
        return getAttributeValue(key);
    }

    /** Takes the given settings; when applied, the overlay's shape is computed again. */
    public void applySettings(ConfigMap settings, boolean apply) {
        if (settings != null) {
            // Settings are merged: keys not in the given map keep their old values.
            getConfig().putAll(settings);
        }
        if (apply) {
            // This only marks the shape pending; recalculate() does the work.
            setFlag(ChangeType.RECALCULATE_SHAPE, true);
        }
    }

    /** What the overlay was made from. */
    public Object getSource() {
        return source;
    }

    public void setSource(Object source) {
        this.source = source;
    }

    // ---------------------------------------------------------------- state bits

    public boolean hasState(byte state) {
        // The state is a bit number from 0 to 31: state 3 tests mask 8. Java masks shift counts to
        // 5 bits, so 32 would test bit 0 again.
        return (states & (1 << state)) != 0;
    }

    public void setState(byte state, boolean on) {
        // Only the one bit changes; the other states keep theirs.
        states = on ? states | (1 << state) : states & ~(1 << state);
    }

    public boolean hasFlag(byte flag) {
        return (flags & (1 << flag)) != 0;
    }

    public void setFlag(byte flag, boolean on) {
        flags = on ? flags | (1 << flag) : flags & ~(1 << flag);
    }

    public boolean hasCapability(byte capability) {
        return (capabilities & (1 << capability)) != 0;
    }

    public void setCapability(byte capability, boolean on) {
        capabilities = on ? capabilities | (1 << capability) : capabilities & ~(1 << capability);
    }

    // ---------------------------------------------------------------- changes

    /** Marks a change as pending (or done). */
    public void setFlag(ChangeType change, boolean pendingChange) {
        if (pendingChange) {
            pending.add(change);
        } else {
            pending.remove(change);
        }
    }

    /** True while a change of the overlay waits to be handled. */
    public boolean isFlagged() {
        return !pending.isEmpty();
    }

    public void setModified(Date date, boolean markModified) {
        setModificationDate(date, markModified);
    }

    public void setDate(Date date, boolean markModified) {
        setModificationDate(date, markModified);
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    /** Drops the measured values; they are computed again. */
    public void resetCache() {
        values.clear();
        valueStates.clear();
    }

    /**
     * Computes the shape again when it is dirty or a new shape was asked for.
     *
     * @return true if it was computed
     */
    public boolean recalculate() {
        // Work is done only when the entity is dirty or a new shape was asked for; otherwise the
        // call costs nothing.
        if (!isDirty() && !pending.contains(ChangeType.RECALCULATE_SHAPE)) {
            return false;
        }
        // The marks are cleared only after refresh returns, so if it throws, the overlay stays
        // marked for the next call.
        refresh(true, true);
        pending.remove(ChangeType.RECALCULATE_SHAPE);
        setDirty(false);
        return true;
    }

    /** Shows the overlay again as it is now. */
    public void refreshDisplay() {
        refresh(false, false);
    }

    // ---------------------------------------------------------------- editing

    public boolean isEditable() {
        // All three must hold: enabled, not locked, and allowed to edit.
        return enabled && !isLocked() && canEdit();
    }

    public boolean supportsTools() {
        return isEditable();
    }

    /** Starts editing the overlay; its shape is computed again when done. */
    public void edit() {
        if (!isEditable()) {
            return;
        }
        editing = true;
        setFlag(ChangeType.RECALCULATE_SHAPE, true);
    }

    public boolean isEditing() {
        return editing;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Disabling ends any edit in progress; enabling doesn't restart one.
        if (!enabled) {
            editing = false;
        }
    }

    /** True when the overlay has points in the given view (1: side 1, 2: side 2, other: any side). */
    public boolean isAvailableAt(int view) {
        // A disabled overlay, or one without points, is never available.
        if (!enabled || getElementCount() == 0) {
            return false;
        }
        if (view == 1 || view == 2) {
            // Side 1 or 2 needs a camera or a frame of its own. Any other view asks only for
            // points.
            return cameras[view] != null || sideFrames[view] != null;
        }
        return true;
    }

    public int getElementCount() {
        return getPointCount();
    }

    /** An overlay seen from both sides. */
    public boolean isComposite() {
        // Composite means both sides 1 and 2 have a camera or a frame.
        return (cameras[1] != null || sideFrames[1] != null) && (cameras[2] != null || sideFrames[2] != null);
    }

    // ---------------------------------------------------------------- frame

    /** The frame that places the overlay. */
    public Projector getReference() {
        return frame;
    }

    public void setReference(Projector frame) {
        this.frame = frame;
    }

    /** The frame of a side, the overlay's own frame when the side has none. */
    public Projector getProjection(int side) {
        // A side outside 0 to 2, or one without a frame, falls back to the overlay's frame, which
        // may itself be null.
        Projector sideFrame = side >= 0 && side < sideFrames.length ? sideFrames[side] : null;
        return sideFrame != null ? sideFrame : frame;
    }

    public void setProjection(int side, Projector sideFrame) {
        // Unlike getProjection, side must be 0 to 2 here.
        sideFrames[side] = sideFrame;
    }

    public Point3dExt getOrigin() {
        // A new point is returned without a frame, so the result is never null.
        return frame != null ? new Point3dExt(frame.getOrigin()) : new Point3dExt();
    }

    public Vector3Ext getAxisX() {
        return frame != null ? frame.getXAxis() : new Vector3Ext(1, 0, 0);
    }

    public Vector3Ext getAxisY() {
        return frame != null ? frame.getYAxis() : new Vector3Ext(0, 1, 0);
    }

    public Vector3Ext getAxisZ() {
        return frame != null ? frame.getZAxis() : new Vector3Ext(0, 0, 1);
    }

    /** How the overlay lies: flat, upright or inclined, from the direction it faces. */
    public String getOrientation() {
        // The absolute value makes a downward facing count as horizontal. With |z| 0.95 it is
        // horizontal, 0.05 vertical, 0.5 inclined.
        double z = Math.abs(getDirection().z);
        if (z > 0.9) {
            return "horizontal";
        }
        if (z < 0.1) {
            return "vertical";
        }
        return "inclined";
    }

    public String getOrientationText() {
        return getOrientation();
    }

    /** The measured size with its unit, empty if it wasn't measured. */
    public String getSizeLabel() {
        String size = formatValue(SIZE);
        // The unit is added only to a measured size.
        return size.isEmpty() ? size : size + getSuffixFor(SIZE);
    }

    public String getSizeText() {
        return getSizeLabel();
    }

    /** The direction the overlay faces: its frame's Z axis. */
    public Vector3Ext getDirection() {
        return getAxisZ();
    }

    /**
     * The signed distance of a point from the plane of a side's frame, infinite when there is no
     * point or no frame.
     */
    public double valueAt(Point3dExt world, int side) {
        Projector sideFrame = getProjection(side);
        if (world == null || sideFrame == null) {
            return Double.POSITIVE_INFINITY;
        }
        // The distance is measured along the Z axis of the side's frame.
        return sideFrame.localZ(world.x, world.y, world.z);
    }

    // ---------------------------------------------------------------- sides

    /** The overlay's own camera: the one of side 0. */
    public Projector3 getProjector3() {
        return cameras[0];
    }

    /** The camera of side 1 or 2. */
    public Projector3 getProjector(int side) {
        // Side 0 gives the overlay's own camera, as getProjector3() does.
        return cameras[side];
    }

    public void setProjector(int side, Projector3 camera) {
        cameras[side] = camera;
    }

    public RouteRecord getRoute(int side) {
        return routes[side];
    }

    public void setRoute(int side, RouteRecord route) {
        routes[side] = route;
    }

    public ImageRef getImage(int side) {
        return images[side];
    }

    public ImageRef getSecondaryImage(int side) {
        return secondaryImages[side];
    }

    /** The images of a side: the one shown and the one it is measured on (may be null). */
    public void setImages(int side, ImageRef image, ImageRef secondary) {
        images[side] = image;
        secondaryImages[side] = secondary;
    }

    // ---------------------------------------------------------------- values

    /** Keeps a measured value, its state and its unit. */
    public void setValue(String key, double value, int state, String suffix) {
        // Value and state are always replaced together.
        values.put(key, value);
        valueStates.put(key, state);
        // A null suffix keeps the unit set earlier for the key.
        if (suffix != null) {
            suffixes.put(key, suffix);
        }
    }

    /** A measured value, null if it wasn't measured. */
    public Object getValue(String key) {
        return values.get(key);
    }

    /** A measured value as text with its unit, empty if it wasn't measured. */
    public String formatValue(String key) {
        Double value = values.get(key);
        if (value == null) {
            return "";
        }
        // Locale.ROOT keeps '.' as the decimal mark with three decimals: 2.5 gives "2.500".
        return String.format(Locale.ROOT, "%.3f", value);
    }

    public int getValueState(String key) {
        Integer state = valueStates.get(key);
        return state != null ? state : STATE_NONE;
    }

    public String getSuffixFor(String key) {
        String suffix = suffixes.get(key);
        return suffix != null ? suffix : "";
    }

    public double getDistance() {
        Double value = values.get(DISTANCE);
        // Distance and jitter give NaN when not measured, never 0.
        return value != null ? value : Double.NaN;
    }

    public double getJitter() {
        Double value = values.get(JITTER);
        return value != null ? value : Double.NaN;
    }

    /** 1 once values were measured, 0 before. */
    public int getStateCode() {
        return values.isEmpty() ? 0 : 1;
    }

    /** 0 when a measured value is out of tolerance, 1 otherwise. */
    public int getStatusCode() {
        // Any value out of tolerance gives 0. With no values at all the result is 1.
        return valueStates.containsValue(STATE_OUT) ? 0 : 1;
    }

    /** 1 when the overlay has values to show in the view, 0 otherwise. */
    public int getLevelFor(int view) {
        return isAvailableAt(view) && !values.isEmpty() ? 1 : 0;
    }

    /** 1 when the value was measured within tolerance, 0 otherwise. */
    public int getFlagFor(String key) {
        return getValueState(key) == STATE_OK ? 1 : 0;
    }

    // ---------------------------------------------------------------- shape

    /** Frame of the scene the shape is measured in. */
    protected Projector basis = new Projector();
    /** Frame of the shape's own plane: origin at its centre, x and y along its edges. */
    protected Projector projection;
    /** The shape's points (corners) in world space. */
    protected List<Point3fExt> points;
    /** Size of the shape along the x, y and z axes of its frame. */
    protected double width;
    protected double height;
    protected double depth;
    /** Whether the points were set (picked or edited) rather than derived from the size. */
    protected boolean isRefreshed;
    /** Index of the selected corner handle, -1 if none. */
    private int selectedIndex = -1;

    /** The shape's i-th point. */
    public Point3fExt cornerAt(int i) {
        return points.get(i);
    }

    public double getSizeU() {
        return width;
    }

    public double getSizeV() {
        return height;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public int selectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /** State of a measured value; a value not measured doesn't count against the overlay (STATE_OK). */
    public int matchField(String key) {
        Integer state = valueStates.get(key);
        // Unlike getValueState, which gives STATE_NONE, an unmeasured key counts as within
        // tolerance here.
        return state != null ? state : STATE_OK;
    }

    /** Tells the listeners that the shape changed; with markModified, records the change. */
    public void notifyChanged(boolean markModified) {
        setDirty(true);
        // The overlay is marked dirty before listeners hear of the change.
        fireChange(ChangeType.STRUCTURE_MODIFIED, markModified);
    }

    /**
     * Draws a guide of the frame: the segment between two world points where the context shows
     * them, in the colour. Nothing is drawn without a frame or where a point isn't seen.
     */
    protected void drawPointToPoint(Point3fExt from, Point3fExt to, Projector guideFrame, Context context,
            java.awt.Graphics2D g, java.awt.Color color) {
        if (guideFrame == null || from == null || to == null || context == null) {
            return;
        }
        geometry.Point22 a = context.project(new Point3dExt(from));
        geometry.Point22 b = context.project(new Point3dExt(to));
        // A point the context can't show gives null, and then no segment is drawn.
        if (a == null || b == null) {
            return;
        }
        // The previous colour is put back so later painting with g is unaffected.
        java.awt.Color previous = g.getColor();
        g.setColor(color);
        g.draw(new java.awt.geom.Line2D.Double(a.x, a.y, b.x, b.y));
        g.setColor(previous);
    }

    /** Names given to the shape, the first shown; none until it is named. */
    protected List<String> names = new java.util.ArrayList<>();
    /** Whether textures of the shape are drawn smoothed. */
    private boolean smoothingEnabled = true;

    public boolean isSmoothingEnabled() {
        return smoothingEnabled;
    }

    public void setSmoothingEnabled(boolean smoothingEnabled) {
        this.smoothingEnabled = smoothingEnabled;
    }

    public List<Point3fExt> getPoints() {
        return points;
    }

    /** The shape's corners; the points of a shape that has no others. */
    public List<Point3fExt> getCorners() {
        return points;
    }

    /** Whether the shape has the frame of its own plane yet. */
    public boolean hasPlane() {
        return projection != null;
    }

    public Projector getPlane() {
        return projection;
    }

    /** Drops what was derived from the shape's points: its fitted frame. */
    public void resetDerived() {
        fittedFrame = null;
    }

    /** The shape's points changed: its values and display are made again. */
    public void updateGeometry() {
        resetCache();
        invalidate();
        setDirty(true);
    }


    /** The keys of the measured values the overlay keeps, in the order they were first set. */
    public java.util.Set<String> getValueKeys() {
        // The view can't be changed and follows later setValue and resetCache calls.
        return java.util.Collections.unmodifiableSet(values.keySet());
    }


    /** The entity that bounds the points the overlay is measured from; null when it has none. */
    private Entity2 sampler;

    /** The entity that bounds the points the overlay is measured from (its points alone are shown while it is active); null when it has none. */
    public Entity2 getSampler() {
        return sampler;
    }

    public void setSampler(Entity2 sampler) {
        this.sampler = sampler;
    }

    /** The attribute's value as text (see {@link #getAttribute(String)}); null when it has none. */
    public String getAttributeText(String key) {
        Object value = getAttribute(key);
        return value != null ? value.toString() : null;
    }
    // ---------------------------------------------------------------- settings of the shape

    /** The overlay's settings made from the defaults (a new map when null), with its name and type. */
    public ConfigMap createProperties(String name, ConfigMap defaults) {
        // The defaults map is used only to build a new map and is never changed; the given name
        // wins over the overlay's own.
        ConfigMap props = defaults != null ? new ConfigMap(defaults) : new ConfigMap();
        props.put("name", name != null ? name : getName());
        props.put("type", getTypeName());
        return props;
    }

    /**
     * Takes the overlay's settings again (when it has settings): its type, then its values are
     * computed anew. The store is where what can't be read is told.
     */
    public void applyStyle(StringListStore store) {
        if (properties == null) {
            return;
        }
        // Only a type setting is read here; the store is not used.
        Object typeValue = properties.get("type");
        if (typeValue != null) {
            setType(typeValue.toString());
        }
        resetCache();
        setDirty(true);
    }

    /** The frame kept in the overlay's settings, the scene frame when the settings hold none. */
    public Projector getConfiguredProjector() {
        Object value = properties != null ? properties.get("frame") : null;
        // A frame setting that isn't a Projector is ignored.
        return value instanceof Projector configured ? configured : basis;
    }

    /** The state of the shape to go back to: its name, scene frame and size. */
    public ConfigMap copyState() {
        ConfigMap state = new ConfigMap();
        state.put("name", getName());
        if (basis != null) {
            // A new Projector built from basis is stored, not basis itself.
            state.put("frame", new Projector(basis));
        }
        state.put("width", width);
        state.put("height", height);
        state.put("depth", depth);
        return state;
    }

    /**
     * Puts the dimensions of a frame into the map, under keys of the given index: the kind, the
     * size, the scene frame, and the centre of the plane in the coordinates of the geometry (the
     * world without one).
     */
    public void addDimensions(ConfigMap map, int index, String kind, Projector sceneFrame, double sizeU,
            double sizeV, Projector plane, Geometry2 geometry) {
        map.put(dimensionKey("kind", index), kind);
        map.put(dimensionKey("width", index), sizeU);
        map.put(dimensionKey("height", index), sizeV);
        if (sceneFrame != null) {
            map.put(dimensionKey("frame", index), new Projector(sceneFrame));
        }
        if (plane != null) {
            Point3dExt center = plane.centerPoint();
            if (geometry != null) {
                // The centre is converted in place into the geometry's coordinates before its
                // parts are stored.
                geometry.convertInPlace(center, false);
            }
            map.put(dimensionKey("centerX", index), center.x);
            map.put(dimensionKey("centerY", index), center.y);
            map.put(dimensionKey("centerZ", index), center.z);
        }
    }

    private static String dimensionKey(String name, int index) {
        return TitleParser.buildKey(name, index, -1, false, false, false, false, false);
    }

    /** Drops the shape's points and what was derived from them; with fireEvents, tells the listeners. */
    public void clear(boolean fireEvents) {
        // A new list is set instead of clearing the old one, so lists handed out by getPoints()
        // keep the old points.
        points = new java.util.ArrayList<>();
        resetDerived();
        resetCache();
        setDirty(true);
        if (fireEvents) {
            fireChange(ChangeType.STRUCTURE_MODIFIED, false);
        }
    }

    /** Whether the shape may be fitted to the surface of its geometry: it is editable and has one. */
    public boolean isSnappable() {
        return isEditable() && getGeometry() != null;
    }

    /** The name of the entity the overlay lies in, empty at the top. */
    public String getLayerName() {
        Entity2 layer = getParent();
        return layer != null && layer.getName() != null ? layer.getName() : "";
    }

    // ---------------------------------------------------------------- selection and style

    /** The view the overlay was last drawn in; null before. */
    private org.jogamp.java3d.View view;

    /** Takes the view the overlay is being drawn in. */
    public void applySelection(org.jogamp.java3d.View view) {
        this.view = view;
    }

    /** 1 when selected, 0 when marked (if asked for) or highlighted, -1 otherwise. */
    public int getSelectionLevel(boolean withMarked) {
        // Selection wins over marking and highlighting.
        if (isSelected()) {
            return 1;
        }
        if ((withMarked && isMarkedSelected()) || isHighlighted()) {
            return 0;
        }
        return -1;
    }

    /** Selected in the given view (any view when null), or marked when withMarked. */
    public boolean isSelected(org.jogamp.java3d.View inView, boolean strict, boolean withMarked) {
        // Strict rejects only when both views are known and differ; with either one null it falls
        // through.
        if (strict && inView != null && view != null && inView != view) {
            return false;
        }
        return isSelected() || (withMarked && isMarkedSelected());
    }

    /** Pattern of the shape's lines (a Java 3D line pattern), size of its markers in pixels, and their kind. */
    private int lineStyle = org.jogamp.java3d.LineAttributes.PATTERN_SOLID;
    private int markerStyle = 6;
    private int markerType;

    public int getLineStyle() {
        return lineStyle;
    }

    public void setLineStyle(int lineStyle) {
        this.lineStyle = lineStyle;
    }

    public int getMarkerStyle() {
        return markerStyle;
    }

    public void setMarkerStyle(int markerStyle) {
        this.markerStyle = markerStyle;
    }

    /** Kind of the marker drawn at the shape: 0 a large one, otherwise a small one. */
    public int getMarkerType() {
        return markerType;
    }

    public void setMarkerType(int markerType) {
        this.markerType = markerType;
    }

    /** Where the edit handles sit, in double precision; null without an extent. */
    public Point3dExt getAnchorPosition() {
        Point3fExt anchor = getAnchor();
        return anchor != null ? new Point3dExt(anchor) : null;
    }

    /** Where the shape's marker is drawn: the centre of its plane, else its anchor. */
    public Point3dExt getMarkerPosition() {
        return projection != null ? projection.centerPoint() : getAnchorPosition();
    }

    /**
     * Adds an outline of the shape to the scene: the faces joining the outline to the base line
     * (and the base face towards the inner line when showBase), the outline as a line in the line
     * style, and markers of the marker size at its points while it is selected (the point of index
     * larger). Nothing is added without two outline points.
     */
    protected void addPolyline(org.jogamp.java3d.BranchGroup group, List<Point3fExt> outline, List<Point3fExt> base,
            List<Point3fExt> inner, Context context, boolean showBase, boolean wireframe, boolean flip,
            boolean closed, boolean highlighted, String label, boolean pickable, int lineStyle, int markerSize,
            int selectionLevel, java.awt.Color color, int index) {
        drawOutline(group, outline, base, inner, showBase, wireframe, flip, closed, highlighted, label, pickable,
                getLineWidth(), lineStyle, markerSize, selectionLevel, color, index);
    }

    private void drawOutline(org.jogamp.java3d.BranchGroup group, List<Point3fExt> outline, List<Point3fExt> base,
            List<Point3fExt> inner, boolean showBase, boolean wireframe, boolean flip, boolean closed,
            boolean highlighted, String label, boolean pickable, float lineWidth, int lineStyle, int markerSize,
            int selectionLevel, java.awt.Color color, int index) {
        // Fewer than two points can't make a line, so nothing is added.
        if (group == null || outline == null || outline.size() < 2) {
            return;
        }
        java.awt.Color c = color != null ? color : java.awt.Color.GRAY;
        // Highlighted or selected outlines use a brighter colour.
        if (highlighted || selectionLevel == 1) {
            c = c.brighter();
        }
        // AWT channels 0 to 255 become 0 to 1 for Java 3D.
        org.jogamp.vecmath.Color3f c3 = new org.jogamp.vecmath.Color3f(c.getRed() / 255f, c.getGreen() / 255f,
                c.getBlue() / 255f);
        String name = label != null && !label.isEmpty() ? label : getName();
        // An opaque colour gets no transparency. Alpha 128 gives transparency 1 - 128/255, about
        // 0.498.
        org.jogamp.java3d.TransparencyAttributes transparency = c.getAlpha() < 255
                ? new org.jogamp.java3d.TransparencyAttributes(org.jogamp.java3d.TransparencyAttributes.NICEST,
                        1f - c.getAlpha() / 255f)
                : null;
        int n = outline.size();
        // Side faces are built only when the base has one point per outline point.
        if (base != null && base.size() == n) {
            // A closed outline has n segments, an open one n - 1: 4 closed points give 4 quads, 16
            // vertices.
            int segments = closed ? n : n - 1;
            List<Point3fExt> quads = new java.util.ArrayList<>();
            for (int i = 0; i < segments; i++) {
                // Only the last segment of a closed outline wraps back to point 0.
                int j = (i + 1) % n;
                // Flip reverses the vertex order of each face.
                if (flip) {
                    quads.add(base.get(i)); quads.add(outline.get(i)); quads.add(outline.get(j)); quads.add(base.get(j));
                } else {
                    quads.add(base.get(i)); quads.add(base.get(j)); quads.add(outline.get(j)); quads.add(outline.get(i));
                }
            }
            if (showBase && inner != null) {
                // The base face joins consecutive base and inner points without wrapping, up to
                // the shorter list.
                for (int i = 0; i + 1 < inner.size() && i + 1 < base.size(); i++) {
                    quads.add(base.get(i)); quads.add(base.get(i + 1)); quads.add(inner.get(i + 1)); quads.add(inner.get(i));
                }
            }
            if (!quads.isEmpty()) {
                org.jogamp.java3d.QuadArray faces = new org.jogamp.java3d.QuadArray(quads.size(),
                        org.jogamp.java3d.GeometryArray.COORDINATES);
                for (int i = 0; i < quads.size(); i++) {
                    faces.setCoordinate(i, quads.get(i));
                }
                org.jogamp.java3d.Appearance faceLook = new org.jogamp.java3d.Appearance();
                faceLook.setColoringAttributes(new org.jogamp.java3d.ColoringAttributes(c3,
                        org.jogamp.java3d.ColoringAttributes.SHADE_FLAT));
                faceLook.setPolygonAttributes(new org.jogamp.java3d.PolygonAttributes(wireframe
                        ? org.jogamp.java3d.PolygonAttributes.POLYGON_LINE
                        : org.jogamp.java3d.PolygonAttributes.POLYGON_FILL,
                        org.jogamp.java3d.PolygonAttributes.CULL_NONE, 0f));
                faceLook.setTransparencyAttributes(transparency);
                org.jogamp.java3d.Shape3D faceShape = new org.jogamp.java3d.Shape3D(faces, faceLook);
                faceShape.setPickable(pickable);
                faceShape.setName(name);
                group.addChild(faceShape);
            }
        }
        // A closed strip repeats the first point at the end: 4 points give 5 vertices.
        int count = closed ? n + 1 : n;
        org.jogamp.java3d.LineStripArray line = new org.jogamp.java3d.LineStripArray(count,
                org.jogamp.java3d.GeometryArray.COORDINATES, new int[] { count });
        for (int i = 0; i < count; i++) {
            line.setCoordinate(i, outline.get(i % n));
        }
        org.jogamp.java3d.Appearance lineLook = new org.jogamp.java3d.Appearance();
        lineLook.setColoringAttributes(new org.jogamp.java3d.ColoringAttributes(c3,
                org.jogamp.java3d.ColoringAttributes.SHADE_FLAT));
        // The line width is at least 1 pixel.
        lineLook.setLineAttributes(new org.jogamp.java3d.LineAttributes(Math.max(1f, lineWidth), lineStyle,
                true));
        lineLook.setTransparencyAttributes(transparency);
        org.jogamp.java3d.Shape3D lineShape = new org.jogamp.java3d.Shape3D(line, lineLook);
        lineShape.setPickable(pickable);
        lineShape.setName(name);
        group.addChild(lineShape);
        if (selectionLevel == 1 && markerSize > 0) {
            org.jogamp.java3d.PointArray markers = new org.jogamp.java3d.PointArray(n,
                    org.jogamp.java3d.GeometryArray.COORDINATES);
            for (int i = 0; i < n; i++) {
                markers.setCoordinate(i, outline.get(i));
            }
            org.jogamp.java3d.Appearance markerLook = new org.jogamp.java3d.Appearance();
            markerLook.setColoringAttributes(new org.jogamp.java3d.ColoringAttributes(c3,
                    org.jogamp.java3d.ColoringAttributes.SHADE_FLAT));
            markerLook.setPointAttributes(new org.jogamp.java3d.PointAttributes(markerSize, true));
            group.addChild(new org.jogamp.java3d.Shape3D(markers, markerLook));
            // An index outside the outline draws no enlarged marker.
            if (index >= 0 && index < n) {
                org.jogamp.java3d.PointArray marked = new org.jogamp.java3d.PointArray(1,
                        org.jogamp.java3d.GeometryArray.COORDINATES);
                marked.setCoordinate(0, outline.get(index));
                org.jogamp.java3d.Appearance markedLook = new org.jogamp.java3d.Appearance();
                markedLook.setColoringAttributes(new org.jogamp.java3d.ColoringAttributes(c3,
                        org.jogamp.java3d.ColoringAttributes.SHADE_FLAT));
                // The marked point is drawn at twice the marker size.
                markedLook.setPointAttributes(new org.jogamp.java3d.PointAttributes(2f * markerSize, true));
                group.addChild(new org.jogamp.java3d.Shape3D(marked, markedLook));
            }
        }
    }

    /** Adds markers at the shape's points to the scene. */
    public void addDecorations(org.jogamp.java3d.BranchGroup group, Context context) {
        if (group == null || points == null || points.isEmpty()) {
            return;
        }
        org.jogamp.java3d.PointArray markers = new org.jogamp.java3d.PointArray(points.size(),
                org.jogamp.java3d.GeometryArray.COORDINATES);
        for (int i = 0; i < points.size(); i++) {
            markers.setCoordinate(i, points.get(i));
        }
        org.jogamp.java3d.Appearance appearance = new org.jogamp.java3d.Appearance();
        // markerStyle is the marker size in pixels.
        appearance.setPointAttributes(new org.jogamp.java3d.PointAttributes(markerStyle, true));
        group.addChild(new org.jogamp.java3d.Shape3D(markers, appearance));
    }

    /** Paints a marker at each of the shape's points in the 2D view, the selected one larger. */
    public void paintHandles(Context context, java.awt.Graphics2D g) {
        if (context == null || points == null) {
            return;
        }
        for (int i = 0; i < points.size(); i++) {
            // The selected handle is drawn at twice the size; -1 selects none.
            boolean picked = i == getSelectedIndex();
            SelectionState state = picked ? SelectionState.SELECTED_VERTEX : SelectionState.UNSELECTED;
            GeometryUtil.drawMarker(new Point3dExt(points.get(i)), picked ? 2 * markerStyle : markerStyle, context, g,
                    Palette.resolveSelectedColor(state, getKind(), getColor(), null), java.awt.Color.BLACK, true,
                    true, null);
        }
    }
    /** The points in float precision. */
    protected static List<Point3fExt> floatPoints(List<Point3dExt> list) {
        List<Point3fExt> result = new java.util.ArrayList<>(list.size());
        for (Point3dExt p : list) {
            result.add(new Point3fExt(p));
        }
        return result;
    }

    /** The normal of the shape's plane: of its fitted frame, else of its plane, else of its frame; null without any. */
    public Vector3Ext getNormal() {
        // The fitted frame comes first, then the plane, then the overlay's frame.
        Projector plane = fittedFrame != null ? fittedFrame : projection != null ? projection : frame;
        return plane != null ? plane.normal() : null;
    }

    /** The frame of the scene the shape is measured in. */
    public Projector getBaseFrame() {
        return basis;
    }

    /** Whether the overlay is placed on an image: side 0 has one. */
    public boolean isAttached() {
        return images[0] != null;
    }

    /** Count of the changes of the shape, and the count its points were last fitted at. */
    protected int revision;
    protected int savedRevision;

    /** Whether the shape changed since its points were last fitted. */
    public boolean isFitOutdated() {
        // Any change since the last fit makes the fit outdated, even one that returns to the same
        // shape.
        return revision != savedRevision;
    }

    /** Size of the markers drawn at the shape, in world units. */
    protected float markerSize;

    public float getMarkerSize() {
        return markerSize;
    }

    /** The contour as edited by hand; null while the shape wasn't edited. */
    protected Contour editedContour;

    public void setEditedContour(Contour editedContour) {
        this.editedContour = editedContour;
    }

    /** What the pointer hovers over the overlay; null when nothing. */
    private PickCriteria pickCriteria;

    @Override
    public void setSecondaryTarget(PickCriteria target) {
        pickCriteria = target;
    }

    public PickCriteria getPickCriteria() {
        return pickCriteria;
    }

    /** The index among the stored points that a vertex index stands for; -1 when no stored point has it. */
    public int toStoredIndex(int index) {
        // An index is kept only if it lies within the stored points; otherwise -1.
        return points != null && index >= 0 && index < points.size() ? index : -1;
    }

    /** The points in world space: moved by the entity's transform. */
    public List<Point3dExt> toWorldPoints(List<Point3fExt> shapePoints) {
        List<Point3dExt> world = new java.util.ArrayList<>();
        if (shapePoints == null) {
            return world;
        }
        geometry.Transform transform = getTransform();
        for (Point3fExt point : shapePoints) {
            Point3dExt p = new Point3dExt(point);
            if (transform != null) {
                // Each point is transformed on a new copy, so the given points are not changed.
                // Without a transform, points are taken as they are.
                transform.transform(p);
            }
            world.add(p);
        }
        return world;
    }

    /** Makes the names shown with the shape again: its name, then its size once measured. */
    public void refreshLabels() {
        // Names are rebuilt from scratch: the name first, then the size, each only when not empty.
        names.clear();
        if (getName() != null && !getName().isEmpty()) {
            names.add(getName());
        }
        String size = getSizeLabel();
        if (!size.isEmpty()) {
            names.add(size);
        }
    }

    /** Writes the shape's first name next to the centre of its frame in the 2D view. */
    public void renderLabels(Context context, java.awt.Graphics2D g) {
        Projector plane = fittedFrame != null ? fittedFrame : frame;
        String label = names.isEmpty() ? getName() : names.get(0);
        if (context == null || plane == null || label == null || label.isEmpty()) {
            return;
        }
        geometry.Point22 p = context.project(plane.centerPoint());
        if (p == null) {
            return;
        }
        g.setColor(getColor() != null ? getColor() : java.awt.Color.BLACK);
        // The label is drawn 6 pixels right of and above the projected centre.
        g.drawString(label, (float) p.x + 6f, (float) p.y - 6f);
    }

    /**
     * Moves the selected point (all points when none is selected) by the drag from one world point
     * to another in the plane; constrained, along the larger of the two directions only.
     *
     * @return true if a point moved
     */
    public boolean dragShape(DimensionOverlay overlay, Projector plane, Point3dExt from, Point3dExt to,
            boolean constrained) {
        if (!movePoints(plane, from, to, constrained)) {
            return false;
        }
        // The revision counts only drags that moved something.
        revision++;
        return true;
    }

    /**
     * Moves the selected point (all points when none is selected) by the drag from one world point to another in the
     * plane (see {@link #dragInPlane}) and marks the overlay for redrawing.
     *
     * @return true if a point moved
     */
    protected boolean movePoints(Projector plane, Point3dExt from, Point3dExt to, boolean constrained) {
        if (plane == null || from == null || to == null || points == null || points.isEmpty()) {
            return false;
        }
        Vector3Ext move = dragInPlane(plane, from, to, constrained);
        if (move == null) {
            return false;
        }
        int selected = getSelectedIndex();
        for (int i = 0; i < points.size(); i++) {
            // Selection -1 moves every point; otherwise only the point at that index moves.
            if (selected == -1 || selected == i) {
                Point3fExt p = points.get(i);
                // The move is cast to float, the precision of the stored points.
                p.x += (float) move.x;
                p.y += (float) move.y;
                p.z += (float) move.z;
            }
        }
        isRefreshed = true;
        return true;
    }

    /**
     * Moves the overlay's frame, with its points, by the drag from one world point to another in
     * the plane.
     *
     * @return true if it moved
     */
    public boolean dragFrame(DimensionOverlay overlay, Projector plane, Point3dExt from, Point3dExt to) {
        if (plane == null || from == null || to == null || frame == null) {
            return false;
        }
        Vector3Ext move = dragInPlane(plane, from, to, false);
        if (move == null) {
            return false;
        }
        Point3fExt origin = frame.getOrigin();
        // The frame and its points get the same move, so the shape keeps its place in the frame.
        frame.setOrigin((org.jogamp.vecmath.Tuple3d) new Point3dExt(origin.x + move.x, origin.y + move.y,
                origin.z + move.z));
        if (points != null) {
            for (Point3fExt p : points) {
                p.x += (float) move.x;
                p.y += (float) move.y;
                p.z += (float) move.z;
            }
        }
        revision++;
        return true;
    }

    /** The world move of a drag in the plane; null when it doesn't move. */
    protected static Vector3Ext dragInPlane(Projector plane, Point3dExt from, Point3dExt to, boolean constrained) {
        // Both points are taken into the plane's local coordinates, and any movement along its
        // normal is dropped.
        Point3dExt a = plane.worldToLocal(from);
        Point3dExt b = plane.worldToLocal(to);
        double du = b.x - a.x;
        double dv = b.y - a.y;
        if (constrained) {
            // On a tie, the u direction is kept: du 3 and dv -4 keep only dv -4, while du 4 and dv
            // 4 keep only du.
            if (Math.abs(du) >= Math.abs(dv)) {
                dv = 0.0;
            } else {
                du = 0.0;
            }
        }
        // A zero move gives null, so callers skip redrawing and counting.
        if (du == 0.0 && dv == 0.0) {
            return null;
        }
        return plane.localToWorldVector(du, dv, 0.0);
    }

    /**
     * Draws the axes of a frame from its origin, each of the length: x in red, y in green and z in
     * blue when highlighted, all in the colour otherwise; the label names the lines.
     */
    protected void renderAxes(org.jogamp.java3d.BranchGroup group, Context context, Projector axesFrame, double length,
            int lineWidth, String label, java.awt.Color color, boolean highlighted, float alpha, String style) {
        if (group == null || axesFrame == null || length <= 0.0) {
            return;
        }
        Point3dExt o = axesFrame.centerPoint();
        Vector3Ext[] axes = { axesFrame.localToWorldVector(length, 0.0, 0.0),
                axesFrame.localToWorldVector(0.0, length, 0.0), axesFrame.localToWorldVector(0.0, 0.0, length) };
        java.awt.Color[] colors = { java.awt.Color.RED, java.awt.Color.GREEN, java.awt.Color.BLUE };
        for (int i = 0; i < axes.length; i++) {
            java.awt.Color c = highlighted ? colors[i] : color;
            if (alpha < 1f && c != null) {
                // Alpha is clamped at 0 and scaled: 0.5 gives round(127.5) = 128. At 1 or above
                // the colour is kept as it is.
                c = new java.awt.Color(c.getRed(), c.getGreen(), c.getBlue(), Math.round(255 * Math.max(0f, alpha)));
            }
            LineDrawer.drawLine(group, o.x, o.y, o.z, o.x + axes[i].x, o.y + axes[i].y, o.z + axes[i].z, c, label,
                    false, lineWidth, true, context, true, true, style);
        }
    }

    /**
     * Adds an outline of the shape to the scene as {@link #addPolyline} does, in the line width and
     * opacity given; the frame is where the outline lies (its points are drawn as they are).
     */
    protected void renderOutline(org.jogamp.java3d.BranchGroup group, List<Point3fExt> outline, List<Point3fExt> base,
            Projector outlineFrame, Context context, boolean showBase, boolean wireframe, boolean flip,
            boolean closed, float lineWidth, String label, boolean pickable, boolean highlighted, float alpha,
            int selectionLevel, java.awt.Color color, int index) {
        java.awt.Color c = color;
        if (c != null && alpha < 1f) {
            c = new java.awt.Color(c.getRed(), c.getGreen(), c.getBlue(), Math.round(255 * Math.max(0f, alpha)));
        }
        drawOutline(group, outline, base, null, showBase, wireframe, flip, closed, highlighted, label, pickable,
                lineWidth, lineStyle, markerStyle, selectionLevel, c, index);
    }

    /** The prefix the names of the overlay's shapes take in a view: the view's name and a colon; none without a name. */
    public String resolveStyle(String viewId) {
        // The prefix is empty for a null or empty view id; "top" gives "top:".
        return viewId == null || viewId.isEmpty() ? "" : viewId + ":";
    }
}
