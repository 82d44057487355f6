package unnamed;

import geometry.Vector3dExt;

/**
 * A direction or axis found by a fit (a principal axis, a normal), as a double vector.
 */
public class KeyCode extends Vector3dExt {

    private static final long serialVersionUID = 1L;

    public KeyCode(double x, double y, double z) {
        // The components go through a vecmath Vector3d to the superclass constructor.
        super(new org.jogamp.vecmath.Vector3d(x, y, z));
    }
}
