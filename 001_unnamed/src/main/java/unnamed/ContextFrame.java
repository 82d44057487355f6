package unnamed;

import geometry.Point3dExt;
import org.jogamp.vecmath.Matrix4d;

/**
 * The coordinate frame that a tree node's data is stored in: the transform from the node's local coordinates to world
 * coordinates.
 */
public class ContextFrame {

    private final Matrix4d localToWorld;
    /**
     * The inverse is worked out on the first getInverse call and kept. localToWorld is final and
     * its matrix is never changed after construction, so the cached inverse stays valid.
     */
    private Matrix4d worldToLocal;

    /** The identity frame: local coordinates are world coordinates. */
    public ContextFrame() {
        this(null);
    }

    /** A frame with this local-to-world transform; null means identity. */
    public ContextFrame(Matrix4d localToWorld) {
        // The frame keeps its own copy, so later changes to the caller's matrix do not move this
        // frame.
        this.localToWorld = new Matrix4d();
        if (localToWorld != null) {
            this.localToWorld.set(localToWorld);
        } else {
            this.localToWorld.setIdentity();
        }
    }

    /** A copy of the local-to-world transform. */
    public Matrix4d getMatrix() {
        return new Matrix4d(localToWorld);
    }

    /** A copy of the world-to-local transform. */
    public synchronized Matrix4d getInverse() {
        if (worldToLocal == null) {
            worldToLocal = new Matrix4d(localToWorld);
            worldToLocal.invert();
        }
        // A copy is handed out, so callers cannot change the cached inverse.
        return new Matrix4d(worldToLocal);
    }

    /** The box, given in local coordinates, in world coordinates. */
    public BoundingBox2 toWorld(BoundingBox2 local) {
        return local == null ? null : local.transformBy(localToWorld);
    }

    /** The point, given in local coordinates, in world coordinates. */
    public Point3dExt toWorld(Point3dExt local) {
        Point3dExt result = new Point3dExt(local.x, local.y, local.z);
        localToWorld.transform(result);
        return result;
    }

    /** The point, given in world coordinates, in local coordinates. */
    public Point3dExt toLocal(Point3dExt world) {
        Point3dExt result = new Point3dExt(world.x, world.y, world.z);
        // This goes through getInverse, so the first toLocal call pays for the inversion.
        getInverse().transform(result);
        return result;
    }
}
