package geometry;

/**
 * A 2D vector in double or float storage: its coordinates in both precisions, its length, and
 * normalising. The double vectors implement the double operations, the float vectors the F ones;
 * the other precision is computed from the coordinates.
 */
public interface AbstractDockable {

    double getXd();

    double getYd();

    float getXf();

    float getYf();

    void setXd(double x);

    void setYd(double y);

    void setXf(float x);

    void setYf(float y);

    default double computeLength() {
        return Math.sqrt(computeLengthSquared());
    }

    /**
     * All length methods work from the double getters, so float storage is widened before
     * squaring.
     */
    default double computeLengthSquared() {
        return getXd() * getXd() + getYd() * getYd();
    }

    /**
     * Computed in double and then narrowed, so the float and double lengths agree to float
     * precision.
     */
    default float computeLengthF() {
        return (float) computeLength();
    }

    default float computeLengthSquaredF() {
        return (float) computeLengthSquared();
    }

    /** Scales the vector to length 1. */
    default void normalizeSelf() {
        // A zero vector has length 0, so both coordinates become NaN (0 / 0).
        double length = computeLength();
        setXd(getXd() / length);
        setYd(getYd() / length);
    }

    /**
     * The float variant works in double precision through the double setters.
     */
    default void normalizeSelfF() {
        normalizeSelf();
    }

    /** Sets this vector to the other one scaled to length 1. */
    default void normalizeFrom(AbstractDockable other) {
        // Copies first and then normalises in place, so other may be this vector itself.
        setXd(other.getXd());
        setYd(other.getYd());
        normalizeSelf();
    }

    default void normalizeFromF(AbstractDockable other) {
        normalizeFrom(other);
    }

    default void scale(double factor) {
        setXd(getXd() * factor);
        setYd(getYd() * factor);
    }
}
