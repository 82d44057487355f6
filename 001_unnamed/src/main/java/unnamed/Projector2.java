package unnamed;

import geometry.Point3dExt;
import geometry.Vector3Ext;

/**
 * Projects the view ray onto the ring handles of the turn gizmo: each ring lies in the plane through
 * the gizmo's centre perpendicular to its axis.
 */
public final class Projector2 {

    private Projector2() {
    }

    /**
     * Where the ray through rayOrigin and rayPoint meets the ring of the given radius about the
     * axis through center, within band of the ring's line; null when it misses. A ray seen nearly
     * edge-on (the cosine between the ray and the ring's plane below depth) is taken at the point of
     * the ring's plane nearest to it. With forwardOnly, a meeting behind rayOrigin is a miss.
     */
    public static Point3dExt projectHandle(Point3dExt center, Vector3Ext axis, double radius, double band,
            Point3dExt rayOrigin, Point3dExt rayPoint, boolean forwardOnly, double depth) {
        // A zero axis has no plane to normalize into, so it is a miss like a missing point.
        if (center == null || axis == null || rayOrigin == null || rayPoint == null || axis.length() == 0.0) {
            return null;
        }
        Vector3Ext n = new Vector3Ext(axis);
        n.normalize();
        Vector3Ext dir = new Vector3Ext(rayPoint.x - rayOrigin.x, rayPoint.y - rayOrigin.y, rayPoint.z - rayOrigin.z);
        // When rayOrigin equals rayPoint there is no direction to follow.
        if (dir.length() == 0.0) {
            return null;
        }
        dir.normalize();
        Vector3Ext toCenter = new Vector3Ext(center.x - rayOrigin.x, center.y - rayOrigin.y, center.z - rayOrigin.z);
        double facing = dir.dot(n);
        double t;
        if (Math.abs(facing) < depth) {
            // edge-on: the point of the ray nearest to the centre
            t = toCenter.dot(dir);
        } else {
            // dir is unit length, so t is a world distance. For example, origin (0,0,5), dir
            // (0,0,-1), centre at the origin and axis z give -5 / -1 = 5.
            t = toCenter.dot(n) / facing;
        }
        if (forwardOnly && t < 0.0) {
            return null;
        }
        Point3dExt hit = new Point3dExt(rayOrigin.x + t * dir.x, rayOrigin.y + t * dir.y, rayOrigin.z + t * dir.z);
        Vector3Ext offset = new Vector3Ext(hit.x - center.x, hit.y - center.y, hit.z - center.z);
        double along = offset.dot(n);
        // This removes the part along the axis, leaving the radial offset in the ring's plane.
        offset.scaleAdd(-along, n, offset);
        double distance = offset.length();
        // along stays near zero for a plane hit, but in the edge-on case it can be large, so it is
        // checked against band too.
        if (Math.abs(distance - radius) > band || Math.abs(along) > band) {
            return null;
        }
        // On the axis there is no radial direction to scale along; this is reached only when
        // radius is within band of zero.
        if (distance == 0.0) {
            return hit;
        }
        // This snaps onto the ring: radius 2 and distance 2.1 scale offset by about 0.952.
        offset.scale(radius / distance);
        return new Point3dExt(center.x + offset.x, center.y + offset.y, center.z + offset.z);
    }
}
