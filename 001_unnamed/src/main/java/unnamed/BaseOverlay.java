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
    private final Set<ChangeType> pending = EnumSet.noneOf(ChangeType.class);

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
        if (properties == null) {
            properties = new ConfigMap();
        }
        return properties;
    }

    /** A setting of the overlay, or else one of its entity properties. */
    public Object getProperty(String key) {
        Object value = properties != null ? properties.get(key) : null;
        return value != null ? value : getPropertyValue(key);
    }

    public Object getAttribute(String key) {
        return getAttributeValue(key);
    }

    /** Takes the given settings; when applied, the overlay's shape is computed again. */
    public void applySettings(ConfigMap settings, boolean apply) {
        if (settings != null) {
            getConfig().putAll(settings);
        }
        if (apply) {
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
        return (states & (1 << state)) != 0;
    }

    public void setState(byte state, boolean on) {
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
        if (!isDirty() && !pending.contains(ChangeType.RECALCULATE_SHAPE)) {
            return false;
        }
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
        if (!enabled) {
            editing = false;
        }
    }

    /** True when the overlay has points in the given view (1: side 1, 2: side 2, other: any side). */
    public boolean isAvailableAt(int view) {
        if (!enabled || getElementCount() == 0) {
            return false;
        }
        if (view == 1 || view == 2) {
            return cameras[view] != null || sideFrames[view] != null;
        }
        return true;
    }

    public int getElementCount() {
        return getPointCount();
    }

    /** An overlay seen from both sides. */
    public boolean isComposite() {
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
        Projector sideFrame = side >= 0 && side < sideFrames.length ? sideFrames[side] : null;
        return sideFrame != null ? sideFrame : frame;
    }

    public void setProjection(int side, Projector sideFrame) {
        sideFrames[side] = sideFrame;
    }

    public Point3dExt getOrigin() {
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
        return sideFrame.localZ(world.x, world.y, world.z);
    }

    // ---------------------------------------------------------------- sides

    /** The overlay's own camera: the one of side 0. */
    public Projector3 getProjector3() {
        return cameras[0];
    }

    /** The camera of side 1 or 2. */
    public Projector3 getProjector(int side) {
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
        values.put(key, value);
        valueStates.put(key, state);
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
        return state != null ? state : STATE_OK;
    }

    /** Tells the listeners that the shape changed; with markModified, records the change. */
    public void notifyChanged(boolean markModified) {
        setDirty(true);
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
        if (a == null || b == null) {
            return;
        }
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
}
