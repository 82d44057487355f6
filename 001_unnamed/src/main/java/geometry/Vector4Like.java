package geometry;

/**
 * A 4D vector whose coordinates can be read and written in double or float precision.
 */
public interface Vector4Like {

    double getX();

    double getY();

    double getZ();

    double getW();

    float getXf();

    float getYf();

    float getZf();

    float getWf();

    /**
     * Setters come in double and float overloads; a call resolves on the argument's static type,
     * and an int picks the float one.
     */
    void setX(double v);

    void setY(double v);

    void setZ(double v);

    void setW(double v);

    void setX(float v);

    void setY(float v);

    void setZ(float v);

    void setW(float v);

    double getLength();

    double getLengthSquared();

    void normalizeInPlace();

    /** Sets this vector to other scaled to unit length. */
    void normalizeFrom(Vector4Like other);

    boolean equalsTuple(EqualityTarget target);
}
