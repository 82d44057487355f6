package unnamed;

import geometry.Vector3fExt;

/**
 * Where a scene's camera stands: its rotation (angles about the x, y and z axes) and its translation.
 */
public class CameraPose {

    private final Vector3fExt rotation = new Vector3fExt();
    private final Vector3fExt translation = new Vector3fExt();

    /** Sets the angles of the rotation about the x, y and z axes. */
    public void setAngles(float x, float y, float z) {
        rotation.set(x, y, z);
    }

    /**
     * Returns the live vector, not a copy, so changing it changes the pose; getTranslation does
     * the same.
     */
    public Vector3fExt getRotation() {
        return rotation;
    }

    public void setTranslation(float x, float y, float z) {
        translation.set(x, y, z);
    }

    public Vector3fExt getTranslation() {
        return translation;
    }
}
