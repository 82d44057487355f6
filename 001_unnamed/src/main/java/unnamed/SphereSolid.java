/*
 * A sphere solid for the scene, defined by a centre point and a radius and shown with a centre
 * handle and eight handles on the corners of its bounding cube. It is placed in two clicks: the
 * first sets the centre and the second sets the radius. After that, corner drags, face drags and
 * right clicks resize or move it. It reports area and volume as properties, and an edited volume
 * is turned back into a radius. Saved lines and option text are parsed back into radius and
 * position. It also supplies hit tests, ray and box intersection, an icosphere mesh, a voxel job
 * over a thin shell around the surface, and random surface points. A handles attachment under one
 * fixed table key acts as a cutout. It is rebuilt after clicks, drags and menu actions when the
 * formula matches table entry 16, and it is drawn, listed and finally turned into a standalone
 * item from that attachment. Shared state is the radius, the build stage and the formula, and most
 * changes end with updateGeometry so the bounds follow.
 */
package unnamed;

import app.effect.IsolationMode;
import app.effect.IsolationNode;

import geometry.Matrix4dExt;
import geometry.Normal;
import geometry.Point2;
import geometry.Point22;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Transform;
import geometry.Vector3Ext;

import annotations.NonNull;
import annotations.Nullable2;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Stream;

import javafx.util.Pair;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.vecmath.Tuple3f;

public class SphereSolid extends SolidBase {

    /**
     * Numeric type identifier returned by getTypeId.
     */
    public static final int TYPE_ID = 3408;

    /**
     * These public constants are assigned from fixed string table entries in the static
     * initializer, so they hold values only once the table is filled.
     */
    @Deprecated public static final String DISPLAY_NAME;
    @Deprecated public static final String DESCRIPTION;
    @Deprecated public static final String ICON_NAME;
    @Deprecated public static final String UNIT_SYMBOL;
    @Deprecated public static final String GROUP_NAME;
    @Deprecated public static final String TOOLTIP;
    private static final int VERSION = 2;

    /**
     * Also filled from the string table during static initialization.
     */
    private static final String DEFAULT_TITLE;
    private static final String MODE_NAME;
    /**
     * Mode text compared against string table entries: entry 16 turns on the cutout behaviour, and
     * entry 27 hides the overlay handles.
     */
    private String formula;

    /**
     * Build progress reported by getStage: 0 while the centre is pending, 1 while the radius is
     * pending, 2 once both clicks are done.
     */
    private int buildStage = 0;

    /**
     * Every label, key and message used in this class is looked up here by index.
     */
    private static final String[] stringTable;

    static {
        // Fills the 52-entry table in order. Each chunk of the data string is XOR-ed character by
        // character with the key combined with a mask chosen by the character's position modulo
        // seven, then interned and stored. The length of the next chunk is read from the character
        // that follows the current chunk.
        String[] table = new String[52];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 6;
        int position = -1;
        int key = 63;
        boolean secondBlock = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 127;
                        break;
                    case 1:
                        mask = 2;
                        break;
                    case 2:
                        mask = 80;
                        break;
                    case 3:
                        mask = 106;
                        break;
                    case 4:
                        mask = 15;
                        break;
                    case 5:
                        mask = 63;
                        break;
                    default:
                        mask = 96;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            table[count++] = new String(chars).intern();
            // The position jumps past the chunk just decoded, and the character there gives the
            // next chunk's length.
            if ((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            // A second pass over another block with its own key runs once, and the loop ends after
            // it.
            if (secondBlock) {
                break;
            }
            // switch to the second block of entries
            data = "";
            dataLength = data.length();
            chunkLength = '\n';
            position = -1;
            key = 107;
            secondBlock = true;
        }
        stringTable = table;
        // The named constants are taken from fixed table indices, so they must come after the
        // table assignment.
        TOOLTIP = stringTable[19];
        DESCRIPTION = stringTable[34];
        GROUP_NAME = stringTable[8];
        UNIT_SYMBOL = stringTable[44];
        DEFAULT_TITLE = stringTable[41];
        DISPLAY_NAME = stringTable[20];
        ICON_NAME = stringTable[21];
        MODE_NAME = stringTable[16];
    }

    @Override
    public int getTypeId() { return TYPE_ID; }


    /**
     * Appends every MeasureKey value to the keys the base class exposes.
     */
    @Override
    public Stream<PropertyKey> getPropertyKeys() {
        return Stream.concat(super.getPropertyKeys(), Stream.of(MeasureKey.values()));
    }


    /**
     * Adds labels for the size area and for the measured area and volume on top of the inherited
     * labels.
     */
    @Override
    public Map<PropertyKey, String> getPropertyLabels() {
        Map<PropertyKey, String> labels = super.getPropertyLabels();
        labels.put(SizeKey.AREA, LocalizedString.format(stringTable[46], new Object[0]));
        labels.put(MeasureKey.AREA, LocalizedString.format(stringTable[43], new Object[0]));
        labels.put(MeasureKey.VOLUME, LocalizedString.format(stringTable[22], new Object[0]));
        return labels;
    }


    /**
     * Extends the inherited descriptions for the area and volume keys.
     */
    @Override
    public Map<PropertyKey, String> getPropertyDescriptions() {
        Map<PropertyKey, String> descriptions = super.getPropertyDescriptions();
        describeProperties(descriptions,
                new PropertyKey[]{SizeKey.AREA, MeasureKey.VOLUME});
        describeProperty(MeasureKey.VOLUME, descriptions);
        return descriptions;
    }


    @Override
    public int getStage() { return buildStage; }


    public SphereSolid() {}


    /**
     * Builds a sphere bound to an application context and a reference geometry, which the base
     * class keeps.
     */
    public SphereSolid(AppContext3 cm, Geometry2 referenceGeometry) {
        super(cm, referenceGeometry);
    }


    /**
     * A sphere always reports itself as non-planar.
     */
    @Override
    public boolean isPlanar() { return false; }


    /**
     * A radius counts only when the radius flag is set and the value is nonzero; most queries
     * below return early or return a sentinel when this fails.
     */
    @Override
    public boolean hasValidRadius() {
        return hasRadius && radius != 0;
    }


    /**
     * Recomputes the transform and both bounding boxes, then pushes the new bounds to the base
     * class. Call it after any change to the radius or position.
     */
    @Override
    public void updateGeometry() {
        updateTransform(computeTransform());
        innerBox = new BoundingBox2();
        outerBox = new BoundingBox2();

        // A zero radius is raised to the minimum length so the boxes and bounding radius never
        // collapse to a point.
        if (radius == 0) radius = (float)Tolerances.minLength;
        // A provisional bounding radius that stays in place when the radius is invalid and the
        // method returns next.
        boundingRadius = 1.1f * getScaleFactor() * radius;

        if (!hasValidRadius()) return;

        // inner box: in local coords
        innerBox.include(-radius, -radius, -radius);
        innerBox.include(radius, radius, radius);

        // outer box: around the center point
        Point3fExt p = getCenterPoint();
        double px = p.x;
        double py = p.y;
        double pz = p.z;
        // The outer box uses the world radius around the centre, so it follows the scale.
        float worldRadius = computeRadius(false);
        outerBox.include(px - worldRadius, py - worldRadius, pz - worldRadius);
        outerBox.include(px + worldRadius, py + worldRadius, pz + worldRadius);

        if (outerBox.isValid()) {
            // For the inner cube all three sizes are 2r, so this gives 1.1 × scale × 2r; with r =
            // 1 and scale 1 that is 2.2.
            boundingRadius = 1.1f * getScaleFactor()
                    * (float) Math.min(innerBox.getSizeX(),
                    Math.max(innerBox.getSizeY(), innerBox.getSizeZ()));
        }

        updateBounds();
    }


    /**
     * Parses option text into key/value pairs and applies radius, position or formula entries,
     * which are matched against table entries without regard to case. It then refreshes and
     * rebuilds the geometry. Empty or null text, or text that yields no options, returns true
     * without changing anything.
     */
    @Override
    @Deprecated
    public boolean applyText(String text) {
        boolean quiet = VoxelGridBuilder.isQuiet();

        if (text == null || "".equals(text)) return true;

        ConfigMap ns = LineDrawer.parseOptions(text);
        boolean result = true;
        if (ns == null) return result;
        Iterator<?> iterator = ns.entries().iterator();
        boolean skipCheck = quiet;
        while (skipCheck || iterator.hasNext()) {
            skipCheck = false;
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iterator.next();
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            String lowerKey = key.toLowerCase();
            boolean radiusKey = lowerKey.equals(stringTable[35]);
            boolean positionKey = lowerKey.equals(stringTable[0]);
            boolean formulaKey = lowerKey.equals(stringTable[23]);
            if (radiusKey) {
                radius = Float.parseFloat(value);
                if (!quiet) continue;
            }
            if (radiusKey || positionKey) {
                // Position values are three space-separated numbers. The first is negated and the
                // second and third swap places, so "x y z" becomes (−x, z, y).
                String[] tokens = value.split(" ");
                setLocation(
                        -Float.parseFloat(tokens[0].trim()),
                        Float.parseFloat(tokens[2].trim()),
                        Float.parseFloat(tokens[1].trim()));
                if (!quiet) continue;
            }
            if (radiusKey || positionKey || formulaKey) {
                formula = value;
                if (!quiet) continue;
            }
            result = false;
        }

        refresh();
        updateGeometry();
        return result;
    }


    /**
     * Area is always read-only because it is derived from the radius. Volume is editable unless
     * the whole object is read-only. Keys outside MeasureKey go to the base class.
     */
    @Override
    public AccessLevel getPropertyValue(PropertyKey key, Object source) {
        MeasureKey usageKey = key.getAccess(MeasureKey.class);
        if (usageKey == null) {
            return super.getPropertyValue(key, source);
        }

        AccessLevel readOnly = isReadOnly() ? AccessLevel.READ_ONLY : AccessLevel.ENABLED;
        switch (usageKey) {
            case AREA:
                return AccessLevel.READ_ONLY;
            case VOLUME:
                return readOnly;
            default:
                Log.Logs.error(stringTable[25] + getClass().getSimpleName() + stringTable[18] + key + "");
                return AccessLevel.READ_ONLY;
        }
    }

    /**
     * Returns area or volume wrapped with its pivot unit, computed without the measurement-scale
     * division for area. Other measure keys are logged and give null.
     */
    @Override
    public Object getPropertyState(PropertyKey key) {
        MeasureKey usageKey = key.getAccess(MeasureKey.class);
        if (usageKey == null) {
            return super.getPropertyState(key);
        }

        boolean debug = false;
        switch (usageKey) {
            case AREA:
                return new Debug<>(AreaUnit.PIVOT, getAreaInUnits(debug));
            case VOLUME:
                return new Debug<>(VolumeUnit.PIVOT, getVolumeInUnits(debug));
            default:
                Log.Logs.error(stringTable[40] + getClass().getSimpleName() + stringTable[14] + key + "");
                return null;
        }
    }

    /**
     * Area edits are refused. A volume edit must carry a value with the volume dimension and is
     * converted into a radius. Non-measure keys go to the base class.
     */
    @Override
    public boolean setPropertyValue(PropertyKey key, Object value, boolean overrideMissing) {
        boolean debug = VoxelGridBuilder.isDebug();

        MeasureKey usageKey = key.getAccess(MeasureKey.class);
        if (usageKey == null) {
            return super.setPropertyValue(key, value, overrideMissing);
        }

        // The state before the edit is captured so the change notification can carry the old
        // value.
        Object infoValue = getPropertyState(key);
        switch (usageKey) {
            case AREA:
                return false;
            case VOLUME:
                if (!(value instanceof Debug<?> geometryState)) return false;

                if (geometryState.hasDimension(Formatter.VOLUME)) {
                    double volumeMeter3 = geometryState.valueIn(VolumeUnit.METRE3).doubleValue();
                    // radius of a sphere with this volume
                    double radiusMeters = Math.pow(
                            volumeMeter3 / 4.1887902047863905, 0.3333333333333333);
                    setRadius(radiusMeters, overrideMissing);
                    if (!debug) return false;
                    propertyChanged(key, infoValue, true, overrideMissing, overrideMissing);
                    return true;
                } else {
                    return false;
                }
            default:
                Log.Logs.error(stringTable[25] + getClass().getSimpleName() + stringTable[48] + key + "");
                return false;
        }
    }


    /**
     * Makes the value non-negative, so −3 becomes 3, and raises it to at least half the minimum
     * length. Area and volume are sampled before the base class changes the radius, so the two
     * change events carry the old values.
     */
    @Override
    public void setRadius(double value, boolean checkAgainstScene) {
        if (value < 0) value = -value;
        if (value < Tolerances.minLength / 2.0) value = Tolerances.minLength / 2.0;

        Debug<AreaUnit> areaState = new Debug<>(AreaUnit.METRE2, getAreaInUnits(false));
        Debug<VolumeUnit> volumeState = new Debug<>(VolumeUnit.METRE3, getVolumeInUnits(false));

        super.setRadius(value, checkAgainstScene);

        firePropertyChange(MeasureKey.AREA, areaState);
        firePropertyChange(MeasureKey.VOLUME, volumeState);
    }


    /**
     * Returns 0 without a radius, unlike computeSurfaceArea's −1. With the flag set, the world
     * area is divided by the squared scale: area 50.27 at scale 2 becomes 12.57.
     */
    public double getAreaInUnits(boolean useMeasurementScale) {
        if (!hasValidRadius()) return 0;
        double area = computeSurfaceArea();

        if (useMeasurementScale) area /= getScaleFactor() * getScaleFactor();
        return area;
    }


    /**
     * Returns 4πr² from the world radius, or −1 when there is no radius. For r = 2 that is about
     * 50.27.
     */
    public double computeSurfaceArea() {
        if (!hasValidRadius()) return -1;
        double radius = computeRadius(false);
        return 4 * Math.PI * radius * radius;
    }


    /**
     * Divides the world volume by the cube of the scale factor. At scale 2, a world volume of
     * 33.51 becomes 4.19.
     */
    public double getVolumeInUnits(boolean useMeasurementScale) {
        if (!hasValidRadius()) return 0;
        return getVolume() / (getScaleFactor() * getScaleFactor() * getScaleFactor());
    }


    /**
     * Returns 4πr³/3 from the world radius, or −1 without a radius. For r = 1 that is about 4.19.
     */
    @Override
    public double getVolume() {
        if (!hasValidRadius()) return -1;
        double worldRadius = computeRadius(false);
        return 4 * Math.PI * worldRadius * worldRadius * worldRadius / 3.0;
    }


    /**
     * Rejects null with false. Otherwise it moves the sphere and fires a centre change carrying
     * the previous point.
     */
    public boolean setCenterPoint(Point3dExt newValue) {
        if (newValue == null) return false;
        Point3fExt oldPoint = getCenterPoint();
        setPosition(newValue);
        firePropertyChange(PositionKey.CENTER, oldPoint);
        return true;
    }


    /**
     * Drives the two-click construction: the first click at stage 0 places the centre, and the
     * next click at stage 1 sets the radius from the clicked point projected to the screen. Each
     * step advances buildStage.
     */
    @Override
    public void handleClick(DimensionOverlay g, Context cm,
                            Point3dExt pt, Vector3Ext rayStart,
                            Entity overlayElement, boolean preview) {
        boolean quiet = VoxelGridBuilder.isQuiet();

        // The clicked point is converted into the reference geometry's local frame before use.
        Point3dExt worldPt = AppContext5.toLocal(pt, getGeometry());
        Log.Logs.debug(stringTable[29]);

        if (buildStage == 0) {
            setCenterPoint(worldPt);
            buildStage++;
            if (!quiet) return;
        }

        if (buildStage == 1) {
            // set radius from the clicked screen point
            Point22 v0 = cm.project((Point2) pt);
            dragRadius(cm, (int)v0.x, (int)v0.y);
            buildStage++;
            refresh();
        }
    }


    /**
     * Re-applies one earlier construction step: key 0 moves the centre and key 1 resets the
     * radius. Keys of −1 or not below the current stage are ignored, as is a null point.
     */
    @Override
    public void handleClickAt(DimensionOverlay g, Context cm,
                              Point3dExt pt, int debugKey,
                              Entity overlayElement, boolean debug) {
        if (debugKey == -1 || debugKey >= getStage()) return;
        if (pt == null) return;
        Point3dExt worldPt = AppContext5.toLocal(pt, getGeometry());

        boolean forceRedraw = false;
        if (debugKey == 0) {
            setCenterPoint(worldPt);
            forceRedraw = true;
        } else if (debugKey == 1) {
            Point22 v0 = cm.project((Point2) pt);
            dragRadius(cm, (int)v0.x, (int)v0.y);
            forceRedraw = true;
        }

        if (forceRedraw) {
            refresh();
            // After a change, the cutout attachment is rebuilt only when the formula equals table
            // entry 16 and the radius is valid.
            if (stringTable[16].equals(formula) && hasValidRadius()) {
                refreshCutoutItem();
            }
        }
    }


    /**
     * Snaps a box to the first selected item around the centre, with a minimum size of 0.05. It
     * then sizes the cutout handles attachment, creating and storing one under table entry 17 if
     * none is attached. Nothing happens without palette bounds, a valid radius or a valid snap
     * result.
     */
    private void refreshCutoutItem() {
        double minSize = 0.05;
        Palette2 settings = getGeometry().getPalette();
        if ((settings != null ? settings.getBounds(false) : null) == null || !hasValidRadius()) return;

        // get selected geometry item
        Item2 selected = SelectionManager.getInstance().getFirstSelectedItem();

        Handles handles = Snapper.snap(minSize, this,
                new Point3dExt(getCenterPoint()), selected);
        if (handles == null || !handles.hasValidRadius()) return;

        Projector frame = handles.getFrame();
        double widthEast = handles.getWidth(false);
        double widthNorth = handles.getDepth(false);
        double widthUp = handles.getHeight(false);

        // same origin as the snapped item, second axis flipped
        Projector cutFrame = new Projector();
        cutFrame.setOrigin((Tuple3f) frame.getOrigin());
        Normal newAxis0 = frame.getAxisX();
        Normal newAxis1 = frame.getAxisY();
        newAxis1.negate();
        cutFrame.setAxes(new Vector3Ext(newAxis0), new Vector3Ext(newAxis1), false, false);

        Handles currentHandles;
        if (getAttachment(stringTable[17]) instanceof Handles) {
            currentHandles = (Handles)getAttachment(stringTable[17]);
        } else {
            // A new attachment is created with half-widths, takes this sphere's material and is
            // completed before it is stored without notification.
            currentHandles = Handles.create(cutFrame, getGeometry(),
                    0.5 * widthEast, 0.5 * widthNorth, 0.5 * widthUp);
            currentHandles.setMaterial(getMaterial());
            currentHandles.complete();
            setAttachment(SphereSolid.stringTable[17], currentHandles, false);
        }
        // The box is symmetric about the frame origin: a snapped width of 2 gives −1 to 1 on that
        // axis.
        currentHandles.setBox(cutFrame, -0.5 * widthEast, -0.5 * widthNorth, -0.5 * widthUp, 0.5 * widthEast, 0.5 * widthNorth, 0.5 * widthUp);
        currentHandles.updateGeometry();
        currentHandles.refresh();
    }


    @Override
    public void applyOptions(Object source, ObjectLookup optionMap) {
    }


    /**
     * Handle 0 is the centre, which is the local origin when unscaled. Handle 1 has no position.
     * Handles 2 to 9 are the cube corners from computeHandlePosition, shifted by two. Without a
     * radius every index gives null.
     */
    @Override
    public Point3fExt getHandlePosition(int index, boolean unscaled) {
        if (!hasValidRadius()) return null;
        if (index == 0) {
            // pivot handle
            return unscaled ? new Point3fExt() : getCenterPoint();
        }

        if (index == 1) {
            return null;
        }

        return computeHandlePosition(index - 2, unscaled);
    }


    /**
     * Corners 0 to 3 lie on the z = −r face and corners 4 to 7 on the z = +r face, each face in
     * the order (−,−), (+,−), (+,+), (−,+). An index outside 0 to 7 leaves the origin.
     */
    private Point3fExt computeHandlePosition(int index, boolean unscaled) {
        Transform objectToViewTransform = getTransform();
        float handleRadius = radius;

        Point3fExt objectPoint = new Point3fExt();
        if (index == 0) objectPoint.set(-handleRadius, -handleRadius, -handleRadius);
        if (index == 1) objectPoint.set(handleRadius, -handleRadius, -handleRadius);
        if (index == 2) objectPoint.set(handleRadius, handleRadius, -handleRadius);
        if (index == 3) objectPoint.set(-handleRadius, handleRadius, -handleRadius);

        if (index == 4) objectPoint.set(-handleRadius, -handleRadius, handleRadius);
        if (index == 5) objectPoint.set(handleRadius, -handleRadius, handleRadius);
        if (index == 6) objectPoint.set(handleRadius, handleRadius, handleRadius);
        if (index == 7) objectPoint.set(-handleRadius, handleRadius, handleRadius);

        // Points stay in local coordinates when unscaled is set or there is no transform.
        if (!unscaled && objectToViewTransform != null) objectToViewTransform.transform(objectPoint);

        return objectPoint;
    }


    /**
     * Direction 0 gives the z = −r face and any other value the z = +r face, in the same corner
     * order as computeHandlePosition. This keeps pick results and handle indices aligned.
     */
    private List<Point3fExt> getFaceCorners(int direction, boolean unscaled) {
        Transform objectToViewTransform = getTransform();
        float handleRadius = radius;
        float factor = (float)(direction == 0 ? -1 : 1);

        Point3fExt pt = new Point3fExt();
        List<Point3fExt> facePoints = new ArrayList<>();
        pt.set(-handleRadius, -handleRadius, factor * handleRadius);
        if (!unscaled && objectToViewTransform != null) objectToViewTransform.transform(pt);
        facePoints.add(pt);

        pt = new Point3fExt(handleRadius, -handleRadius, factor * handleRadius);
        if (!unscaled && objectToViewTransform != null) objectToViewTransform.transform(pt);
        facePoints.add(pt);

        pt = new Point3fExt(handleRadius, handleRadius, factor * handleRadius);
        if (!unscaled && objectToViewTransform != null) objectToViewTransform.transform(pt);
        facePoints.add(pt);

        pt = new Point3fExt(-handleRadius, handleRadius, factor * handleRadius);
        if (!unscaled && objectToViewTransform != null) objectToViewTransform.transform(pt);
        facePoints.add(pt);

        return facePoints;
    }


    /**
     * Delegates to computeRadius with true, unlike the area and volume code, which passes false.
     */
    @Override
    public float getBoundingRadius() {
        return computeRadius(true);
    }


    /**
     * Returns an empty list when the cutout mode is on and a handles attachment exists. Otherwise
     * the list holds table entry 39.
     */
    @Override
    public Object getDerivedItems() {
        List group = new ArrayList<>();

        if (stringTable[16].equals(formula) && (getAttachment(stringTable[17]) instanceof Handles)) {
            return group;
        }
        group.add(stringTable[39]);
        return group;
    }


    /**
     * Builds a Java 3D branch showing the cutout attachment's mesh. The attachment's transform is
     * combined with the inverse of this sphere's transform so the mesh sits correctly under a
     * group tied to this object. Returns null without a context or an attachment.
     */
    @Override
    public BranchGroup createSceneGraph(Context cm) {
        if (cm == null || !(getAttachment(stringTable[17]) instanceof Handles)) return null;

        Handles g = (Handles)getAttachment(stringTable[17]);
        Transform drawMatrix = g.getTransformValue();
        Transform addMatrix = ArrayUtil.invert(getTransformValue());
        Transform t = ArrayUtil.multiply(new Transform[]{addMatrix, drawMatrix});

        BranchGroup branch = new BranchGroup();
        TransformGroup transformGroup = SceneGraphUtil.createSceneTransformGroup(t, false);
        transformGroup.setUserData(this);
        branch.addChild(transformGroup);

        Object shape3 = g.getMeshData();
        if (shape3 != null) {
            Shape3D shape = new Shape3D();

            Builder.applyGeometry(shape, shape3);
            // Java 3D capabilities must be set before the shape goes live so the geometry and
            // appearance can still be replaced later.
            shape.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);
            shape.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
            shape.setUserData(this);
            shape.setPickable(isPickable());
            boolean selectable = isSelectable();
            boolean highlightable = isHighlightable();
            shape.setAppearance(Context.styleAppearance(
                    getShape(), selectable, highlightable,
                    getMaterial(), getAlpha(), null, getColor(), cm, true));
            transformGroup.addChild(shape);
        }

        return branch;
    }


    /**
     * Draws the eight corner handles, the centre handle and a diameter label for a visible sphere
     * with a radius, unless the formula equals table entry 27. Guides follow when enabled, and the
     * base overlay is drawn last.
     */
    @Override
    public void paintOverlay(Context cm, Graphics2D g) {
        boolean quiet = VoxelGridBuilder.isQuiet();
        SelectionManager selectionManager = SelectionManager.getInstance();
        boolean active = isSelectedIn(cm.getViewMatrix(), false, true);
        Color majorColor = Palette.resolveSelectedColor(SelectionState.SELECTED_VERTEX,
                "", getColor(), null);
        Color minorColor = Color.DARK_GRAY;
        boolean forceDebug = quiet;
        Color insetColor = Palette.resolveSelectedColor(SelectionState.UNSELECTED, "", getColor(), null);
        DimensionOverlay gizmo = DimensionOverlay.getInstance();
        Geometry2 refScene = getGeometry();

        if (isVisible() && hasValidRadius() && !stringTable[27].equals(formula)) {
            Color handleColor = minorColor;
            Color lineColor = Color.WHITE;
            // When selected, lines take the sphere's colour and handles take the selected-vertex
            // colour; otherwise lines are white and handles dark grey.
            if (active) {
                lineColor = getColor();
                handleColor = majorColor;
            }

            // corner handles
            if (!gizmo.drawExtension) {
                for (int k = 0; k < 2; k++) {
                    int offset = 4 * k;
                    for (int i = 0; i < 4; i++) {
                        Point3dExt worldPt = AppContext5.toWorld(computeHandlePosition(i + offset, false), refScene);

                        // The corner that matches the current handle index, 2 + i + 4k, is drawn
                        // at size 12 in the active style instead of size 6.
                        if (2 + i + offset != getHandleIndex()) {
                            Palette.drawHandle(worldPt, 6, cm, g, lineColor,
                                    handleColor, true, true, HandleStyle.NORMAL);
                            if (forceDebug) {
                                Palette.drawHandle(worldPt, 12, cm, g, lineColor,
                                        handleColor, true, true, HandleStyle.ACTIVE);
                            }
                        } else {
                            Palette.drawHandle(worldPt, 12, cm, g, lineColor,
                                    handleColor, true, true, HandleStyle.ACTIVE);
                        }

                        Palette.formatLabel(worldPt, null, selectionManager.getFirstSelectedItem());
                    }
                }
            }

            // draw pivot handle
            Point3dExt centerWorldPt = AppContext5.toWorld(getCenterPoint(), refScene);
            Palette.drawHandle(centerWorldPt, 3, cm, g, minorColor, insetColor, true, true, HandleStyle.NORMAL);
            // The diameter label appears only while a corner handle (index 2 or above) is active.
            // It shows 2r formatted with unit 3 and precision 0.
            if (getHandleIndex() > 1) {
                // draw handle description with the diameter
                int unit = 3;
                int precision = 0;
                String declarativeSize = Palette.formatLabel(centerWorldPt, null, selectionManager.getFirstSelectedItem());
                String declarative = stringTable[51] + declarativeSize + stringTable[5];
                double diameter = 2 * computeRadius(false);
                Palette.drawText(centerWorldPt, declarative + stringTable[45] + CollectionUtil.format(diameter, unit, precision),
                        true, true, null, null, 0, 0, 5, null, cm, g, true);
            }
        }

        if (Settings6.showGuides) drawGuides(cm, g);

        drawOverlay(cm, g);
    }


    /**
     * Restores a sphere from saved "key separator value" lines, where the separator is table entry
     * 1. A line without exactly one separator gets an empty value. The transform is reset to
     * identity first so the loaded position is not combined with an old one. The geometry is
     * rebuilt and the flag set at the end.
     */
    @Override
    public void loadFromLines(List<String> lines, ObjectLookup objectMap) {
        updateTransform(ArrayUtil.identity());
        boolean quiet = VoxelGridBuilder.isQuiet();
        boolean noSourcePath = false;
        Iterator<String> iterator = lines.iterator();
        boolean skipCheck = quiet;
        while (skipCheck || iterator.hasNext()) {
            skipCheck = false;

            String[] tokens = iterator.next().split(stringTable[1]);
            String key = tokens[0];
            String value;
            value = tokens.length == 2 && !quiet ? tokens[1] : "";
            boolean sourceKey = key.equals(stringTable[33]);
            boolean radiusKey = key.equals(stringTable[12]);
            boolean positionKey = key.equals(stringTable[26]);
            if (sourceKey) {
                noSourcePath = "".equals(value.trim());
                if (!quiet) continue;
            }
            if (sourceKey || radiusKey) {
                radius = Float.parseFloat(value.trim());
                if (!quiet) continue;
            }
            if (sourceKey || radiusKey || positionKey) {
                setPosition(Locator2.parsePoint(value, noSourcePath
                        ? null : objectMap.lookup(lookupKey)));
            }
        }

        updateGeometry();
        setFlag(true);
    }


    /**
     * Writes a header line, the world radius and the centre point; a null centre is written as the
     * origin.
     */
    @Override
    public List<String> getInfoLines() {
        List<String> lines = new ArrayList<>();
        lines.add(stringTable[28]);
        lines.add(stringTable[2] + computeRadius(false));
        Point3fExt center = getCenterPoint();
        if (center == null) center = new Point3fExt();
        lines.add(stringTable[24] + Locator2.formatPoint(center));
        return lines;
    }


    /**
     * Turns the cutout handles attachment into a standalone item. It detaches the attachment,
     * stamps a creation date, and copies material, paint, notes, parent and label. The item is
     * then added to this sphere's file node, or to the geometry's file node when there is none.
     * Finally it fires ITEM_ADDED, selects the item, records a create action and removes the
     * sphere from its file node.
     */
    @Override
    public void convertToItem() {
        super.convertToItem();
        if (!(getAttachment(stringTable[49]) instanceof Handles)) return;
        Handles handles = (Handles)getAttachment(stringTable[17]);
        removeAttachment(stringTable[10], false);
        removeAttachment(stringTable[17], false);

        handles.setCreated(new Date());
        handles.setTitle(handles.getTitle(), false);
        handles.removeAttribute(stringTable[17], false);
        AppContext3 context = getAppContext();
        if (context != null) handles.init(context, handles.getGeometry());
        handles.setMaterial(getMaterial());
        if (getGeometry() != null) {
            handles.applyAppearance(getPaint(), false, false);
        }
        handles.setNotes(getNotes());
        handles.setParent(getParent());
        if (getLabel() != null) {
            handles.setLabel(getLabel(), true);
        }

        FileNode archive = getFileNode();
        if (archive == null) {
            archive = getGeometry().getFileNode(true);
        }

        handles.complete();
        handles.refresh();
        archive.add(handles, false);
        archive.getEvents().fire(ChangeType.ITEM_ADDED, archive, false, handles);
        SelectionManager.getInstance().selectItem(handles);
        if (context != null) context.record(ActionTypes.CREATE_ITEM, handles);

        if (getFileNode() != null) getFileNode().removeEntity(this);
    }


    /**
     * A sphere in cutout mode with a valid radius cannot be cut.
     */
    @Override
    public boolean canBeCut() {
        if (stringTable[16].equals(formula) && hasValidRadius()) return false;
        return true;
    }


    /**
     * The sphere can be moved as a whole only while it has no radius yet.
     */
    @Override
    public boolean isMovable(DimensionOverlay g, Context cm) {
        return !hasRadius;
    }


    /**
     * Acts only when the press count is 2, rebuilding the cutout in cutout mode. Other press
     * counts return false.
     */
    @Override
    public boolean handleMenuAction(String action, DimensionOverlay g, Context cm, KeyAction command, int previousMousePix0, int previousMousePix1, Point3dExt rawPt, boolean apply, Entity overlayEntity) {
        boolean applied = false;
        if (pressCount == 2) {
            applied = true;

            if (stringTable[16].equals(formula) && hasValidRadius()) {
                refreshCutoutItem();
            }
        }
        return applied;
    }


    /**
     * Casts the pick ray at the press position and hands the press to the construction step. The
     * geometry is then rebuilt, and the method always reports the press as applied.
     */
    @Override
    public boolean onPressed(DimensionOverlay g, Context cm, KeyAction command, int previousMousePix0, int previousMousePix1, Point3dExt rawPt, boolean remove, Entity overlayEntity) {
        Vector3Ext v = cm.pickRay(command.pressX, command.pressY, (AppContext5) null);
        cm.pickRay(previousMousePix0, previousMousePix1, (AppContext5) null);

        handleClick(g, cm, rawPt, v, overlayEntity, false);
        boolean applied = true;
        updateGeometry();
        return applied;
    }


    /**
     * Dragging resizes only once construction is complete (stage 2). The radius follows the press
     * position, then geometry, display and any cutout are refreshed.
     */
    @Override
    public boolean onDragStart(DimensionOverlay g, Context cm, KeyAction command, int previousMousePix0, int previousMousePix1, Point3dExt rawPt, boolean apply, Entity overlayEntity) {
        boolean applied = false;
        if (getStage() <= 1) return applied;

        dragRadius(cm, command.pressX, command.pressY);
        applied = true;
        updateGeometry();
        refresh();

        if (stringTable[16].equals(formula) && hasValidRadius()) {
            refreshCutoutItem();
        }

        return applied;
    }


    /**
     * No handle or handle 1 does nothing. Handle 0 moves the centre to the clicked point. Corner
     * handles 2 to 9 resize through dragFace with corner index handle − 2.
     */
    @Override
    public boolean onRightClick(DimensionOverlay g, Context cm, KeyAction command, int nextGroupId, int nextPt, Point3dExt rawPt, boolean remove, Entity overlayEntity) {
        if (getHandleIndex() == -1) {
            return false;
        }
        if (getHandleIndex() == 1) {
            return false;
        }
        if (getHandleIndex() == 0 && rawPt != null) {
            Point3dExt worldPt = AppContext5.toLocal(rawPt, getGeometry());
            setPosition(worldPt);
            boolean applied = true;
            updateGeometry();
            return applied;
        }

        return dragFace(g, cm, command, nextGroupId, nextPt,
                getHandleIndex() >= 2 ? getHandleIndex() - 2 : 0);
    }


    /**
     * On the first call of a drag, the starting corner point and radius are stored in the
     * overlay's drag state. Each later step scales that starting radius by the drag ratio: a start
     * radius of 2 and a ratio of 1.5 give 3. A ratio of zero or less leaves the radius unchanged
     * and returns false.
     */
    private boolean dragFace(DimensionOverlay g, Context cm, KeyAction command, int previousMousePix0, int previousMousePix1, int index) {
        ConfigMap dragState = g != null ? g.getEntries() : null;
        if (dragState == null) return false;

        Geometry2 refScene = getGeometry();
        Point3dExt lastWorldPt = (Point3dExt)dragState.get((Object) stringTable[3]);
        float lastHandleRadius = dragState.getFloat(stringTable[38], 0.0f);
        if (lastWorldPt == null) {
            lastWorldPt = new Point3dExt(computeHandlePosition(index, false));
            dragState.put(stringTable[15], lastWorldPt);
            lastHandleRadius = computeRadius(true);
            dragState.put(stringTable[32], Float.valueOf(lastHandleRadius));
        }
        double halfLength = LineDrawer.dragRatio(command.pressX, command.pressY, previousMousePix0, previousMousePix1,
                cm, lastWorldPt, new Point3dExt(getCenterPoint()), refScene);
        boolean changed = false;
        if (halfLength > 0) {
            setRadius(halfLength * lastHandleRadius, false);
            changed = true;
            propertyChanged(SizeKey.RADIUS, Float.valueOf(lastHandleRadius), true, false, false);
        }
        return changed;
    }


    /**
     * Casts a ray at the mouse position and finds the closest point to the centre against the view
     * direction. The distance from the centre to that point becomes the new radius, and the change
     * notification carries the old radius. Returns false when no closest point exists.
     */
    private boolean dragRadius(Context cm, int mouseX, int mouseY) {
        Geometry2 refScene = getGeometry();
        Point3dExt objectUpperPt = new Point3dExt();
        Point3dExt objectLowerPt = new Point3dExt();
        Vector3Ext objectUpperRay = new Vector3Ext();
        Vector3Ext objectLowerRay = new Vector3Ext();
        cm.getRayCaster(refScene).cast(mouseX, mouseY, 0, 0, refScene,
                objectUpperPt, objectLowerPt, objectUpperRay, objectLowerRay);
        Vector3Ext objectInnerRay = new Vector3Ext();
        Vector3Ext objectOuterRay = new Vector3Ext();
        cm.getViewDirection(objectInnerRay, new Point3dExt(), objectOuterRay, refScene);

        Point3dExt drawPt = new Point3dExt(getCenterPoint());

        Point3dExt closestPt = VectorMath.closestPoint(drawPt,
                objectInnerRay, objectUpperPt, objectUpperRay);
        boolean changed = false;
        if (closestPt != null) {
            double oldRadius = computeRadius(true);
            setRadius(VectorMath.distance((Point2)drawPt, (Point2)closestPt), false);
            changed = true;
            propertyChanged(SizeKey.RADIUS, Double.valueOf(oldRadius), true, false, false);
        }
        return changed;
    }


    /**
     * Comparing squared values avoids a square root, and points exactly on the surface count as
     * inside.
     */
    @Override
    public boolean containsPoint(double x, double y, double z) {
        if (!hasValidRadius()) return false;

        // inside when the squared distance to the center is within the squared radius
        Point3fExt pt = getCenterPoint();
        double distanceSq = VectorMath.distanceSquared(x, y, z, pt.x, pt.y, pt.z);
        double worldRadius = computeRadius(false);
        if (distanceSq <= worldRadius * worldRadius) return true;
        return false;
    }


    /**
     * Moves the point into the sphere's local frame, where the centre is the origin. It subtracts
     * the radius and scales back up, so inside points give negative values: a local distance of 5,
     * radius 3 and scale 2 give 4. Without a radius it returns Double.MAX_VALUE.
     */
    @Override
    public double distanceTo(double objectPtX, double objectPtY, double objectPtZ) {
        if (!hasValidRadius()) return Double.MAX_VALUE;

        Transform worldToObjectTransform = getInverseTransform();

        double objectX = ArrayUtil.transformX(objectPtX, objectPtY, objectPtZ, 1.0, worldToObjectTransform);
        double objectY = ArrayUtil.transformY(objectPtX, objectPtY, objectPtZ, 1.0, worldToObjectTransform);
        double objectZ = ArrayUtil.transformZ(objectPtX, objectPtY, objectPtZ, 1.0, worldToObjectTransform);

        // distance uses local units, so scale out measurement scaling
        double distance = VectorMath.distanceBetween(objectX, objectY, objectZ, 0, 0, 0);
        return getScaleFactor() * (distance - this.radius);
    }


    /**
     * The points a path through the point snaps to on the sphere: the point of its surface closest to the point,
     * then its centre; the centre alone when the point is the centre, none without a radius.
     */
    public List<Point3dExt> getPathPoints(Point3dExt point) {
        List<Point3dExt> result = new ArrayList<>();
        // A null point or a missing radius gives an empty list.
        if (!hasValidRadius() || point == null) return result;
        Point3dExt center = getCenterPointD();
        Vector3Ext direction = new Vector3Ext(point.x - center.x, point.y - center.y, point.z - center.z);
        // A zero-length direction cannot be normalized, so a point at the centre yields only the
        // centre.
        if (direction.lengthSquared() > 0.0) {
            direction.normalize();
            direction.scale(computeRadius(false));
            result.add(new Point3dExt(center.x + direction.x, center.y + direction.y, center.z + direction.z));
        }
        result.add(center);
        return result;
    }


    /**
     * Intersects the ray with the world sphere and tags the hit with the sphere's RGB colour, or 0
     * without a colour. Gives null without a radius or a hit.
     */
    @Override
    public PrimitiveSink intersectRay(Point3dExt rayStart, Vector3Ext rayDirection) {
        if (!hasValidRadius()) return null;

        PrimitiveSink intersection = SphereMath.intersectRay(rayStart,
                rayDirection, getCenterPointD(), computeRadius(false));
        if (intersection == null) return null;
        intersection.setMode(getColor() != null ? getColor().getRGB() : 0);
        return intersection;
    }


    /**
     * Tests the world sphere against the box; false without a radius.
     */
    @Override
    public boolean intersectsBox(BoundingBox2 box) {
        if (!hasValidRadius()) return false;
        Point3fExt pt = getCenterPoint();
        return SphereMath.intersectsBox(box, pt.x, pt.y, pt.z, computeRadius(false));
    }


    @Override
    public String getTypeName() { return stringTable[13]; }


    /**
     * The first line joins table entry 36, the unit and a description: the sphere's own
     * description if it is not empty, else the user description, else nothing. A notes line
     * follows only when there are notes. The remaining fixed lines pair the centre, twice the
     * radius and the radius, each formatted through the matrix.
     */
    @Override
    public List<String> getDescriptionLines(Matrix4dExt matrix, String unit, String userDescription) {
        List<String> descriptions = new ArrayList<>();
        String outerRadiusDescription = FileExporter2.formatScaledBy(
                2.0f * computeRadius(false), matrix);
        String innerRadiusDescription = FileExporter2.formatScaledBy(
                computeRadius(false), matrix);

        String description = "" + CollectionUtil.clean(CollectionUtil.isEmpty(getDescription())
                ? CollectionUtil.isEmpty(userDescription)
                ? "" : userDescription : getDescription());
        descriptions.add(stringTable[36] + unit + " " + description);

        if (!CollectionUtil.isEmpty(getNotes())) {
            descriptions.add(stringTable[50]
                    + FileExporter2.stripNewlines(getNotes()) + "");
        }
        descriptions.add(stringTable[9]);
        descriptions.add(stringTable[37]
                + formatPoint(getCenterPoint(), matrix, null));
        descriptions.add(stringTable[47] + outerRadiusDescription);
        descriptions.add(stringTable[4] + innerRadiusDescription);
        descriptions.add(stringTable[7]);
        descriptions.add(stringTable[30]
                + formatPoint(getCenterPoint(), matrix, null));
        descriptions.add(stringTable[42]);
        descriptions.add(stringTable[6] + outerRadiusDescription);
        descriptions.add(stringTable[11] + innerRadiusDescription);
        descriptions.add(stringTable[31]);
        return descriptions;
    }


    @Override
    public int getHandleCount() { return 9; }


    /**
     * Picks among the corners of both z faces and keeps the one with the smaller screen distance.
     * The z = −r face maps to indices 2 to 5 and the z = +r face to 6 to 9; the second face wins
     * only when it is strictly closer. Returns −1 without a radius or any hit.
     */
    @Override
    public int pickHandle(int screenPixX, int screenPixY, Context context,
                          Point3dExt pivotWorldPt, double handleRatio) {
        if (!hasValidRadius()) return -1;

        double minDistance = Double.POSITIVE_INFINITY;
        int closestIndex = -1;
        Pair<Integer, Double> result = Picker.pickClosest(screenPixX, screenPixY,
                getFaceCorners(0, false), null, context, handleRatio);
        if (result != null && result.getValue() < minDistance) {
            minDistance = result.getValue();
            closestIndex = 2 + result.getKey();
        }
        result = Picker.pickClosest(screenPixX, screenPixY,
                getFaceCorners(1, false), null, context, handleRatio);
        if (result != null && result.getValue() < minDistance) {
            minDistance = result.getValue();
            closestIndex = 2 + result.getKey() + 4;
        }
        return closestIndex;
    }


    /**
     * The default mesh is an icosphere at resolution 3.
     */
    @Override
    public Mesh getDefaultGeometry() {
        return createGeometry(3);
    }


    /**
     * Builds the icosphere around the origin with the local radius, then moves it into place with
     * the object transform.
     */
    public Mesh createGeometry(int resolution) {
        Mesh g = IcosphereMesh.createIcosphere(resolution, radius);
        g.transform(new Matrix4dExt(getTransform()));
        return g;
    }


    /**
     * Every variation parameter is ignored, and the default mesh is returned.
     */
    @Override
    public Mesh createVariedGeometry(boolean generalVariation, boolean invertVariation, double paramA, int repeats,
                  double paramB, boolean randomInit, boolean mergeNearbyPeaks) {
        return getDefaultGeometry();
    }


    @Override
    public boolean isSolid() { return true; }


    @Override
    public boolean isSlicable() { return false; }


    @Override
    public boolean supportsNesting() { return true; }


    @Override
    public boolean isVisibleInTree() { return true; }


    /**
     * Builds a voxel job over a shell around the surface. An outer sphere of radius r + offset is
     * included, and an inner sphere of radius r − offset is excluded, kept no smaller than the
     * minimum length. With r = 1 and offset 0.01 the shell runs from 0.99 to 1.01. Caller-supplied
     * subtract items are excluded as well.
     */
    @Override
    public VoxelJob createVoxelJob(List<Repeat> repeats, List<SceneElement> subtractItems, boolean showAnalysis, int analysisMode) {
        // outer sphere at the same center
        SphereSolid outer = new SphereSolid(null, getGeometry());
        Point3fExt center = getCenterPoint();
        double sphereRadius = computeRadius(false);
        double outerRadius = sphereRadius + Tolerances.offset;
        outer.setCenter(center);
        outer.setRadius(outerRadius, false);
        outer.complete();
        List<SceneElement> includeItems = new ArrayList<>();
        includeItems.add(new IsolationNode(outer));
        List<SceneElement> excludeItems = new ArrayList<>();
        if (subtractItems != null) {
            excludeItems.addAll(subtractItems);
        }
        SphereSolid inner = new SphereSolid(null, getGeometry());
        double innerRadius = Math.max(Tolerances.minLength, sphereRadius - Tolerances.offset);
        inner.setCenter(center);
        inner.setRadius(innerRadius, false);
        inner.complete();
        excludeItems.add(new IsolationNode(inner, IsolationMode.EXCLUDE));

        // Bounds and resolution come from the unexpanded radius, not the outer shell radius.
        double[] v = SphereMath.bounds(center.x, center.y, center.z, sphereRadius);
        VoxelJob job = new SphereMath();
        job.setBounds(v);
        job.run(repeats, includeItems, excludeItems, showAnalysis, analysisMode, SphereMath.resolution(sphereRadius));
        return job;
    }


    /**
     * The inset is multiplied by the scale factor and added to the radius, so an inset of 0.1 at
     * scale 2 adds 0.2 and a negative inset shrinks it. The copy takes this sphere's transform.
     */
    public SphereSolid createInset(double sphereInset) {
        double insetLength = sphereInset * getScaleFactor();
        SphereSolid s = new SphereSolid(null, getGeometry());
        s.resize(radius + insetLength, true);
        s.updateTransform(getTransform());
        s.complete();

        return s;
    }


    @Override
    public boolean isHollow() { return false; }


    ///////////////////////////////////////////////////////////////////
    //
    // Sampling
    //

    @Override
    public void scatterPoints(@NonNull PointWriter writer, @Nullable2 ProgressPanel progressPanel, double outsetFraction) {
        boolean fastMode = VoxelGridBuilder.isQuiet();
        if (!hasValidRadius()) return;
        double deltaWorld = writer.getScale();
        double offset = writer.getJitterRange();
        Random rng = writer.getRandom();
        // The point count is the surface area divided by the square of the writer's spacing. An
        // area of 100 with spacing 0.5 gives 400 points, and a count of zero returns at once.
        int numPixels = (int)(computeSurfaceArea()
                / (deltaWorld * deltaWorld));
        if (numPixels == 0) return;

        // Each point advances progress by an equal share of the given fraction.
        double progressChunk = outsetFraction / numPixels;
        double currentProgress = progressPanel != null ? progressPanel.getProgress() : 0.0f;
        int currentPercent = (int)(100 * currentProgress);
        double refRadius = computeRadius(false);
        Point3dExt pos = getCenterPointD();
        Point3dExt pt = new Point3dExt();

        boolean skipCheck = fastMode;
        for (int i = 0; skipCheck || i < numPixels; i++) {
            skipCheck = false;

            // Longitude spans a full turn and latitude spans −π/2 to π/2. The radial offset
            // jitters by up to half the jitter range on either side of the radius.
            double longAngle = rng.nextDouble() * 2.0 * Math.PI;
            double latAngle = (rng.nextDouble() - 0.5) * Math.PI;
            double offsetWorld = refRadius + (rng.nextDouble() - 0.5) * offset;

            ArrayUtil.sphericalToCartesian(new Point22(longAngle, latAngle), pt);
            Normal normalDir = new Normal(pt);
            normalDir.normalize();

            double px = pos.x + offsetWorld * normalDir.x;
            double py = pos.y + offsetWorld * normalDir.y;
            double pz = pos.z + offsetWorld * normalDir.z;

            // add the point
            PrimitiveSink es = new MutableStyle();
            es.setPositionColor(
                    (float)px, (float)py, (float)pz,
                    getColor() != null ? getColor().getRGB() : 0);
            // The unit normal is encoded into the point's index with parameter 10.
            es.setIndex(SphereRenderer.encodeDirection(
                    normalDir.x, normalDir.y, normalDir.z, 10));
            writer.add(es);

            // update progress
            if (progressPanel != null) {
                currentProgress += progressChunk;
                // Progress is reported only when the whole percentage rises, which limits updates
                // to about 100 per run.
                if ((int)(100 * currentProgress) > currentPercent) {
                    currentPercent = (int)(100 * currentProgress);
                    ProgressPanel.setProgressSafe(progressPanel, currentProgress);
                }
            }
        }
    }
}
