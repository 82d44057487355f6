/*
 * Holds public, mutable segment vectors, coefficients, a source point, a tracker and two integer
 * counters; only same-package code can construct it.
 */
package unnamed;

import geometry.Point3dExt;
import geometry.Vector3dExt;

public class RootSearchState
{
    public Vector3dExt[] segments;
    public double[] coefficients;
    public Point3dExt source;
    public BoundingBox2 tracker;
    public int index;
    public int count;

    RootSearchState()
    {
        this.tracker = null;
    }
}
