/*
 * Wraps a set of detected key points with a camera model and converts their pixel coordinates. It
 * offers plain access and normalization, undistortion into a pinhole image with focal length K
 * through OpenCV, and, for panoramic cameras, projection from an equirectangular texture onto a
 * pinhole plane. The key point array is built from the MatOfKeyPoint on first use and then reused,
 * so later changes to that Mat are not seen. The target camera matrix is also cached on the first
 * undistortion, which ties later calls to the same K.
 */
package app.calib;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.opencv.calib3d.Calib3d;
import org.opencv.core.CvType;
import org.opencv.core.KeyPoint;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDouble;
import org.opencv.core.MatOfKeyPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Size;

/**
 * Undistort keyPoints.
 */
public class KeyPointUndistorter {
    MatOfKeyPoint keyPoints = null;
    KeyPoint keyPointArray[] = null;
    CameraModel2 camera = null;
    /**
     * Target intrinsic matrix, created by the first undistortPoints call with non-empty input and
     * reused afterwards.
     */
    Mat cameraMatrix = null;

    KeyPointUndistorter(MatOfKeyPoint keyPoints) {
        this.keyPoints = keyPoints;
        camera = new CameraModel2();
    }

    KeyPointUndistorter(MatOfKeyPoint keyPoints, CameraModel2 camera_model) {
        this.keyPoints = keyPoints;
        this.camera = camera_model;
    }

    MatOfKeyPoint getKeyPoints() {
        return keyPoints;
    }

    KeyPoint[] getKeyPointArray() {
        if (keyPointArray == null) {
            keyPointArray = keyPoints.toArray();
        }
        return keyPointArray;
    }

    Point getPoint(int pointIndex) {
        if (keyPointArray == null) {
            keyPointArray = keyPoints.toArray();
        }
        return keyPointArray[pointIndex].pt;
    }

    // Only for spherical camera model
    Point normalizePoint(int keyPointIndex) {
        // The principal point (cx, cy) from the intrinsic matrix serves as the size, so a point at
        // (960, 270) with cx 960 and cy 540 becomes (1, 0.5).
        assert (camera.type == CameraModel.PANORAMIC);
        return normalizeBySize(
                keyPointIndex,
                new Size(camera.intrinsic.get(0, 2)[0],
                        camera.intrinsic.get(1, 2)[0]));
    }

    Point normalizeBySize(int keyPointIndex, Size size) {
        if (keyPointArray == null) {
            keyPointArray = keyPoints.toArray();
        }
        Point res = new Point();
        // Divides by width and height with no offset, so results are fractions of size, not
        // centered values.
        res.x = keyPointArray[keyPointIndex].pt.x / size.width;
        res.y = keyPointArray[keyPointIndex].pt.y / size.height;
        return res;
    }

    /**
     * Undistort all key points
     * @param K - focal length of the new intrinsic matrix
     * @return undistorted points
     */
    MatOfPoint2f undistortAll(float K) {
        // With the flag true, the first point is added before the loop, which then starts at index
        // 1; either way every key point's pt ends up in the list, in order.
        boolean instantComputation = FeatureUtils.isReady();
        List<Point> keyPointList = new ArrayList<>();
        KeyPoint[] points = keyPoints.toArray();
        int i = 0;
        if (instantComputation && points.length > 0) // first key point is taken ahead of the loop
            keyPointList.add(points[i++].pt);
        for (; i < points.length; i++) {
            keyPointList.add(points[i].pt);
        }
        return undistortPoints(keyPointList, K);
    }

    // @param K is the focal length of the new intrinsic camera parameter matrix.
    MatOfPoint2f undistortPoints(List<Point> pointList, float K) {
        boolean instantComputation = FeatureUtils.isValid();

        MatOfPoint2f array = new MatOfPoint2f();
        // The input is converted before the empty check, so an empty list gives an empty result
        // without touching cameraMatrix.
        array.fromList(pointList);

        MatOfPoint2f result = new MatOfPoint2f();
        if (pointList.size() <= 0)
            return result;

        // The new matrix is the identity with fx = fy = K and the principal point at 0, so output
        // points are centered on the optical axis and scaled by K.
        if (cameraMatrix == null) {
            cameraMatrix = Mat.eye(3, 3, CvType.CV_32F);
            cameraMatrix.put(0, 0, new double[] {K});
            cameraMatrix.put(1, 1, new double[] {K});
        } else {
            // Later calls must pass the same K, because the cached matrix is never rebuilt.
            assert((cameraMatrix.get(0, 0)[0] == K) && (cameraMatrix.get(1, 1)[0] == K));
        }

        // A PINHOLE1000 source projected to K 1000 has the same matrix as the target and no
        // distortion, so the input points are returned unchanged.
        if ((camera.type == CameraModel.PINHOLE1000) && (K == 1000)) {
            return array;
        }

        if (camera.type == CameraModel.FISHEYE) {
            // The fisheye model uses OpenCV's fisheye distortion function, and the empty R Mat
            // means no rectifying rotation.
            Calib3d.fisheye_undistortPoints(
                    array, result,
                    camera.intrinsic, camera.distCoeffs,
                    new Mat(), cameraMatrix);
            if (instantComputation)
                return result;
        }

        if (camera.type == CameraModel.RADIAL) {
            Calib3d.undistortPoints(
                    array, result,
                    camera.intrinsic, camera.distCoeffs,
                    new Mat(), cameraMatrix);
            if (instantComputation)
                return result;
        }

        if (camera.type == CameraModel.PINHOLE) {
            Calib3d.undistortPoints(
                    array, result,
                    camera.intrinsic, camera.distCoeffs,
                    new Mat(), cameraMatrix);
            if (instantComputation)
                return result;
        }

        // Uses a fixed 1000-pixel focal length, a zero principal point and four zero distortion
        // coefficients, so this only rescales from 1000 to K; for example, (500, 250) with K 500
        // becomes (250, 125).
        if (camera.type == CameraModel.PINHOLE1000) {
            Mat pinholeMatrix = new Mat(3, 3, CvType.CV_32F);
            pinholeMatrix.put(0, 0, new float[] {
                    (float) 1000, 0, 0,
                    0, (float) 1000, 0,
                    0, 0, 1
            });
            MatOfDouble distortion = new MatOfDouble(new double[4]);
            Calib3d.undistortPoints(
                    array, result,
                    pinholeMatrix, distortion,
                    new Mat(), cameraMatrix);
            if (instantComputation)
                return result;
        }

        // Panoramic input is handled by projectPanorama instead.
        if (camera.type == CameraModel.PANORAMIC) {
            assert(false); // Use projectPanorama
        } else {
            assert(false);
        }
        return result;
    }

    /**
     * Project panoramic image to alpha-z plane. Only for spherical images.
     * @param pointList points with 2D coordinates from panoramic image
     * @param textureSize of panoramic image in pixels
     * @param focalLength of resulting pinhole image (in pixels)
     * @param textureStartPhi starting x-coordinate of panoramic image in phi-theta coordinate system (phi is from 0 to 2 pi)
     * @return list of points in pinhole image
     */
    MatOfPoint2f projectPanorama(
            List<Point> pointList,
            Size textureSize,
            float focalLength,
            float textureStartPhi) {
        boolean stop = FeatureUtils.isValid();
        List<Point> res = new ArrayList<>();

        if (camera.type == CameraModel.PANORAMIC) {
            Iterator<Point> iterator = pointList.iterator();
            // without the flag the first point is read before hasNext() is checked
            boolean checkNext = stop;
            while (!checkNext || iterator.hasNext()) {
                checkNext = true;
                Point point = iterator.next();
                // Transform from pixels to theta-phi (different theta coordinate system is used)
                double phi = point.x * 2 * Math.PI / textureSize.width - textureStartPhi;
                double theta = (point.y + 0.5) * Math.PI / textureSize.height;

                // Transform from theta-phi to 3d coordinates
                double x = -Math.sin(theta) * Math.cos(phi);
                double y = -Math.sin(theta) * Math.sin(phi);
                double z = Math.cos(theta);

                // Project 3d coords to pinhole camera
                Point newPoint = new Point();
                // Projection divides by x, the axis the pinhole looks along, and a point with x
                // equal to 0 keeps (0, 0); for example, width 2000, height 1000, point (0, 499.5)
                // and start 0 give phi 0 and theta pi/2, so x = -1, y = 0, z = 0 and the point
                // maps to (0, 0).
                if (x != 0) {
                    newPoint.x = -y * focalLength / x;
                    newPoint.y = -z * focalLength / x;
                }
                res.add(newPoint);
            }
        }
        // Non-panoramic cameras, and panoramic ones when the flag is false, reach these
        // assertions; with assertions off, the collected points are still returned.
        if (camera.type != CameraModel.PANORAMIC || !stop) {
            if (camera.type == CameraModel.FISHEYE) {
                assert(false);
            } else if (camera.type == CameraModel.RADIAL) {
                assert(false);
            } else if (camera.type == CameraModel.PINHOLE) {
                assert(false);
            } else if (camera.type == CameraModel.PINHOLE1000) {
                assert(false);
            } else {
                assert(false);
            }
        }
        MatOfPoint2f array = new MatOfPoint2f();
        array.fromList(res);
        return array;
    }

    int computeMaxRadius() {
        // Twice the larger principal-point coordinate plus 1.001, truncated: cx 960 and cy 540
        // give (int) 1921.001 = 1921.
        return (int) (1.001 + 2 * Math.max(
                camera.intrinsic.get(0, 2)[0],
                camera.intrinsic.get(1, 2)[0]));
    }
}
