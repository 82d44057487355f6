package app.calib;

import geometry.Matrix4dExt;

/**
 * One frame of a calibration file: the frame's tag, the number of matches behind it, and its absolute pose as a
 * row-major 3x3 rotation and a translation.
 */
class CalibrationEntry {
    private final int tag;
    private final int count;
    private final double[] rotation;
    private final double[] translation;

    CalibrationEntry(int tag, int count, double[] rotation, double[] translation) {
        // The lengths are checked up front because getMatrix reads rotation[0..8] and
        // translation[0..2] by index.
        if (rotation.length != 9 || translation.length != 3) {
            throw new IllegalArgumentException("a calibration entry needs 9 rotation and 3 translation values");
        }
        this.tag = tag;
        this.count = count;
        // Both arrays are cloned, so later changes to the caller's arrays do not reach this entry.
        this.rotation = rotation.clone();
        this.translation = translation.clone();
    }

    int getTag() {
        return tag;
    }

    int getCount() {
        return count;
    }

    /** The pose as a 4x4 transform: the rotation in the upper left, the translation in the last column. */
    Matrix4dExt getMatrix() {
        return new Matrix4dExt(new double[] {
                rotation[0], rotation[1], rotation[2], translation[0],
                rotation[3], rotation[4], rotation[5], translation[1],
                rotation[6], rotation[7], rotation[8], translation[2],
                0, 0, 0, 1
        });
    }
}
