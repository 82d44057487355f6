package unnamed;

import geometry.Matrix4dExt;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Transform;
import geometry.Vector3Ext;

import java.awt.Graphics2D;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.jogamp.java3d.BranchGroup;

/**
 * Base of the solids placed and sized by the mouse (sphere and the like): a solid of one radius around the origin
 * of its transform, its boxes in its own coordinates (inner) and in the world (outer), the handle being dragged,
 * named attachments (helper items built along with it) and the editing API its subclasses implement.
 */
public abstract class SolidBase extends Entity2 {

    /** Radius in the solid's own coordinates. */
    protected float radius;
    /** Set once the radius has been given (placed or read), see {@link #hasValidRadius()}. */
    protected boolean hasRadius;
    /**
     * Box in the solid's own coordinates; getBounds hands out a copy of it, never this instance.
     */
    protected BoundingBox2 innerBox = new BoundingBox2();
    /**
     * Box in the world; drawGuides draws nothing while this box is not valid.
     */
    protected BoundingBox2 outerBox = new BoundingBox2();
    protected float boundingRadius;
    /** Mouse presses so far while the solid is being placed. */
    protected int pressCount;
    /** Key under which the solid's source object is looked up when its lines are read. */
    protected String lookupKey;

    /**
     * -1 means no handle is being dragged; reset puts it back to -1.
     */
    private int handleIndex = -1;
    /**
     * Keeps keys in the order they were first put; putting a key again replaces the value but
     * keeps its place.
     */
    private final Map<String, Object> attachments = new LinkedHashMap<>();

    public SolidBase() {}

    public SolidBase(AppContext3 cm, Geometry2 g) {
        super(cm, g);
    }

    // ---------------------------------------------------------------- properties

    public Stream<PropertyKey> getPropertyKeys() {
        // Own keys come first, then the SizeKey values; the label and description maps keep this
        // order, and a repeated key keeps its first place.
        return Stream.concat(propertyKeys(), Stream.of(SizeKey.values()));
    }

    /** Each property key with its name as label. */
    public Map<PropertyKey, String> getPropertyLabels() {
        Map<PropertyKey, String> labels = new LinkedHashMap<>();
        // A LinkedHashMap so the labels come out in the order of getPropertyKeys.
        getPropertyKeys().forEach(key -> labels.put(key, key.getName()));
        return labels;
    }

    public Map<PropertyKey, String> getPropertyDescriptions() {
        Map<PropertyKey, String> descriptions = new LinkedHashMap<>();
        describeProperties(descriptions, getPropertyKeys().toArray(PropertyKey[]::new));
        return descriptions;
    }

    protected void describeProperties(Map<PropertyKey, String> descriptions, PropertyKey[] keys) {
        for (PropertyKey key : keys) {
            describeProperty(key, descriptions);
        }
    }

    /** Describes the key by its name and the kind of value it holds. */
    protected void describeProperty(PropertyKey key, Map<PropertyKey, String> descriptions) {
        // The type's constant name is lowercased, e.g. a key named radius of type FLOAT reads
        // "radius (float)".
        descriptions.put(key, key.getName() + " (" + key.getType().name().toLowerCase() + ")");
    }

    /** Whether the property can be edited: read-only while the solid is. */
    public AccessLevel getPropertyValue(PropertyKey key, Object source) {
        return getFlagState(key, source);
    }

    public Object getPropertyState(PropertyKey key) {
        return getPropertyValue(key);
    }

    /** Tells the listeners that a property changed from oldValue. */
    public void propertyChanged(PropertyKey key, Object oldValue, boolean markModified, boolean isUndo,
            boolean rebuild) {
        notifyFlagChanged(key, oldValue, markModified, isUndo, rebuild);
    }

    public void firePropertyChange(PropertyKey key, Object oldValue) {
        propertyChanged(key, oldValue, true, false, false);
    }

    // ---------------------------------------------------------------- radius and centre

    public boolean hasValidRadius() {
        // A given but zero radius still counts as none, so containsPoint, intersect and buildNode
        // treat the solid as empty.
        return hasRadius && radius > 0;
    }

    /** The radius in the solid's own coordinates (local) or scaled into the world. */
    public float computeRadius(boolean local) {
        // E.g. radius 2 with a scale factor of 1.5 gives 3 in the world.
        return local ? radius : radius * getScaleFactor();
    }

    public void setRadius(double value, boolean markModified) {
        // The sign is dropped, so -3 gives 3 and the radius is never negative after this.
        radius = (float) Math.abs(value);
        hasRadius = true;
        // The boxes are rebuilt before the change is marked, so they already match the new radius.
        updateGeometry();
        if (markModified) {
            markChanged(true);
        }
    }

    /** Sets the solid's size: its radius. */
    public void setExtent(double extent, boolean markModified) {
        setRadius(extent, markModified);
    }

    /** Sets the radius and recomputes the solid; with notify, tells the listeners. */
    public void resize(double value, boolean notify) {
        // Taken before setRadius overwrites it; listeners get it as the old value.
        float oldRadius = radius;
        // Never marks the change here; with notify, firePropertyChange passes markModified as
        // true.
        setRadius(value, false);
        if (notify) {
            firePropertyChange(SizeKey.RADIUS, oldRadius);
        }
    }

    public float getBoundingRadius() {
        return boundingRadius;
    }

    /** The centre: the origin of the transform. */
    public Point3fExt getCenterPoint() {
        Transform t = getTransform();
        // m03, m13 and m23 form the translation column of the matrix.
        return new Point3fExt(t.m03, t.m13, t.m23);
    }

    public Point3dExt getCenterPointD() {
        return new Point3dExt(getCenterPoint());
    }

    public void setLocation(float x, float y, float z) {
        // Works on a copy and replaces only the translation, so rotation and scale are kept.
        Transform t = new Transform(getTransform());
        t.m03 = x;
        t.m13 = y;
        t.m23 = z;
        updateTransform(t);
    }

    public void setCenter(Point3fExt center) {
        setLocation(center.x, center.y, center.z);
    }

    /** Moves the centre to the point; with markModified, records the change. */
    public void setCenter(geometry.Tuple3 center, boolean markModified) {
        setLocation(center.getXf(), center.getYf(), center.getZf());
        if (markModified) {
            markChanged(true);
        }
    }

    /** Sets the solid's size: its radius. */
    public void setSize(double size, boolean markModified) {
        setExtent(size, markModified);
    }

    /** Moves the centre to the point; false (nothing happens) without one. */
    public boolean setPosition(Point3dExt position) {
        // Without a point nothing moves and nothing is marked.
        if (position == null) {
            return false;
        }
        setLocation((float) position.x, (float) position.y, (float) position.z);
        return true;
    }

    /** Moves the centre to the point (see {@link #setPosition(Point3dExt)}); with markModified, records the change. */
    public boolean setPosition(Point3dExt position, boolean markModified) {
        boolean moved = setPosition(position);
        if (moved && markModified) {
            markChanged(true);
        }
        return moved;
    }

    /** Places the solid by the whole transform (centre and orientation). */
    public void setPosition(Transform placement) {
        updateTransform(placement);
    }

    /** Sets the date the solid was made and last changed; with markModified, records the change. */
    public void setDate(java.util.Date date, boolean markModified) {
        setDate(date);
        if (markModified) {
            markChanged(false);
        }
    }

    /** Moves the centre to the point given in the coordinates of frame (the world when null). */
    public void setCenter(Point3dExt center, Projector3 frame, boolean markModified) {
        Point3dExt local = new Point3dExt(center);
        Projector3 own = getGeometry();
        // Compared by reference: an equal but distinct frame object still goes through
        // relativeTransform.
        if (frame != own) {
            // Transforms the copy in place; the caller's point is left as it was.
            App.relativeTransform(frame, own).transform(local);
        }
        setPosition(local);
        if (markModified) {
            markChanged(true);
        }
    }

    // ---------------------------------------------------------------- transform and geometry

    /** The transform the geometry is built in: the current one. */
    public Transform computeTransform() {
        return new Transform(getTransform());
    }

    public Transform getTransformValue() {
        return new Transform(getTransform());
    }

    public void updateTransform(Transform transform) {
        // Null places the solid by a default-constructed transform; the bounds then follow the new
        // transform.
        setTransform(transform == null ? new Transform() : new Transform(transform));
        updateBounds();
    }

    public void updateTransform(Matrix4dExt transform) {
        // Null is passed on as null, so the Transform overload decides what it means.
        updateTransform(transform == null ? null : new Transform(transform));
    }

    /** The solid's box in its own coordinates (the inner box); empty until the geometry is built. */
    @Override
    public BoundingBox2 getBounds() {
        // A null inner box gives an empty box rather than null.
        return innerBox != null ? new BoundingBox2(innerBox) : new BoundingBox2();
    }

    /**
     * {@code true} if the point lies in the ball of the solid's radius around its centre, both moved by the
     * transform (into the frame the point is given in).
     */
    @Override
    public boolean containsPoint(double x, double y, double z, Matrix4dExt transform) {
        // A solid without a valid radius contains no point.
        if (!hasValidRadius()) {
            return false;
        }
        Point3dExt center = getCenterPointD();
        double worldRadius = computeRadius(false);
        if (transform != null) {
            // The centre is moved into the transform's frame and the radius scaled along with it.
            transform.transform(center);
            worldRadius *= transform.getScale();
        }
        double dx = x - center.x, dy = y - center.y, dz = z - center.z;
        // Squares are compared to avoid a square root; points on the surface count as inside.
        return dx * dx + dy * dy + dz * dz <= worldRadius * worldRadius;
    }

    /** Recomputes the boxes from the radius and transform. */
    public void updateGeometry() {
        updateBounds();
    }

    /** Forgets the placing state (presses, dragged handle) and rebuilds the geometry from radius and centre. */
    public void reset() {
        pressCount = 0;
        handleIndex = -1;
        updateGeometry();
    }

    /** Rebuilds the boxes and the derived data (mesh) of the solid. */
    public void rebuildMesh() {
        updateGeometry();
        rebuild();
    }

    /** {@code true} if the point lies in the solid. */
    public boolean contains(Point3dExt point) {
        // A null point is never contained.
        return point != null && containsPoint(point.x, point.y, point.z);
    }

    /**
     * How the solid meets the points of the stores, sampled in the frame of its geometry (the excluded elements left
     * out, oversampled and spline-sampled as asked): the number of stores that have points in the solid, and as the
     * cost the sum over those points of how deep each lies in it, relative to the radius (0 on the surface, 1 at the
     * centre). A solid without a radius meets nothing.
     */
    public Intersection intersect(List<AbstractStore> stores, List<SceneElement> exclusions, boolean overSample,
            int splineSample) {
        // Nothing to meet: zero stores met and zero cost.
        if (!hasValidRadius() || stores == null || stores.isEmpty()) {
            return new Intersection(0, 0.0);
        }
        Point3dExt center = getCenterPointD();
        double radius = computeRadius(false);
        List<SceneElement> inside = new java.util.ArrayList<>();
        // The solid itself, wrapped, is the only element the points are collected for.
        inside.add(new app.effect.IsolationNode(this));
        int met = 0;
        double cost = 0.0;
        for (AbstractStore store : stores) {
            // Stores are sampled one at a time so each store counts at most once in met.
            List<PositionedColor> points = SegmentTracer.collectResults(inside, java.util.Collections.singletonList(store),
                    exclusions, getGeometry(), 2, overSample, splineSample, null, 0, AttributedVertex::new, null);
            boolean hit = false;
            for (PositionedColor point : points) {
                Point3dExt position = point.getPosition();
                if (position != null && contains(position)) {
                    hit = true;
                    // Depth relative to the radius: e.g. radius 4 and a point 1 from the centre
                    // adds 0.75. The max keeps points just past the surface from subtracting.
                    cost += radius > 0.0 ? Math.max(0.0, 1.0 - position.distance(center) / radius) : 0.0;
                }
            }
            // A store counts once however many of its points lie inside.
            if (hit) {
                met++;
            }
        }
        return new Intersection(met, cost);
    }

    /** The solid's size: its radius, in its own units (local) or scaled into the world. */
    public float measure(boolean local) {
        return computeRadius(local);
    }

    /** Sets how opaque the solid is drawn (0 to 1). */
    public void setOpacity(float opacity, boolean markModified) {
        setAlpha(opacity, markModified);
    }

    /** Ends the placing: the radius counts as given and the geometry is built. */
    public void complete() {
        // Marks the radius as given even when it is zero; hasValidRadius is still false then.
        hasRadius = true;
        pressCount = 0;
        updateGeometry();
        markChanged(true);
    }

    /** Marks whether the solid's radius counts as given (as after it was read or placed). */
    public void setFlag(boolean radiusGiven) {
        hasRadius = radiusGiven;
    }

    public abstract int getStage();

    public abstract double getVolume();

    // ---------------------------------------------------------------- handles

    public int getHandleIndex() {
        return handleIndex;
    }

    public void setHandleIndex(int handleIndex) {
        this.handleIndex = handleIndex;
    }

    public abstract int getHandleCount();

    public abstract Point3fExt getHandlePosition(int index, boolean unscaled);

    public abstract int pickHandle(int screenPixX, int screenPixY, Context context, Point3dExt pivotWorldPt,
            double handleRatio);

    /** Whether the solid lights up under the mouse: while it can be selected and isn't locked. */
    public boolean isHighlightable() {
        return isSelectable() && !isLocked();
    }

    /** Draws the solid's world box (its outer box) as construction guides over the view. */
    public void drawGuides(Context context, Graphics2D g) {
        // Without a context, graphics or a valid outer box nothing is drawn.
        if (context == null || g == null || !BoundingBox2.isValid(outerBox)) {
            return;
        }
        Point3dExt min = outerBox.getMin();
        Point3dExt max = outerBox.getMax();
        geometry.Screen2[] corners = new geometry.Screen2[8];
        // Bit 0 of i picks x, bit 1 picks y and bit 2 picks z; e.g. i = 5 (101) is (max.x, min.y,
        // max.z).
        for (int i = 0; i < 8; i++) {
            corners[i] = context.toScreenPoint(new Point3dExt((i & 1) == 0 ? min.x : max.x,
                    (i & 2) == 0 ? min.y : max.y, (i & 4) == 0 ? min.z : max.z));
        }
        g.setColor(getPaint());
        for (int i = 0; i < 8; i++) {
            // Each edge joins two corners that differ in one bit; drawing only from the corner
            // with that bit clear draws each of the 12 edges exactly once.
            for (int bit = 1; bit < 8; bit <<= 1) {
                if ((i & bit) == 0) {
                    g.drawLine(corners[i].x, corners[i].y, corners[i | bit].x, corners[i | bit].y);
                }
            }
        }
    }

    /** The point as written in the descriptions: moved by the matrix, in the solid's document. */
    protected String formatPoint(Point3fExt point, Matrix4dExt matrix, String pointName) {
        return FileExporter2.formatPoint(new Point3dExt(point), getGeometry(), matrix, pointName);
    }

    // ---------------------------------------------------------------- attachments

    public Object getAttachment(String key) {
        return attachments.get(key);
    }

    public void setAttachment(String key, Object value, boolean markModified) {
        // Null values may be stored; removing such a key then returns null and marks nothing.
        attachments.put(key, value);
        if (markModified) {
            markChanged(false);
        }
    }

    public Object removeAttachment(String key, boolean markModified) {
        Object removed = attachments.remove(key);
        // Nothing is marked when the key was absent or held null.
        if (removed != null && markModified) {
            markChanged(false);
        }
        return removed;
    }

    // ---------------------------------------------------------------- editing API of the subclasses

    public abstract boolean isPlanar();

    public abstract boolean applyText(String text);

    public abstract void handleClick(DimensionOverlay g, Context cm, Point3dExt pt, Vector3Ext rayStart,
            Entity overlayElement, boolean preview);

    public abstract void handleClickAt(DimensionOverlay g, Context cm, Point3dExt pt, int debugKey,
            Entity overlayElement, boolean debug);

    public abstract void applyOptions(Object source, ObjectLookup optionMap);

    public abstract Object getDerivedItems();

    public abstract BranchGroup createSceneGraph(Context cm);

    public abstract void paintOverlay(Context cm, Graphics2D g);

    public abstract void loadFromLines(List<String> lines, ObjectLookup objectMap);

    public abstract List<String> getInfoLines();

    /** Turns the solid into a plain item of the document; subclasses move their helper items over. */
    public void convertToItem() {
        // Subclasses that override this should still end the placing.
        complete();
    }

    public abstract boolean canBeCut();

    public abstract boolean isMovable(DimensionOverlay g, Context cm);

    public abstract boolean handleMenuAction(String action, DimensionOverlay g, Context cm, KeyAction command,
            int previousMousePix0, int previousMousePix1, Point3dExt rawPt, boolean apply, Entity overlayEntity);

    public abstract boolean onPressed(DimensionOverlay g, Context cm, KeyAction command, int previousMousePix0,
            int previousMousePix1, Point3dExt rawPt, boolean remove, Entity overlayEntity);

    public abstract boolean onDragStart(DimensionOverlay g, Context cm, KeyAction command, int previousMousePix0,
            int previousMousePix1, Point3dExt rawPt, boolean apply, Entity overlayEntity);

    public abstract boolean onRightClick(DimensionOverlay g, Context cm, KeyAction command, int nextGroupId,
            int nextPt, Point3dExt rawPt, boolean remove, Entity overlayEntity);

    public abstract PrimitiveSink intersectRay(Point3dExt rayStart, Vector3Ext rayDirection);

    public abstract boolean intersectsBox(BoundingBox2 box);

    public abstract List<String> getDescriptionLines(Matrix4dExt matrix, String unit, String userDescription);

    public abstract Mesh getDefaultGeometry();

    public abstract Mesh createVariedGeometry(boolean generalVariation, boolean invertVariation, double paramA,
            int repeats, double paramB, boolean randomInit, boolean mergeNearbyPeaks);

    public abstract boolean isSolid();

    public abstract boolean isSlicable();

    public abstract boolean supportsNesting();

    public abstract boolean isVisibleInTree();

    public abstract VoxelJob createVoxelJob(List<Repeat> repeats, List<SceneElement> subtractItems,
            boolean showAnalysis, int analysisMode);

    public abstract boolean isHollow();

    public abstract void scatterPoints(PointWriter writer, ProgressPanel progressPanel, double outsetFraction);

    /** The part of a scene a solid builds for an owner shape: its tagged branch group (null when it has none). */
    public static final class BuiltNode {
        public final TaggedBranchGroup branch;

        public BuiltNode(TaggedBranchGroup branch) {
            this.branch = branch;
        }
    }

    /** Builds the solid as a handle of an owner shape for a plain view: the colours of the roles are the default ones. */
    public BuiltNode buildNode(Context view, Object owner) {
        // The view is not used; the cast picks the RenderContext overload.
        return buildNode((RenderContext) null, owner);
    }

    /**
     * Builds the solid as a handle of an owner shape in a render context's scene: a detachable group tagged with the
     * solid's id and carrying the owner, holding a sphere of the solid's world radius at its centre, in its colour.
     * The group is null while the solid has no radius.
     */
    public BuiltNode buildNode(RenderContext rc, Object owner) {
        // Callers must check branch for null: a solid without a radius builds no group.
        if (!hasValidRadius()) {
            return new BuiltNode(null);
        }
        TaggedBranchGroup group = new TaggedBranchGroup(getId());
        // Lets the group be detached from a live scene later.
        group.setCapability(BranchGroup.ALLOW_DETACH);
        group.setUserData(owner);
        org.jogamp.java3d.Transform3D placement = new org.jogamp.java3d.Transform3D();
        // Only the centre is applied; the transform's rotation and scale are not, and the sphere
        // uses the world radius instead.
        placement.setTranslation(new org.jogamp.vecmath.Vector3f(getCenterPoint()));
        org.jogamp.java3d.TransformGroup transformGroup = new org.jogamp.java3d.TransformGroup(placement);
        // The transform group carries the solid, and the outer group carries the owner.
        transformGroup.setUserData(this);
        org.jogamp.java3d.Appearance appearance = RenderContext.createAppearance(ColorRole.UNSELECTED, "", "",
                null, getColor(), rc, true);
        transformGroup.addChild(new org.jogamp.java3d.utils.geometry.Sphere(computeRadius(false),
                org.jogamp.java3d.utils.geometry.Primitive.GENERATE_NORMALS, 24, appearance));
        group.addChild(transformGroup);
        return new BuiltNode(group);
    }
}
