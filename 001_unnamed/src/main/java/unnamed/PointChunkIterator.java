/*
 * Walks a ByteBuffer one chunk at a time and yields a single shared PointRecord per chunk. Each
 * next call runs the supplied reader, which fills that record from the buffer. It then moves the
 * position past the other numberOfPoints - 1 records of the chunk. Because the same instance comes
 * back every time, a caller that keeps points must copy them before calling next again.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.NoSuchElementException;

class PointChunkIterator implements Iterator<PositionedColor> {

    //Data streams
    private final ThrowingRunnable<IOException> reader;
    private final ByteBuffer buffer;

    //Fields
    private final PointRecord pt;
    private final int chunkSize;
    private final int recordSize;
    private final int numberOfPoints;

    private static final String[] MESSAGES;

    static {
        // Decodes the packed message strings; each one after the first is preceded by its length
        String packed = "";
        String[] decoded = new String[2];
        int count = 0;
        int start = 0;
        int length = 19;
        while (true) {
            char[] chars = packed.substring(start, start + length).toCharArray();
            for (int i = 0; i < chars.length; i++)
                chars[i] ^= 67 ^ keyAt(i);
            decoded[count++] = new String(chars).intern();
            start += length;
            if (start >= packed.length())
                break;
            length = packed.charAt(start);
            start++;
        }
        MESSAGES = decoded;
    }

    PointChunkIterator(ThrowingRunnable<IOException> reader,
                       int numberOfPoints,
                       ByteBuffer buf,
                       int recordSize,
                       PointRecord dummyPoint,
                       int chunkSize) {

        this.reader = reader;
        this.numberOfPoints = numberOfPoints;
        this.buffer = buf;
        this.recordSize = recordSize;
        this.pt = dummyPoint;
        this.chunkSize = chunkSize;
    }

    @Override
    public boolean hasNext() {
        // True while a whole chunk still fits before the limit. With recordSize 20 and
        // numberOfPoints 3 the chunk is 60 bytes: position 40 with limit 100 allows one more call,
        // but position 50 does not.
        return buffer.position() + chunkSize <= buffer.limit();
    }

    @Override
    public PointRecord next() {
        if (!hasNext())
            throw new NoSuchElementException(MESSAGES[1]);

        // A read failure is logged and not rethrown, so next still skips and returns the record
        // with whatever values it held before.
        try {
            reader.run();
        } catch (IOException e) {
            Log.Logs.error(MESSAGES[0] + Log.describe(e));
        }

        //If multiple points are in the record, then the buffer must be explicitly advanced.
        if(numberOfPoints > 1)
            buffer.position(buffer.position() + ((numberOfPoints - 1) * recordSize));

        // The skip assumes the reader consumed one record of recordSize bytes. In the 60-byte
        // example, 20 bytes read plus 40 skipped puts the position at the start of the next chunk.
        return pt;
    }

    /**
     * Key for a character position; the seven values repeat, so index 7 uses the same key as index
     * 0.
     */
    private static int keyAt(int index) {
        switch (index % 7) {
            case 0: return 14;
            case 1: return 91;
            case 2: return 91;
            case 3: return 2;
            case 4: return 32;
            case 5: return 95;
            default: return 22;
        }
    }
}
