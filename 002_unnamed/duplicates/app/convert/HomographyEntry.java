package app.convert;

import java.util.Arrays;

/**
 * The pose recorded for one frame of a vehicle: a 3x3 rotation (row by row) and a translation,
 * read from the homography file of a capture.
 */
public final class HomographyEntry {

    private final int frameId;
    private final int vehicleIndex;
    private final double[] rotation;
    private final double[] translation;

    /**
     * @param rotation the 9 values of the rotation, row by row
     * @param translation the 3 values of the translation
     */
    public HomographyEntry(int frameId, int vehicleIndex, double[] rotation, double[] translation) {
        // Checked before cloning. A null array throws NullPointerException here instead.
        if (rotation.length != 9 || translation.length != 3) {
            throw new IllegalArgumentException("rotation needs 9 values and translation 3");
        }
        this.frameId = frameId;
        this.vehicleIndex = vehicleIndex;
        // Cloned, so later changes to the caller's arrays do not reach the entry. The getters
        // clone for the same reason.
        this.rotation = rotation.clone();
        this.translation = translation.clone();
    }

    public int getFrameId() {
        return frameId;
    }

    public int getVehicleIndex() {
        return vehicleIndex;
    }

    public double[] getRotation() {
        return rotation.clone();
    }

    public double[] getTranslation() {
        return translation.clone();
    }

    /** The pose as a 4x4 matrix, row by row: rotation and translation over 0 0 0 1. */
    public double[] getMatrix() {
        // A new array on each call. Example: identity rotation and translation (1,2,3) give
        // 1,0,0,1, 0,1,0,2, 0,0,1,3, 0,0,0,1.
        return new double[] {
                rotation[0], rotation[1], rotation[2], translation[0],
                rotation[3], rotation[4], rotation[5], translation[1],
                rotation[6], rotation[7], rotation[8], translation[2],
                0, 0, 0, 1 };
    }

    @Override
    public String toString() {
        return "frame " + frameId + " vehicle " + vehicleIndex + " R=" + Arrays.toString(rotation) + " t="
                + Arrays.toString(translation);
    }
}
