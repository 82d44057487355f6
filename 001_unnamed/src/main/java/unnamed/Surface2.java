package unnamed;

import geometry.Point22;
import geometry.Point3dExt;
import geometry.Point3fExt;

import java.util.ArrayList;
import java.util.List;

import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

/**
 * A swept surface (streamline, wall path, exclusion tube) given by the points of its centre line and a thickness,
 * the distance from the line to the surface. Each point of the line is one level of the surface. Lengths are kept in
 * model units; the boolean argument of the getters asks for model units (true) or world units scaled by the entity's
 * scale (false), as {@link Entity3} does.
 */
public class Surface2 extends Entity2 {

    private final List<Point3fExt> points = new ArrayList<>();
    private final List<Point3fExt> boundary = new ArrayList<>();
    private final List<Point22> vertices = new ArrayList<>();
    private float boundaryWidth = 0f;
    private double thickness = 0.0;
    private boolean editable = true;
    private boolean finished = false;
    private ChangeType lastChange = null;

    public Surface2(AppContext3 appContext, Geometry2 geometry) {
        super(appContext, geometry);
    }

    private double length(double value, boolean model) {
        // A world length is the model length times the scale, e.g. 2.0 at scale 1.5 gives 3.0.
        return model ? value : value * getScale();
    }

    private Point3fExt point(Point3fExt p, boolean model) {
        // Always a new point, so callers never change the stored points.
        Point3fExt r = new Point3fExt(p);
        if (!model) {
            r.scale(getScale());
        }
        return r;
    }

    /**
     * Float and double tuples are taken directly. Anything else is read through Geometry2.coords,
     * and its first three values are used as x, y and z.
     */
    private static Point3fExt toPoint(Object o) {
        if (o instanceof Tuple3f t) {
            return new Point3fExt(t);
        }
        if (o instanceof Tuple3d t) {
            return new Point3fExt((float) t.x, (float) t.y, (float) t.z);
        }
        double[] c = Geometry2.coords(o);
        return new Point3fExt((float) c[0], (float) c[1], (float) c[2]);
    }

    // ---------------------------------------------------------------- centre line

    /** Replaces the centre line by the given points (any 3D tuples), in model units. */
    public void setPoints(List<?> list) {
        points.clear();
        if (list != null) {
            for (Object o : list) {
                points.add(toPoint(o));
            }
        }
        invalidate();
    }

    /** Replaces the centre line by points given in world units at the given scale. */
    public void setPoints(List<?> list, float scale) {
        setPoints(list);
        // Divides back into model units: a point at x 4 given at scale 2 is kept as x 2. Scale 0
        // is skipped, which avoids a division by zero, and scale 1 needs no change.
        if (scale != 0f && scale != 1f) {
            for (Point3fExt p : points) {
                p.scale(1f / scale);
            }
        }
    }

    @Override
    public int getPointCount() {
        return points.size();
    }

    public Point3fExt getPoint(int index, boolean model) {
        return point(points.get(index), model);
    }

    /** Copies of the centre line's points. */
    public List<Point3fExt> getPointList(boolean model) {
        List<Point3fExt> list = new ArrayList<>(points.size());
        for (Point3fExt p : points) {
            list.add(point(p, model));
        }
        return list;
    }

    public List<Point3fExt> getPoints(boolean model) {
        return getPointList(model);
    }

    /** Takes the given plane origins as the levels of the surface, with the given width. */
    public void rebuildFrom(List<Point3dExt> origins, double width) {
        setPoints(origins);
        // The width spans both sides of the line, so the thickness is half of it: width 3 gives
        // 1.5. The sign is dropped.
        thickness = 0.5 * Math.abs(width);
        rebuild();
    }

    /** True when the centre line returns to its first point. */
    public boolean isClosed() {
        // At least three points are needed, so a two-point line with equal ends is not closed.
        // Ends within EPSILON, in model units, count as meeting.
        return points.size() > 2 && points.get(0).distance(points.get(points.size() - 1)) <= Tolerances.EPSILON;
    }

    /** Each point of the centre line is a level. */
    public int getLevelCount() {
        return points.size();
    }

    /** Length of the centre line. */
    public double getTotalLength() {
        double total = 0.0;
        // Sums the segment lengths in model units and converts to world units on return. A line of
        // one point or none gives 0.
        for (int i = 1; i < points.size(); i++) {
            total += points.get(i - 1).distance(points.get(i));
        }
        return length(total, false);
    }

    /** The amount of work the surface stands for: the length of its centre line, in model units. */
    public double getAmount() {
        // Undoes the world scaling. A scale of 0 is taken as 1, so this never divides by zero.
        return getTotalLength() / (getScale() == 0f ? 1f : getScale());
    }

    /** Overall size: the length of the centre line, in world units. */
    public double getSize() {
        return getTotalLength();
    }

    /** Mean of the centre line's points. */
    public Point3fExt getCenter(boolean model) {
        Point3fExt c = new Point3fExt();
        // With no points this returns the origin, unscaled.
        if (points.isEmpty()) {
            return c;
        }
        for (Point3fExt p : points) {
            c.add(p);
        }
        // Averages in model units before scaling: points (0,0,0) and (2,4,0) give (1,2,0).
        c.scale(1f / points.size());
        return point(c, model);
    }

    /** Makes the surface the sphere of the given radius about a centre. */
    public void setSphere(Tuple3f center, double radius) {
        points.clear();
        points.add(new Point3fExt(center));
        // A one-point line whose thickness is the radius, so the surface lies that far from the
        // centre.
        thickness = Math.abs(radius);
        invalidate();
    }

    // ---------------------------------------------------------------- section

    public void setThickness(double thickness) {
        // A negative value is stored as its size.
        this.thickness = Math.abs(thickness);
        invalidate();
    }

    /** Distance from the centre line to the surface. */
    public double getExtent(boolean model) {
        return length(thickness, model);
    }

    public float getRadius(boolean model) {
        return (float) getExtent(model);
    }

    public double getWidth(boolean model) {
        // The thickness lies on each side of the line, so thickness 1.5 gives width 3.
        return 2.0 * getExtent(model);
    }

    public float getHalfWidth(boolean model) {
        return (float) getExtent(model);
    }

    /** A surface along the same line, thicker by the given distance (thinner for a negative one). */
    public Surface2 offset(double distance) {
        Surface2 copy = new Surface2(getAppContext(), getGeometry());
        // Copies the points in model units to keep the shape, then takes over the scale without
        // marking the copy modified.
        copy.points.addAll(getPointList(true));
        // Never below 0: thickness 1 offset by -2 gives 0.
        copy.thickness = Math.max(0.0, thickness + distance);
        copy.setScale(getScale(), false);
        copy.rebuild();
        return copy;
    }

    // ---------------------------------------------------------------- outline

    /** Sets the outline of the surface, drawn with the given line width. */
    public void setBoundary(List<?> outline, float width) {
        boundary.clear();
        if (outline != null) {
            for (Object o : outline) {
                boundary.add(toPoint(o));
            }
        }
        boundaryWidth = width;
        invalidate();
    }

    /** The outline; the centre line while no outline is set. */
    public List<Point3fExt> getBoundary(boolean model) {
        // Without an outline, callers get the centre line, so there are always the same points to
        // draw.
        if (boundary.isEmpty()) {
            return getPointList(model);
        }
        List<Point3fExt> list = new ArrayList<>(boundary.size());
        for (Point3fExt p : boundary) {
            list.add(point(p, model));
        }
        return list;
    }

    public float getBoundaryWidth() {
        return boundaryWidth;
    }

    /** The 2D vertices of the surface's cross-section. */
    public void setVertices(List<Point22> list) {
        vertices.clear();
        if (list != null) {
            // The Point22 objects are shared with the caller's list, not copied.
            vertices.addAll(list);
        }
        invalidate();
    }

    public int getVertexCount() {
        return vertices.size();
    }

    /** The frame the points are given in: the surface's geometry. */
    public Geometry2 getProjector() {
        return getGeometry();
    }

    // ---------------------------------------------------------------- scale, state and changes

    public void setScale(double scale, boolean markModified) {
        setScale((float) scale, markModified);
    }

    public float getScale(boolean model) {
        // Model units have scale 1.
        return model ? 1f : getScale();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isEditable() {
        return editable;
    }

    @Override
    public boolean canEdit() {
        // Both this surface's switch and the base class must allow editing.
        return editable && super.canEdit();
    }

    /** Brings the derived data up to date before the surface is shown. */
    public void prepare() {
        update();
    }

    /** Records that the surface got its final shape. */
    public void finish() {
        // No method in this class resets the flag.
        finished = true;
        rebuild();
        markChanged(false);
    }

    public boolean isFinished() {
        return finished;
    }

    public void markModified(boolean rebuild) {
        markChanged(rebuild);
    }

    /** Records a change of the given kind, rebuilding first if asked, and tells the listeners. */
    public void notifyChange(ChangeType type, boolean rebuild) {
        // Recorded before the rebuild and the notice, so listeners can read it through
        // getLastChange.
        lastChange = type;
        if (rebuild) {
            // The rebuild runs before the change mark and the notice, so listeners see the new
            // shape.
            invalidate();
            update();
        }
        markChanged(false);
        fireChanged();
    }

    public void notifyChanged(ChangeType type, boolean rebuild) {
        notifyChange(type, rebuild);
    }

    public ChangeType getLastChange() {
        return lastChange;
    }

    /**
     * Puts the surface under a file node: the node, the label (when one is given), then a rebuild, a change mark
     * and a notice to the listeners as asked.
     */
    public void applyTo(FileNode node, String label, boolean rebuild, boolean markModified, boolean select,
                        boolean notify) {
        // Node and label are set first, so the rebuild, the selection and the notice see them.
        setFileNode(node);
        // A null or empty label keeps the current one.
        if (label != null && !label.isEmpty()) {
            setLabel(label, false);
        }
        if (rebuild) {
            refresh();
        }
        if (select) {
            setSelected(true);
        }
        if (markModified) {
            markChanged(false);
        }
        if (notify) {
            fireChanged();
        }
    }

    public void configure(FileNode node, String label, boolean rebuild, boolean markModified, boolean select,
                          boolean notify) {
        applyTo(node, label, rebuild, markModified, select, notify);
    }

    // ---------------------------------------------------------------- trimming

    /**
     * Cuts a centre line at one end where it meets the segment a-b: walking in from the end (0 for the start, else
     * the end), the first piece of the line that passes within the edge precision (at the given scale) of the
     * segment is cut at the nearest point, which becomes the new end.
     *
     * @return the trimmed points, or null when the line does not meet the segment
     */
    public static List<Point3fExt> trimPoints(List<?> list, int endpoint, Point3dExt a, Point3dExt b, float scale,
                                              StringListStore log, String logName, String indent) {
        // A line needs at least one segment to be cut.
        if (list == null || list.size() < 2) {
            return null;
        }
        List<Point3fExt> pts = new ArrayList<>();
        for (Object o : list) {
            pts.add(toPoint(o));
        }
        // Reversed so the walk always starts at the chosen end. The result is reversed back below
        // to keep the line's direction.
        if (endpoint != 0) {
            java.util.Collections.reverse(pts);
        }
        // The tolerance grows with the scale, and scale 0 is taken as 1. For example, scale 2
        // doubles EDGE_PRECISION.
        double tolerance = Tolerances.EDGE_PRECISION * (scale == 0f ? 1f : scale);
        for (int i = 0; i + 1 < pts.size(); i++) {
            Point3dExt p = new Point3dExt(pts.get(i));
            Point3dExt q = new Point3dExt(pts.get(i + 1));
            Point3dExt[] nearest = closestPoints(p, q, a, b);
            if (nearest[0].distance(nearest[1]) <= tolerance) {
                List<Point3fExt> trimmed = new ArrayList<>();
                // The nearest point replaces everything before it. For points P0 to P4 meeting a-b
                // in the piece P1-P2, the result is X, P2, P3, P4.
                trimmed.add(new Point3fExt(nearest[0]));
                trimmed.addAll(pts.subList(i + 1, pts.size()));
                if (endpoint != 0) {
                    java.util.Collections.reverse(trimmed);
                }
                if (log != null) {
                    // Logs the drop in point count over the original count: the example above
                    // gives "1 / 5".
                    log.addEntryLogged(logName, indent + (pts.size() - trimmed.size()) + " / " + pts.size(), true);
                }
                return trimmed;
            }
        }
        return null;
    }

    /** The nearest points of the segments p-q and a-b: one on each. */
    private static Point3dExt[] closestPoints(Point3dExt p, Point3dExt q, Point3dExt a, Point3dExt b) {
        // Points on the segments are p + s*d1 and a + t*d2, with s and t in [0, 1]. r runs from a
        // to p.
        double[] d1 = {q.x - p.x, q.y - p.y, q.z - p.z};
        double[] d2 = {b.x - a.x, b.y - a.y, b.z - a.z};
        double[] r = {p.x - a.x, p.y - a.y, p.z - a.z};
        double aa = dot(d1, d1);
        double ee = dot(d2, d2);
        double ff = dot(d2, r);
        double s;
        double t;
        // Both segments are points, their squared length within PIVOT_EPSILON, so their starts are
        // the answer.
        if (aa <= Tolerances.PIVOT_EPSILON && ee <= Tolerances.PIVOT_EPSILON) {
            s = 0.0;
            t = 0.0;
        } else if (aa <= Tolerances.PIVOT_EPSILON) {
            s = 0.0;
            t = clamp(ff / ee);
        } else {
            double c = dot(d1, r);
            // a-b is a point: a is projected onto p-q.
            if (ee <= Tolerances.PIVOT_EPSILON) {
                t = 0.0;
                s = clamp(-c / aa);
            } else {
                double bb = dot(d1, d2);
                // Zero for parallel segments, where s starts at 0 and t follows from it.
                double denom = aa * ee - bb * bb;
                s = denom != 0.0 ? clamp((bb * ff - c * ee) / denom) : 0.0;
                t = (bb * s + ff) / ee;
                // When t falls outside [0, 1], it is clamped to the nearer end of a-b and s is
                // recomputed for that end, so both points stay on their segments.
                if (t < 0.0) {
                    t = 0.0;
                    s = clamp(-c / aa);
                } else if (t > 1.0) {
                    t = 1.0;
                    s = clamp((bb - c) / aa);
                }
            }
        }
        return new Point3dExt[] {
            new Point3dExt(p.x + d1[0] * s, p.y + d1[1] * s, p.z + d1[2] * s),
            new Point3dExt(a.x + d2[0] * t, a.y + d2[1] * t, a.z + d2[2] * t)
        };
    }

    private static double dot(double[] u, double[] v) {
        return u[0] * v[0] + u[1] * v[1] + u[2] * v[2];
    }

    /**
     * Limits a segment parameter to [0, 1].
     */
    private static double clamp(double v) {
        return v < 0.0 ? 0.0 : Math.min(1.0, v);
    }
}
