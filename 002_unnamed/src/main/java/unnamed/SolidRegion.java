package unnamed;

import annotations.Nullable2;
import geometry.Matrix4dExt;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Transform;

/**
 * The ball of a solid (a sphere) as a region that limits a layer: its centre and world radius give the signed
 * distance, negative inside. The region follows the solid: moving the region moves the solid. A ball has no
 * placemark nodes.
 */
public class SolidRegion implements Scope2 {

    private final SolidBase solid;

    public SolidRegion(SolidBase solid) {
        this.solid = solid;
    }

    public SolidBase getSolid() {
        return solid;
    }

    @Override
    public boolean isInside(double x, double y, double z) {
        // Points on the sphere count as inside.
        return distanceAt(x, y, z) <= 0;
    }

    /** Distance from the point to the sphere: negative inside, zero on it, positive outside. */
    @Override
    public double distanceAt(double x, double y, double z) {
        Point3dExt center = solid.getCenterPointD();
        double dx = x - center.x;
        double dy = y - center.y;
        double dz = z - center.z;
        // Distance to the centre minus the radius: with the centre at the origin and radius 2, the
        // point (3, 0, 0) gives 1.
        return Math.sqrt(dx * dx + dy * dy + dz * dz) - solid.computeRadius(false);
    }

    @Override
    public double clampedDistance(double x, double y, double z) {
        // Zero for every point inside or on the ball.
        return Math.max(0, distanceAt(x, y, z));
    }

    @Override
    public double planeDistance(double x, double y, double z) {
        return distanceAt(x, y, z);
    }

    @Override
    public double minDistance(BoundingBox2 box) {
        // An invalid box gives positive infinity. Only the corners are measured, not the box's
        // nearest point.
        double min = Double.POSITIVE_INFINITY;
        if (BoundingBox2.isValid(box)) {
            for (Point3fExt corner : box.getCorners(false)) {
                min = Math.min(min, distanceAt(corner.x, corner.y, corner.z));
            }
        }
        return min;
    }

    /** INCLUDED when all corners of the box are inside, EXCLUDED when the box misses the ball, else PARTIALLY. */
    @Override
    public InclusionMode classify(BoundingBox2 box) {
        // An invalid box is left unclassified rather than treated as excluded.
        if (!BoundingBox2.isValid(box)) {
            return InclusionMode.UNKNOWN;
        }
        int inside = 0;
        Point3fExt[] corners = box.getCorners(false);
        for (Point3fExt corner : corners) {
            if (isInside(corner.x, corner.y, corner.z)) {
                inside++;
            }
        }
        // The ball is convex, so a box whose corners all lie in it lies wholly in it.
        if (inside == corners.length) {
            return InclusionMode.INCLUDED;
        }
        // the point of the box nearest to the centre decides whether the box meets the ball
        Point3dExt center = solid.getCenterPointD();
        Point3dExt min = box.getMin();
        Point3dExt max = box.getMax();
        // Clamping the centre into the box on each axis gives the nearest point; for example,
        // min.x 0, max.x 4 and centre x 6 give 4.
        double nx = Math.max(min.x, Math.min(center.x, max.x));
        double ny = Math.max(min.y, Math.min(center.y, max.y));
        double nz = Math.max(min.z, Math.min(center.z, max.z));
        return isInside(nx, ny, nz) ? InclusionMode.PARTIALLY : InclusionMode.EXCLUDED;
    }

    /** The solid's placement. */
    @Override
    public Transform getBox() {
        return solid.getTransform();
    }

    @Override
    public void setBox(Transform box) {
        // Setting the box moves the solid itself.
        solid.setPosition(box);
    }

    @Override
    public Transform buildTransform(Matrix4dExt matrix, PropertyMap properties, boolean flag1, boolean flag2, boolean flag3) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Transform buildSimpleTransform(Matrix4dExt matrix, PropertyMap properties, boolean flag1, boolean flag2) {
        throw new UnsupportedOperationException();
    }

    /** Moves the ball's centre to the point. */
    @Override
    public boolean setPoint(float x, float y, float z, boolean animate) {
        // Always reports success.
        solid.setLocation(x, y, z);
        return true;
    }

    @Override
    public Point3fExt getOrigin() {
        return solid.getCenterPoint();
    }

    /**
     * With size and capacity always 0, every node lookup answers null, and setNode throws.
     */
    @Override
    public Placemark getNode(int k) {
        return null;
    }

    @Override
    public void setNode(int k, @Nullable2 Placemark point) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getLevel() {
        return 0;
    }

    @Override
    public Placemark findNode(int k) {
        return null;
    }

    @Override
    public int size() {
        return 0;
    }

    @Override
    public int capacity() {
        return 0;
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public boolean contains(int k) {
        return false;
    }
}
