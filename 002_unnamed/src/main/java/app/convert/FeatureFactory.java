package app.convert;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfKeyPoint;
import org.opencv.features2d.DescriptorMatcher;
import org.opencv.features2d.Feature2D;
import org.opencv.features2d.SIFT;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

import app.calib.CalibUtils;
import app.calib.CameraModel2;
import app.calib.FeatureType;
import app.calib.MatchResult;
import app.calib.Pose;
import app.calib.FeatureUtils;
import geometry.Matrix4dExt;

/**
 * Creates the feature detectors and matchers of the frame matching, prepares frames for detection, and compares
 * the matrices it computes.
 */
public final class FeatureFactory {

    /**
     * The fields are volatile so that a value set on one thread is seen on others. There is no
     * further locking.
     */
    private static volatile String dataDir;
    private static volatile String prefix;

    private FeatureFactory() {
    }

    /** directory of the matching data */
    public static String getDataDir() {
        return dataDir;
    }

    public static void setDataDir(String value) {
        dataDir = value;
    }

    /** prefix of the feature files and tools, null when none is set */
    public static String getPrefix() {
        return prefix;
    }

    public static void setPrefix(String value) {
        prefix = value;
    }

    public static Feature2D createDetector(FeatureType type) {
        switch (type) {
            case SIFT:
                return SIFT.create();
            default:
                throw new IllegalArgumentException("no detector for " + type);
        }
    }

    /** a matcher fitting the descriptors of the detector of the same type */
    public static DescriptorMatcher createMatcher(FeatureType type) {
        switch (type) {
            case SIFT:
                // The FLANN matcher needs float descriptors, which SIFT produces.
                return DescriptorMatcher.create(DescriptorMatcher.FLANNBASED);
            default:
                throw new IllegalArgumentException("no matcher for " + type);
        }
    }

    public static boolean isEmpty(Mat image) {
        return image == null || image.empty();
    }

    /**
     * Reads a frame as a grey image.
     * @param dir directory of the frames
     * @param name file name of the frame
     * @param frameId number of the frame, for the error message
     */
    public static Mat loadFrame(Path dir, String name, int frameId) {
        // OpenCV's imread returns an empty Mat instead of throwing when the file is missing or
        // cannot be decoded, so the check below is the only error signal.
        Mat image = Imgcodecs.imread(dir.resolve(name).toString(), Imgcodecs.IMREAD_GRAYSCALE);
        if (image.empty()) {
            throw new IllegalStateException("cannot read frame " + frameId + " from " + dir.resolve(name));
        }
        return image;
    }

    /**
     * Prepares an image for feature detection: grey, with a border of the patch half size so that features near
     * the edge get a full patch.
     */
    public static Mat preprocess(Mat image, int patchSizeHalf) {
        Mat grey = image;
        // OpenCV keeps colour images in BGR order, and a fourth channel is alpha.
        if (image.channels() > 1) {
            grey = new Mat();
            Imgproc.cvtColor(image, grey, image.channels() == 4 ? Imgproc.COLOR_BGRA2GRAY : Imgproc.COLOR_BGR2GRAY);
        }
        // With no border, a grey input is returned as it is, not copied, so later changes to it
        // also change the caller's image.
        if (patchSizeHalf <= 0) {
            return grey;
        }
        Mat padded = new Mat();
        // Reflecting mirrors the edge pixels, so the border adds no artificial edges that would be
        // detected as features. Key points found on the result are shifted by patchSizeHalf in x
        // and y. For example, a half size of 8 turns 640x480 into 656x496.
        Core.copyMakeBorder(grey, padded, patchSizeHalf, patchSizeHalf, patchSizeHalf, patchSizeHalf,
                Core.BORDER_REFLECT);
        return padded;
    }

    public static MatOfKeyPoint loadKeypoints(String fileName) {
        return FeatureUtils.loadKeyPoints(fileName);
    }

    public static void saveKeypoints(String fileName, MatOfKeyPoint keypoints) {
        FeatureUtils.saveKeyPoints(fileName, keypoints);
    }

    /** root mean square of the differences of the sixteen elements of the two matrices */
    public static double rmsError(Matrix4dExt a, Matrix4dExt b) {
        double sum = 0;
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                double d = a.getElement(row, col) - b.getElement(row, col);
                sum += d * d;
            }
        }
        // The root mean square weighs large differences more than meanError does. If a single
        // element differs by 4, this gives sqrt(16 / 16) = 1, while meanError gives 4 / 16 = 0.25.
        return Math.sqrt(sum / 16.0);
    }

    /** mean of the absolute differences of the sixteen elements of the two matrices */
    public static double meanError(Matrix4dExt a, Matrix4dExt b) {
        double sum = 0;
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                sum += Math.abs(a.getElement(row, col) - b.getElement(row, col));
            }
        }
        return sum / 16.0;
    }

    /**
     * The pose of the frame against the calibration frames (see {@link CalibUtils#calibrateFrame}) as a transform:
     * the pose's matrix, the tag of the calibration frame it was found against as id, its number of matches as score.
     */
    public static Transform matchFrame(Path calibDir, String prefix, int[] calibTags, Feature2D detector,
            DescriptorMatcher matcher, Mat frame, CameraModel2 camera, float[] pyramidScales) {
        return toTransform(CalibUtils.calibrateFrame(calibDir, prefix, calibTags, detector, matcher, frame, camera,
                pyramidScales));
    }

    /** The {@code size} transforms that agree best (see {@link CalibUtils#findRepresentatives}): their ids as tags. */
    public static MatchResult estimateModel(List<Transform> transforms, int size) {
        return CalibUtils.findRepresentatives(toPoses(transforms), size);
    }

    /** Indices of the two transforms whose positions are farthest apart. */
    public static int[] selectPair(List<Transform> transforms) {
        return CalibUtils.findMostDistantPair(toPoses(transforms));
    }

    /** Distance between the positions of two transforms (see {@link CalibUtils#distance}). */
    public static double distance(Transform a, Transform b, int norm) {
        return CalibUtils.distance(toPose(a), toPose(b), norm);
    }

    /**
     * The tag maps to the id and the count to the score, and toPose maps them back. That round
     * trip is why estimateModel's tags are the transforms' ids.
     */
    private static Transform toTransform(Pose pose) {
        Transform transform = new Transform(pose.toTransformData());
        transform.setId(pose.getTag());
        transform.setScore(pose.getCount());
        return transform;
    }

    private static Pose toPose(Transform transform) {
        Pose pose = new Pose(transform.toMatrix());
        pose.setTag(transform.getId());
        pose.setCount(transform.getScore());
        return pose;
    }

    private static List<Pose> toPoses(List<Transform> transforms) {
        // The list keeps the input order, so the indices from selectPair refer to positions in the
        // caller's transforms list.
        List<Pose> poses = new ArrayList<>(transforms.size());
        for (Transform transform : transforms) {
            poses.add(toPose(transform));
        }
        return poses;
    }
}
