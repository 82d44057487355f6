package geometry;

import java.awt.geom.Point2D;

import org.jogamp.vecmath.Point2f;
import org.jogamp.vecmath.Tuple2d;
import org.jogamp.vecmath.Tuple2f;
import org.jogamp.vecmath.Tuple3f;

/**
 * 2D point with float storage. Double constructors and setters narrow to float.
 */
public class Point3 extends Point2f {

    private static final long serialVersionUID = 3017418466094135560L;

    /** Depth of the point (a projected point's distance from the screen); 0 for a plain 2D point. */
    public float z;

    public Point3() {}

    public Point3(final float x, final float y, final float z) {
        super(x, y);
        // Only this constructor sets z; every other one leaves it 0.
        this.z = z;
    }

    public Point3(final Tuple2f p) {
        super(p);
    }

    public Point3(final Tuple2d p) {
        super(p);
    }

    /**
     * Keeps x and y and drops z.
     */
    public Point3(final Tuple3f p) {
        // p.z is dropped, so z stays 0.
        super(p.x, p.y);
    }

    public Point3(final float x, final float y) {
        super(x, y);
    }

    public Point3(final double x, final double y) {
        // Each coordinate rounds to the nearest float; precision past about seven digits is lost.
        super((float) x, (float) y);
    }

    public Point3(final float[] p) {
        super(p);
    }

    public Point3(final Point2D p) {
        super((float) p.getX(), (float) p.getY());
    }

    public float getXf() {
        return this.x;
    }

    public float getYf() {
        return this.y;
    }

    public float getZ() {
        return this.z;
    }

    public void setX(final double v) {
        // Narrows to float, like the double constructor; values beyond float range become
        // infinite.
        this.x = (float) v;
    }

    public void setY(final double v) {
        this.y = (float) v;
    }
}
