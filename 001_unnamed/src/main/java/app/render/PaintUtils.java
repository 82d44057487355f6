/*
 * Static helpers that assign one paint to a component's background, foreground and border fields,
 * and that build ConditionalPaint instances. They also load images from the managed image cache
 * into ImagePaint objects, falling back to an error image and optionally shifting the hue.
 * TRANSPARENT, a colour with alpha zero, is what ConditionalPaint substitutes for a missing paint.
 */
package app.render;

import app.graphics.Filter;
import app.graphics.ImageRef;
import app.graphics.Loader2;
import app.graphics.ManagedCache;
import app.graphics.SourceFactory;
import app.graphics.SourceKind;
import unnamed.ColorConverter;
import unnamed.Log;

import java.awt.Color;
import java.awt.Paint;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

public class PaintUtils
{
	static final Paint TRANSPARENT;
	private static final String errorMessage;
	
	private PaintUtils()
	{
	}

	public static void setPaints(ClassNames target, Paint background)
	{
		setBackground(target, background);
		setForeground(target, background);
		setBorder(target, background);
	}

	public static void setBackground(ClassNames cd, Paint p)
	{
		cd.background = p;
	}

	public static void setForeground(ClassNames cd, Paint p)
	{
		cd.foreground = p;
	}

	public static void setBorder(ClassNames cd, Paint p)
	{
		cd.border = p;
	}

	/**
	 * P is used when the condition is false and P2 when it is true, matching the constructor's
	 * true-then-false order.
	 */
	public static Paint conditionalPaint(Paint P, Paint P2, BooleanSupplier b)
	{
		return new ConditionalPaint(b, P2, P);
	}

	public static ImagePaint loadImagePaint(Path p, int hue, Object mutability)
	{
		return loadImage(p, SourceKind.APP_PACKAGE, hue, mutability);
	}

	public static <T> ImagePaint loadImage(T s, SourceFactory<T> l, int hue, Object mutability)
	{
		// The cache reference is looked up by source factory and key, and mutability is wrapped by
		// Filter.ofWeak and registered as an observer before the image is read.
		ImageRef ref = ManagedCache.imageCache.getImage(l, s);
		ref.observe(Filter.ofWeak(mutability));
		BufferedImage i = ref.getImage();
		// A missing image is logged with the key's text and replaced by the shared error image.
		if (i == null)
		{
			Log.LOGGER.error(errorMessage,s.toString());
			i = ImageRef.getError().getImage();
		}
		// A hue of 0 leaves the image as loaded.
		if (hue != 0)
		{
			i = ColorConverter.shiftHue(i, hue);
		}
		return new ImagePaint(i);
	}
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
				mask = 84;
				break;
			case 1:
				mask = 55;
				break;
			case 2:
				mask = 82;
				break;
			case 3:
				mask = 54;
				break;
			case 4:
				mask = 20;
				break;
			case 5:
				mask = 2;
				break;
			default:
				mask = 80;
				break;
			}
			chars[index] = (char) (chars[index] ^ (63 ^ mask));
			index++;
		}
		while (index < chars.length);
		errorMessage = new String(chars).intern();
		TRANSPARENT = new Color(0, 0, 0, 0);
	}
}
