/*
 * Finds Harris-style corners in a grayscale pixel array and draws them as crosses on a darkened
 * copy. main reads an image, shrinks it so neither side exceeds 8192 pixels, converts it to gray,
 * then calls detectCorners and renderMarkers on one detector and writes the result beside the
 * input. detectCorners fills the shared sumXX, sumYY and sumXY arrays from Sobel gradients and
 * builds a log-scaled response map. It then keeps strict local maxima and drops any corner that
 * has an equal or stronger neighbour within the suppression radius. renderMarkers reads the
 * resulting corners list, so it must run after detectCorners.
 */
package unnamed;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class CornerDetector {
	/**
	 * Built once by the static initializer; main and detectCorners use entries 0 to 7 as console
	 * text and as the output file name.
	 */
	private static final String[] messages;
	static {
		String[] decoded = new String[8];
		int decodedCount = 0;
		String chunk = "";
		int chunkLength = "".length();
		char key = 23;
		int pos = -1;
		// Puts a five-element array in the static sentinel before any detector exists;
		// detectCorners checks it for null.
		setSentinel(new Counter2[5]);
		int seed = 51;
		int phase = -1;
		// Each pass reads the slice whose length is key and XORs every char with seed ^ a mask
		// cycling through seven values. It stores the interned result and reads the next slice
		// length from the char after the slice. When the first chunk runs out it switches to the
		// second chunk, and it stops when that one runs out.
		while (true) {
			pos++;
			char[] buf = chunk.substring(pos, pos + key).toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
					case 0:
						mask = 99;
						break;
					case 1:
						mask = 49;
						break;
					case 2:
						mask = 80;
						break;
					case 3:
						mask = 61;
						break;
					case 4:
						mask = 83;
						break;
					case 5:
						mask = 49;
						break;
					default:
						mask = 37;
						break;
				}
				buf[i] = (char) (buf[i] ^ (seed ^ mask));
				i++;
			} while (i < buf.length);
			decoded[decodedCount++] = new String(buf).intern();
			pos += key;
			if (pos < chunkLength) {
				key = chunk.charAt(pos);
				continue;
			}
			if (phase == 0) {
				break;
			}
			// switch over to the second chunk, which uses another xor seed
			chunk = "";
			chunkLength = "".length();
			key = 15;
			pos = -1;
			seed = 83;
			phase = 0;
		}
		messages = decoded;
	}

	/**
	 * Row-major, index x + y * width, as in all the flat arrays here.
	 */
	private int[] pixels;
	int width;
	int height;
	/**
	 * One tensor entry per pixel; they stay null until computeStructureTensor runs, and
	 * cornerResponse reads them.
	 */
	private float[] sumXX;
	private float[] sumYY;
	private float[] sumXY;
	/**
	 * A second detectCorners call appends to the already filtered list, not to an empty one.
	 */
	List<Corner> corners = new ArrayList<>();

	public CornerDetector(int[] pixels, int width, int height) {
		this.pixels = pixels;
		this.width = width;
		this.height = height;
	}

	// gaussian blur kernel
	private double gaussian(double x, double y, double sigma) {
		double sigma2 = sigma * sigma;
		// A 2-D normal density; the mask is cut off at the radius, so its weights sum to slightly
		// less than 1.
		return 1 / (2 * Math.PI * sigma2) * Math.exp(-(x * x + y * y) / (2 * sigma2));
	}

	// Sobel gradient function that returns an array of
	// the two Sobel gradient values for pixel position x, y
	private float[] sobelGradient(int x, int y) {
		int p00 = 0, p01 = 0, p02 = 0;
		int p10 = 0, p12 = 0;
		int p20 = 0, p21 = 0, p22 = 0;
		int x0 = x - 1;
		int x1 = x;
		int x2 = x + 1;
		int y0 = y - 1;
		int y1 = y;
		int y2 = y + 1;

		// Neighbours are clamped to the border, so edge pixels reuse their own row or column.
		if (x0 < 0)
			x0 = 0;
		if (y0 < 0)
			y0 = 0;
		if (x2 >= width)
			x2 = width - 1;
		if (y2 >= height)
			y2 = height - 1;

		p00 = pixels[x0 + y0 * width];
		p10 = pixels[x1 + y0 * width];
		p20 = pixels[x2 + y0 * width];

		p01 = pixels[x0 + y1 * width];
		p21 = pixels[x2 + y1 * width];

		p02 = pixels[x0 + y2 * width];
		p12 = pixels[x1 + y2 * width];
		p22 = pixels[x2 + y2 * width];

		// Element 0 is right column minus left, element 1 is bottom row minus top. The divisor is
		// 4 * 255, so a 0-to-255 step such as left 0, right 255 gives exactly 1.
		return new float[]{(p20 + 2 * p21 + p22 - (p00 + 2 * p01 + p02)) / 1020f,
			(p02 + 2 * p12 + p22 - (p00 + 2 * p10 + p20)) / 1020f};
	}

	// calculates and gaussian blurs (sums) the values for the
	// Structural Tensor: lambda_x^2, lambda_y^2 and lambda_x*lambda_y
	private void computeStructureTensor(double sigma) {
		this.sumXX = new float[width * height];
		this.sumYY = new float[width * height];
		this.sumXY = new float[width * height];
		// Indexed [x][y], unlike the flat arrays.
		float[][][] gradients = new float[width][height][];

		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				gradients[x][y] = sobelGradient(x, y);
			}
		}

		// sigma 1.2 gives radius 2 and a 5x5 mask; any sigma below 0.5 gives a single-weight mask.
		int maskRadius = (int) (2 * sigma);
		int maskSize = 1 + 2 * maskRadius;
		float[][] mask = new float[maskSize][maskSize];
		for (int i = -maskRadius; i <= maskRadius; i++) {
			for (int j = -maskRadius; j <= maskRadius; j++) {
				mask[i + maskRadius][j + maskRadius] = (float) gaussian(i, j, sigma);
			}
		}

		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				int index = x + y * width;

				for (int j = -maskRadius; j <= maskRadius; j++) {
					for (int i = -maskRadius; i <= maskRadius; i++) {
						int x0 = x + i, y0 = y + j;
						// Taps outside the image are skipped rather than padded, so border pixels
						// get less total weight.
						if (x0 >= 0 && x0 < width && y0 >= 0 && y0 < height) {
							double gauss_amount = mask[i + maskRadius][j + maskRadius];

							sumXX[index] += gauss_amount * gradients[x0][y0][0] * gradients[x0][y0][0];
							sumYY[index] += gauss_amount * gradients[x0][y0][1] * gradients[x0][y0][1];
							sumXY[index] += gauss_amount * gradients[x0][y0][0] * gradients[x0][y0][1];
						}
					}
				}
			}
		}

	}

	// Calculates the response or cornerness of a given pixel
	private float cornerResponse(int x, int y, float cornerThreshold) {
		int index = x + y * width;
		// det minus k times trace squared, with k = cornerThreshold. Example: sumXX = sumYY = 1,
		// sumXY = 0, k = 0.06 gives 1 - 0.06 * 4 = 0.76; edges come out negative.
		return sumXX[index] * sumYY[index] - sumXY[index] * sumXY[index] -
			cornerThreshold * (sumXX[index] + sumYY[index]) * (sumXX[index] + sumYY[index]);
	}

	// determines if the (x,y) coord is the maximum value in its
	// 8- point neighborhood
	private boolean isLocalMaximum(float[] cornerMap, int x, int y) {
		int neighbourhoodSize = 8;
		int[] xOffsets = new int[]{-1, 0, 1, 1, 1, 0, -1, -1};
		int[] yOffsets = new int[]{-1, -1, -1, 0, 1, 1, 1, 0};

		// The test is strict, so a plateau of equal values yields no maximum. Offsets are not
		// bounds-checked, so x and y must be at least 1 from every border.
		double center = cornerMap[x + y * width];
		for (int i = 0; i < neighbourhoodSize; i++) {
			int x0 = x + xOffsets[i], y0 = y + yOffsets[i];
			if (cornerMap[x0 + y0 * width] >= center)
				return false;
		}
		return true;
	}

	// computes the response for all pixels in the image and
	// log-scales the positive ones towards intensities 0 - 255

	private float[] computeResponseMap(double threshold) {
		float[] out = new float[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				double cornerness = cornerResponse(x, y, (float) threshold);
				// Non-positive responses stay 0 in the map.
				if (cornerness <= 0) continue;
				// Maps 255 to 255; the 0.76 example gives 255 * ln 1.76 / ln 256, about 26.0.
				double logImp = 255 * Math.log(1 + cornerness) / Math.log(256);
				out[x + y * width] = (float) logImp;
			}
		}
		return out;
	}

	public void detectCorners(double sigma, double threshold, int suppressRadius) {
		Counter2[] sentinel = getSentinel();
		computeStructureTensor(sigma);
		float[] cornerMap = computeResponseMap(threshold);
		if (sentinel == null) {
			Counter2.setCount(Counter2.getCount() + 1);
		}

		// The one-pixel border is skipped to keep isLocalMaximum in bounds.
		for (int y = 1; y < this.height - 1; y++) {
			for (int x = 1; x < this.width - 1; x++) {
				float cornerness = cornerMap[x + y * width];
				if (cornerness <= 0.001) continue;

				if (isLocalMaximum(cornerMap, x, y)) {
					corners.add(new Corner(this, x, y, cornerness));
				}
			}
		}
		System.out.println(corners.size() + messages[2]);

		// delete_me is parallel to corners, and index tracks the position of c.
		boolean[] delete_me = new boolean[corners.size()];

		//mark corners that have a stronger or equal neighbour within the radius
		int index = 0;
		for (Corner c : corners) {
			// Corners already marked are skipped. If two corners have equal strength, the earlier
			// one is marked by the later one, and the later one then skips it, so exactly one
			// survives.
			for (int i = 0; i < corners.size(); i++) {
				if (delete_me[i]) {
					continue;
				}

				Corner d = corners.get(i);
				if (d == c) continue;

				double dist = Math.sqrt((c.x - d.x) * (c.x - d.x) + (c.y - d.y) * (c.y - d.y));
				// The distance is truncated, so 8.9 still counts as within radius 8.
				if ((int) dist <= suppressRadius) {
					if (d.strength < c.strength) {
						continue;
					}
					delete_me[index] = true;
					break;
				}
			}
			index++;
		}
		//filter out the bad corners
		List<Corner> corners1 = new ArrayList<>();
		// Copies the survivors and keeps their order.
		for (int i = 0; i < corners.size(); i++) {
			if (!delete_me[i]) {
				corners1.add(corners.get(i));
			}
		}
		this.corners = corners1;
		System.out.println(corners.size() + messages[6]);

	}

	// renders the found corners as 7 px crosses of value 255
	// on top of the darkened original image
	public int[] renderMarkers() {
		// darken the source pixels to 75%
		int[] out = new int[width * height];

		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int index = x + y * width;
				int oldcolor = pixels[index];
				// Scales the whole int value and truncates it, for example 200 becomes 150.
				int r = (int) (0.75 * oldcolor);
				out[index] = r;
			}
		}

		for (Corner c : corners) {
			// Each arm spans offsets -3 to 3 and is clipped separately on its own axis.
			for (int i = -3; i <= 3; i++) {
				if (c.x + i >= 0 && c.x + i < width) {
					out[(c.x + i) + c.y * width] = 255;
				}
				if (c.y + i >= 0 && c.y + i < height) {
					out[c.x + (c.y + i) * width] = 255;
				}
			}
		}

		// Swaps in a two-element sentinel while the Counter2 count is zero.
		if (Counter2.getCount() == 0)
			CornerDetector.setSentinel(new Counter2[2]);

		return out;
	}

	public static void main(String[] args) {
		int maxdim = 8192;

		Path path = Paths.get(args[0]);

		System.out.println(messages[7]);

		// test with image
		BufferedImage image = ImageUtil.readImage(path);
		if (image == null) return;
		int width = image.getWidth();
		int height = image.getHeight();
		// Only ever shrinks the image: 16384x4096 gives min(0.5, 2) = 0.5, so the image becomes
		// 8192x2048.
		float scale = Math.min((float) maxdim / width, (float) maxdim / height);
		if (scale < 1) {
			System.out.println(messages[3]);
			image = ImageUtil.scale(image, (int) (scale * width), (int) (scale * height));
			width = image.getWidth();
			height = image.getHeight();
		}

		System.out.println(messages[0]);
		int[] pixels = new int[width * height];

		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				Color c = new Color(image.getRGB(x, y));
				pixels[x + y * width] = ColorConverter.toGray(c.getRed(), c.getGreen(), c.getBlue());
			}
		}

		System.out.println(messages[1]);
		// Fixed settings: a 5x5 mask, k = 0.06 and an 8-pixel suppression radius.
		double sigma = 1.2;
		double threshold = 0.06;
		int pixelSuppressRadius = 8;
		CornerDetector c = new CornerDetector(pixels, width, height);
		c.detectCorners(sigma, threshold, pixelSuppressRadius);

		System.out.println(messages[4]);
		int[] markers = c.renderMarkers();
		// A single-band byte image; renderMarkers values stay between 0 and 255 when the inputs
		// do.
		BufferedImage resultImg = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				resultImg.getRaster().setSample(x, y, 0, markers[x + y * width]);
			}
		}

		// The file is written in the input's directory under the name in messages[5].
		ImageUtil.writeImage(resultImg, path.toAbsolutePath().getParent().resolve(messages[5]).toFile());
	}

	public static void setSentinel(Counter2[] sentinel) {
		CornerDetector.sentinel = sentinel;
	}

	public static Counter2[] getSentinel() {
		return sentinel;
	}

	/**
	 * Static, so one array is shared by all detectors.
	 */
	private static Counter2[] sentinel;

}
