package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Counts written in a fixed number of bytes, most significant byte first.
 */
public final class StreamUtils {

    private StreamUtils() {
    }

    /** Writes the low bytes of count; bytes is 1, 2, 4 or 8. */
    public static void writeCount(DataOutputStream out, long count, int bytes) throws IOException {
        switch (bytes) {
            // The casts keep only the low bytes: 300 written with one byte reads back as 44.
            case 1 -> out.writeByte((int) count);
            case 2 -> out.writeShort((int) count);
            case 4 -> out.writeInt((int) count);
            case 8 -> out.writeLong(count);
            default -> throw new IllegalArgumentException("byte count " + bytes);
        }
    }

    /** Reads a count written by writeCount with the same number of bytes, unsigned for 1 and 2. */
    public static long readCount(CountingDataInput in, int bytes) throws IOException {
        return switch (bytes) {
            case 1 -> in.readUnsignedByte();
            case 2 -> in.readUnsignedShort();
            // Four and eight bytes read back signed: 0xFFFFFFFF written with four bytes comes back
            // as -1.
            case 4 -> in.readInt();
            case 8 -> in.readLong();
            default -> throw new IllegalArgumentException("byte count " + bytes);
        };
    }
}
