/*
 * Tests that KeyPointUndistorter maps key point pixel positions back to ideal normalised
 * coordinates, scaled by a requested focal length with the principal point at the origin. The
 * fisheye test makes pixel positions by running known normalised points through OpenCV's own
 * fisheye distortion with the same matrix and coefficients, so undistorting them must give those
 * points back. The other tests use the constructor without a camera, where results scale by new
 * over old focal length, and check that empty input gives empty output.
 */
package app.calib;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.opencv.calib3d.Calib3d;
import org.opencv.core.CvType;
import org.opencv.core.KeyPoint;
import org.opencv.core.Mat;
import org.opencv.core.MatOfFloat;
import org.opencv.core.MatOfKeyPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;

class KeyPointUndistorterTest {

    @BeforeAll
    static void loadOpenCv() {
        // OpenCV's native library has to be loaded before any Mat is created, and loading it once
        // here covers every test in the class.
        nu.pattern.OpenCV.loadLocally();
    }

    @Test
    void fisheyeKeyPointsUndistortBackToWhereTheIdealCameraSawThem() {
        Mat k = new Mat(3, 3, CvType.CV_32F);
        // Filled row by row: fx = fy = 847 and principal point (959.5, 719.5).
        k.put(0, 0, 847f, 0f, 959.5f, 0f, 847f, 719.5f, 0f, 0f, 1f);
        // OpenCV's fisheye model takes exactly four distortion coefficients.
        MatOfFloat dist = new MatOfFloat(0.054477718f, 0.023057126f, -0.021910382f, 0.0056422194f);
        CameraModel2 camera = new CameraModel2(k, dist, CameraModel.FISHEYE);

        // ideal points in normalised coordinates, distorted by the lens into pixels
        MatOfPoint2f ideal = new MatOfPoint2f(new Point(0, 0), new Point(0.3, -0.2), new Point(-0.5, 0.4));
        MatOfPoint2f seen = new MatOfPoint2f();
        // Maps normalised points through k and dist into the pixels a real fisheye lens would
        // produce.
        Calib3d.fisheye_distortPoints(ideal, seen, k, dist);
        MatOfKeyPoint keyPoints = new MatOfKeyPoint();
        // The key point size of 3 is not checked by any assertion here.
        keyPoints.fromArray(seen.toList().stream().map(p -> new KeyPoint((float) p.x, (float) p.y, 3f))
                .toArray(KeyPoint[]::new));

        List<Point> undistorted = new KeyPointUndistorter(keyPoints, camera).undistortAll(500f).toList();
        List<Point> expected = ideal.toList();
        assertEquals(3, undistorted.size());
        // For example the ideal point (0.3, -0.2) must come back as (150, -100) within 0.05
        // pixels.
        for (int i = 0; i < 3; i++) {
            // the new camera has focal length 500 and its principal point at the origin
            assertEquals(expected.get(i).x * 500, undistorted.get(i).x, 0.05);
            assertEquals(expected.get(i).y * 500, undistorted.get(i).y, 0.05);
        }
        assertEquals(1920, new KeyPointUndistorter(keyPoints, camera).computeMaxRadius());
    }

    @Test
    void pinholeOf1000KeepsThePointsAtItsOwnFocalLengthAndNoPointsGiveNone() {
        // Without a camera, undistortAll at 1000 returns the points as given, as the next
        // assertions show.
        MatOfKeyPoint keyPoints = new MatOfKeyPoint(new KeyPoint(12f, -7f, 3f), new KeyPoint(40f, 25f, 3f));
        KeyPointUndistorter undistorter = new KeyPointUndistorter(keyPoints);
        MatOfPoint2f same = undistorter.undistortAll(1000f);
        assertEquals(new Point(12, -7), same.toList().get(0));
        assertEquals(new Point(40, 25), same.toList().get(1));

        // at another focal length the points are scaled by new / old focal length
        List<Point> half = new KeyPointUndistorter(keyPoints).undistortAll(500f).toList();
        // 12 * 500 / 1000 = 6 for x of the first point, and 25 * 500 / 1000 = 12.5 for y of the
        // second.
        assertEquals(6, half.get(0).x, 1e-4);
        assertEquals(12.5, half.get(1).y, 1e-4);

        // An empty list gives a Mat with zero rows.
        assertEquals(0, undistorter.undistortPoints(List.of(), 1000f).rows());
        Point normalised = undistorter.normalizeBySize(1, new org.opencv.core.Size(80, 50));
        assertEquals(new Point(0.5, 0.5), normalised);
    }

    @Test
    void noKeyPointsGiveNoneWhenReady() {
        // The ready flag is static state shared by all tests, so the finally block clears it again
        // even when the assertion fails.
        FeatureUtils.setReady(true);
        try {
            assertEquals(0, new KeyPointUndistorter(new MatOfKeyPoint()).undistortAll(500f).rows());
        } finally {
            FeatureUtils.setReady(false);
        }
    }
}
