package unnamed;

import java.nio.ByteBuffer;

/**
 * The kind of a block in a data file. A block is written as its type code, its length and its
 * bytes.
 */
public enum BlockType {
    ENVIRONMENT_PROPS(1);

    private final int code;

    BlockType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** The type with this code, or null. */
    public static BlockType fromCode(int code) {
        for (BlockType t : values()) {
            if (t.code == code) {
                return t;
            }
        }
        // Unknown codes give null rather than an exception.
        return null;
    }

    /** Writes a block of this type holding data. */
    public void write(ByteBuffer target, byte[] data) {
        // The code and the data length are written as two ints in the buffer's byte order, then
        // the data. The buffer must have 8 + data.length bytes left, or put throws.
        target.putInt(code);
        target.putInt(data.length);
        target.put(data);
    }
}
