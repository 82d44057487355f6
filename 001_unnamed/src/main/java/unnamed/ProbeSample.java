package unnamed;

/**
 *
 * intermediate data-structure.
 */
class ProbeSample
{
	public PositionedColor bounds;
	public double distance;

	// nearest // closest in 2d
	public double screenX, screenY;

	final DataNode2 owner;
	ProbeSample(DataNode2 d)
	{
		this.owner = d;
	}
}
