package unnamed;

import annotations.NonNull;

import app.core.ColorScale;
import app.core.Grid;
import app.core.ImageCodec;
import app.core.Sampler;

import geometry.Point3fExt;

import java.awt.image.BufferedImage;

/**
 * A quick helper class that renders an (x,y) coordinate to an int argb value, 
 * whose components are paired with the supported channels of an {@link BufferedImage}.
 *
 */
public class ColorEncoder {

	public int getMajor() {
		return major;
	}
	public int getMiddle() {
		return middle;
	}
	public int getMinor() {
		return minor;
	}
	public int getWidth() {
		return width;
	}
	public int getHeight() {
		return height;
	}
	public int getValue() {
		return value;
	}
	public double getFractionX() {
		return fractionX;
	}
	public double getFractionY() {
		return fractionY;
	}
	public double getScale() {
		return scale;
	}
	public ColorScale getFormat() {
		return format;
	}
	public Sampler getMode() {
		return mode;
	}
	/**
	 * Sets the sampling mode.
	 */
	public void setMode(Sampler mode) {
		this.mode = mode;
	}

	private static final int BYTE_SCALE = 0x100;
	private static final int WORD_SCALE = 0x10000;

	private int major, middle, minor, width = -1, height = -1, value = 0;
	private double fractionX = 0f, fractionY = 0f, scale = 0f;

	private ColorScale format;

	private Sampler mode;

	ColorEncoder(ColorScale format) {
		this.format = format;
	}

	public ColorEncoder(ColorScale format, double scale) {
		this.initScaled(format, scale);
	}
	public ColorEncoder(ColorScale format, double scale, int width, int height) {
		this.initWithSize(format, scale, width, height);
	}

	public ColorEncoder(double zoom, double x, double y, int width, int height, ColorScale format, Sampler mode) {
		this.encodeAt(zoom, width, height, x, y, format, mode);
	}
	public ColorEncoder(ColorScale format, int argb, int w, int h) {
		this.initFromRgb(format, argb, w, h);
	}
	public ColorEncoder(ColorScale format, BufferedImage image, int x, int y) {
		this.initFromRgb(format, image.getRGB(x, y), image.getWidth(), image.getHeight());
	}

	/**
	 * @param zoom in 3 decimal places
	 */
	public void initScaled(ColorScale format, double zoom) {

		this.format = format;
		
		// zoom in 3 decimal places 
		int iterator = (int) (zoom * 1e3);

		this.major = iterator / (BYTE_SCALE * BYTE_SCALE);

		if (major > 1) {
			this.middle = 0;
			this.minor = 0;
			return;
		}

		this.middle = (iterator - major * (BYTE_SCALE * BYTE_SCALE)) / BYTE_SCALE;

		this.minor = (iterator - major * (BYTE_SCALE * BYTE_SCALE) - middle * BYTE_SCALE);
	}

	public void initWithSize(ColorScale format, double zoom, int w, int h) {

		this.initScaled(format, zoom);

		this.width = w;
		this.height = h;
	}


	/**
	 * Samples the color at x,y and encodes it as an int argb value
	 */
	public int encodeAt(double zoom, int w, int h, double x, double y, ColorScale p, Sampler m) {

		this.initWithSize(p, zoom, w, h);

		return this.render(x, y, p, m);
	}


	public void initFromRgb(ColorScale format, int argb, int w, int h) {

		this.format = format;

		switch (format) {

			default:
				this.value = argb;

				this.mode = Sampler.fromCode(argb, format);

				int firstComp = ImageUtil.getChannel(argb, ColorChannel.RED);

				this.minor = ImageUtil.getChannel(argb, ColorChannel.BLUE);

				this.middle = ImageUtil.getChannel(argb, ColorChannel.GREEN);

				this.major = firstComp / 100;

				int tenthsX = (firstComp - major * 100) / 10;

				int tenthsY = firstComp - major * 100 - tenthsX * 10;

				this.fractionX = tenthsX / 10d;
				this.fractionY = tenthsY / 10d;

				this.scale = (major * (WORD_SCALE) + middle * BYTE_SCALE + minor) / 1e3;

				if (this.scale == 0)
					mode = Sampler.NOPOINT;

				this.width = w;
				this.height = h;

				return;
		}
	}

	/**
	 * Samples the image at (x,y) with the default format and sampling mode.
	 * 
	 * @return an int argb value, or 0 if the image is null
	 */
	public static int sampleImage(BufferedImage image, double zoom, double x, double y) {

		if (image == null)
			return 0;

		return sampleImageFormat(image, zoom, x, y, ImageCodec.defaultFormatVersion, Sampler.STANDARD);
	}

	/**
	 * Samples the image at (x,y) with the default format.
	 * 
	 * @return an int argb value, or 0 if the image is null
	 */
	public static int sampleImageMode(BufferedImage image, double zoom, double x, double y, Sampler mode) {
		
		if (image == null)
			return 0;

		return sampleImageFormat(image, zoom, x, y, ImageCodec.defaultFormatVersion, mode);
	}

	/**
	 * Specifies the format and sampling mode for the source image
	 * @return an int argb value
	 */
	public static int sampleImageFormat(
		@NonNull 
		BufferedImage image, double zoom, double x, double y, ColorScale inFormat, Sampler mode) {

		return new ColorEncoder(
		
			inFormat, zoom, image.getWidth(), image.getHeight()
		
		).renderPixel(image, x, y, inFormat, mode);
	}

	/**
	 * Renders (x,y) with the default format and sampling mode.
	 * @return an int argb value
	 */
	public static int sampleAt(
		ColorScale in, double zoom, 
		double x, double y, 
		int w, int h) {
	
		return new ColorEncoder(in, zoom, w, h).render(
			x, y, ImageCodec.defaultFormatVersion, Sampler.STANDARD);

	}

	/**
	 * Specifies the format and sampling mode for the source image
	 *
	 * @return an int argb value
	 */
	public static int sampleAtSize(
		double zoom, double x, double y, 
		int w, int h, ColorScale inFormat, Sampler mode) {

		return new ColorEncoder(inFormat, zoom, w, h)
				.render(x, y, inFormat, mode);
	}

	/**
	 * Computes the color at (x,y) using the defaults.
	 * @return an int argb value
	 */
	public int computeAt(double x, double y) {

		return compute(x, y, ImageCodec.defaultFormatVersion, Sampler.STANDARD);
	}

	/**
	 * Encodes the color at (x,y)
	 * @return an int argb value
	 */
	public int compute(double x, double y, ColorScale format, Sampler mode) {

		this.fractionX = x;
		this.fractionY = y;

		int tenthsX = (int) (fractionX * 10);
		int tenthsY = (int) (fractionY * 10);

		int rem = this.major * 100 + tenthsX * 10 + tenthsY;

		this.value = mode.toCode(format) << 24 |

		rem << 16 |

		middle << 8 |

		minor;

		// alpha rgb

		return this.value;
	}

	/**
	 * If the image is not null, sets the pixel at x,y to argb.
	 */
	private int renderPixel(BufferedImage image, double x, double y, ColorScale format, Sampler mode) {

		if (this.width < 1)
			return 0;

		this.value = 0;

		if (mode == null)
			mode = Sampler.STANDARD;

		if (this.major > 1)
			return 0;

		int x0 = (int) Math.floor(x), y0 = (int) Math.floor(y);

		double fractionX = x - x0,
				fractionY = y - y0;

		if (y0 >= 0 && y0 < this.height &&
				x0 >= 0 && x0 < this.width) {

			this.value = compute(fractionX, fractionY, format, mode);

			if (image != null)
				image.setRGB(x0, y0, value);

		}

		return value;
	}

	public int render(double x, double y, ColorScale format, Sampler mode) {

		return renderPixel(null, x, y, format, mode);
	}

	public void renderTo(BufferedImage image, double x, double y, ColorScale format, Sampler mode) {

		renderPixel(image, x, y, format, mode);
	}

	/**
	 * @param argb an encoded int argb value
	 * @param format the format of the image that was used to create the int value
	 * @return the scale encoded in the value
	 */
	public static float encodeFloat(int argb, ColorScale format) {
		
		int	c0 = ImageUtil.getChannel(argb, ColorChannel.RED), 
			c1 = ImageUtil.getChannel(argb, ColorChannel.GREEN), 
			c2 = ImageUtil.getChannel(argb, ColorChannel.BLUE);
	
	
		switch (format) {
		
			default:
				
				return (c0 / 100 * WORD_SCALE + c1 * BYTE_SCALE + c2) / 1e3f;
			
		}
		
		
	}


	/**
	 * Creates a coordinate vector from a long lat, at unity.
	 */
	public static Point3fExt toVector(float longitude, float latitude) {

		float	cz = (float) Math.cos(longitude), cy = (float) Math.cos(latitude), 
				sz = (float) Math.sin(longitude), sy = (float) Math.sin(latitude);

		Point3fExt	inner = new Point3fExt(

				cz * cy,

				sz * cy,

				sy);

		return inner;
	}
}
