package app.calib;

import geometry.Matrix4dExt;

import java.util.List;

import org.jogamp.vecmath.Matrix3d;
import org.opencv.core.Mat;
import org.opencv.features2d.DescriptorMatcher;
import org.opencv.features2d.Feature2D;
import org.opencv.features2d.SIFT;

/**
 * Helpers of the camera calibration: feature detectors and matchers by feature type, distances between poses, and
 * the errors between two estimated transforms; and the switches of the calibration's diagnostic output.
 */
public final class CalibUtils {

    /** Whether sample output is ready to be written. */
    private static volatile boolean ready;

    /** Whether diagnostic output is on. */
    private static volatile boolean active;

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

    /** A detector of the feature type's key points and descriptors. */
    public static Feature2D createFeatureDetector(FeatureType type) {
        switch (type) {
            case SIFT:
                return SIFT.create();
            default:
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
        double bestDistance = -1;
        for (int i = 0; i < poses.size(); i++) {
            for (int j = i + 1; j < poses.size(); j++) {
                double d = distance(poses.get(i), poses.get(j), -1);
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
        a.normalize();
        b.normalize();
        a.transpose();
        a.mul(b);
        double cos = (a.m00 + a.m11 + a.m22 - 1.0) / 2.0;
        return Math.acos(Math.max(-1.0, Math.min(1.0, cos)));
    }
}
