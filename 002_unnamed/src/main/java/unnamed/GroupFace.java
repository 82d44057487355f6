package unnamed;

import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Vector3dExt;

import java.util.ArrayList;
import java.util.List;

/**
 * A planar face found by a placement run: its outline, in the space of the material it was found in, and the normal
 * of its plane. It builds a polygon over the outline, moved by the face's transform.
 */
public class GroupFace extends Face {

    private final List<Point3fExt> outline = new ArrayList<>();
    private final Vector3dExt normal;

    public GroupFace(String name, MultiValueStore log, List<? extends Point3fExt> outline, Vector3dExt normal) {
        super(name, log);
        for (Point3fExt p : outline) {
            // Points are copied, so later changes to the caller's list do not reach the face.
            this.outline.add(new Point3fExt(p));
        }
        // The normal is copied too; a null normal stays null.
        this.normal = normal != null ? new Vector3dExt(normal) : null;
    }

    /** The normal of the face's plane; null when it is not known. */
    public Vector3dExt getNormal() {
        return normal;
    }

    /** The outline of the face, placed by its transform; closed when asked (the first point repeated last). */
    public List<Point3fExt> getOutline(boolean closed) {
        List<Point3fExt> points = new ArrayList<>();
        for (Point3fExt p : outline) {
            // Transformed in double precision on a copy; the stored outline keeps the material's
            // space.
            Point3dExt q = new Point3dExt(p);
            transform.transform(q);
            points.add(new Point3fExt(q));
        }
        if (closed && !points.isEmpty()) {
            points.add(new Point3fExt(points.get(0)));
        }
        return points;
    }

    /**
     * The face with the vertices of its outline dropped that lie within tolerance of the line through their
     * neighbours; null when fewer than three vertices are left.
     */
    public GroupFace simplified(double tolerance) {
        List<Point3fExt> kept = dropCollinear(outline, tolerance);
        if (kept == null) {
            return null;
        }
        // The copy takes over the label, listener, transform, properties and preview, so it places
        // and reports like this face.
        GroupFace face = new GroupFace(getName(), log, kept, normal);
        face.label = label;
        face.listener = listener;
        face.transform.set(transform);
        face.properties.putAll(properties);
        face.preview = preview;
        return face;
    }

    /**
     * The outline without the vertices that lie within tolerance of the line through their neighbours; null when
     * fewer than three vertices are left.
     */
    static List<Point3fExt> dropCollinear(List<Point3fExt> outline, double tolerance) {
        List<Point3fExt> kept = new ArrayList<>(outline);
        boolean dropped = true;
        // Passes repeat until one drops nothing. The loop never shrinks below three points, so
        // null comes only from an outline that had fewer than three.
        while (dropped && kept.size() > 3) {
            dropped = false;
            for (int i = 0; i < kept.size() && kept.size() > 3; i++) {
                // Neighbours wrap around, so the first and last vertices are tested as well.
                Point3fExt a = kept.get((i + kept.size() - 1) % kept.size());
                Point3fExt b = kept.get(i);
                Point3fExt c = kept.get((i + 1) % kept.size());
                if (distanceToLine(b, a, c) <= tolerance) {
                    kept.remove(i);
                    // Steps back so the point that moved into i is tested against its new
                    // neighbours.
                    i--;
                    dropped = true;
                }
            }
        }
        return kept.size() < 3 ? null : kept;
    }

    private static double distanceToLine(Point3fExt p, Point3fExt a, Point3fExt b) {
        double ex = b.x - a.x, ey = b.y - a.y, ez = b.z - a.z;
        double px = p.x - a.x, py = p.y - a.y, pz = p.z - a.z;
        double length = Math.sqrt(ex * ex + ey * ey + ez * ez);
        // When the neighbours coincide, the distance falls back to the distance to that point.
        if (length == 0.0) {
            return Math.sqrt(px * px + py * py + pz * pz);
        }
        double cx = py * ez - pz * ey, cy = pz * ex - px * ez, cz = px * ey - py * ex;
        // This is |p × e| / |e|. For example, p at (0,1,0) and a line from the origin to (2,0,0)
        // give 2 / 2 = 1.
        return Math.sqrt(cx * cx + cy * cy + cz * cz) / length;
    }

    @Override
    protected Item5 build(boolean createModel, AppContext2 context, Material3 material, boolean dispose,
            boolean flag) {
        // No polygon is built from fewer than three outline points.
        if (outline.size() < 3) {
            return null;
        }
        AbstractPolygon polygon = new AbstractPolygon(context, material);
        polygon.setPoints(getOutline(false), null, createModel);
        // The geometry is computed here only when dispose is set.
        if (dispose) {
            polygon.computeGeometry();
        }
        return polygon;
    }
}
