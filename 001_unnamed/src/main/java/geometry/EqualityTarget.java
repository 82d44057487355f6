package geometry;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point3f;
import org.jogamp.vecmath.Vector3d;

/**
 * A 3D tuple that points and vectors are compared against: its three coordinates, and copies of
 * it in the vecmath types the comparisons use.
 */
public interface EqualityTarget {

    double getX();

    double getY();

    double getZ();

    default Point3f asPoint3f() {
        // Each coordinate is narrowed to float, so precision beyond float is lost.
        return new Point3f((float) getX(), (float) getY(), (float) getZ());
    }

    default Vector3d asVector3d() {
        // Each call returns a new object; changing it leaves this tuple unchanged.
        return new Vector3d(getX(), getY(), getZ());
    }

    default Point3d toPoint() {
        return new Point3d(getX(), getY(), getZ());
    }

    default Vector3d toVector() {
        return asVector3d();
    }
}
