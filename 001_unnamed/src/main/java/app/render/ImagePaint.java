/*
 * Wraps a BufferedImage as a Paint that reports the image's transparency and size but cannot
 * create a paint context, so it works only where code draws the image itself, as
 * GraphicsPainter.fillShape does.
 */
package app.render;

import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;

public final class ImagePaint implements Paint
{
	private final BufferedImage image;

	ImagePaint(BufferedImage i)
	{
		image = i;
	}

	@Override
	public int getTransparency()
	{
		return image.getTransparency();
	}

	@Override
	public PaintContext createContext(ColorModel cm, Rectangle dr, Rectangle2D r2d, AffineTransform xform, RenderingHints h)
	{
		// Every call throws UnsupportedOperationException, so any Graphics2D fill or draw made
		// with this as the current paint ends here.
		throw new UnsupportedOperationException(unsupportedMessage);
	}

	public int getWidth()
	{
		return image.getWidth();
	}

	public int getHeight()
	{
		return image.getHeight();
	}

	public BufferedImage getImage()
	{
		// Returns the held image itself, so edits to it show in every later draw.
		return image;
	}
	
	/**
	 * Holds the message for the exception above, set by the static initializer.
	 */
	private static final String unsupportedMessage;
	static
	{
		// decodes the packed message
		char[] chars = "".toCharArray();
		int index = 0;
		do
		{
			int mask;
			switch (index % 7)
			{
			case 0:
				mask = 105;
				break;
			case 1:
				mask = 112;
				break;
			case 2:
				mask = 1;
				break;
			case 3:
				mask = 59;
				break;
			case 4:
				mask = 42;
				break;
			case 5:
				mask = 126;
				break;
			default:
				mask = 76;
				break;
			}
			chars[index] = (char) (chars[index] ^ (37 ^ mask));
			index++;
		}
		while (index < chars.length);
		unsupportedMessage = new String(chars).intern();
	}
}
