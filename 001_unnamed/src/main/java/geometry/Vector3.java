package geometry;

import org.jogamp.vecmath.Matrix4d;
import org.jogamp.vecmath.Matrix4f;

/**
 * A float 4x4 transform, interchangeable with Transform where a Transform is expected.
 */
public class Vector3 extends Transform {

    private static final long serialVersionUID = 1L;

    /** The identity transform. */
    public Vector3() {
        super();
    }

    public Vector3(final Matrix4f m1) {
        super(m1);
    }

    public Vector3(final Matrix4d m1) {
        super(m1);
    }

    public Vector3(final float[] values) {
        super(values);
    }
}
