/*
 * Read and write access to a 2D point in either precision, with defaults that copy it into vecmath
 * points and measure Euclidean distance in double.
 */
package geometry;

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point2f;

/**
 * Read and write view of a 2D point's coordinates, in double or float.
 */
public interface PointA {

    double getX();

    double getY();

    float getXf();

    float getYf();

    void setX(double v);

    void setY(double v);

    void setX(float v);

    void setY(float v);

    default Point2d asPoint2d() {
        return new Point2d(getX(), getY());
    }

    default Point2f asPoint2f() {
        return new Point2f(getXf(), getYf());
    }

    default double distanceTo(final PointA other) {
        return Math.sqrt(distanceSquaredTo(other));
    }

    /**
     * Skips the square root. For example, from (0,0) to (3,4) this gives 25, where distanceTo
     * gives 5.
     */
    default double distanceSquaredTo(final PointA other) {
        final double dx = getX() - other.getX();
        final double dy = getY() - other.getY();
        return dx * dx + dy * dy;
    }
}
