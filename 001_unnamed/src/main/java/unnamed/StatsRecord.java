/*
 * Groups public, mutable statistics for one item: several Point3dExt statistics, bounding and
 * reference vectors, a scale, a category pair, and an integer index and count.
 */
package unnamed;

import geometry.Point2iExt;
import geometry.Point3dExt;
import geometry.Vector3Ext;

public class StatsRecord {
    public Point3dExt xStats;
    public Point3dExt yStats;
    public Vector3Ext minPoint;
    public Vector3Ext maxPoint;
    public double scale;
    public Point3dExt sizeStats;
    public Point3dExt areaStats;
    public Point3dExt volumeStats;
    public Point3dExt densityStats;
    public Point3dExt rateStats;
    public Point3dExt ratioStats;
    public Point2iExt category;
    public Vector3Ext centroid;
    public Vector3Ext origin;
    public int index;
    public int count;
}
