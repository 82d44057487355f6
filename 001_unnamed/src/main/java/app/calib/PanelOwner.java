package app.calib;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDouble;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.MatOfPoint3f;

/**
 * The data of a pose fit on a calibration panel: the panel's corner points (objectPoints), where
 * they were found in the image (imagePoints), which corners take part (first column of
 * cornerIndices), the lens distortion, and the pose being fitted (rotation and translation
 * vectors) with the corners it projects to (projectedPoints).
 */
class PanelOwner {

    final MatOfPoint3f objectPoints;
    final MatOfPoint2f imagePoints;
    final Mat cornerIndices;
    final MatOfDouble distortionCoefficients;
    /**
     * These are final, so holders keep one Mat each whose contents are overwritten rather than
     * replaced.
     */
    final Mat rotationVector = new Mat(3, 1, CvType.CV_64F);
    final Mat translationVector = new Mat(3, 1, CvType.CV_64F);
    /**
     * This starts empty and is not final, so it may be replaced by a new Mat.
     */
    MatOfPoint2f projectedPoints = new MatOfPoint2f();

    PanelOwner(MatOfPoint3f objectPoints, MatOfPoint2f imagePoints, Mat cornerIndices,
            MatOfDouble distortionCoefficients) {
        this.objectPoints = objectPoints;
        this.imagePoints = imagePoints;
        this.cornerIndices = cornerIndices;
        this.distortionCoefficients = distortionCoefficients;
    }
}
