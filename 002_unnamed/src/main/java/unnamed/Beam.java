package unnamed;

import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Vector3dExt;
import geometry.Vector3fExt;

import java.util.ArrayList;
import java.util.List;

/**
 * A straight beam between two end points with a rectangular (or, when width and height are equal,
 * round) cross section. Points and sizes are kept in model units; the getters give them in world
 * units (scaled) unless asked in model units.
 */
public class Beam extends Item5 {

    /** Shading modes of a beam. */
    public static final byte DEFAULT_MODE = 0;
    public static final byte MODE_ONE = 1;
    public static final byte MODE_TWO = 2;
    public static final byte MODE_THREE = 3;

    private final Point3fExt[] ends = { new Point3fExt(), new Point3fExt() };

    private float width = 1.0F;

    private float height = 1.0F;

    private boolean closed = true;

    /** How the beam's end points are written: a format with the three coordinates as arguments. */
    private String format = "%.3f %.3f %.3f";

    /** The end point selected in the beam's table; -1 for none. */
    private int selectedRow = -1;

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public int getSelectedRow() {
        return selectedRow;
    }

    public void setSelectedRow(int selectedRow) {
        this.selectedRow = selectedRow;
    }

    private boolean[] capFlags = { true, true };

    private final java.util.EnumSet<RefreshMode> refreshFlags = java.util.EnumSet.noneOf(RefreshMode.class);

    public Beam() {
        super();
    }

    public Beam(AppContext2 context, Material3 material) {
        super(context, material);
    }

    /** Marks (or clears) the beam as needing a refresh of the kind. */
    public void setFlag(RefreshMode mode, boolean on) {
        if (on) {
            refreshFlags.add(mode);
        } else {
            refreshFlags.remove(mode);
        }
    }

    public boolean hasFlag(RefreshMode mode) {
        return refreshFlags.contains(mode);
    }

    // Ends

    /** End i (0 or 1). */
    public Point3fExt getVertex(int i, boolean model) {
        // i must be 0 or 1; any other value throws ArrayIndexOutOfBoundsException.
        return scalePoint(new Point3fExt(ends[i]), model);
    }

    public Point3fExt getItem(int i, boolean model) {
        return getVertex(i, model);
    }

    public Point3fExt getPoint(int i, boolean model) {
        return getVertex(i, model);
    }

    public Point3dExt getEndpoint(int i, boolean model) {
        return new Point3dExt(getVertex(i, model));
    }

    public Point3dExt getEnd(int i, boolean model) {
        return getEndpoint(i, model);
    }

    public Point3dExt getVertexPosition(int i, boolean model) {
        return getEndpoint(i, model);
    }

    public List<Point3fExt> getPoints(boolean model) {
        List<Point3fExt> points = new ArrayList<>(2);
        points.add(getVertex(0, model));
        points.add(getVertex(1, model));
        return points;
    }

    /** Sets end i, given in model units. */
    public void setEndpoint(int i, Point3dExt p) {
        // The point is stored as given, in model units, with no scaling.
        ends[i].set(p);
        setChanged(true);
    }

    public void setEnd(int i, Point3dExt p) {
        setEndpoint(i, p);
    }

    /** Sets both ends and the half width of a round section (width and height both 2 halfWidth). */
    public void setEndpoints(Point3dExt a, Point3dExt b, double halfWidth) {
        ends[0].set(a);
        ends[1].set(b);
        // A half width of 0.25 gives a width and height of 0.5.
        width = (float) (2.0 * halfWidth);
        height = width;
        setChanged(true);
    }

    public void setEndPoints(Point3dExt a, Point3dExt b, double halfWidth) {
        setEndpoints(a, b, halfWidth);
    }

    public void setEnds(Point3dExt a, Point3dExt b, double halfWidth) {
        setEndpoints(a, b, halfWidth);
    }

    // Shape

    public Point3fExt getCenter(boolean model) {
        Point3fExt c = new Point3fExt(ends[0]);
        c.interpolate(ends[1], 0.5F);
        return scalePoint(c, model);
    }

    /** The step from end 0 to end 1. */
    public Vector3fExt getAxis(boolean model) {
        Vector3fExt axis = new Vector3fExt();
        axis.sub(ends[1], ends[0]);
        return scaleVector(axis, model);
    }

    /** The unit direction from end 0 to end 1 (zero for a beam of no length). */
    public Vector3dExt getDirection(boolean model) {
        Vector3dExt d = new Vector3dExt(getAxis(true));
        double l = d.length();
        // A beam of no length keeps its zero vector rather than dividing by zero.
        if (l > 0.0) {
            d.scale(1.0 / l);
        }
        return d;
    }

    public float getLength(boolean model) {
        return getAxis(model).length();
    }

    private float size(float value, boolean model) {
        // The world size is the model size times the scale: a width of 2 at scale 0.5 gives 1.
        return model ? value : value * getScale();
    }

    public float getWidth(boolean model) {
        return size(width, model);
    }

    public void setWidth(float width) {
        this.width = width;
        setChanged(true);
    }

    public float getHeight(boolean model) {
        return size(height, model);
    }

    public void setHeight(float height) {
        this.height = height;
        setChanged(true);
    }

    /** The depth of the section: its height. */
    public float getDepth(boolean model) {
        return getHeight(model);
    }

    /** A copy of this beam whose section is larger by amount (world units) all round: width and height grow by 2 amount. */
    public Beam inflate(double amount) {
        Beam copy = new Beam(getContext(), getMaterial());
        // Turns the world amount into model units, and a scale of 0 counts as 1 to avoid dividing
        // by zero. An amount of 1 at scale 2 gives 0.5, so the width grows by 1.
        float model = (float) (amount / (getScale() == 0.0F ? 1.0F : getScale()));
        copy.ends[0].set(ends[0]);
        copy.ends[1].set(ends[1]);
        copy.width = width + 2.0F * model;
        copy.height = height + 2.0F * model;
        copy.closed = closed;
        // Cloned, so the copy and this beam never share a flag array.
        copy.capFlags = capFlags.clone();
        // The scale is set before build(), so the copy is rebuilt at this beam's scale.
        copy.setScale(getScale());
        copy.build();
        return copy;
    }

    /** The diameter of a round section: its width. */
    public float getDiameter(boolean model) {
        return getWidth(model);
    }

    public float getScale(boolean model) {
        return model ? 1.0F : getScale();
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
        setChanged(true);
    }

    /** Whether the start and end caps are drawn. */
    public boolean[] getCapFlags() {
        // A copy, so changing the returned array leaves the beam's flags as they are.
        return capFlags.clone();
    }

    public void setCapFlags(boolean[] flags) {
        // The given array is cloned, so the caller cannot change the flags later; a null array
        // throws NullPointerException.
        this.capFlags = flags.clone();
        setChanged(true);
    }

    /** The box around the beam in world units: its ends grown by half its larger section size. */
    public BoundingBox2 getBounds() {
        BoundingBox2 box = new BoundingBox2();
        box.include(getVertex(0, false));
        box.include(getVertex(1, false));
        // Grows by half the larger section size in world units: a width of 2 and a height of 4 add
        // 2 on each side.
        return box.inflate(0.5 * Math.max(getWidth(false), getHeight(false)));
    }

    public Material3 getBeamMaterial() {
        return getMaterial();
    }

    public String getBeamName() {
        return getName();
    }

    // Rebuilding: the shape is derived from the ends and sizes, so each of these rebuilds it.

    public void build() {
        refresh(true);
    }

    public void rebuild() {
        refresh(true);
    }

    public void recompute() {
        refresh(true);
    }

    public void updateEnds() {
        refresh(true);
    }

    public void updateShape() {
        refresh(true);
    }

    public void refreshGeometry() {
        refresh(true);
    }

    public void prepare() {
        // Refreshes only when dirty, while the build methods above always refresh.
        if (isDirty()) {
            refresh();
        }
    }

    /** Marks the beam changed; with markModified it also counts as modified by the user. */
    public void notifyChange(ChangeType type, boolean markModified) {
        // Invalidated first, so that the refresh below redoes the shape.
        invalidate();
        if (markModified) {
            setModified(true);
        }
        refresh();
    }

    // Sets of beams

    /**
     * The beams of the list that repeat an earlier one: both their ends lie within tolerance of
     * the ends of a beam before them (in either order).
     */
    public static List<Beam> findCoincidentNodes(List<Beam> beams, double tolerance) {
        List<Beam> repeats = new ArrayList<>();
        for (int i = 0; i < beams.size(); i++) {
            Beam b = beams.get(i);
            for (int j = 0; j < i; j++) {
                Beam a = beams.get(j);
                // A beam already found to be a repeat is not used for comparison, so each repeat
                // matches a beam that was kept.
                if (repeats.contains(a)) {
                    continue;
                }
                // The distances are between stored ends, so the tolerance is in model units.
                boolean same = a.ends[0].distance(b.ends[0]) <= tolerance && a.ends[1].distance(b.ends[1]) <= tolerance;
                boolean swapped = a.ends[0].distance(b.ends[1]) <= tolerance && a.ends[1].distance(b.ends[0]) <= tolerance;
                if (same || swapped) {
                    repeats.add(b);
                    // Stops at the first match, so each beam is listed at most once.
                    break;
                }
            }
        }
        return repeats;
    }

    /**
     * Fits a cylinder to the points of the stores that lie in the beam, starting from the beam's axis and half its
     * width (see {@link SheetSolver}); null when too few points lie in it.
     */
    @Override
    public Fit2 computeFit(List<AbstractSettingsStore> stores, List<Binding2> bindings, boolean optimized,
            int maxDetail) {
        // Null when too few points lie in the beam; the fit is then null as well.
        List<Item> points = collectPointsInside(stores, bindings, optimized, maxDetail);
        if (points == null) {
            return null;
        }
        // The ends and the radius are in world units; the radius is half the width.
        return SheetSolver.fitCylinder(getEnd(0, false), getEnd(1, false), 0.5 * getWidth(false), points, false);
    }
}
