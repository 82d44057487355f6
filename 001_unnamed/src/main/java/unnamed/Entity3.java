package unnamed;

import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Vector3Ext;

import java.util.ArrayList;
import java.util.List;

/**
 * A straight cylindrical entity (pipe, beam, wall edge) given by the two points of its axis and
 * its diameter, with a wall thickness. Lengths are stored in model units; the boolean argument of
 * the getters asks for model units (true) or world units scaled by the entity's scale (false).
 */
public class Entity3 extends Entity2 {

    /**
     * Always two points, changed in place with set and never replaced.
     */
    private final Point3dExt[] ends = { new Point3dExt(), new Point3dExt() };
    private double diameter;
    private double thickness;
    private boolean materialApplied;
    private boolean finished;

    public Entity3() {
    }

    public Entity3(AppContext3 appContext, Geometry2 geometry) {
        super(appContext, geometry);
    }

    private double length(double value, boolean model) {
        return model ? value : value * getScale();
    }

    private Point3dExt point(Point3dExt p, boolean model) {
        // Returns a new point, so callers cannot move the stored ends.
        Point3dExt r = new Point3dExt(p);
        if (!model) {
            r.scale(getScale());
        }
        return r;
    }

    // ---------------------------------------------------------------- axis

    /** One end of the axis: index 0 for the start, 1 for the end. */
    public Point3dExt getPoint(int index, boolean model) {
        // Any index but 0 or 1 throws ArrayIndexOutOfBoundsException; getFace checks first and
        // returns null instead.
        return point(ends[index], model);
    }

    public Point3dExt getEndPoint(int index, boolean model) {
        return getPoint(index, model);
    }

    public Point3dExt getEndpoint(int index, boolean model) {
        return getPoint(index, model);
    }

    public Point3fExt getEndPointF(int index, boolean model) {
        return new Point3fExt(getPoint(index, model));
    }

    /** One end of the axis as a point on a face (0 for the start, 1 for the end); null for another index. */
    public geometry.Face getFace(int index, boolean model) {
        if (index < 0 || index >= ends.length) {
            return null;
        }
        return new geometry.Face(getEndPointF(index, model));
    }

    /** The index of the chosen end of the axis, -1 when none is chosen. */
    public int getSelectedIndex() {
        return getPrimaryIndex();
    }

    /** Middle of the axis. */
    public Point3fExt getCenter(boolean model) {
        Point3dExt c = new Point3dExt();
        // The midpoint is taken in model units and scaled afterwards; uniform scaling keeps it the
        // midpoint.
        c.interpolate(ends[0], ends[1], 0.5);
        return new Point3fExt(point(c, model));
    }

    /** Unit vector from the start to the end (zero for a degenerate axis). */
    public Vector3Ext getDirection(boolean model) {
        Vector3Ext d = new Vector3Ext();
        d.sub(ends[1], ends[0]);
        // A zero-length axis is returned as the zero vector instead of being normalized.
        if (d.lengthSquared() > 0) {
            d.normalize();
        }
        return d;
    }

    /** Vector from the start to the end. */
    public Vector3Ext getAxisVector(boolean model) {
        Vector3Ext d = new Vector3Ext();
        d.sub(ends[1], ends[0]);
        if (!model) {
            d.scale(getScale());
        }
        return d;
    }

    public double getLength(boolean model) {
        return length(ends[0].distance(ends[1]), model);
    }

    /**
     * A copy of the entity whose axis is longer by the given length (in the scaled units of
     * {@link #getLength(boolean)} with false) at each end; shorter for a negative length.
     */
    public Entity3 extend(double distance) {
        Entity3 copy = new Entity3(getAppContext(), getGeometry());
        double scale = getScale();
        // Scale converts world to model units; with scale 2 and a distance of 1, each end moves
        // 0.5 model units, and the world length grows by 2. A zero scale uses the distance
        // unconverted.
        double modelDistance = scale != 0 ? distance / scale : distance;
        // For a zero-length axis this direction is zero, so the copy keeps both ends where they
        // are.
        Vector3Ext d = getDirection(true);
        Point3dExt start = new Point3dExt(ends[0]);
        Point3dExt end = new Point3dExt(ends[1]);
        // Moves the start backwards along the axis and the end forwards, so a negative distance
        // shortens from both sides.
        start.scaleAdd(-modelDistance, d, start);
        end.scaleAdd(modelDistance, d, end);
        // The diameter field is already in model units and needs no conversion; setEndpoints
        // leaves thickness alone, so it is copied next.
        copy.setEndpoints(start, end, diameter);
        copy.thickness = thickness;
        copy.setScale(getScale(), false);
        return copy;
    }

    public void setPoint(int index, Point3dExt point) {
        ends[index].set(point);
        invalidate();
    }

    /** Sets both ends of the axis and the diameter. */
    public void setEndpoints(Point3dExt start, Point3dExt end, double diameter) {
        ends[0].set(start);
        ends[1].set(end);
        // A negative diameter is stored as its absolute value.
        this.diameter = Math.abs(diameter);
        invalidate();
    }

    /**
     * Sets both ends of the axis and the radius, given in the scaled units of the getters called with false
     * (see {@link #extend(double)}).
     */
    public void setEnds(Point3dExt start, Point3dExt end, double radius) {
        double scale = getScale();
        Point3dExt a = new Point3dExt(start);
        Point3dExt b = new Point3dExt(end);
        double r = radius;
        // With scale 2, ends are halved and a radius of 3 becomes a model diameter of 3. A zero
        // scale keeps the inputs unconverted.
        if (scale != 0) {
            a.scale(1.0 / scale);
            b.scale(1.0 / scale);
            r /= scale;
        }
        setEndpoints(a, b, 2.0 * r);
    }

    /** Turns the entity around: its start becomes its end and its end its start. */
    public void reverse() {
        // The start is copied first because setting ends[0] overwrites it.
        Point3dExt start = new Point3dExt(ends[0]);
        ends[0].set(ends[1]);
        ends[1].set(start);
        invalidate();
    }

    /** The direction the axis faces, from the start to the end, as a unit normal. */
    public geometry.Normal getFacing(boolean model) {
        return new geometry.Normal(getDirection(model));
    }

    /** A frame at the middle of the axis whose normal (z axis) runs along the axis, in world units. */
    public Projector getOrientation() {
        Projector frame = new Projector();
        frame.setOrigin(getCenter(false));
        frame.setAxis(getDirection(false), false);
        return frame;
    }

    public void setSegment(Point3dExt start, Point3dExt end, double diameter) {
        setEndpoints(start, end, diameter);
    }

    public void setAxis(Point3dExt start, Point3dExt end, double diameter) {
        setEndpoints(start, end, diameter);
    }

    // ---------------------------------------------------------------- section

    public double getDiameter(boolean model) {
        return length(diameter, model);
    }

    public double getWidth(boolean model) {
        return getDiameter(model);
    }

    public float getRadius(boolean model) {
        // Narrowed to float, which may lose precision for large diameters.
        return (float) (0.5 * getDiameter(model));
    }

    public double getThickness(boolean model) {
        return length(thickness, model);
    }

    public void setThickness(double thickness) {
        this.thickness = Math.abs(thickness);
        invalidate();
    }

    // ---------------------------------------------------------------- updates

    /** Recomputes the shape from the axis and section, and marks the entity as changed. */
    public void recompute() {
        rebuild();
        markChanged(false);
    }

    public void rebuildShape() {
        recompute();
    }

    /** Records that the entity got its final axis and section (no more interactive edits). */
    public void finish() {
        finished = true;
        recompute();
    }

    public boolean isFinished() {
        return finished;
    }

    /** Takes the material of its geometry store for display. */
    public void applyMaterial() {
        materialApplied = getGeometry() != null;
        invalidate();
    }

    public boolean isMaterialApplied() {
        return materialApplied;
    }

    /**
     * Picks the redundant entities among a list: an entity whose two ends both lie within the
     * radius of the ends of an entity earlier in the list (in either direction) duplicates it.
     */
    public static List<Entity3> selectCandidates(List<Entity3> entities, double radius) {
        List<Entity3> redundant = new ArrayList<>();
        for (int j = 0; j < entities.size(); j++) {
            Entity3 b = entities.get(j);
            for (int i = 0; i < j; i++) {
                Entity3 a = entities.get(i);
                // Skips entities already found redundant, so each duplicate is compared only
                // against entities that are kept.
                if (redundant.contains(a)) {
                    continue;
                }
                // Ends are compared in raw model units, so the radius must be model units; a
                // distance equal to the radius still counts.
                boolean same = a.ends[0].distance(b.ends[0]) <= radius && a.ends[1].distance(b.ends[1]) <= radius;
                boolean reversed = a.ends[0].distance(b.ends[1]) <= radius && a.ends[1].distance(b.ends[0]) <= radius;
                if (same || reversed) {
                    redundant.add(b);
                    // Stops at the first match so an entity is added at most once. An empty list
                    // gives an empty result.
                    break;
                }
            }
        }
        return redundant;
    }

    private Layout layout = new Layout();

    /** How the entity is put in the scene: attached to its host, grouped, shown. */
    public Layout getLayout() {
        return layout;
    }

    public void setLayout(Layout layout) {
        // A null argument gives a default Layout, so the layout field is never null and the is*
        // methods can use it directly.
        this.layout = layout != null ? new Layout(layout) : new Layout();
    }

    public boolean isAttached() {
        return layout.isAttached();
    }

    public boolean isGrouped() {
        return layout.isGrouped();
    }

    public boolean isShown() {
        return layout.isVisible();
    }

    /** The height of the cylinder: the length of its axis. */
    public double getHeight(boolean model) {
        return getLength(model);
    }

    public void setEndpoint(int index, Point3dExt point) {
        setPoint(index, point);
    }

    /** Brings the derived state (the box) up to date with the axis and section. */
    public void updateFlags() {
        invalidate();
        updateBounds();
    }

    /** Builds the shape again where it meets its surroundings, after the axis changed. */
    public void updateIntersection() {
        rebuild();
    }

    /**
     * Fits a cylinder to the points of the stores that lie in the item, starting from its axis and radius (see
     * {@link LineMath#fitLine}); null when too few points lie in it.
     */
    @Override
    public Fit2 computeFit(java.util.List<AbstractStore> stores, java.util.List<SceneElement> elements,
            boolean includeOthers, int levels) {
        java.util.List<PositionedColor> points = collectPointsInside(stores, elements, includeOthers, levels);
        if (points == null) {
            return null;
        }
        // The fit runs in world units, so the ends and radius are taken with false.
        return LineMath.fitLine(getEndpoint(0, false), getEndpoint(1, false), getRadius(false), points, false);
    }
}
