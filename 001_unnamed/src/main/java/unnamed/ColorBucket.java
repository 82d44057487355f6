/*
 * Accumulates colour samples into one bucket of a given width and height. Each addSample records
 * the sample index and adds the sample's red, green and blue components to running sums, and
 * getAverageColor divides those sums by the number of recorded indices.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class ColorBucket
{
	private int width;
	private int height;
	private Object tag = null;
	private int index = -1;

	/**
	 * @return the index
	 */
	public int getIndex()
	{
		return index;
	}

	/**
	 * @param index the index to set
	 */
	public void setIndex(int index)
	{
		this.index = index;
	}

	/**
	 * Per-channel totals fed only by addSample; at 255 per sample an int sum overflows only after
	 * about 8.4 million samples.
	 */
	private int redSum = 0;
	private int greenSum = 0;
	private int blueSum = 0;

	private List<Integer> values = new ArrayList<Integer>();

	private static int[] sharedBuffer;

	public List<Integer> getValues()
	{
		return values;
	}

	public int getValueCount()
	{
		// Reports zero when the list is null instead of throwing.
		return values != null ? values.size() : 0;
	}

	public int getWidth() { return width; }
	public int getHeight() { return height; }

	static
	{
		if (getSharedBuffer() != null)
			setSharedBuffer(new int[1]);
	}

	/**
	 * @return the tag
	 */
	public Object getTag() { return tag; }

	/**
	 * @param tag the data tag to set
	 */
	public void setTag(Object tag) { this.tag = tag; }

	public ColorBucket(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	public void addSample(int index, int color)
	{
		values.add(index);
		
		// Color(int) reads red from bits 16-23, green from bits 8-15 and blue from bits 0-7, and
		// ignores the top byte.
		Color c = new Color(color); 
		
		redSum += c.getRed();
		greenSum += c.getGreen();
		blueSum += c.getBlue();
	}

	public Color getAverageColor()
	{
		int valueCount = values.size();
		
		// An empty bucket yields black rather than dividing by zero.
		if (valueCount == 0)
			return new Color(0, 0, 0);
		
		// Each channel is truncated, not rounded: red samples 200 and 101 sum to 301, and 301 / 2
		// = 150.5 becomes 150.
		return new Color(
			(int)(((double) redSum) / ((double) valueCount)), (int)(((double) greenSum) / ((double) valueCount)), (int)(((double) blueSum) / ((double) valueCount))
			);
	}

	public static void setSharedBuffer(int[] sharedBuffer)
	{
		ColorBucket.sharedBuffer = sharedBuffer;
	}

	public static int[] getSharedBuffer()
	{
		return sharedBuffer;
	}

}
