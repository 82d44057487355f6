/*
 * A 2D point stored in double that serves as both a PointA and a Vector2. The float getters,
 * floatX and floatY narrow it by a cast, and the float setters widen the value into the double
 * fields.
 */
package geometry;

import java.awt.geom.Point2D;

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Tuple2d;
import org.jogamp.vecmath.Tuple2f;

/**
 * 2D point with double storage. Float getters narrow to float.
 */
public class Point22 extends Point2d implements PointA, Vector2 {

    private static final long serialVersionUID = -2893716404716258733L;

    public Point22() {}

    public Point22(final Tuple2d p) {
        super(p);
    }

    public Point22(final Tuple2f p) {
        super(p);
    }

    public Point22(final double x, final double y) {
        super(x, y);
    }

    public Point22(final double[] p) {
        super(p);
    }

    public Point22(final Point2D p) {
        super(p.getX(), p.getY());
    }

    @Override
    public float getXf() {
        return (float) this.x;
    }

    @Override
    public float getYf() {
        return (float) this.y;
    }

    /**
     * Widening float to double is exact, so a float passed here reads back unchanged through getX.
     */
    @Override
    public void setX(final float v) {
        this.x = v;
    }

    @Override
    public void setY(final float v) {
        this.y = v;
    }

    public float floatX() {
        return (float) this.x;
    }

    public float floatY() {
        return (float) this.y;
    }
}
