package app.calib;

/**
 * Lens models of calibrated cameras.
 */
public enum CameraModel {
    PINHOLE,
    /**
     * This is the model CameraModel2's default camera carries, with focal length 1000.
     */
    PINHOLE1000,
    RADIAL,
    FISHEYE,
    PANORAMIC;
}
