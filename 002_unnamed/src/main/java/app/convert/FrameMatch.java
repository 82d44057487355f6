package app.convert;

import java.util.ArrayList;
import java.util.List;

import org.opencv.calib3d.Calib3d;
import org.opencv.core.DMatch;
import org.opencv.core.KeyPoint;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDMatch;
import org.opencv.core.MatOfFloat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.features2d.DescriptorMatcher;

/**
 * The feature matches between an earlier frame and the current one. Matches pass Lowe's ratio test; the match is
 * valid with at least {@link #MIN_MATCHES} of them, and verified when enough of them agree with one camera motion.
 */
public class FrameMatch {

    /** fewest matches a valid frame match has */
    public static final int MIN_MATCHES = 20;
    /** largest ratio of the best to the second best descriptor distance */
    public static final float RATIO = 0.75f;
    /** share of the matches that must be inliers of the essential matrix */
    public static final double MIN_INLIER_SHARE = 0.5;

    public final ImageFeatures previous;
    public final ImageFeatures current;
    public final List<DMatch> matches = new ArrayList<>();
    public boolean valid;
    private Mat essential;
    private int inlierCount;

    public FrameMatch(ImageFeatures previous, ImageFeatures current, DescriptorMatcher matcher) {
        this.previous = previous;
        this.current = current;
        // With no descriptors on either side, knnMatch is never called: matches stays empty and
        // valid stays false.
        if (previous.descriptors.empty() || current.descriptors.empty()) {
            return;
        }
        List<MatOfDMatch> knn = new ArrayList<>();
        // Current is the query set and previous the train set, so queryIdx indexes current
        // keypoints and trainIdx previous ones, as verify reads them.
        matcher.knnMatch(current.descriptors, previous.descriptors, knn, 2);
        for (MatOfDMatch pair : knn) {
            DMatch[] best = pair.toArray();
            // A pair with fewer than two neighbours can't be ratio-tested and is dropped. With
            // distances 30 and 50 the match is kept, since 30 < 0.75 * 50 = 37.5; with 40 and 50
            // it is dropped.
            if (best.length >= 2 && best[0].distance < RATIO * best[1].distance) {
                matches.add(best[0]);
            }
        }
        valid = matches.size() >= MIN_MATCHES;
    }

    /**
     * Checks that the matches agree with one camera motion: the points are undistorted with the camera and the
     * essential matrix is estimated with RANSAC.
     * @return true if enough matches are inliers
     */
    public boolean verify(Mat cameraMatrix, MatOfFloat distortion) {
        // An invalid match returns before estimation, so getEssential stays null and the inlier
        // count stays 0.
        if (!valid) {
            return false;
        }
        List<KeyPoint> previousPoints = previous.keypoints.toList();
        List<KeyPoint> currentPoints = current.keypoints.toList();
        List<Point> from = new ArrayList<>();
        List<Point> to = new ArrayList<>();
        for (DMatch m : matches) {
            to.add(currentPoints.get(m.queryIdx).pt);
            from.add(previousPoints.get(m.trainIdx).pt);
        }
        MatOfPoint2f fromMat = new MatOfPoint2f();
        fromMat.fromList(from);
        MatOfPoint2f toMat = new MatOfPoint2f();
        toMat.fromList(to);
        MatOfPoint2f fromUndistorted = new MatOfPoint2f();
        MatOfPoint2f toUndistorted = new MatOfPoint2f();
        // Passing the camera matrix as the new projection keeps the undistorted points in pixels,
        // so the 1.0 pixel RANSAC threshold below stays in pixel units.
        Calib3d.undistortPoints(fromMat, fromUndistorted, cameraMatrix, distortion, new Mat(), cameraMatrix);
        Calib3d.undistortPoints(toMat, toUndistorted, cameraMatrix, distortion, new Mat(), cameraMatrix);
        Mat mask = new Mat();
        Mat camera64 = new Mat();
        // findEssentialMat gets a 64-bit float copy; the caller's matrix is left unchanged.
        cameraMatrix.convertTo(camera64, org.opencv.core.CvType.CV_64F);
        // RANSAC runs with 0.999 confidence, a 1 pixel threshold and at most 1000 iterations; mask
        // gets a non-zero entry for each inlier.
        essential = Calib3d.findEssentialMat(fromUndistorted, toUndistorted, camera64, Calib3d.RANSAC, 0.999, 1.0, 1000,
                mask);
        if (essential == null || essential.empty()) {
            inlierCount = 0;
            return false;
        }
        inlierCount = org.opencv.core.Core.countNonZero(mask);
        // Both limits must hold: 100 matches need 50 inliers, but 30 matches need 20, because
        // MIN_MATCHES outweighs the half share of 15.
        return inlierCount >= MIN_MATCHES && inlierCount >= MIN_INLIER_SHARE * matches.size();
    }

    /** the essential matrix found by {@link #verify(Mat, MatOfFloat)}, null before */
    public Mat getEssential() {
        return essential;
    }

    public int getInlierCount() {
        return inlierCount;
    }
}
