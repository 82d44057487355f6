/*
 * Checks GeoMath's quaternion helpers against each other and against a plain matrix product.
 * Quaternions are in (w, x, y, z) order, and quatToMatrix gives row-major 3x3 arrays that times
 * applies. The number lookups are checked on a file-name pattern, including the -999999 they
 * return when nothing matches.
 */
package app.calib;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

class GeoMathTest {

    private static final double EPS = 1e-9;

    @BeforeAll
    static void loadOpenCv() {
        nu.pattern.OpenCV.loadLocally();
    }

    /** A unit quaternion (w, x, y, z) turning by the angle about the unit axis. */
    private static double[] quat(double angle, double x, double y, double z) {
        double s = Math.sin(angle / 2);
        return new double[] { Math.cos(angle / 2), x * s, y * s, z * s };
    }

    /**
     * Multiplies a row-major 3x3 matrix, stored as nine values, by a column vector; Mat.put fills
     * the round-trip matrix in the same row order.
     */
    private static double[] times(double[] m, double[] v) {
        return new double[] { m[0] * v[0] + m[1] * v[1] + m[2] * v[2], m[3] * v[0] + m[4] * v[1] + m[5] * v[2],
                m[6] * v[0] + m[7] * v[1] + m[8] * v[2] };
    }

    @Test
    void hamiltonProductAndRotationAgreeWithTheRotationMatrix() {
        // In the Hamilton product i times j is k, so (0, 1, 0, 0) times (0, 0, 1, 0) must give (0,
        // 0, 0, 1).
        assertArrayEquals(new double[] { 0, 0, 0, 1 }, GeoMath.quatMultiply(new double[] { 0, 1, 0, 0 },
                new double[] { 0, 0, 1, 0 }), EPS);

        // The axis (2/3, -1/3, 2/3) has length 1 (4/9 + 1/9 + 4/9), so quat yields a unit
        // quaternion.
        double[] q = quat(0.7, 2 / 3.0, -1 / 3.0, 2 / 3.0);
        double[] v = { 0.3, -1.2, 2.5 };
        double[] rotated = GeoMath.quatRotate(v, q);
        assertArrayEquals(times(GeoMath.quatToMatrix(q), v), rotated, EPS);
        assertArrayEquals(v, GeoMath.quatRotateInv(rotated, q), EPS);

        // a quaternion times its own conjugate is the identity
        assertArrayEquals(new double[] { 1, 0, 0, 0 }, GeoMath.quatMultiplyConj(q, q), EPS);
        assertArrayEquals(new double[] { 1, 0, 0, 0 }, GeoMath.quatMultiplyInv(q, q), EPS);
    }

    @Test
    void rotationMatrixConvertsBackToTheSameQuaternion() {
        double[] q = quat(2.1, 0.48, 0.6, -0.64);
        double[] m = GeoMath.quatToMatrix(q);
        Mat rotation = new Mat(3, 3, CvType.CV_64F);
        rotation.put(0, 0, m);
        // q and -q give the same matrix; here w = cos(1.05) is about 0.498, so the check expects
        // matToQuat to return the sign with positive w.
        assertArrayEquals(q, GeoMath.matToQuat(rotation), 1e-9);
    }

    @Test
    void shortestArcTurnsTheVectorOntoTheYAxisAndHandlesTheOppositeVector() {
        double[] v = { 1, 0, 0 };
        double[] arc = GeoMath.quatShortestArc(v);
        assertArrayEquals(new double[] { 0, 1, 0 }, GeoMath.quatRotate(v, arc), EPS);

        double[] w = { 0.48, 0.6, 0.64 };
        assertArrayEquals(new double[] { 0, 1, 0 }, GeoMath.quatRotate(w, GeoMath.quatShortestArc(w)), EPS);

        // The reverse of the y axis has no single shortest arc, and the expected answer is a half
        // turn about z.
        assertArrayEquals(new double[] { 0, 0, 0, 1 }, GeoMath.quatShortestArc(new double[] { 0, -1, 0 }), EPS);
    }

    @Test
    void numberLookupsGiveTheMarkerValueWhenThePatternFindsNothing() {
        Pattern frame = Pattern.compile("frame(\\d+)_(\\d+\\.\\d+)");
        assertEquals(42, GeoMath.findInt(frame, "cam/frame42_1.5.jpg", 1));
        assertEquals(1.5f, GeoMath.findFloat(frame, "cam/frame42_1.5.jpg", 2));
        assertEquals(-999999, GeoMath.findInt(frame, "no number here", 1));
        assertEquals(-999999L, GeoMath.findLong(frame, "no number here", 1));
    }
}
