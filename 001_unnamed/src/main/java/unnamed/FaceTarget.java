package unnamed;

import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Vector3Ext;

import java.util.ArrayList;
import java.util.List;

/**
 * A planar face an export run found: its outline, in the space of the geometry it was found in, and the normal of
 * its plane. It opens as a polygon shape over the outline, moved by the face's transform.
 */
public class FaceTarget extends Target2 {

    private final List<Point3fExt> outline = new ArrayList<>();
    private final Vector3Ext normal;

    public FaceTarget(String name, StringListStore log, List<? extends Point3fExt> outline, Vector3Ext normal) {
        super(name, log);
        for (Point3fExt p : outline) {
            this.outline.add(new Point3fExt(p));
        }
        this.normal = normal != null ? new Vector3Ext(normal) : null;
    }

    /** The normal of the face's plane; null when it is not known. */
    public Vector3Ext getNormal() {
        return normal;
    }

    @Override
    public List<Point3fExt> listChildren(boolean closed) {
        List<Point3fExt> points = new ArrayList<>();
        for (Point3fExt p : outline) {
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
    public FaceTarget simplified(double tolerance) {
        List<Point3fExt> kept = GroupFace.dropCollinear(outline, tolerance);
        if (kept == null) {
            return null;
        }
        FaceTarget face = new FaceTarget(getName(), log, kept, normal);
        face.transform.set(transform);
        face.properties.putAll(properties);
        face.value = value;
        face.flags = flags;
        face.group = group;
        face.fill = fill;
        return face;
    }

    @Override
    protected Entity2 buildMesh(boolean axisNeeded, AppContext3 app, Geometry2 geometry, boolean hasBounds,
            boolean boundsOnly) {
        if (outline.size() < 3) {
            return null;
        }
        FaceShape shape = new FaceShape(app, geometry);
        shape.setOutline(listChildren(false), null, !boundsOnly);
        return shape;
    }
}
