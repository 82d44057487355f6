package app.calib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.opencv.calib3d.Calib3d;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDouble;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.MatOfPoint3f;
import org.opencv.core.Point;
import org.opencv.core.Point3;

class ReprojectionErrorTest {

    /** rotation vector, translation and focal length of the known camera */
    private static final double[] TRUE_PARAMS = {0.1, -0.2, 0.05, 0.3, -0.1, 5.0, 800.0};

    @BeforeAll
    static void loadOpenCv() {
        nu.pattern.OpenCV.loadLocally();
    }

    /** a 4x3 panel of corners 0.1 apart, seen by the known camera with no distortion */
    private static PanelOwner panel(int... usedCorners) {
        List<Point3> corners = new ArrayList<>();
        // Row by row, so corner index = y * 4 + x: corner 5 is (0.1, 0.1).
        for (int y = 0; y < 3; y++) {
            for (int x = 0; x < 4; x++) {
                corners.add(new Point3(x * 0.1, y * 0.1, 0));
            }
        }
        MatOfPoint3f objectPoints = new MatOfPoint3f();
        objectPoints.fromList(corners);
        // Zero distortion makes projectPoints a plain pinhole projection.
        MatOfDouble distortion = new MatOfDouble(0, 0, 0, 0);
        Mat rvec = new Mat(3, 1, CvType.CV_64F);
        rvec.put(0, 0, TRUE_PARAMS[0], TRUE_PARAMS[1], TRUE_PARAMS[2]);
        Mat tvec = new Mat(3, 1, CvType.CV_64F);
        tvec.put(0, 0, TRUE_PARAMS[3], TRUE_PARAMS[4], TRUE_PARAMS[5]);
        Mat k = new Mat(3, 3, CvType.CV_64F);
        // The principal point is at the origin, so image points are centred on it.
        k.put(0, 0, TRUE_PARAMS[6], 0, 0, 0, TRUE_PARAMS[6], 0, 0, 0, 1);
        MatOfPoint2f imagePoints = new MatOfPoint2f();
        Calib3d.projectPoints(objectPoints, rvec, tvec, k, distortion, imagePoints);
        // Only these corner indices take part in the error.
        Mat indices = new Mat(usedCorners.length, 1, CvType.CV_32S);
        for (int i = 0; i < usedCorners.length; i++) {
            indices.put(i, 0, usedCorners[i]);
        }
        return new PanelOwner(objectPoints, imagePoints, indices, distortion);
    }

    @Test
    void knownCameraReprojectsOntoItsCornersAndAnotherFocalLengthDoesNot() {
        ReprojectionError error = new ReprojectionError(panel(0, 3, 5, 8, 11));
        assertEquals(0, error.value(TRUE_PARAMS.clone()), 1e-12);

        double[] longer = TRUE_PARAMS.clone();
        longer[6] = 880.0; // 10% longer lens: every used corner moves away from the centre
        double off = error.value(longer);
        assertTrue(off > 1.0, "error " + off);

        double[] shifted = TRUE_PARAMS.clone();
        shifted[3] += 0.01; // moving the panel sideways by 1 cm at 5 m moves each image point by 1.6 px
        // The error is a sum of squared pixel distances over the five used corners: 5 * 1.6^2 =
        // 12.8, with 0.2 left for the slight spread in depth across the panel.
        assertEquals(5 * 1.6 * 1.6, error.value(shifted), 0.2);
    }

    @Test
    void onlyTheListedCornersCount() {
        PanelOwner owner = panel(1, 2);
        Point[] moved = owner.imagePoints.toArray();
        moved[0] = new Point(moved[0].x + 50, moved[0].y);   // not listed: no effect
        moved[2] = new Point(moved[2].x, moved[2].y + 3);    // listed: adds 3 * 3
        owner.imagePoints.fromArray(moved);
        assertEquals(9.0, new ReprojectionError(owner).value(TRUE_PARAMS.clone()), 1e-6);
    }

    @Test
    void gradientVanishesAtTheFitAndFollowsTheErrorAwayFromIt() {
        PanelOwner owner = panel(0, 2, 4, 7, 9, 11);
        ReprojectionGradient gradient = new ReprojectionGradient(owner);
        // At the true parameters every residual is zero, so every gradient component is too.
        for (double g : gradient.value(TRUE_PARAMS.clone())) {
            assertEquals(0, g, 1e-6);
        }

        double[] start = TRUE_PARAMS.clone();
        // 20 off the true focal length of 800, enough for a clear slope.
        start[6] = 820.0;
        double[] g = gradient.value(start.clone());
        ReprojectionError error = new ReprojectionError(owner);
        double h = 1e-3;
        double[] up = start.clone();
        up[6] += h;
        double[] down = start.clone();
        down[6] -= h;
        // Central difference with a step of 1e-3 on the focal length.
        double numeric = (error.value(up) - error.value(down)) / (2 * h);
        // the gradient is of the squared distance between the found and the projected corners, so its sign is
        // opposite to the derivative of the error along the focal length
        assertEquals(-numeric, g[6], Math.abs(numeric) * 1e-2);
    }
}
