package geometry;

import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;
import org.jogamp.vecmath.Vector3f;

/**
 * Float 3D direction vector, used for surface normals and axes.
 */
public class Normal extends Vector3f {
    private static final long serialVersionUID = 4154783290112742361L;

    /**
     * The zero vector, which has no direction until set.
     */
    public Normal() {
    }

    public Normal(final float x, final float y, final float z) {
        super(x, y, z);
    }

    /**
     * The double components are narrowed to float.
     */
    public Normal(final double x, final double y, final double z) {
        // Each component rounds to the nearest float; magnitudes beyond float range become
        // infinite.
        super((float) x, (float) y, (float) z);
    }

    public Normal(final float[] v) {
        super(v);
    }

    public Normal(final Tuple3f t) {
        super(t);
    }

    /**
     * The double components are narrowed to float.
     */
    public Normal(final Tuple3d t) {
        super(t);
    }
}
