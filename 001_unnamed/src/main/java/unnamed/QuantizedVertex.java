/*
 * A leaf cell that keeps its centre and edge size and can hold one point. The point is compressed
 * into three signed byte offsets from the centre, each in steps of size/256. setPoint records only
 * the first point it receives. getPoints rebuilds an approximate point from the offsets and
 * returns null until a point has been set. The cell never has children.
 */
package unnamed;

import java.util.List;
import java.util.Map;

public class QuantizedVertex implements Cell
{
	public static final int TYPE_ID = 120;

	private float[] center = new float[3];
	
	private float size = 0;
	private ItemGroup2 owner;
	private int index = -1;
	private Object userData;

	private byte offsetX, offsetY, offsetZ;
	private byte quantized = 0;
	
	public QuantizedVertex()
	{
	}
	
	/**
	 * origin is taken as the cell's minimum corner, so the centre is half a size along each axis:
	 * origin (0,0,0) with size 2 gives centre (1,1,1).
	 */
	public QuantizedVertex(double[] origin, float size)
	{
		setSize(size);
		
		center[0] = (float) (origin[0]+0.5*size);
		center[1] = (float) (origin[1]+0.5*size);
		center[2] = (float) (origin[2]+0.5*size);
	}

	@Override
	public void setSize(double size)
	{
		this.size = (float) size;
	}

	@Override
	public float getX()
	{
		return center[0];
	}

	@Override
	public float getY()
	{
		return center[1];
	}

	@Override
	public float getZ()
	{
		return center[2];
	}

	@Override
	public float getSize()
	{
		return size;
	}

	@Override
	public void setPoint(PositionedColor point)
	{
		// Once quantized is 1, later points are ignored, so the first point set wins.
		if (this.quantized == 1)
			return;

		// offsets are stored in 1/256 of the cell size, clamped to a byte
		double cellSize = size / 256f;
		
		this.quantized = 1;

		// The int cast truncates toward zero and the result is clamped to -128..127, which spans
		// roughly half a cell either side of the centre. With size 256 the step is 1, so an x of
		// centre+10.7 stores 10 and centre+300 stores 127.
		offsetX = (byte) Math.min(Math.max((int) ((point.getX() - center[0]) / cellSize), -128), 127);
		offsetY = (byte) Math.min(Math.max((int) ((point.getY() - center[1]) / cellSize), -128), 127);
		offsetZ = (byte) Math.min(Math.max((int) ((point.getZ() - center[2]) / cellSize), -128), 127);		
	}

	@Override
	public List<PositionedColor> getPoints()
	{
		// No point has been quantized yet, so there is nothing to rebuild.
		if (this.quantized != 1)
			return null;
		
		double cellSize = size / 256f;
		
		// The rebuilt point is off from the original by less than one step per axis, except where
		// clamping cut the offset short.
		return CollectionUtil.listOf(new BasePoint3D(center[0] + offsetX * cellSize, center[1] + offsetY * cellSize, center[2] + offsetZ * cellSize));
	}

	@Override
	public boolean hasPoint()
	{
		if (this.quantized == 1)
			return true;
		return false;
	}

	@Override
	public void setIndex(int index)
	{
		this.index = index;
	}

	@Override
	public int getIndex()
	{
		return index;
	}

	@Override
	public ItemGroup2 getOwner()
	{
		return owner;
	}

	@Override
	public void setOwner(ItemGroup2 owner)
	{
		this.owner = owner;
	}

	@Override
	public void setUserData(Object userData)
	{
		this.userData = userData;
	}

	@Override
	public Object getUserData()
	{
		return userData;
	}

	@Override
	public Map<Integer, Cell> getChildren()
	{
		return null;
	}

	@Override
	public void setChildren(Map<Integer, Cell> cells)
	{
	}

	private int groupId;
	private ConfigMap attributes;
	private Map<Integer, Cell> neighbors;

	@Override
	public int getGroupId()
	{
		return groupId;
	}

	@Override
	public void setGroupId(int groupId)
	{
		this.groupId = groupId;
	}

	@Override
	public ConfigMap getAttributes()
	{
		return attributes;
	}

	@Override
	public void setAttributes(ConfigMap attributes)
	{
		this.attributes = attributes;
	}

	@Override
	public void setNeighbors(Map<Integer, Cell> neighbors)
	{
		this.neighbors = neighbors;
	}

	@Override
	public Map<Integer, Cell> getNeighbors()
	{
		return neighbors;
	}
}
