package unnamed;

import geometry.Transform;
import geometry.Vector3fExt;

/**
 * A frame built axis by axis: each axis given is written into the column that its precedence
 * selects; the axes not given stay those of the identity.
 */
public class Bounds2 {

    /**
     * Starts as the identity, so axes that are never added keep their identity values.
     */
    private final Transform frame = new Transform();

    /** Sets the axis of the frame that index names, in the column slots give it. */
    public void addAxis(Vector3fExt axis, AxisIndex index, AxisPrecedence[] slots) {
        Material2.applyAxis(axis, index, slots, frame);
    }

    /** The rotation (the three axes as columns) of the frame built so far. */
    public org.jogamp.vecmath.Matrix3f getRotation() {
        // A new matrix is made on each call, so changing it leaves the frame as it is.
        org.jogamp.vecmath.Matrix3f rotation = new org.jogamp.vecmath.Matrix3f();
        frame.getRotationScale(rotation);
        return rotation;
    }
}
