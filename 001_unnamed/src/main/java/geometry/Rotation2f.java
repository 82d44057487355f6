package geometry;

import org.jogamp.vecmath.Tuple2d;
import org.jogamp.vecmath.Tuple2f;
import org.jogamp.vecmath.Vector2f;

/**
 * A 2D direction with float storage, such as the rotation of a sheet or the side normals of a
 * circle table.
 */
public class Rotation2f extends Vector2f {

    private static final long serialVersionUID = -4410391470215566417L;

    /**
     * The zero vector, which names no direction until set.
     */
    public Rotation2f() {}

    public Rotation2f(final float x, final float y) {
        super(x, y);
    }

    public Rotation2f(final Tuple2f t) {
        super(t);
    }

    public Rotation2f(final Tuple2d t) {
        // Components are narrowed to float.
        super(t);
    }

}
