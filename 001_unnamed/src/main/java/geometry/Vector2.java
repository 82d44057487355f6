package geometry;

/**
 * A 2D point taken as the vector from the origin, in double or float precision: what the vector
 * helpers (distances, lengths) accept for planar image and screen positions.
 */
public interface Vector2 extends PointA {

    /** Distance from the origin. */
    default double length() {
        // hypot avoids overflow of the intermediate squares; (3, 4) has length 5.
        return Math.hypot(getX(), getY());
    }

    /** Euclidean distance between this and the other position. */
    default double distance(Vector2 other) {
        return Math.hypot(getX() - other.getX(), getY() - other.getY());
    }
}
