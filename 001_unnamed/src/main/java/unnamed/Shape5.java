package unnamed;

import annotations.NonNull;
import geometry.Matrix4dExt;
import geometry.Point3fExt;
import geometry.Transform;

/**
 * A shape placed by a handle transform, made of landmark points and controls.
 */
public interface Shape5 {

    Transform getHandle();

    void setHandle(Transform handle);

    Landmark getPoint(int i);

    Landmark getControl(int i);

    void setPoint(int i, @NonNull Landmark point);

    boolean hasPoint(int i);

    int getPointCount();

    int getCount();

    int getSize();

    boolean isClosed();

    Point3fExt getBounds();

    boolean moveTo(float x, float y, float z, boolean moveHandle);

    /** Moves the shape to the given position, in float precision. */
    default boolean moveTo(double x, double y, double z, boolean moveHandle) {
        // The cast to float keeps about seven significant digits, so large world coordinates are
        // rounded.
        return moveTo((float) x, (float) y, (float) z, moveHandle);
    }

    Transform createHandle(Matrix4dExt transform, ConfigMap config, boolean redraw, boolean changeSelectionOnly,
                           boolean recomputeFit);

    Transform createHandle(Matrix4dExt transform, ConfigMap config, boolean deletedOnly, boolean updateIndices);

    /** The transform that unlocked points follow: the handle. */
    default Transform getUnlockedTransform() {
        return getHandle();
    }

    /**
     * The transform that brings locked points (fixed in the world) into the shape: the inverse of the handle; null
     * without a handle or when it cannot be inverted.
     */
    default Transform getLockedTransform() {
        Transform handle = getHandle();
        // Without a handle there is nothing to invert.
        if (handle == null) {
            return null;
        }
        // invert is called on a new Transform built from the handle, not on the handle that
        // getHandle returns.
        Transform inverse = new Transform(handle);
        try {
            inverse.invert();
        } catch (RuntimeException singular) {
            return null;
        }
        return inverse;
    }
}
