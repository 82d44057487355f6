/*
 * Static helpers for sphere-mapped images: sizing a window from a sphere radius and row, deriving
 * a level from sampler settings, comparing two grids by relative per-cell error, and writing
 * plotted samples as a PNG plus two downscaled levels. write drives output: it plots samples into
 * a Grid that wraps a fresh BufferedImage, saves that image, then passes the same grid to
 * writePyramid. Log texts come from a message table built once at class load.
 */
package app.graphics;

import static java.lang.Math.abs;
import static java.lang.Math.cos;
import static java.lang.Math.max;
import static java.lang.Math.sqrt;
import static java.lang.String.format;
import static java.util.Calendar.getInstance;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import annotations.Nullable;
import geometry.Point22;
import geometry.Point2iExt;
import geometry.Point4Ext;
import unnamed.BackgroundTask;
import unnamed.ColorSampler;
import unnamed.CoordMapper;
import unnamed.ImageFormat;
import unnamed.ImageUtil;
import unnamed.Log;
import unnamed.TimeUtil;

/**
 * This class contains utility methods for some common operations with
 * the {@link Grid} class. It helps to compute the size of a window <em>{@code (W, H)}</em> and
 * its offset so that the window represents an area of the surface of a sphere of radius
 * <em>{@code R}</em>.
 */
public class ImageTools {

	protected ImageTools() {
	}

	/**
	 * Estimates the image size for a window that paints a portion of the surface of a sphere,
	 * clamped to the given bounds.
	 * 
	 * @param minSize minimal size of the window
	 * @param maxSize maximum size of the window
	 * @return a point, representing the size <em>(W, H)</em> of the window
	 */
	public static Point2iExt computeSize(final int x, final int y, final int imageWidth, final int imageHeight, final double radius, final double ratioXY, final int minSize, final int maxSize) {
		// Latitude-circle circumference at row y over ratioXY. At the middle row cos is 1, giving
		// 2πR/ratioXY. Near y = 0, cos is almost 0, so width becomes huge, saturates to
		// Integer.MAX_VALUE on the cast and is clamped to maxSize.
		final double dx = 2 * Math.PI * (cos(Math.PI * (imageHeight / 2.0 - y) / imageHeight) * radius) / ratioXY;
		final double dy = Math.PI * radius / ratioXY;
		// Example: imageWidth 4096, imageHeight 2048, R 1, ratioXY 1, middle row: dx ≈ 6.283 and
		// dy ≈ 3.142, so width = (int)(2048/6.283) = 325 and height = (int)(1024/3.142) = 325.
		int width = (int)(0.5 * imageWidth / dx);
		int height =  (int)(0.5 * imageHeight / dy);
		// The max clamps run before the min clamps, so when minSize exceeds maxSize the result is
		// minSize.
		if (width > maxSize) {
			width = maxSize;
		}
		if (height > maxSize) {
			height = maxSize;
		}
		if (width < minSize) {
			width = minSize;
		}
		if (height < minSize) {
			height = minSize;
		}
		return new Point2iExt(width, height);
	}

	public static Point22 computeOffset(int x, int y, int width, int height, double radius) {
		// Uses the same circumference and meridian formulas as computeSize, but divides by the
		// image dimensions, giving sphere distance per pixel instead of a pixel count.
		final double a = 2 * Math.PI * (cos(Math.PI * (height/2.0 - y) / height) * radius) / width;
		final double b = Math.PI * radius / height;
		return new Point22(a, b);
	}

	public static int estimateLevel(final float ratioXY, final FilterStrategy strategy, final FilterMode filter) {
		final ColorSampler sampler = new ColorSampler(strategy, ratioXY);
		// A major value above 1 returns level 0 without sampling.
		if (sampler.getMajor() > 1) {
			return 0;
		}
		return sampler.packArgb(0.5, 0.5, strategy, filter);
	}

	public static int levelForVector(final float x, final float y, final float z, final int width, final int height, final FilterStrategy strategy) {
		// R is the vector's length; the vector is also projected to plane coordinates, and both go
		// to the sampler.
		final double R = sqrt(x * x + y * y + z * z);
		Point22 rad = CoordMapper.sphereToPlane(x, y, z, width, height);
		return ColorSampler.sampleImageSize(strategy, R, rad.x, rad.y, width, height);
	}


	private final static String[] messages = decodeMessages();

	/**
	 * Restores the message table from two scrambled parts, each a run of length-prefixed segments.
	 */
	private static String[] decodeMessages() {
		final String[] result = new String[16];
		// The second part fills result from where the first stopped, using its own key.
		final int count = splitInto(result, 0, "", 93);
		splitInto(result, count, "", 105);
		return result;
	}

	private static int splitInto(final String[] out, int count, final String part, final int key) {
		int pos = 0;
		// Each part opens with a 4-char segment; later segments are preceded by a char that holds
		// their length.
		int len = 4;
		while (true) {
			out[count++] = unscramble(part.substring(pos, pos + len), key);
			pos += len;
			if (pos >= part.length()) {
				return count;
			}
			len = part.charAt(pos++);
		}
	}

	private static String unscramble(final String text, final int key) {
		final char[] chars = text.toCharArray();
		int i = 0;
		do {
			chars[i] = (char) (chars[i] ^ key ^ mask(i));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	private static int mask(final int index) {
		switch (index % 7) {
		case 0:
			return 80;
		case 1:
			return 31;
		case 2:
			return 79;
		case 3:
			return 17;
		case 4:
			return 3;
		case 5:
			return 52;
		default:
			return 32;
		}
	}

	public static double compareImages(Grid a, Grid b) {
		// Only the wider grid is resized to the narrower width. After the first resize the second
		// test is false, so at most one branch runs.
		if (a.width() != b.width()) {
			Log.logger.warn(messages[5]);
			if (a.width() > b.width()) {
				a = Grid.resize(a, b.width(), true);
			}
			if (b.width() > a.width()) {
				b = Grid.resize(b, a.width(), true);
			}
		}

		float[][] c = new float[a.width()][a.height()];
		Log.logger.debug(format(messages[11], a.width(), a.height()));
		float max = 1e-10f;
		float sum = 0;
		int n = 0;
		for (int i = 0; i < a.width(); i++) {
			for (int j = 0; j < a.height(); j++) {
				final double a1 = a.value(i, j);
				final double b1 = b.value(i, j);
				// Cells where either value is zero are skipped. A zero a1 would divide by zero,
				// and skipped cells stay 0 in c and are left out of n.
				if (a1 != 0 && b1 != 0) {
					// Relative error against a: a1 = 4, b1 = 3 gives |4 − 3| / 4 = 0.25.
					final float proi = (float) (abs(a1 - b1) / a1);
					sum += proi;
					max = max(max, proi);
					c[i][j] = proi;
					n++;
				}
			}
		}
		// With no comparable cells the method returns 0, the same value as a perfect match.
		if (n == 0) {
			Log.logger.error(messages[2]);
			return 0;
		}
		final double avg = sum / n;
		// Logs the mean as a percentage and the share of cells compared; for example, 50 of 100
		// cells gives 50.
		Log.logger.debug(format(messages[8], 100 * avg, (100.0f * n) / a.width() / a.height()));
		final float norm = (float) avg;
		final BufferedImage color = new BufferedImage(a.width(), a.height(), BufferedImage.TYPE_3BYTE_BGR);
		for (int i = 0; i < a.width(); i++) {
			for (int j = 0; j < a.height(); j++) {
				// Each error is divided by the mean, so a cell at the average maps to 1.0 before
				// colouring.
				color.setRGB(i, j, ImageUtil.toColor(c[i][j] / norm).getRGB());
			}
		}
		return avg;
	}


	public static void write(final BackgroundTask job, final float ratioXY, List<Point4Ext> samples, String sourcePath, String mapDir, int gradient, boolean visage, FilterStrategy codec, FilterMode extractor) {
		final long milis = getInstance().getTimeInMillis();
		// The canvas is gradient wide and half as tall; it carries alpha only when the codec has
		// alpha.
		final BufferedImage color = new BufferedImage(gradient, gradient / 2, codec.hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		final Grid image = Grid.wrap(color, codec);
		// A null grid ends the call before any plotting or file output.
		if (image == null) {
			Log.logger.error(messages[7]);
			return;
		}

		for (final Point4Ext point : samples) {
			image.plot(point.x, point.y, point.z, extractor);
		}

		if (sourcePath.endsWith(messages[6])) {
			sourcePath = sourcePath.substring(0, sourcePath.length() - messages[14].length());
		}

		// The output name is the trimmed source path, a marker from the table and the PNG
		// extension.
		final String outName = sourcePath + messages[4] + ImageFormat.PNG.extension();
		final Path out = Paths.get(outName);

		ImageUtil.write(color, out.toFile(), ImageFormat.PNG);
		TimeUtil.logElapsed(messages[12], milis);
		// The pyramid starts from the full-size grid plotted above, so plotting must come first.
		writePyramid(image, out);		
	}
 

	
	public static void writePyramid(final @Nullable Grid image, final Path out) {
		if (image == null) {
			Log.logger.error(messages[3]);
			return;
		}
		// A width of 2048 or less only logs a warning; both levels are still written.
		if (image.width() <= 2048) {
			Log.logger.warn(messages[0] + out + messages[15] + image.width());
		}
		
		// two downscaled levels are written; very wide images get a larger first level
		final int minGradient = image.width() > 5000 ? 4096 : 2048;

		
		// Each level's path is made by text replacement in the previous path, so it differs only
		// when the replaced text occurs there.
		final Path outf = Paths.get(out.toString().replace(messages[13], messages[9]));
		// Example: width 6000 gives levels of 4096 and 2048; width 3000 gives 2048 and 1024.
		Grid smaller = Grid.resize(image, minGradient, false);

		ImageUtil.write(smaller.toImage(), outf.toFile(), ImageFormat.PNG);
		final Path outf2 = Paths.get(outf.toString().replace(messages[1], messages[10]));
		// The second level is resized from the first level, not from the original grid.
		smaller = Grid.resize(smaller, minGradient / 2, false);
		ImageUtil.write(smaller.toImage(), outf2.toFile(), ImageFormat.PNG);
	}
}
