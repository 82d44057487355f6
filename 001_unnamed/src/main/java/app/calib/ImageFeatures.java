/*
 * Holds one image together with its detected key points and descriptors, plus an optional index,
 * scale, distortion and mask, and moves that data between memory, a feature detector and disk.
 * Construction either takes ready data, runs a Feature2D detector, loads three files, or goes
 * through loadOrCompute, which loads cached files when all three exist and otherwise detects and
 * writes them. Every load or detect path first calls reset, so the index has to be set again
 * afterwards, as loadOrCompute does. The file names come from the static fileNameFormats table,
 * which is built once when the class loads.
 */
package app.calib;

import java.nio.file.Files;
import java.nio.file.Path;

import org.opencv.core.Mat;
import org.opencv.core.MatOfKeyPoint;
import org.opencv.features2d.Feature2D;
import org.opencv.imgcodecs.Imgcodecs;

import unnamed.Log;

/**
 * ImageFeatures contains image, key-points and descriptors
 * of this image.
 */
public class ImageFeatures {
    /**
     * A value of -1 in index and scale marks it as not set, and reset restores these defaults.
     */
    int index = -1;
    double scale = -1;
    Mat image = null;
    double[] distortion = null;
    Mat descriptors = new Mat();
    MatOfKeyPoint keyPoints = new MatOfKeyPoint();
    double mask[] = null;

    ImageFeatures() {
    }

    ImageFeatures(Mat image, Mat descriptors, MatOfKeyPoint keyPoints) {
        this.image = image;
        this.descriptors = descriptors;
        this.keyPoints = keyPoints;
    }

    /**
     * Stores the given references as they are and runs no detection.
     */
    ImageFeatures(
            int index, double scale, Mat image,
            Mat descriptors, MatOfKeyPoint keyPoints,
            double[] distortion,
            double[] mask) {
        this.index = index;
        this.scale = scale;
        this.image = image;
        this.distortion = distortion;
        this.descriptors = descriptors;
        this.keyPoints = keyPoints;
        this.mask = mask;
    }

    ImageFeatures(
            final int index,
            final Path keyPointsFile,
            final Path descriptorsFile,
            final Path featuresImageFile
    ) {
        loadFromFiles(index, keyPointsFile, descriptorsFile, featuresImageFile);
    }

    ImageFeatures(
            final Path dstPath, final String name, final int index,
            final Mat image, final int scale, final Feature2D detector) {
        loadOrCompute(dstPath, name, index, image, scale, detector);
    }

    /**
     * Unlike detectFeatures, this runs the detector on the image as given, without scaling, and
     * passes an empty Mat as the detection mask so the whole image is searched.
     */
    ImageFeatures(
            Mat image, Feature2D detector,
            int index, double scale, double[] distortion) {
        this.index = index;
        this.scale = scale;
        this.image = image;
        this.distortion = distortion;
        detector.detectAndCompute(
                this.image, new Mat(), keyPoints, descriptors);
    }

    private void reset() {
        index = -1;
        scale = -1;
        image = null;
        distortion = null;
        descriptors = new Mat();
        keyPoints = new MatOfKeyPoint();
        mask = null;
    }

    /**
     * Detect key points and descriptors, and scale image, if needed
     * @param image is full size image
     * @param detector feature detector
     * @param scale target size passed to the image scaling
     */
    public void detectFeatures(Mat image, Feature2D detector, int scale) {
        // Clearing first drops any previous key points and descriptors so detectAndCompute fills
        // fresh containers; it also sets index back to -1.
        reset();

        // The detector runs on the result of scaleImage, so key point coordinates refer to that
        // image's pixels.
        this.image = FeatureUtils.scaleImage(image, scale);
        detector.detectAndCompute(
                this.image, new Mat(), keyPoints, descriptors);
    }

    private void loadOrCompute(
            final Path dstPath, final String name, final int index,
            final Mat image, final int scale, final Feature2D detector) {

        reset();
        // Entries 2, 4 and 0 of fileNameFormats are formats taking name and index, and they give
        // the key point, descriptor and image file names inside dstPath.
        final Path keyPointsFile = dstPath.resolve(
                String.format(fileNameFormats[2], name, index));
        // When this flag is true, cached files are still loaded but are then replaced by fresh
        // detection and rewritten; when it is false, a complete cache ends the method.
        final boolean recomputeFeatures = FeatureUtils.isReady();
        final Path descriptorsFile = dstPath.resolve(
                String.format(fileNameFormats[4], name, index));
        final Path featuresImageFile = dstPath.resolve(
                String.format(fileNameFormats[0], name, index));

        // All three files must exist; if any one is missing, nothing is loaded and everything is
        // detected and saved again, overwriting the other files.
        if (Files.exists(keyPointsFile)
                && Files.exists(descriptorsFile)
                && Files.exists(featuresImageFile)) {
            loadFromFiles(index, keyPointsFile, descriptorsFile, featuresImageFile);
            if (!recomputeFeatures) {
                return;
            }
        }
        // detectFeatures resets the object, so the index is restored right after it.
        detectFeatures(image, detector, scale);
        this.index = index;

        saveToFiles(keyPointsFile, descriptorsFile, featuresImageFile);
        // The log line is built from entries 1 and 3 around the index and the name.
        Log.Logs.info(fileNameFormats[1] + index + fileNameFormats[3] + name);
    }

    private void loadFromFiles(
            int index,
            final Path keyPointsFileName,
            final Path descriptorsFileName,
            final Path featuresImageFileName) {
        reset();
        this.index = index;
        // IMREAD_UNCHANGED keeps the stored depth and channels rather than converting to 8-bit
        // color, so the descriptor Mat comes back as it was written.
        image = Imgcodecs.imread(featuresImageFileName.toString(), Imgcodecs.IMREAD_UNCHANGED);
        descriptors = Imgcodecs.imread(descriptorsFileName.toString(), Imgcodecs.IMREAD_UNCHANGED);
        keyPoints = FeatureUtils.loadKeyPoints(keyPointsFileName.toString());
    }

    private void saveToFiles(
            final Path keyPointsFileName,
            final Path descriptorsFileName,
            final Path featuresImageFileName) {
        FeatureUtils.saveKeyPoints(
                keyPointsFileName.toString(), keyPoints);
        // Descriptors are stored as an image file, which is why loadFromFiles reads them back with
        // imread.
        Imgcodecs.imwrite(descriptorsFileName.toString(), descriptors);
        Imgcodecs.imwrite(featuresImageFileName.toString(), image);
    }

    void setMask(final double mask[]) {
        this.mask = mask;
    }

    /**
     * descriptor is a format string with one integer placeholder filled with index and appended
     * directly to root; for example, root "out/" and "img_%d.png" with index 3 give
     * "out/img_3.png".
     */
    void writeImage(String root, String descriptor) {
        Imgcodecs.imwrite(
                root + String.format(descriptor, index), image);
    }

    int pixelCount() {
        // size(0) is rows and size(1) is columns, so a 640x480 image gives 480 * 640 = 307200; a
        // null image throws.
        return image.size(0) * image.size(1);
    }

    /**
     * Five entries, filled once by the static block below; loadOrCompute uses indices 0 to 4.
     */
    private final static String fileNameFormats[];

    // Decodes the string table.
    static {
        String[] decoded = new String[5];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // Each chunk is read from position + 1 for chunkLength chars, and the char just after a
        // chunk holds the next chunk's length.
        int chunkLength = '\u0012';
        int position = -1;
        int key = 123;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int i = 0;
            do {
                int mix;
                // Each char is XORed with key XOR a value chosen by its place in the chunk modulo
                // 7, so equal chars at different places transform differently.
                switch (i % 7) {
                    case 0:
                        mix = 95;
                        break;
                    case 1:
                        mix = 84;
                        break;
                    case 2:
                        mix = 93;
                        break;
                    case 3:
                        mix = 85;
                        break;
                    case 4:
                        mix = 64;
                        break;
                    case 5:
                        mix = 87;
                        break;
                    default:
                        mix = 99;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mix));
                i++;
            } while (i < chars.length);
            // Entries are stored in the order their chunks are read.
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            // Two data strings are processed in turn with different keys and starting lengths, and
            // lastPart ends the loop once the second is used up.
            if (lastPart)
                break;
            data = "";
            dataLength = data.length();
            chunkLength = '\u001a';
            position = -1;
            key = 37;
            lastPart = true;
        }
        fileNameFormats = decoded;
    }
}
