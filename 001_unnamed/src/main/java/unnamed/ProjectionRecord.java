/*
 * Holds one node's screen-projection results; sentinel values mark it unresolved until a maximum
 * distance is written.
 */
package unnamed;

/**
 *
 * intermediate data-structure.
 */
class ProjectionRecord
{
	public PositionedColor bounds;

	// simple
	public double screenX, screenY;
	public double minDistance, maxDistance;
	public double depth;

	// advanced detail
	public double weight;
	public double maxSize;

	final DataNode2 owner;

	ProjectionRecord(DataNode2 d)
	{
		this.owner = d;
        // Starts at infinity so the first measured distance becomes the minimum.
        minDistance = Double.POSITIVE_INFINITY;
    	maxDistance = -1;
        screenX = -1;
	}
	
	public boolean isResolved() { return maxDistance != -1; }

}
