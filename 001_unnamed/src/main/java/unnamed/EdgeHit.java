package unnamed;

import geometry.Point3dExt;

/**
 * The edge of a polygon nearest to a point: the index of its first corner, the nearest point on it and its
 * distance.
 */
public class EdgeHit {

    /**
     * For the closing edge of a closed polygon this is the index of the last corner.
     */
    private final int index;
    private final Point3dExt point;
    private final double distance;

    public EdgeHit(int index, Point3dExt point, double distance) {
        this.index = index;
        this.point = point;
        this.distance = distance;
    }

    /** index of the corner the edge starts at */
    public int getIndex() {
        return index;
    }

    /** the point of the edge nearest to the query point */
    public Point3dExt getPoint() {
        return point;
    }

    /**
     * Distance from the query point to getPoint().
     */
    public double getDistance() {
        return distance;
    }
}
