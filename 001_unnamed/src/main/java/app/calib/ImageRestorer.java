/*
 * Runs calibration pose estimation over a numbered series of traces and, when a pose fails its
 * check, retries on a repaired copy of the image. Each trace reads a grid image into a Grid, an
 * intensity image into a Mat and a stored error Mat. Mode 3 retries after tile-by-tile inpainting
 * of the pixels that computeMask flags. Mode 4 retries at half resolution, keeping from each 2x2
 * block the pixel with the lowest non-zero grid value. Every path, file pattern and log message
 * comes from the ts table, which the static initializer fills before main runs.
 */
package app.calib;

import annotations.NonNull;

import app.graphics.FilterStrategy;
import app.graphics.Grid;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Range;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.opencv.photo.Photo;

import unnamed.Log;

/**
 * Fix broken image samples
 *
 * @noinspection unused
 */
public class ImageRestorer {

	/**
	 * Radius in pixels passed to Photo.inpaint for every tile.
	 */
	private static final int inpaint_rad  = 5;
	/**
	 * Side length of each inpainting tile, so an image is split into ceil(size / 108) tiles along
	 * each axis.
	 */
	private static final int block_size   = 108;
	/**
	 * Context pixels added around each tile for inpainting and cropped away afterwards, so the
	 * fill near tile borders can draw on neighbouring pixels.
	 */
	private static final int block_margin = 10;

	public static void main(String[] args) throws IOException {
		// Loads the native OpenCV library; this must happen before any Mat is created.
		nu.pattern.OpenCV.loadLocally();

		// Selects which of the runs below is executed
		int mode = 5;

		// Mode 3: inpaint suspicious areas of the image and retry
		if (mode == 3) {
			// Both placeholders of each format string get the same trace number.
			for (int traceN = 0; traceN < trace_count; traceN++) {
				Path ls5i = Paths.get(ts[11]);
				Path ir = ls5i.resolve(String.format(ts[6], traceN, traceN));
				Path dr = ls5i.resolve(String.format(ts[14], traceN, traceN));
				String oName = String.format(ts[20], traceN, traceN);

				BufferedImage image;
				try {
					image = ImageIO.read(dr.toFile());
				} catch (IOException ex) {
					// An unreadable grid image ends the whole run, not just this trace.
					return;
				}
				Grid grid = Grid.fromImage(image, FilterStrategy.FORMAT_V1);

				Mat imgO = Imgcodecs.imread(ir.toString(), Imgcodecs.IMREAD_UNCHANGED);

				Mat rError = CalibUtils.<Mat>loadMat(ls5i, oName,
						8, "", 4, ts[22]);

				// imread and loadMat results are tested for emptiness rather than caught, and such
				// a trace is logged and skipped.
				if (imgO.empty() || rError.empty()) {
					Log.Logs.error(ts[15]);
					continue;
				}

				Pose pose = CalibUtils.estimatePose(imgO, rError, grid);
				if (!pose.passesCheck(10, 0.9)) {
					Log.Logs.info(ts[7] + traceN + ts[21] + traceN);
					// The inpainted image replaces the original only for this second estimate;
					// computeMask marks the pixels to fill with 255.
					pose = CalibUtils.estimatePose(inpaintTiled(imgO, computeMask(grid)), rError, grid);
				}

				if (!pose.passesCheck(10, 0.9)) {
					Log.Logs.info(ts[18] + traceN + ts[8] + traceN);
				}
			}
		}
		// Mode 4: downsample the image, keeping from each 2x2 block the pixel with the lowest grid value, and retry
		if (mode == 4) {
			for (int traceN = 0; traceN < trace_count; traceN++) {
				Path ds2 = Paths.get(ts[23]);
				Path intg = ds2.resolve(String.format(ts[9], traceN, traceN));
				Path ls4s = ds2.resolve(String.format(ts[4], traceN, traceN));
				String bad = String.format(ts[12], traceN, traceN);

				Grid grid;
				// Attempt to load the file
				try {
					grid = Grid.fromImage(ImageIO.read(ls4s.toFile()),
						FilterStrategy.FORMAT_V1);
				} catch (IOException ex) {
					Log.Logs.error(ts[1]);
					// Unlike mode 3, a read failure here is logged and then stops the loop.
					break;
				}

				Mat imgO = Imgcodecs.imread(intg.toString(), Imgcodecs.IMREAD_UNCHANGED);

				Mat rError = CalibUtils.<Mat>loadMat(ds2, bad, 8, "", 4, ts[10]);

				if (imgO.empty() || rError.empty()) {
					Log.Logs.error(ts[13]);
					continue;
				}

				Pose pose = CalibUtils.estimatePose(imgO, rError, grid);
				if (!pose.passesCheck(10, 0.9)) {
					Log.Logs.info(ts[5]+ traceN +
							ts[0] + traceN + ts[19]);
					// The empty half-size Mat is filled by downsampleSelect before estimatePose
					// reads it, because the arguments are evaluated first; an odd size such as
					// 101x75 becomes 50x37 and the last row and column are dropped.
					Mat inGrid = new Mat(imgO.height() / 2,imgO.width() / 2, imgO.type());
					pose = CalibUtils.estimatePose(inGrid, rError, downsampleSelect(imgO,grid, inGrid));

					if (!pose.passesCheck(10, 0.9)) {
						Log.Logs.info(ts[3]+ traceN +
								ts[24] + traceN + ts[2]);
						inGrid = new Mat(imgO.height() / 2,imgO.width() / 2, imgO.type());
						pose = CalibUtils.estimatePose(inGrid, rError, downsampleSelect(imgO,grid, inGrid));
					}
				}

				if (!pose.passesCheck(10, 0.9)) {
					Log.Logs.info(ts[3]+ traceN +
							ts[24] + traceN + ts[16]);
				} else {
					Log.Logs.info(ts[3]+ traceN +
							ts[24] + traceN + "\n" + pose.describe());
				}
			}
		}
	}

	/**
	 * Apply OpenCV inpainting tile by tile, with overlapping margins around each tile.
	 */
	private static Mat inpaintTiled(Mat source, Mat mask) {
		Mat result = null;
		// (height - 1) / block_size + 1 is a ceiling division: a height of 250 gives 3 tile rows.
		for (int y = 0; y < (source.height() - 1) / block_size + 1; y++) {
			// Prepare to concatenate rows
			Mat rowMat = null;

			// Find bounds
			int yTop = y * block_size, yTopB = Math.max(yTop - block_margin, 0);
			int yBottom = yTop + block_size, yBottomB = Math.min(yBottom + block_margin, source.height());
			// For height 250 and y = 1 the tile reads rows 98..225 and keeps local rows 10..117,
			// which are source rows 108..215; for y = 2 it reads 206..249 and keeps local rows
			// 10..43, which are the last 34 source rows.
			int yTopI = yTop - yTopB, yBottomI = Math.min(yTopI + block_size, yBottomB - yTopB);
			Range yRB = new Range(yTopB, yBottomB), yRI = new Range(yTopI, yBottomI);

			// Go the other way
			for (int x = 0; x < (source.width() - 1) / block_size + 1; x++) {
				// Find bounds
				int xLeft = x * block_size, xLeftB = Math.max(xLeft - block_margin, 0);
				int xRight = xLeft + block_size, xRightB = Math.min(xRight + block_margin, source.width());
				int xLeftI = xLeft - xLeftB, xRightI = Math.min(xLeftI + block_size, xRightB - xLeftB);
				Range xRB = new Range(xLeftB, xRightB), xRI = new Range(xLeftI, xRightI);

				// Subsets
				Mat submatOld = source.submat(yRB, xRB), submatMask = mask.submat(yRB, xRB);
				// The output tile is always 8-bit three-channel, whatever the source type.
				Mat submatNew = new Mat(submatOld.size(), CvType.CV_8UC3);

				// Inpaint subset
				Photo.inpaint(submatOld, submatMask, submatNew, inpaint_rad, Photo.INPAINT_TELEA);

				// Put submat into row result
				if (rowMat == null) {
					// The first tile's interior starts the row strip, and later tiles are appended
					// to its right.
					rowMat = submatNew.submat(yRI, xRI);
					continue;
				}
				Core.hconcat(Arrays.asList(rowMat, submatNew.submat(yRI, xRI)), rowMat);
			}

			// Concatenate rows into the whole result
			if (result == null) {
				result = rowMat;
				continue;
			}
			// Each finished row strip is stacked under the rows already joined, so the result has
			// the source's size.
			Core.vconcat(Arrays.asList(result, rowMat), result);
		}

		return result;
	}

	/**
	 * Downsample by half, taking from each 2x2 block the pixel with the lowest grid value
	 */
	@NonNull private static Grid downsampleSelect(@NonNull Mat imageMat, @NonNull Grid prior, @NonNull Mat downsampleScale) {
		// Image and grid sizes must match
		if (imageMat.height() != prior.getHeight() || imageMat.width() != prior.getWidth()) {
			// On a size mismatch the prior grid is returned unchanged and downsampleScale is left
			// unfilled.
			Log.Logs.error(ts[17]);
			return prior;
		}

		// Find half size
		int newWidth = imageMat.width() / 2, newHeight = imageMat.height() / 2;
		// Empty grid cells become +infinity, so they lose every comparison; a block with only
		// empty cells keeps index 0.
		Mat nt_dots = ImageRestorer.toMatWithInfinity(prior);
		Mat imageMatC = MatConverter.matFromImage(prior.getImage());
		Mat result = new Mat(newHeight, newWidth, imageMatC.type());

		for (int y = 0; y < newHeight; y++) {
			for (int x = 0; x < newWidth; x++) {
				// Index of minimal value
				int mind = 0;
				// 0 1
				// 2 3
				if (nt_dots.get(2 * y, 2 * x + 1)[0] < nt_dots.get(2 * y + mind / 2, 2 * x + mind % 2)[0]) {
					mind = 1;
				}
				if (nt_dots.get(2 * y + 1, 2 * x)[0] < nt_dots.get(2 * y + mind / 2, 2 * x + mind % 2)[0]) {
					mind = 2;
				}
				if (nt_dots.get(2 * y + 1, 2 * x + 1)[0] < nt_dots.get(2 * y + mind / 2, 2 * x + mind % 2)[0]) {
					mind = 3;
				}
				// Select pixel from source
				result.put(y, x, imageMatC.get(2 * y + mind / 2, 2 * x + mind % 2));
				downsampleScale.put(y, x, imageMat.get(2 * y + mind / 2, 2 * x + mind % 2));
			}
		}

		return Grid.fromImage(MatConverter.imageFromMat(result), FilterStrategy.FORMAT_V1);
	}

	/**
	 * Copies the grid into a single-channel float Mat, with zero cells replaced by +infinity for
	 * the minimum search.
	 */
	private static Mat toMatWithInfinity(Grid prior) {
		Mat result = new Mat(prior.getHeight(), prior.getWidth(), CvType.CV_32FC1);
		for (int x = 0; x < prior.getWidth(); x++) {
			for (int y = 0; y < prior.getHeight(); y++) {
				double value = prior.valueAt(x, y);
				if (value == 0.0) value = Double.POSITIVE_INFINITY;
				result.put(y, x, value);
			}
		}

		return result;
	}

	/**
	 * Builds the inpainting mask: 255 where the grid cell is zero or brighter than its local mean
	 * by more than an eighth of the local deviation, 0 elsewhere.
	 */
	private static Mat computeMask(Grid grid) {
		Mat y = new Mat(grid.getHeight(), grid.getWidth(), CvType.CV_32F);
		Mat yb = new Mat(grid.getHeight(), grid.getWidth(), CvType.CV_8UC1);
		Mat y_ = new Mat(grid.getHeight(), grid.getWidth(), CvType.CV_32F);
		Mat yb_ = new Mat(grid.getHeight(), grid.getWidth(), CvType.CV_32F);
		Mat yb_sq = new Mat(grid.getHeight(), grid.getWidth(), CvType.CV_32F);

		// Fill
		for (int x = 0; x < grid.getWidth(); x++)
			for (int z = 0; z < grid.getHeight(); z++) {
				double value = grid.valueAt(x, z);
				y.put(z, x, value);
				yb.put(z, x, value != 0.0 ? 1 : 0);
			}
		int blur = 7;
		// Blurring the values and the occupancy separately lets y_ / yb_ average over non-zero
		// cells only: with value 1 and half the neighbours empty, both blurs give 0.5 and the
		// local mean is 1.
		Imgproc.GaussianBlur(y, y_, new Size(blur, blur), 0.0);
		yb.convertTo(yb_, CvType.CV_32F);
		Imgproc.GaussianBlur(yb_, yb_, new Size(blur, blur), 0.0);

		// Fill
		for (int x = 0; x < grid.getWidth(); x++)
			for (int z = 0; z < grid.getHeight(); z++) {
				double value = y.get(z, x)[0];
				double mean = yb_.get(z, x)[0];
				// The floor prevents division by zero where no occupied cell lies within the
				// kernel.
				if (mean < 0.0001) mean = 0.0001;
				value -= y_.get(z, x)[0] / mean;
				// Empty cells add no deviation to the variance estimate.
				if (y.get(z, x)[0] == 0.0) {
					value = 0;
				}
				yb_sq.put(z, x, value * value);
			}
		// Blurred squared deviations divided by the blurred occupancy give a local variance over
		// occupied cells.
		Imgproc.GaussianBlur(yb_sq, yb_sq, new Size(blur, blur), 0.0);

		// The mask is written into yb itself, overwriting the occupancy values it held.
		Mat result = yb;
		for (int x = 0; x < grid.getWidth(); x++)
			for (int z = 0; z < grid.getHeight(); z++) {
				double weight = yb_.get(z, x)[0];
				if (weight < 0.0001) weight = 0.0001;
				double b = y_.get(z, x)[0] / weight;
				double std = Math.sqrt(yb_sq.get(z, x)[0] / weight);
				// Non-zero pixels that are not outliers are kept, everything else is marked for inpainting
				boolean inlier = (y.get(z, x)[0] != 0.0)
						&& (!(std > 0.05) || !(y.get(z, x)[0] > (b + std / 8.0)));
				result.put(z, x, inlier ? 0 : 255);
			}

		return result;
	}

	/**
	 * Number of traces each mode loops over.
	 */
	private static final int trace_count = 195;

	/**
	 * Path patterns and log messages indexed by main and downsampleSelect; filled once when the
	 * class loads.
	 */
	private static final String[] ts;

	static {
		String[] strings = new String[25];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 8;
		int pos = -1;
		int key = 31;
		boolean secondPart = false;
		// Each pass decodes one chunk: every character is XORed with the key XORed with a value
		// chosen by its index modulo 7.
		for (; ; ) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mix;
				switch (index % 7) {
					case 0:
						mix = 17;
						break;
					case 1:
						mix = 69;
						break;
					case 2:
						mix = 20;
						break;
					case 3:
						mix = 47;
						break;
					case 4:
						mix = 80;
						break;
					case 5:
						mix = 1;
						break;
					default:
						mix = 41;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mix));
				index++;
			} while (index < chars.length);
			// The decoded chunks are stored in order, so their position fixes each ts index.
			strings[count++] = new String(chars).intern();

			// Each chunk is preceded by a character holding its length
			pos += chunkLength;
			if (pos < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			data = "";
			dataLength = data.length();
			chunkLength = 52;
			pos = -1;
			key = 27;
			secondPart = true;
		}
		ts = strings;
	}
}
