/*
 * Plain holder grouping a segment, its start and end points, and a Runtime.
 */
package unnamed;

import geometry.Point3dExt;

public class ClusterEntry {
	public Entity3 segment;
	public Point3dExt start, end;
	public Runtime context;
}
