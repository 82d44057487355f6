/*
 * Iterates fixed-size blocks of a ByteBuffer and decodes the first block of each group of count
 * blocks into one shared VertexData. Each next call copies blockSize bytes into the caller's byte
 * array, has VertexData.readInto fill the target from it, then skips the other count - 1 blocks.
 * The target is reused, so callers must copy its values before calling next again.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.NoSuchElementException;

class RawChunkIterator implements Iterator<PositionedColor> {

    private final VertexData target;
    private final ByteBuffer buffer;
    private final byte[] bytes;
    private final int blockSize;
    private final int count;
    private final int lastChunkSize;

    private static final String MESSAGE;

    static {
        // Decodes the packed message string
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++)
            chars[i] ^= 94 ^ keyAt(i);
        MESSAGE = new String(chars).intern();
    }

    RawChunkIterator(ByteBuffer buf, byte[] readBuffer, int blockSize, VertexData target, int numberItems, int lastSize) {
        this.buffer = buf;
        this.bytes = readBuffer;
        this.blockSize = blockSize;
        this.target = target;
        this.count = numberItems;
        this.lastChunkSize = lastSize;
    }

    @Override
    public boolean hasNext() {
        // The bound uses lastChunkSize, not blockSize * count, so whether a final short group is
        // yielded depends on the value the caller passed in.
        return buffer.position() + lastChunkSize <= buffer.limit();
    }

    @Override
    public VertexData next() {
        if (!hasNext()) {
            throw new NoSuchElementException(MESSAGE);
        }

        //Read from stream
        buffer.get(bytes, 0, blockSize);

        //Interpret data
        VertexData.readInto(bytes, 0, target);

        //If multiple points are in the record, then the buffer must be explicitly advanced.
        if(count > 1) {
            // With blockSize 16 and count 4, each call reads 16 bytes and skips 48, so the
            // position moves 64 bytes in all.
            buffer.position(buffer.position() + ((count - 1) * blockSize));
        }

        return target;
    }

    /**
     * Key for a character position; the seven values repeat, so index 7 uses the same key as index
     * 0.
     */
    private static int keyAt(int index) {
        switch (index % 7) {
            case 0: return 43;
            case 1: return 98;
            case 2: return 35;
            case 3: return 126;
            case 4: return 121;
            case 5: return 108;
            default: return 23;
        }
    }
}
