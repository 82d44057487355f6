package app.calib;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfFloat;

/**
 * A calibrated camera: its lens model, intrinsic matrix (focal lengths and principal point) and
 * distortion coefficients.
 */
public class CameraModel2 {
    /** Focal length of the default pinhole camera, in pixels. */
    static final float DEFAULT_FOCAL_LENGTH = 1000f;

    CameraModel type;
    Mat intrinsic;
    Mat distCoeffs;

    /** The undistorted pinhole camera of focal length 1000 with its principal point at the origin. */
    CameraModel2() {
        // Four zero coefficients mean no distortion. The default is tagged PINHOLE1000, not
        // PINHOLE.
        this(defaultIntrinsic(), new MatOfFloat(0f, 0f, 0f, 0f), CameraModel.PINHOLE1000);
    }

    public CameraModel2(Mat intrinsic, MatOfFloat distCoeffs, CameraModel type) {
        this.intrinsic = intrinsic;
        this.distCoeffs = distCoeffs;
        this.type = type;
    }

    private static Mat defaultIntrinsic() {
        // The identity becomes [[1000,0,0],[0,1000,0],[0,0,1]], so the principal point stays at
        // (0,0).
        Mat k = Mat.eye(3, 3, CvType.CV_32F);
        k.put(0, 0, DEFAULT_FOCAL_LENGTH);
        k.put(1, 1, DEFAULT_FOCAL_LENGTH);
        return k;
    }
}
