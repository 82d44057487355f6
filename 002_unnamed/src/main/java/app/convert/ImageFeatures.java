/*
 * Holds one frame's feature data: an image, its keypoints and descriptors, plus an optional frame
 * index, scale, weights and transform. The data comes either from running an OpenCV Feature2D
 * detector on a preprocessed image or from three cached files: keypoints through FeatureFactory,
 * and descriptors and image through Imgcodecs. loadOrDetect reuses the cache only when all three
 * files exist and FeatureFactory reports a null prefix; otherwise it detects again and rewrites
 * the files. Each load or detect path starts with reset(), so no field keeps data from an earlier
 * run.
 */
package app.convert;

import java.nio.file.Files;
import java.nio.file.Path;

import org.opencv.core.Mat;
import org.opencv.core.MatOfKeyPoint;
import org.opencv.features2d.Feature2D;
import org.opencv.imgcodecs.Imgcodecs;

import unnamed.Log;

public class ImageFeatures
{
	/**
	 * Both -1 values mark the index and scale as not set.
	 */
	int frameIndex = -1;
	double scale = -1;
	Mat image = null;
	double[] weights = null;
	Mat descriptors = new Mat();
	MatOfKeyPoint keypoints = new MatOfKeyPoint();
	double[] transform = null;
	private static final String[] formats;

	ImageFeatures()
	{
		super();
	}

	ImageFeatures(Mat image, Mat descriptors, MatOfKeyPoint keypoints)
	{
		this.image = image;
		this.descriptors = descriptors;
		this.keypoints = keypoints;
	}

	ImageFeatures(int frameIndex, double scale, Mat image, Mat descriptors, MatOfKeyPoint keypoints,
			double[] weights, double[] transform)
	{
		this.frameIndex = frameIndex;
		this.scale = scale;
		this.image = image;
		this.weights = weights;
		this.descriptors = descriptors;
		this.keypoints = keypoints;
		this.transform = transform;
	}

	ImageFeatures(int frameIndex, Path keypointsPath, Path descriptorsPath, Path outPath)
	{
		loadFromFiles(frameIndex, keypointsPath, descriptorsPath, outPath);
	}

	ImageFeatures(Path outputDir, String sourceFileName, int frameIndex, Mat image,
			int patchSizeHalf, Feature2D featureDetector)
	{
		loadOrDetect(outputDir, sourceFileName, frameIndex, image, patchSizeHalf, featureDetector);
	}

	ImageFeatures(Mat image, Feature2D detector, int frameIndex, double scale, double[] weights)
	{
		this.frameIndex = frameIndex;
		this.scale = scale;
		this.image = image;
		this.weights = weights;
		// An empty Mat as the mask lets the detector search the whole image.
		detector.detectAndCompute(this.image, new Mat(), keypoints, descriptors);
	}

	private void reset()
	{
		frameIndex = -1;
		scale = -1;
		image = null;
		weights = null;
		descriptors = new Mat();
		keypoints = new MatOfKeyPoint();
		transform = null;
	}

	public void detectFeatures(Mat image, Feature2D featureDetector, int patchSizeHalf)
	{
		reset();
		// The stored image is the output of FeatureFactory.preprocess, not the caller's Mat, so
		// keypoint coordinates and the saved image refer to the preprocessed version.
		this.image = FeatureFactory.preprocess(image, patchSizeHalf);
		featureDetector.detectAndCompute(this.image, new Mat(), keypoints, descriptors);
	}

	private void loadOrDetect(Path outputDir, String sourceFileName, int frameIndex, Mat image,
			int patchSizeHalf, Feature2D featureDetector)
	{
		String prefix = FeatureFactory.getPrefix();
		reset();
		// Each of the three cache paths formats a different table entry with the source name and
		// frame index as arguments.
		Path keypointsPath = outputDir.resolve(
				String.format(formats[3], sourceFileName, frameIndex));
		Path descriptorsPath = outputDir.resolve(
				String.format(formats[2], sourceFileName, frameIndex));
		Path outPath = outputDir.resolve(String.format(formats[1], sourceFileName, frameIndex));
		// The cache counts only if all three files are present; if any one is missing, features
		// are detected and all three are written again.
		if ((Files.exists(keypointsPath)) && (Files.exists(descriptorsPath))
				&& (Files.exists(outPath))) {
			loadFromFiles(frameIndex, keypointsPath, descriptorsPath, outPath);
			// With a non-null prefix the loaded data is discarded, because detection runs anyway
			// and overwrites both the fields and the files.
			if (prefix == null) return;
		}
		detectFeatures(image, featureDetector, patchSizeHalf);
		// detectFeatures resets the state, so the index is set afterwards
		this.frameIndex = frameIndex;
		saveToFiles(keypointsPath, descriptorsPath, outPath);
		Log.logger.info(formats[4] + frameIndex + formats[0] + sourceFileName);
	}

	private void loadFromFiles(int frameIndex, Path keypointsPath, Path descriptorsPath,
			Path outPath)
	{
		reset();
		// Scale, weights and transform keep their reset defaults, because the cached files hold
		// only keypoints, descriptors and the image.
		this.frameIndex = frameIndex;
		image = Imgcodecs.imread(outPath.toString(), Imgcodecs.IMREAD_UNCHANGED);
		// Descriptors are kept as an image file, and IMREAD_UNCHANGED reads them back without
		// changing channels or depth.
		descriptors = Imgcodecs.imread(descriptorsPath.toString(), Imgcodecs.IMREAD_UNCHANGED);
		keypoints = FeatureFactory.loadKeypoints(keypointsPath.toString());
	}

	private void saveToFiles(Path keypointsPath, Path descriptorsPath, Path outPath)
	{
		FeatureFactory.saveKeypoints(keypointsPath.toString(), keypoints);
		Imgcodecs.imwrite(descriptorsPath.toString(), descriptors);
		Imgcodecs.imwrite(outPath.toString(), image);
	}

	void setTransform(double[] transform)
	{
		this.transform = transform;
	}

	void writeFormatted(String prefix, String format)
	{
		Imgcodecs.imwrite(prefix + String.format(format, frameIndex), image);
	}

	int pixelCount()
	{
		// size(0) is the row count and size(1) the column count, so a 480 by 640 image gives
		// 307200.
		return image.size(0) * image.size(1);
	}


	static {
		// Decodes the string table from two encoded parts.
		String[] temp = new String[5];
		int tempIndex = 0;
		int seed = 42;
		String string = "";
		int length = string.length();
		char chunkLength = 26;
		int position = -1;
		boolean secondPart = false;
		// Each pass takes the next chunkLength characters and XORs each one with seed ^ key, where
		// key cycles through seven values by index mod 7. The result is interned into the next
		// table slot.
		while (true) {
			position++;
			char[] chars = string.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int key;
				switch (index % 7) {
					case 0:
						key = 50;
						break;
					case 1:
						key = 65;
						break;
					case 2:
						key = 83;
						break;
					case 3:
						key = 112;
						break;
					case 4:
						key = 104;
						break;
					case 5:
						key = 22;
						break;
					default:
						key = 1;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ key));
				index++;
			} while (index < chars.length);
			temp[tempIndex++] = new String(chars).intern();
			// The character right after a chunk gives the next chunk's length. At the end of the
			// first part, the loop restarts on the second part with its own seed and first length,
			// and it stops when the second part ends.
			position += chunkLength;
			if (position < length) {
				chunkLength = string.charAt(position);
				continue;
			}
			if (secondPart) break;
			string = "";
			length = string.length();
			chunkLength = 18;
			position = -1;
			seed = 72;
			secondPart = true;
		}
		formats = temp;
	}
}
