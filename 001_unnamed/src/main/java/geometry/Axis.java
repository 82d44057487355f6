package geometry;

/**
 * A 3D direction: its coordinates in double and float, its length, and normalising. The vector
 * counterpart of {@link Point2}.
 */
public interface Axis extends EqualityTarget {

    double getX();

    double getY();

    double getZ();

    float getXf();

    float getYf();

    float getZf();

    void setX(double v);

    void setY(double v);

    void setZ(double v);

    /**
     * An int argument selects this float overload, since float is the more specific widening.
     */
    void setX(float v);

    void setY(float v);

    void setZ(float v);

    double getLength();

    double getLengthSquared();

    /** Scales this direction to length 1. */
    void normalize();

    /** Sets this direction to the other one scaled to length 1. */
    void normalizeFrom(Axis other);

    boolean equalsTuple(EqualityTarget target);

    /** Turns the direction around (for a key measured along the reversed X axis of the program's frame). */
    default void alignAxisX() {
        // Negates all three coordinates, not only X; the length is unchanged.
        setX(-getX());
        setY(-getY());
        setZ(-getZ());
    }
}
