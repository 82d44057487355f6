package unnamed;

import geometry.Point3dExt;
import geometry.Tuple3;
import geometry.Vector3dExt;

import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Vector3d;

/**
 * A lens frame: an eye point and an orthonormal basis (right, up, back; the lens looks along -back). Points are
 * projected onto the lens plane by their right and up coordinates; their depth is the back coordinate, negative
 * in front of the lens.
 */
public class LensFrame extends Material2 {

    private final Point3dExt eye = new Point3dExt();
    private final Vector3dExt right = new Vector3dExt(1, 0, 0);
    private final Vector3dExt up = new Vector3dExt(0, 1, 0);
    private final Vector3dExt back = new Vector3dExt(0, 0, 1);

    @Override
    public void setOrigin(Tuple3d origin) {
        super.setOrigin(origin);
        // The eye is kept equal to the origin.
        eye.set(origin);
    }

    public Point3dExt getEye() {
        // The getters return copies, so the basis changes only through setBasis and setDirection.
        return new Point3dExt(eye);
    }

    public Vector3dExt getRight() {
        return new Vector3dExt(right);
    }

    public Vector3dExt getUp() {
        return new Vector3dExt(up);
    }

    /** the viewing direction, -back */
    public Vector3dExt getForward() {
        Vector3dExt forward = new Vector3dExt(back);
        forward.negate();
        return forward;
    }

    /**
     * Sets the basis from its right and up axes; back is their cross product.
     * @param newRight right axis
     * @param newUp up axis
     * @param normalize scale the given axes to unit length
     * @param orthogonalize make up perpendicular to right
     */
    public void setBasis(Vector3d newRight, Vector3d newUp, boolean normalize, boolean orthogonalize) {
        right.set(newRight);
        up.set(newUp);
        if (normalize) {
            right.normalize();
            up.normalize();
        }
        if (orthogonalize) {
            Vector3dExt along = new Vector3dExt(right);
            // Removes up's part along right. Dividing by right's squared length means right need
            // not be of unit length, but it must not be zero.
            along.scale(up.dot(right) / right.lengthSquared());
            up.sub(along);
            up.normalize();
        }
        // With an orthonormal right and up, back is a unit vector and the frame is right-handed:
        // (1,0,0) × (0,1,0) = (0,0,1).
        back.cross(right, up);
        // With neither flag set, back keeps the length |right|·|up|·sin of their angle.
        if (normalize || orthogonalize) {
            back.normalize();
        }
    }

    /**
     * Sets the back axis; right and up are chosen perpendicular to it, up as close to +z as possible.
     * @param newBack the back axis (the lens looks the other way)
     * @param keepUp keep the current up axis when it is not parallel to the new back axis
     */
    public void setDirection(Vector3d newBack, boolean keepUp) {
        back.set(newBack);
        // newBack must not be zero.
        back.normalize();
        Vector3dExt reference = keepUp ? new Vector3dExt(up) : new Vector3dExt(0, 0, 1);
        // A reference within about 2.6° of back (|cos| > 0.999) gives a tiny cross product, so
        // another axis is used: x, unless back is close to x.
        if (Math.abs(reference.dot(back)) > 0.999) {
            reference = Math.abs(back.x) < 0.9 ? new Vector3dExt(1, 0, 0) : new Vector3dExt(0, 1, 0);
        }
        // For example, back (0,-1,0) with reference +z gives right (1,0,0), then up (0,0,1).
        // Taking up as back × right keeps the frame right-handed.
        right.cross(reference, back);
        right.normalize();
        up.cross(back, right);
        up.normalize();
    }

    private double along(Tuple3 p, Vector3d axis) {
        // The dot product of p − eye with the axis: for a unit axis, the signed distance of the
        // point along it.
        return (p.getXd() - eye.x) * axis.x + (p.getYd() - eye.y) * axis.y + (p.getZd() - eye.z) * axis.z;
    }

    public double projectX(Tuple3 p) {
        return along(p, right);
    }

    public double projectY(Tuple3 p) {
        return along(p, up);
    }

    /** the back coordinate of the point: negative in front of the lens */
    public double depthOf(Tuple3 p) {
        return along(p, back);
    }
}
