package unnamed;

import geometry.Point3dExt;
import geometry.Vector3dExt;

/**
 * Picks the axis handles of a gizmo with a ray.
 */
public class Intersector {

    /**
     * Intersects a pick ray with an axis handle: a cylinder from the centre along the direction.
     * @param center centre of the gizmo
     * @param direction direction of the axis
     * @param length length of the handle
     * @param radius radius of the handle
     * @param rayStart start of the pick ray
     * @param rayEnd a far point of the pick ray
     * @param bothSides whether the handle also reaches the other side of the centre
     * @param tolerance extra distance accepted, as a share of the length
     * @return the point of the axis nearest to the ray, null if the ray passes the handle
     */
    public static Point3dExt hitPoint(Point3dExt center, Vector3dExt direction, double length, double radius,
            Point3dExt rayStart, Point3dExt rayEnd, boolean bothSides, double tolerance) {
        Vector3dExt u = new Vector3dExt(direction);
        // A zero direction cannot be normalized, so there is no axis to hit.
        if (u.length() == 0) {
            return null;
        }
        u.normalize();
        Vector3dExt v = new Vector3dExt(rayEnd);
        v.sub(rayStart);
        // When the ray's start and end are the same point there is no ray direction.
        if (v.length() == 0) {
            return null;
        }
        v.normalize();
        Vector3dExt w = new Vector3dExt(center);
        w.sub(rayStart);
        double b = u.dot(v);
        double d = u.dot(w);
        double e = v.dot(w);
        // Both vectors are unit length, so this is one minus the squared cosine of their angle. It
        // goes to zero when the ray runs parallel to the axis, and the formulas below divide by
        // it.
        double denominator = 1 - b * b;
        // The threshold is on the squared sine, so rays within about 1e-6 radians of parallel
        // count as misses.
        if (denominator < 1e-12) {
            return null;
        }
        // parameters of the nearest points on the axis (s) and on the ray (t)
        double s = (b * e - d) / denominator;
        double t = (e - b * d) / denominator;
        // A negative t puts the nearest point behind the ray's start.
        if (t < 0) {
            return null;
        }
        // With both sides the handle spans from -length to length along the axis, otherwise from 0
        // to length.
        double min = bothSides ? -length : 0;
        if (s < min || s > length) {
            return null;
        }
        Point3dExt onAxis = new Point3dExt(center.x + s * u.x, center.y + s * u.y, center.z + s * u.z);
        Point3dExt onRay = new Point3dExt(rayStart.x + t * v.x, rayStart.y + t * v.y, rayStart.z + t * v.z);
        // The accepted distance is the radius plus a share of the length: radius 0.1, length 2 and
        // tolerance 0.05 accept up to 0.2.
        if (onAxis.distance(onRay) > radius + tolerance * length) {
            return null;
        }
        return onAxis;
    }

    /**
     * Whether the box meets what a camera placed by pose sees straight ahead: the box in the camera
     * frame from -width/2 to width/2 across, -height/2 to height/2 up and from near to far in front
     * (along -z).
     */
    public static boolean intersects(BoundingBox2 box, Material2 pose, double width, double height, double near,
            double far) {
        // An invalid box or a missing pose counts as not seen.
        if (!BoundingBox2.isValid(box) || pose == null) {
            return false;
        }
        double minX = Double.POSITIVE_INFINITY, minY = Double.POSITIVE_INFINITY, minZ = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY, maxZ = Double.NEGATIVE_INFINITY;
        // The box corners are taken into the camera frame, and their bounds there are tested
        // against the view box.
        for (Point3dExt corner : box.getCorners(null, false)) {
            Point3dExt q = pose.toLocal(corner.x, corner.y, corner.z);
            minX = Math.min(minX, q.x);
            maxX = Math.max(maxX, q.x);
            minY = Math.min(minY, q.y);
            maxY = Math.max(maxY, q.y);
            minZ = Math.min(minZ, q.z);
            maxZ = Math.max(maxZ, q.z);
        }
        // The test is overlap on each axis. The camera looks along -z, so near 1 and far 10 accept
        // z from -10 to -1.
        return maxX >= -0.5 * width && minX <= 0.5 * width && maxY >= -0.5 * height && minY <= 0.5 * height
                && maxZ >= -far && minZ <= -near;
    }
}
