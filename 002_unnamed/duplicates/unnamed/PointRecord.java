/*
 * Holds one record as public mutable fields; indices start at -1, distances at positive infinity
 * and object references at null until a caller assigns them.
 */
package unnamed;

import geometry.Point3dExt;

public class PointRecord {

    public Beam startPoint = null, endPoint = null;
    public int startIndex = -1, endIndex = -1;
    public String name = null, description = null;
    public int minIndex = -1, maxIndex = -1;
    public double minDist = Double.POSITIVE_INFINITY, maxDist = Double.POSITIVE_INFINITY, avgDist = Double.POSITIVE_INFINITY;
    public Point3dExt center = null, minCorner = null, maxCorner = null, scale = null, offset = null;
    public ArcSegment material = null;

}
