package unnamed;

import geometry.Matrix4dExt;
import geometry.Point22;
import geometry.Point3dExt;
import geometry.Vector3dExt;

import java.util.List;
import java.util.Objects;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Group;
import org.jogamp.java3d.LineArray;
import org.jogamp.java3d.Shape3D;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Tuple3d;

/**
 * The pyramid a perspective camera sees: its eye point, viewing direction and up vector, the half opening angles
 * across and up, and the near and far distances. Points are tested in the camera frame (x to the right, y up, z
 * along the viewing direction); projecting divides x and y by z, onto the image plane at distance 1.
 */
public class ViewFrustum {

    private final Point3dExt center;
    private final Vector3dExt direction;
    private final Vector3dExt up;
    private final Vector3dExt right;
    private final double halfX;
    private final double halfY;
    private final double near;
    private final double far;

    /**
     * @param center    the eye point
     * @param direction the viewing direction
     * @param up        the up direction (made square to the viewing direction)
     * @param halfX     half the opening angle across, in radians
     * @param halfY     half the opening angle up, in radians
     * @param near      distance of the near plane
     * @param far       distance of the far plane
     */
    public ViewFrustum(Point3dExt center, Vector3dExt direction, Vector3dExt up, double halfX, double halfY,
            double near, double far) {
        this.center = new Point3dExt(center);
        this.direction = new Vector3dExt(direction);
        // Unit length, so the z of a point in the camera frame is its distance along the view.
        this.direction.normalize();
        this.right = new Vector3dExt();
        // right = direction × up, normalized; up needn't be unit or square, but must not be
        // parallel to the direction, or right has no length.
        this.right.cross(this.direction, up);
        this.right.normalize();
        this.up = new Vector3dExt();
        // up rebuilt from two perpendicular unit vectors, so it is unit and square to both.
        this.up.cross(this.right, this.direction);
        this.halfX = halfX;
        this.halfY = halfY;
        this.near = near;
        this.far = far;
    }

    /** The frustum moved by the transform: eye as a point, directions as vectors. */
    public ViewFrustum(ViewFrustum other, Matrix4dExt transform) {
        // The constructor derives right and up again from the moved vectors and normalizes the
        // direction, so the frame stays orthonormal.
        this(transformed(other.center, transform), transformed(other.direction, transform),
                transformed(other.up, transform), other.halfX, other.halfY, other.near, other.far);
    }

    private static Point3dExt transformed(Point3dExt p, Matrix4dExt m) {
        Point3dExt out = new Point3dExt(p);
        // A null transform leaves a plain copy.
        if (m != null) {
            m.transform(out);
        }
        return out;
    }

    private static Vector3dExt transformed(Vector3dExt v, Matrix4dExt m) {
        Vector3dExt out = new Vector3dExt(v);
        if (m != null) {
            m.transform(out);
        }
        return out;
    }

    public Point3dExt getCenter() {
        // The getters return copies, so callers can't move the frustum.
        return new Point3dExt(center);
    }

    public Vector3dExt getDirection() {
        return new Vector3dExt(direction);
    }

    public Vector3dExt getUpVector() {
        return new Vector3dExt(up);
    }

    /** The full opening angles, across (x) and up (y), in radians. */
    public Point22 getFieldOfView() {
        // halfX 0.5 gives 1.0 across.
        return new Point22(2 * halfX, 2 * halfY);
    }

    public double getNearDistance() {
        return near;
    }

    public double getFarDistance() {
        return far;
    }

    /** The size at distance 1 that one of the given number of pixels across the view covers. */
    public double scaleFor(int width) {
        // The section at distance 1 is 2·tan(halfX) wide. halfX π/4 and 800 pixels give 2/800 =
        // 0.0025; a width of 0 or less gives 0.
        return width <= 0 ? 0 : 2 * Math.tan(halfX) / width;
    }

    /** The point in the camera frame: x to the right, y up, z along the viewing direction. */
    public Point3dExt toCameraFrame(Tuple3d p) {
        // Dot products with the three unit axes; correct only because right, up and direction are
        // orthonormal.
        double dx = p.x - center.x, dy = p.y - center.y, dz = p.z - center.z;
        return new Point3dExt(dx * right.x + dy * right.y + dz * right.z, dx * up.x + dy * up.y + dz * up.z,
                dx * direction.x + dy * direction.y + dz * direction.z);
    }

    /**
     * The signed distances of a point in the camera frame to the six bounding planes, positive inside: near, far,
     * right, left, top, bottom.
     */
    private double[] planeDistances(Point3dExt q) {
        // The side planes pass through the eye. The right plane's inward normal is (-cos halfX, 0,
        // sin halfX), so z·sin - x·cos > 0 when x/z < tan(halfX). halfX 45° and q (1,0,2) give
        // 0.707·2 - 0.707 = 0.707, inside.
        double cx = Math.cos(halfX), sx = Math.sin(halfX), cy = Math.cos(halfY), sy = Math.sin(halfY);
        return new double[] { q.z - near, far - q.z, q.z * sx - q.x * cx, q.z * sx + q.x * cx,
                q.z * sy - q.y * cy, q.z * sy + q.y * cy };
    }

    public boolean containsPoint(Tuple3d p) {
        for (double d : planeDistances(toCameraFrame(p))) {
            // A point on a plane (distance 0) counts as inside.
            if (d < 0) {
                return false;
            }
        }
        return true;
    }

    /** The normal of the view plane: the viewing direction. */
    public Vector3dExt getNormal() {
        return getDirection();
    }

    /** True unless the sphere of that radius around (x, y, z) lies wholly outside one of the bounding planes. */
    public boolean contains(double x, double y, double z, double radius) {
        return intersectsSphere(new Point3dExt(x, y, z), radius);
    }

    /** True unless the sphere lies wholly outside one of the bounding planes. */
    public boolean intersectsSphere(Point3dExt sphereCenter, double radius) {
        for (double d : planeDistances(toCameraFrame(sphereCenter))) {
            // Each plane is tested on its own, so a sphere beyond a corner that crosses no single
            // plane still counts.
            if (d < -radius) {
                return false;
            }
        }
        return true;
    }

    /**
     * How the box lies in the frustum: included when all its corners are inside, excluded when all lie outside one
     * bounding plane, partly otherwise; unknown for an invalid box.
     */
    public InclusionMode classify(BoundingBox2 box) {
        if (!BoundingBox2.isValid(box)) {
            return InclusionMode.UNKNOWN;
        }
        List<Point3dExt> corners = box.getCorners(null, false);
        // Corners outside each plane, counted per plane. A box is excluded only when all corners
        // lie beyond the same plane; corners beyond different planes give PARTIALLY even if the
        // box misses the frustum.
        int[] outside = new int[6];
        int inside = 0;
        for (Point3dExt corner : corners) {
            double[] d = planeDistances(toCameraFrame(corner));
            boolean in = true;
            for (int i = 0; i < d.length; i++) {
                if (d[i] < 0) {
                    outside[i]++;
                    in = false;
                }
            }
            if (in) {
                inside++;
            }
        }
        if (inside == corners.size()) {
            return InclusionMode.INCLUDED;
        }
        for (int count : outside) {
            if (count == corners.size()) {
                return InclusionMode.EXCLUDED;
            }
        }
        return InclusionMode.PARTIALLY;
    }

    public boolean intersects(BoundingBox2 box) {
        InclusionMode mode = classify(box);
        return mode == InclusionMode.INCLUDED || mode == InclusionMode.PARTIALLY;
    }

    /** The section of the frustum on the image plane at distance 1. */
    public Bounds getBounds() {
        double tx = Math.tan(halfX), ty = Math.tan(halfY);
        // halfX = halfY = π/4 gives -1..1 both ways.
        return new Bounds().includePoint(-tx, -ty).includePoint(tx, ty);
    }

    /** The area of the frustum's section on the image plane at distance 1. */
    public double getProjectedArea() {
        // (2·tan halfX)·(2·tan halfY); π/4 both ways gives 4.
        return 4 * Math.tan(halfX) * Math.tan(halfY);
    }

    /**
     * Adds the corners of the box, projected onto the image plane at distance 1, to the bounds. False (and nothing
     * added) when a corner lies on or behind the near plane, where it can't be projected.
     */
    public boolean projectInto(BoundingBox2 box, Bounds bounds) {
        if (!BoundingBox2.isValid(box)) {
            return false;
        }
        List<Point3dExt> corners = box.getCorners(null, false);
        double[][] projected = new double[corners.size()][];
        for (int i = 0; i < corners.size(); i++) {
            Point3dExt q = toCameraFrame(corners.get(i));
            // A negative near would let z reach 0 or below; the second test keeps the division
            // below from blowing up or flipping sides.
            if (q.z <= near || q.z <= 0) {
                return false;
            }
            projected[i] = new double[] { q.x / q.z, q.y / q.z };
        }
        // Bounds change only after every corner has projected, so a false return leaves them
        // untouched.
        for (double[] p : projected) {
            bounds.includePoint(p[0], p[1]);
        }
        return true;
    }

    /** A group holding the frustum's edges as lines, made to be updated with {@link #updateNode(BranchGroup)}. */
    public BranchGroup buildNode() {
        BranchGroup group = new BranchGroup();
        // A live group's children may only be read, replaced or added with these capabilities;
        // updateNode needs them.
        group.setCapability(Group.ALLOW_CHILDREN_READ);
        group.setCapability(Group.ALLOW_CHILDREN_WRITE);
        group.setCapability(Group.ALLOW_CHILDREN_EXTEND);
        group.setCapability(BranchGroup.ALLOW_DETACH);
        group.addChild(edgesBranch());
        return group;
    }

    /** Replaces the lines of a group made by {@link #buildNode()} with this frustum's edges. */
    public void updateNode(BranchGroup group) {
        group.removeAllChildren();
        group.addChild(edgesBranch());
    }

    private BranchGroup edgesBranch() {
        BranchGroup branch = new BranchGroup();
        // ALLOW_DETACH lets removeAllChildren take this branch out while the group is live.
        branch.setCapability(BranchGroup.ALLOW_DETACH);
        branch.addChild(createEdges());
        return branch;
    }

    private Shape3D createEdges() {
        Point3d[] nearCorners = cornersAt(near);
        Point3d[] farCorners = cornersAt(far);
        // 24 vertices, 12 segments: each pass writes one near edge, one far edge and the edge
        // joining them (6 vertices).
        LineArray lines = new LineArray(24, LineArray.COORDINATES);
        int k = 0;
        for (int i = 0; i < 4; i++) {
            lines.setCoordinate(k++, nearCorners[i]);
            // The modulo closes each rectangle from the last corner back to the first.
            lines.setCoordinate(k++, nearCorners[(i + 1) % 4]);
            lines.setCoordinate(k++, farCorners[i]);
            lines.setCoordinate(k++, farCorners[(i + 1) % 4]);
            lines.setCoordinate(k++, nearCorners[i]);
            lines.setCoordinate(k++, farCorners[i]);
        }
        return new Shape3D(lines);
    }

    /** The four corners of the section at the given distance, in world coordinates, going round. */
    private Point3d[] cornersAt(double distance) {
        double w = distance * Math.tan(halfX), h = distance * Math.tan(halfY);
        // The corners go round (-,-), (+,-), (+,+), (-,+), so neighbours share an edge.
        double[][] signs = { { -1, -1 }, { 1, -1 }, { 1, 1 }, { -1, 1 } };
        Point3d[] out = new Point3d[4];
        for (int i = 0; i < 4; i++) {
            double x = signs[i][0] * w, y = signs[i][1] * h;
            out[i] = new Point3d(center.x + direction.x * distance + right.x * x + up.x * y,
                    center.y + direction.y * distance + right.y * x + up.y * y,
                    center.z + direction.z * distance + right.z * x + up.z * y);
        }
        return out;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ViewFrustum f)) {
            return false;
        }
        // Exact double comparison; right is left out because it follows from direction and up.
        return center.equals(f.center) && direction.equals(f.direction) && up.equals(f.up) && halfX == f.halfX
                && halfY == f.halfY && near == f.near && far == f.far;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals.
        return Objects.hash(center, direction, up, halfX, halfY, near, far);
    }

    /**
     * The width of the frustum's section on the image plane over its height: a view that many pixels
     * across is the width divided by this many pixels high.
     */
    public double getPixelSize() {
        // tan(halfX) 1.6 over tan(halfY) 0.9 gives about 1.78: 1920 pixels across is 1080 high. A
        // zero halfY gives 0.
        double ty = Math.tan(halfY);
        return ty == 0 ? 0 : Math.tan(halfX) / ty;
    }

    /** The world point of the image plane at distance 1 with the plane coordinates (x to the right, y up). */
    public Point3dExt pointOnSurface(Point22 p) {
        // The direction is unit, so center + direction is the plane's centre, the image of (0,0).
        return new Point3dExt(center.x + direction.x + p.x * right.x + p.y * up.x,
                center.y + direction.y + p.x * right.y + p.y * up.y,
                center.z + direction.z + p.x * right.z + p.y * up.z);
    }

    /** Where the point projects on the image plane at distance 1; null for a point on or behind the eye. */
    public Point22 projectPoint(Tuple3d p) {
        Point3dExt q = toCameraFrame(p);
        // Points in front of the eye but nearer than the near plane still project.
        if (q.z <= 0) {
            return null;
        }
        return new Point22(q.x / q.z, q.y / q.z);
    }
}
