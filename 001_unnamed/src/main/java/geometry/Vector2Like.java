package geometry;

/**
 * A 2D vector whose coordinates can be read and written in double or float precision.
 */
public interface Vector2Like {

    double getX();

    double getY();

    float getXf();

    float getYf();

    /**
     * Each setter has a double and a float overload; an int argument resolves to the float one.
     */
    void setX(double v);

    void setY(double v);

    void setX(float v);

    void setY(float v);

    double getLength();

    double getLengthSquared();

    void normalizeInPlace();

    /** Sets this vector to other scaled to unit length. */
    void normalizeFrom(Vector2Like other);
}
