package unnamed;

import java.nio.ByteBuffer;

import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

/**
 * Writes vecmath tuples into byte buffers.
 */
public final class BufferUtil {

    private BufferUtil() {
    }

    /** Puts x, y and z as three floats. */
    public static ByteBuffer putTuple(ByteBuffer buffer, Tuple3f t) {
        // Uses the buffer's position and byte order. Needs 12 bytes remaining, or
        // BufferOverflowException is thrown.
        return buffer.putFloat(t.x).putFloat(t.y).putFloat(t.z);
    }

    /** Puts x, y and z as three doubles. */
    public static ByteBuffer putTuple(ByteBuffer buffer, Tuple3d t) {
        // Needs 24 bytes remaining: three 8-byte doubles.
        return buffer.putDouble(t.x).putDouble(t.y).putDouble(t.z);
    }
}
