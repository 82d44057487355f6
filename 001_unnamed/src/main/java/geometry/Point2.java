package geometry;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point3f;

/**
 * Read-only view of a 3D point's coordinates in double or float. Tuple3 points (Point3dExt,
 * Point3fExt) are such views.
 */
public interface Point2 {

    double getX();

    double getY();

    double getZ();

    float getXf();

    float getYf();

    float getZf();

    Point3d asPoint3d();

    Point3f asPoint3f();

    /** The point as a new double-precision point. */
    default Point3dExt getPosition() {
        // A new point on each call, so changing it leaves this one alone.
        return new Point3dExt(getX(), getY(), getZ());
    }
}
