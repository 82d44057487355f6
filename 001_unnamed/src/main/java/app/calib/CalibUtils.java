package app.calib;

import app.graphics.Grid;
import geometry.Matrix4dExt;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jogamp.vecmath.Matrix3d;
import org.opencv.calib3d.Calib3d;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.DMatch;
import org.opencv.core.KeyPoint;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDMatch;
import org.opencv.core.MatOfKeyPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.features2d.DescriptorMatcher;
import org.opencv.features2d.Feature2D;
import org.opencv.features2d.SIFT;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/**
 * Helpers of the camera calibration: feature detectors and matchers by feature type, distances between poses, and
 * the errors between two estimated transforms; and the switches of the calibration's diagnostic output.
 */
public final class CalibUtils {

    /** Whether sample output is ready to be written. */
    private static volatile boolean ready;

    /**
     * The switch read by the calibration loops; on by default, under which they check their bounds before each
     * element and keep only the poses that passed their checks.
     */
    private static volatile boolean active = true;

    private CalibUtils() {
    }

    public static boolean isReady() {
        return ready;
    }

    public static void setReady(boolean value) {
        ready = value;
    }

    public static boolean isActive() {
        return active;
    }

    public static void setActive(boolean value) {
        active = value;
    }

    /** File name of a stored calibration frame: the prefix, then the frame's tag. */
    static final String CALIBRATION_FRAME_NAME = "%s%d.jpg";

    /** Lowe's ratio: a match is kept when its distance is below this share of the second best's. */
    static final double MATCH_RATIO = 0.75;

    /** Fewest matches an essential matrix is estimated from. */
    static final int MIN_MATCHES = 8;

    /**
     * Reads a frame as a grey image.
     * @param dir directory of the frames
     * @param name file name of the frame
     * @param tag tag of the frame, for the error message
     */
    public static Mat loadFrame(Path dir, String name, int tag) {
        // imread returns an empty Mat rather than throwing on a missing or unreadable file, hence
        // the check.
        Mat image = Imgcodecs.imread(dir.resolve(name).toString(), Imgcodecs.IMREAD_GRAYSCALE);
        if (image.empty()) {
            throw new IllegalStateException("cannot read frame " + tag + " from " + dir.resolve(name));
        }
        return image;
    }

    /**
     * Finds the pose of a frame relative to the stored calibration frame it matches best. The calibration frames
     * ({@link #CALIBRATION_FRAME_NAME} in calibDir) and the frame are matched at each pyramid scale (the images
     * shrunk by that factor); the key points are undistorted with the camera model, and the relative pose is
     * recovered from their essential matrix.
     * @return the pose with the most inliers, tagged with its calibration frame's tag and counting its inliers;
     *         an identity pose of count 0 tagged with the first calibration frame when none could be estimated
     */
    public static Pose calibrateFrame(Path calibDir, String prefix, int[] calibTags, Feature2D detector,
            DescriptorMatcher matcher, Mat frame, CameraModel2 camera, float[] pyramidScales) {
        // Frames are read once, in tag order; a repeated tag is read again and replaces its
        // earlier entry.
        Map<Integer, Mat> calibImages = new LinkedHashMap<>();
        for (int tag : calibTags) {
            calibImages.put(tag, loadFrame(calibDir, String.format(CALIBRATION_FRAME_NAME, prefix, tag), tag));
        }
        Pose best = null;
        for (float scale : pyramidScales) {
            // The frame's features are computed once per scale and shared by every calibration
            // frame; index -1 marks the frame.
            ImageFeatures frameFeatures = new ImageFeatures(shrink(frame, scale), detector, -1, scale, null);
            for (Map.Entry<Integer, Mat> calib : calibImages.entrySet()) {
                ImageFeatures calibFeatures = new ImageFeatures(shrink(calib.getValue(), scale), detector,
                        calib.getKey(), scale, null);
                Pose pose = estimatePose(calibFeatures, frameFeatures, matcher, camera, scale);
                // Strictly more inliers are needed, so on a tie the first pose found wins:
                // earliest scale, then earliest tag.
                if (pose != null && (best == null || pose.getCount() > best.getCount())) {
                    best = pose;
                }
            }
        }
        if (best == null) {
            // An identity pose with count 0; tag -1 when no calibration tags were given.
            best = new Pose(Mat.eye(4, 4, CvType.CV_64F), 0);
            best.setTag(calibTags.length > 0 ? calibTags[0] : -1);
        }
        return best;
    }

    /** The image shrunk by the factor; the image itself for a factor of 1 or less. */
    static Mat shrink(Mat image, float factor) {
        // The same Mat, not a copy, so changing the result changes the caller's image.
        if (factor <= 1f) {
            return image;
        }
        Mat small = new Mat();
        // Factor 2 takes 640 by 480 to 320 by 240; area interpolation suits shrinking.
        Imgproc.resize(image, small, new Size(Math.round(image.cols() / factor), Math.round(image.rows() / factor)),
                0, 0, Imgproc.INTER_AREA);
        return small;
    }

    /**
     * The pose of the second frame relative to the first from their ratio-tested matches, or null with too few
     * matches. Key point positions are scaled back to full size before undistortion.
     */
    static Pose estimatePose(ImageFeatures first, ImageFeatures second, DescriptorMatcher matcher,
            CameraModel2 camera, float scale) {
        if (first.descriptors.empty() || second.descriptors.empty()) {
            return null;
        }
        List<MatOfDMatch> knn = new ArrayList<>();
        // Two neighbours per feature are needed for the ratio test below.
        matcher.knnMatch(first.descriptors, second.descriptors, knn, 2);
        KeyPoint[] firstPoints = first.keyPoints.toArray();
        KeyPoint[] secondPoints = second.keyPoints.toArray();
        List<Point> points1 = new ArrayList<>();
        List<Point> points2 = new ArrayList<>();
        for (MatOfDMatch pair : knn) {
            DMatch[] m = pair.toArray();
            // Written as a negated less-than so a NaN distance is also dropped; 0.6 against 1.0
            // passes, as 0.6 < 0.75.
            if (m.length < 2 || !(m[0].distance < MATCH_RATIO * m[1].distance)) {
                continue;
            }
            // first is the query side, so queryIdx indexes first's points and trainIdx second's.
            Point p1 = firstPoints[m[0].queryIdx].pt;
            Point p2 = secondPoints[m[0].trainIdx].pt;
            // Back to full size: (100, 50) found at scale 2 becomes (200, 100).
            points1.add(new Point(p1.x * scale, p1.y * scale));
            points2.add(new Point(p2.x * scale, p2.y * scale));
        }
        if (points1.size() < MIN_MATCHES) {
            return null;
        }
        // The x focal length stands for both axes.
        float focal = (float) camera.intrinsic.get(0, 0)[0];
        MatOfPoint2f undistorted1 = new KeyPointUndistorter(new MatOfKeyPoint(), camera).undistortPoints(points1, focal);
        MatOfPoint2f undistorted2 = new KeyPointUndistorter(new MatOfKeyPoint(), camera).undistortPoints(points2, focal);
        Mat pinhole = Mat.eye(3, 3, CvType.CV_64F);
        pinhole.put(0, 0, focal);
        pinhole.put(1, 1, focal);
        Mat mask = new Mat();
        // RANSAC at 0.999 confidence, 1 pixel threshold, 1000 iterations; the inlier mask goes on
        // to recoverPose.
        Mat essential = Calib3d.findEssentialMat(undistorted1, undistorted2, pinhole, Calib3d.RANSAC, 0.999, 1.0,
                1000, mask);
        // findEssentialMat can return several 3x3 solutions stacked into more rows; only a single
        // solution is used.
        if (essential.empty() || essential.rows() != 3) {
            return null;
        }
        Mat rotation = new Mat();
        Mat translation = new Mat();
        // Counts the mask's inliers that also pass recoverPose's own check.
        int inliers = Calib3d.recoverPose(essential, undistorted1, undistorted2, pinhole, rotation, translation, mask);
        Mat rotationVector = new Mat();
        // Stored as a Rodrigues rotation vector, not a 3x3 matrix.
        Calib3d.Rodrigues(rotation, rotationVector);
        Pose pose = new Pose(rotationVector, translation, inliers, 0f);
        // first is the calibration frame, so the pose carries its tag.
        pose.setTag(first.index);
        return pose;
    }

    /**
     * Chooses the {@code size} poses that agree best: around each pose, the {@code size} poses nearest to it
     * (itself among them); the group whose mean distance from its centre pose is least wins.
     * @return the winning group's tags and mean distance; all tags with score infinity for fewer than size poses
     */
    public static MatchResult findRepresentatives(List<Pose> poses, int size) {
        // A set: poses sharing a tag give one entry.
        Set<Integer> all = new HashSet<>();
        poses.forEach(p -> all.add(p.getTag()));
        // A size of 0 or less, or more than the poses there are, returns every tag with an
        // infinite score.
        if (size <= 0 || poses.size() < size) {
            return new MatchResult(Double.POSITIVE_INFINITY, all);
        }
        double bestScore = Double.POSITIVE_INFINITY;
        Set<Integer> bestTags = all;
        for (Pose centre : poses) {
            List<double[]> byDistance = new ArrayList<>();
            for (int i = 0; i < poses.size(); i++) {
                // The centre is compared with itself at distance 0, so it is always among its own
                // nearest; the index rides along as a double.
                byDistance.add(new double[] {distance(centre, poses.get(i), -1), i});
            }
            // List.sort is stable, so equal distances keep pose order.
            byDistance.sort((a, b) -> Double.compare(a[0], b[0]));
            double sum = 0;
            Set<Integer> tags = new HashSet<>();
            for (int k = 0; k < size; k++) {
                // With size 3 and nearest distances 0, 1 and 2, the score is 1.
                sum += byDistance.get(k)[0];
                // Poses sharing a tag leave fewer than size tags in the group.
                tags.add(poses.get((int) byDistance.get(k)[1]).getTag());
            }
            double score = sum / size;
            // Strictly less, so on a tie the earliest centre keeps the win.
            if (score < bestScore) {
                bestScore = score;
                bestTags = tags;
            }
        }
        return new MatchResult(bestScore, bestTags);
    }

    /** Largest distance in pixels between a projected feature and its match for the match to agree. */
    static final double RANSAC_THRESHOLD = 3.0;

    /** Fewest matches a homography is estimated from. */
    static final int MIN_HOMOGRAPHY_MATCHES = 4;

    /**
     * Reads stored features from a text file, one feature a line: x and y on the reference image, further point
     * columns, then the descriptor's values.
     * @param dir folder of the file
     * @param fileName the file, relative to dir
     * @param pointColumns number of columns before the descriptor (at least 2: x and y)
     * @param commentPrefix lines starting with it are skipped; empty for none
     * @param headerLines number of lines at the top to skip
     * @param separator regular expression between two values
     * @return one row a feature (x, y, then the descriptor) as 32-bit floats; empty when the file is missing or
     *         holds no feature
     */
    @SuppressWarnings("unchecked")
    public static <T extends Mat> T loadMat(Path dir, String fileName, int pointColumns, String commentPrefix,
            int headerLines, String separator) {
        if (pointColumns < 2) {
            throw new IllegalArgumentException("a feature needs at least its x and y columns");
        }
        Path file = dir.resolve(fileName);
        List<float[]> rows = new ArrayList<>();
        if (Files.isRegularFile(file)) {
            List<String> lines;
            try {
                lines = Files.readAllLines(file, StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new IllegalStateException("cannot read features from " + file, e);
            }
            int descriptorLength = -1;
            // A negative header count counts as 0; header lines are skipped before blank and
            // comment lines are considered.
            for (int n = Math.max(0, headerLines); n < lines.size(); n++) {
                String line = lines.get(n).trim();
                // The emptiness check is needed because every line starts with the empty string.
                if (line.isEmpty() || (!commentPrefix.isEmpty() && line.startsWith(commentPrefix))) {
                    continue;
                }
                // separator is a regular expression: "\\s+" splits on runs of spaces, and a bare
                // "|" would split between every character.
                String[] values = line.split(separator);
                int length = values.length - pointColumns;
                if (length <= 0) {
                    throw new IllegalStateException("line " + (n + 1) + " of " + file + " has no descriptor");
                }
                // The first feature line fixes the length: 3 point columns and 131 values give a
                // descriptor of 128.
                if (descriptorLength < 0) {
                    descriptorLength = length;
                } else if (length != descriptorLength) {
                    throw new IllegalStateException("line " + (n + 1) + " of " + file + " has a descriptor of "
                            + length + " values, not " + descriptorLength);
                }
                // Point columns after x and y are dropped.
                float[] row = new float[2 + length];
                row[0] = Float.parseFloat(values[0].trim());
                row[1] = Float.parseFloat(values[1].trim());
                for (int i = 0; i < length; i++) {
                    row[2 + i] = Float.parseFloat(values[pointColumns + i].trim());
                }
                rows.add(row);
            }
        }
        Mat features = new Mat();
        if (!rows.isEmpty()) {
            // Every row has the same length, as checked above, so the first row gives the width.
            features = new Mat(rows.size(), rows.get(0).length, CvType.CV_32F);
            for (int r = 0; r < rows.size(); r++) {
                features.put(r, 0, rows.get(r));
            }
        }
        // The object is a plain Mat, so asking for a subclass of Mat ends in a ClassCastException
        // at the caller.
        return (T) features;
    }

    /** A homography fitted to feature matches: the 3x3 matrix, the matches it was fitted to and those agreeing. */
    public static final class HomographyFit {
        public final Mat homography;
        public final int matches;
        public final int inliers;

        HomographyFit(Mat homography, int matches, int inliers) {
            this.homography = homography;
            this.matches = matches;
            this.inliers = inliers;
        }

        /** The homography as a 4x4 transform that leaves z alone (rows and columns x, y and w); identity if none. */
        public Matrix4dExt toMatrix() {
            Matrix4dExt m = new Matrix4dExt();
            m.setIdentity();
            // A missing or empty homography gives the identity.
            if (homography == null || homography.empty()) {
                return m;
            }
            Mat h = homography;
            // Homography rows and columns 0, 1 and 2 go to 0, 1 and 3, so its translation h02
            // lands in m03 and z passes through.
            return new Matrix4dExt(new double[] {
                    h.get(0, 0)[0], h.get(0, 1)[0], 0, h.get(0, 2)[0],
                    h.get(1, 0)[0], h.get(1, 1)[0], 0, h.get(1, 2)[0],
                    0, 0, 1, 0,
                    h.get(2, 0)[0], h.get(2, 1)[0], 0, h.get(2, 2)[0]
            });
        }
    }

    /**
     * Matches the image's SIFT features against stored features (rows of x, y and descriptor, as
     * {@link #loadMat} reads them) that lie where the mask is not zero, and fits by RANSAC the homography that
     * takes the features' positions onto the image.
     * @param filled 8-bit mask over the features' reference image; features off it or on a zero count as missing
     * @return the fit; without homography when fewer than {@link #MIN_HOMOGRAPHY_MATCHES} matches remain
     */
    public static HomographyFit fitHomography(Mat image, Mat features, Mat filled) {
        // At least one descriptor column is needed after x and y.
        if (image.empty() || features.empty() || features.cols() < 3) {
            return new HomographyFit(null, 0, 0);
        }
        Mat grey = image;
        if (image.channels() > 1) {
            grey = new Mat();
            // Four channels are taken as BGRA, others as BGR.
            Imgproc.cvtColor(image, grey, image.channels() == 4 ? Imgproc.COLOR_BGRA2GRAY : Imgproc.COLOR_BGR2GRAY);
        }
        MatOfKeyPoint keyPoints = new MatOfKeyPoint();
        Mat descriptors = new Mat();
        SIFT.create().detectAndCompute(grey, new Mat(), keyPoints, descriptors);
        Mat stored = features.colRange(2, features.cols());
        // The stored descriptor length must equal SIFT's 128 values.
        if (descriptors.empty() || descriptors.cols() != stored.cols()) {
            return new HomographyFit(null, 0, 0);
        }
        List<MatOfDMatch> knn = new ArrayList<>();
        // Stored features are the query side, so queryIdx is a feature row and trainIdx a key
        // point of the image.
        DescriptorMatcher.create(DescriptorMatcher.FLANNBASED).knnMatch(stored, descriptors, knn, 2);
        KeyPoint[] found = keyPoints.toArray();
        List<Point> from = new ArrayList<>();
        List<Point> to = new ArrayList<>();
        for (MatOfDMatch pair : knn) {
            DMatch[] m = pair.toArray();
            // Unlike estimatePose above, a match with a single neighbour is kept without the ratio
            // test.
            if (m.length == 0 || (m.length > 1 && !(m[0].distance < MATCH_RATIO * m[1].distance))) {
                continue;
            }
            Point p = new Point(features.get(m[0].queryIdx, 0)[0], features.get(m[0].queryIdx, 1)[0]);
            int x = (int) Math.round(p.x);
            int y = (int) Math.round(p.y);
            // The mask is indexed row first, so y comes before x.
            if (x < 0 || y < 0 || x >= filled.cols() || y >= filled.rows() || filled.get(y, x)[0] == 0) {
                continue;
            }
            from.add(p);
            to.add(found[m[0].trainIdx].pt);
        }
        if (from.size() < MIN_HOMOGRAPHY_MATCHES) {
            // Matches are counted even without a fit, with 0 inliers.
            return new HomographyFit(null, from.size(), 0);
        }
        MatOfPoint2f src = new MatOfPoint2f();
        src.fromList(from);
        MatOfPoint2f dst = new MatOfPoint2f();
        dst.fromList(to);
        Mat mask = new Mat();
        Mat homography = Calib3d.findHomography(src, dst, Calib3d.RANSAC, RANSAC_THRESHOLD, mask);
        if (homography.empty()) {
            return new HomographyFit(null, from.size(), 0);
        }
        // The mask's non-zero entries are the matches within the RANSAC threshold.
        return new HomographyFit(homography, from.size(), Core.countNonZero(mask));
    }

    /**
     * The pose of the image relative to stored features: the homography from the features' positions to the
     * image, fitted to the matches of features on filled cells of the grid (cells of value 0 are empty).
     * @return the homography as a 4x4 pose counting its agreeing matches; the identity of count 0 without one
     */
    public static Pose estimatePose(Mat image, Mat features, Grid grid) {
        Mat filled = new Mat(grid.getHeight(), grid.getWidth(), CvType.CV_8U);
        for (int y = 0; y < grid.getHeight(); y++) {
            for (int x = 0; x < grid.getWidth(); x++) {
                // The grid is read as valueAt(x, y) and the Mat as (row y, column x); filled cells
                // get 255.
                filled.put(y, x, grid.valueAt(x, y) != 0 ? 255 : 0);
            }
        }
        HomographyFit fit = fitHomography(image, features, filled);
        Matrix4dExt matrix = fit.toMatrix();
        Mat transform = new Mat(4, 4, CvType.CV_64F);
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                transform.put(row, col, matrix.getElement(row, col));
            }
        }
        // The count is the inliers, not all matches.
        return new Pose(transform, fit.inliers);
    }

    /** A detector of the feature type's key points and descriptors. */
    public static Feature2D createFeatureDetector(FeatureType type) {
        switch (type) {
            case SIFT:
                return SIFT.create();
            default:
                // SIFT is the only type handled; any other throws.
                throw new IllegalArgumentException("no detector for " + type);
        }
    }

    public static Feature2D createDetector(FeatureType type) {
        return createFeatureDetector(type);
    }

    /** A matcher of the feature type's descriptors: FLANN for the float descriptors of SIFT. */
    public static DescriptorMatcher createDescriptorMatcher(FeatureType type) {
        switch (type) {
            case SIFT:
                // FLANN works on the float descriptors SIFT gives.
                return DescriptorMatcher.create(DescriptorMatcher.FLANNBASED);
            default:
                throw new IllegalArgumentException("no matcher for " + type);
        }
    }

    public static DescriptorMatcher createMatcher(FeatureType type) {
        return createDescriptorMatcher(type);
    }

    /** True for a missing or empty matrix. */
    public static boolean isEmpty(Mat mat) {
        return mat == null || mat.empty();
    }

    /**
     * Distance between the positions of two poses: Euclidean for {@code norm} 0 or less, else the Minkowski
     * distance of that order.
     */
    public static double distance(Pose a, Pose b, int norm) {
        double[] ta = a.getTranslation();
        double[] tb = b.getTranslation();
        // Norm 2 and any norm of 0 or less are Euclidean: an offset of (3, 4, 0) gives 5, norm 1
        // gives 7.
        if (norm <= 0 || norm == 2) {
            double sum = 0;
            for (int i = 0; i < 3; i++) {
                double d = ta[i] - tb[i];
                sum += d * d;
            }
            return Math.sqrt(sum);
        }
        double sum = 0;
        for (int i = 0; i < 3; i++) {
            sum += Math.pow(Math.abs(ta[i] - tb[i]), norm);
        }
        return Math.pow(sum, 1.0 / norm);
    }

    /** Indices of the two poses farthest apart; {0, 0} for fewer than two poses. */
    public static int[] findMostDistantPair(List<Pose> poses) {
        int[] best = {0, 0};
        // Starting at -1, the first pair is taken even at distance 0.
        double bestDistance = -1;
        for (int i = 0; i < poses.size(); i++) {
            for (int j = i + 1; j < poses.size(); j++) {
                double d = distance(poses.get(i), poses.get(j), -1);
                // Strictly greater, so on a tie the earliest pair wins.
                if (d > bestDistance) {
                    bestDistance = d;
                    best = new int[] {i, j};
                }
            }
        }
        return best;
    }

    /** Distance between the translations of the two transforms. */
    public static double translationError(Matrix4dExt expected, Matrix4dExt actual) {
        // Column 3 holds the translation.
        double dx = expected.m03 - actual.m03;
        double dy = expected.m13 - actual.m13;
        double dz = expected.m23 - actual.m23;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /** Angle in radians of the rotation between the orientations of the two transforms. */
    public static double rotationError(Matrix4dExt expected, Matrix4dExt actual) {
        Matrix3d a = new Matrix3d();
        Matrix3d b = new Matrix3d();
        expected.getRotationScale(a);
        actual.getRotationScale(b);
        // Normalizing removes scale, so only the rotations are compared.
        a.normalize();
        b.normalize();
        // aᵀb is the rotation between the two, whose trace is 1 + 2 cos θ; equal rotations give
        // trace 3 and angle 0.
        a.transpose();
        a.mul(b);
        double cos = (a.m00 + a.m11 + a.m22 - 1.0) / 2.0;
        // Rounding can push the cosine past ±1, where acos would return NaN, hence the clamp.
        return Math.acos(Math.max(-1.0, Math.min(1.0, cos)));
    }
}
