/*
 * Groups two BufferedImage fields, byte, boolean and int arrays, scalar values and a list of
 * points in one mutable holder with no methods, so callers read and write its public fields
 * directly.
 */
package unnamed;

import geometry.Point4Ext;

import java.awt.image.BufferedImage;
import java.util.List;

/**
 * Image buffers and working arrays
 *
 */
public class PixelBuffer {

	public byte[] imBufX;

	public byte[] maBufX;

	public BufferedImage colorImage;

	public BufferedImage maskImage;

	public boolean[] flags;

	public int[] pixels;

	public int[] counts;

	public int[] channelIndex;

	public int[] starts;

	public int[] ends;

	public int[] labels;

	public double scale;

	public int h;

	public int w;

	public int offsetY;

	public int offsetX;

	public int channels;

	public int cluster;

	public List<Point4Ext> points;

}
