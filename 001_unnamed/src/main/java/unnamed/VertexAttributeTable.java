package unnamed;

import geometry.Normal;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Transform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The vertices of a shape's outline as rows: each row has its point, in the shape's coordinates, the name of the
 * component it was picked on, and named values that stand in for the point in some uses (the point of the row on the
 * top face of a prism, for instance). A row without a value of a name gives its own point for that name.
 */
public class VertexAttributeTable {

    private static final class Row {
        final Point3fExt point;
        final Map<String, Object> values = new HashMap<>();
        String component;

        Row(Point3fExt point) {
            this.point = point;
        }
    }

    private final List<Row> rows = new ArrayList<>();

    public int size() {
        return rows.size();
    }

    /** Replaces the rows by one row per point, without named values. */
    public void setPoints(List<Point3fExt> points) {
        rows.clear();
        if (points != null) {
            for (Point3fExt p : points) {
                // Rows hold copies, so later changes to the given points don't reach the table.
                rows.add(new Row(new Point3fExt(p)));
            }
        }
    }

    /** Copies of the rows' own points, in their order. */
    public List<Point3fExt> getBasePoints() {
        List<Point3fExt> list = new ArrayList<>(rows.size());
        for (Row row : rows) {
            list.add(new Point3fExt(row.point));
        }
        return list;
    }

    /** Inserts a row at the index, at the point of the row before it (the origin in an empty table). */
    public void insertSlot(int index) {
        // Index 0 takes row 0's point rather than wrapping to the last row. The modulo wraps
        // indices past the end: for index 5 in a 3-row table, (5 - 1) % 3 gives row 1.
        Point3fExt at = rows.isEmpty() ? new Point3fExt() : new Point3fExt(rows.get(Math.max(0, index - 1) % rows.size()).point);
        // The insert position is clamped to 0..size, so an out-of-range index appends or prepends
        // instead of throwing.
        rows.add(Math.max(0, Math.min(index, rows.size())), new Row(at));
    }

    /**
     * Sets the point of the row at the index: the point is moved by the frame when one is given (from the world into
     * the shape's coordinates). The row's named values are dropped unless keepValues is set; the component is the
     * name of what the point was picked on (null for none).
     */
    public void insertVertex(int index, Transform frame, Point3dExt point, boolean keepValues, String component) {
        Row row = rows.get(index);
        // The copy keeps the frame from changing the caller's point.
        Point3fExt p = new Point3fExt(point);
        if (frame != null) {
            frame.transform(p);
        }
        row.point.set(p);
        if (!keepValues) {
            row.values.clear();
        }
        row.component = component;
    }

    /**
     * The points of the name, one per row: the row's value of that name when it is a point, else the row's own
     * point; each moved by the transform when one is given.
     */
    public List<Point3fExt> getPoints(String name, Transform transform) {
        List<Point3fExt> list = new ArrayList<>(rows.size());
        for (Row row : rows) {
            Object value = row.values.get(name);
            // A value that is not a point falls back to the row's own point.
            Point3fExt p = value instanceof Point3fExt v ? new Point3fExt(v) : new Point3fExt(row.point);
            if (transform != null) {
                transform.transform(p);
            }
            list.add(p);
        }
        return list;
    }

    /**
     * Sets the named value of the row at the index; null removes it. The previous value and the source of the change
     * are given for the callers' records; the table keeps the new value only.
     */
    public void setVertexAttribute(int index, String name, Object value, Object previous, Object source) {
        Row row = rows.get(index);
        if (value == null) {
            row.values.remove(name);
        } else {
            row.values.put(name, value);
        }
    }

    /**
     * Moves the row at the index to the world point target: into the shape's coordinates by inverseWorld, onto the
     * plane when the outline is planar, and, for a rectangle, with its two neighbours so that it stays a rectangle
     * with the opposite corner fixed. A locked outline doesn't move. Returns whether the row moved.
     */
    public boolean moveVertex(int index, Point3dExt target, Transform world, Transform inverseWorld, boolean locked,
            boolean rectangular, boolean planar, Projector plane) {
        // Unlike insertVertex, a bad index or null target returns false instead of throwing.
        if (locked || index < 0 || index >= rows.size() || target == null) {
            return false;
        }
        Point3fExt p = new Point3fExt(target);
        if (inverseWorld != null) {
            inverseWorld.transform(p);
        }
        if (planar && plane != null) {
            Normal n = plane.getNormal();
            Point3fExt o = plane.getOrigin();
            // Signed distance of p from the plane along the normal. Subtracting d times the normal
            // lands p on the plane only when the normal has unit length.
            float d = (p.x - o.x) * n.x + (p.y - o.y) * n.y + (p.z - o.z) * n.z;
            p.set(p.x - d * n.x, p.y - d * n.y, p.z - d * n.z);
        }
        int n = rows.size();
        if (rectangular && n == 4) {
            // Each neighbour stays on its edge line through the fixed opposite corner, so the
            // corners keep their right angles. For example, with opposite (0,0,0), neighbour
            // (2,0,0) and p (3,1,0): t = 3*2/4 = 1.5, so the neighbour goes to (3,0,0).
            Point3fExt opposite = rows.get((index + 2) % n).point;
            moveAlong(rows.get((index + 1) % n).point, opposite, p);
            moveAlong(rows.get((index + 3) % n).point, opposite, p);
        }
        rows.get(index).point.set(p);
        return true;
    }

    /** As {@link #moveVertex(int, Point3dExt, Transform, Transform, boolean, boolean, boolean, Projector)}, for a plane given as a frame. */
    public boolean moveVertex(int index, Point3dExt target, Transform world, Transform inverseWorld, boolean locked,
            boolean rectangular, boolean planar, Material2 plane) {
        Projector frame = null;
        if (plane != null) {
            frame = new Projector();
            frame.setOrigin(plane.getOrigin());
            frame.setNormal(new geometry.Vector3Ext(plane.getNormal()), false);
        }
        return moveVertex(index, target, world, inverseWorld, locked, rectangular, planar, frame);
    }

    /** Moves the corner along its edge from the fixed corner to where the moved corner's point projects onto it. */
    private static void moveAlong(Point3fExt corner, Point3fExt fixed, Point3fExt moved) {
        float ex = corner.x - fixed.x, ey = corner.y - fixed.y, ez = corner.z - fixed.z;
        float len2 = ex * ex + ey * ey + ez * ez;
        // A neighbour lying on the fixed corner gives its edge no direction, so it stays where it
        // is.
        if (len2 == 0f) {
            return;
        }
        float t = ((moved.x - fixed.x) * ex + (moved.y - fixed.y) * ey + (moved.z - fixed.z) * ez) / len2;
        corner.set(fixed.x + t * ex, fixed.y + t * ey, fixed.z + t * ez);
    }
}
