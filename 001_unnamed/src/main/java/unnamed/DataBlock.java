/*
 * Holds one block read from a ByteBuffer. The caller has already read the block's total size. The
 * constructor reads one flags byte, then copies the rest of the block into its own array. getSize
 * rebuilds the total from the payload length plus the flag byte and the two-byte size field, so it
 * returns the same dataSize that was passed in.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.file.Path;

class DataBlock {

	private final byte[] data;
	/**
	 * Kept as an unsigned value from 0 to 255; getFlags narrows it back to a signed byte.
	 */
	private int flags; // or 1 byte at most

	/**
	 * Exception text thrown by the constructor when the declared size is too small.
	 */
	private static final String MESSAGE;

    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        int key = 107;
        boolean checkDone = length > 1;
        String value;
        while (true) {
            if (!checkDone) {
                int decodeKey = key;
                int position = index;
                while (true) {
                    char current = chars[position];
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 64;
                            break;
                        case 1:
                            mask = 78;
                            break;
                        case 2:
                            mask = 39;
                            break;
                        case 3:
                            mask = 16;
                            break;
                        case 4:
                            mask = 24;
                            break;
                        case 5:
                            mask = 97;
                            break;
                        default:
                            mask = 12;
                            break;
                    }
                    chars[position] = (char) (current ^ (decodeKey ^ mask));
                    index++;
                    if (key != 0) {
                        break;
                    }
                    decodeKey = key;
                    position = key;
                }
                checkDone = true;
                continue;
            }
            if (length <= index) {
                value = new String(chars).intern();
                break;
            }
            checkDone = false;
        }

        MESSAGE = value;
    }


	public DataBlock(ByteBuffer data, short dataSize) {
		// The size counts the flag byte and a two-byte size field, so a value below 3 leaves no
		// room. For example, dataSize 10 gives a 7-byte payload, and dataSize 3 gives an empty
		// one.
		if (dataSize < 1 + Short.BYTES)
			throw new IllegalStateException(MESSAGE);

		flags = Byte.toUnsignedInt(data.get());
		this.data = new byte[dataSize - (Byte.BYTES + Short.BYTES)];
		// Fills the whole array, so the buffer must still hold dataSize minus 3 bytes; otherwise
		// ByteBuffer.get throws BufferUnderflowException.
		data.get(getData());
	}

	public static void writeTo(ByteBuffer target, Path file) {
	}

	/**
	 * @return a reference to the underlying data array
	 */
	public byte[] getData() {
		return data;
	}

	public byte getFlags() {
		return (byte) flags;
	}

	public short getSize() {
		return (short) (data.length + Byte.BYTES + Short.BYTES);
	}
}
