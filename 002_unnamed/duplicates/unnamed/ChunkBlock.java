/*
 * Loads one chunk from a checksummed block file at a logical offset and splits its payload into
 * one ByteBuffer per stream. The constructor opens a CrcBlockInputStream over the owner's file and
 * skips to start. It then reads a 6-byte header holding a version byte, an ignored byte, a size
 * short and a stream-count short, and checks the version and the stream count against the owner's
 * layout. Next it reads a table of 2-byte stream lengths followed by the data bytes. Every stream
 * buffer is a slice of one shared data array, and takeBuffer hands each slot out once by clearing
 * it.
 */
package unnamed;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

class ChunkBlock
{
    /**
     * Per-stream views into the shared data array; a slot is null after takeBuffer or when its
     * length ran past the data.
     */
    final ByteBuffer[] buffers;
    /**
     * File offset just past the chunk, as computed by FileChecksum.logicalToFileOffset from start,
     * count and the block size.
     */
    long end;
    final long length;
    /**
     * Whole chunk size in bytes, including the header and length table; it is stored minus one, so
     * the 16-bit field covers 1 to 65536.
     */
    final int count;
    /**
     * Byte length of each stream's slice, in the same order as buffers.
     */
    final int[] lengths;

    final BlockReader owner;
    final long start;
    private final static String[] messages;

    // Decodes the packed string table.
    static {
        String[] msg = new String[2];
        int stored = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = 0x1d;
        int position = -1;

        // Each pass takes chunkLength chars after position, XORs each with 11 ^ a key chosen by
        // index % 7, and stores the interned result; the char right after a chunk gives the next
        // chunk's length, and the loop ends when no chars remain.
        while (true) {
            position++;
            char[] c = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 42;
                        break;
                    case 1:
                        mask = 66;
                        break;
                    case 2:
                        mask = 97;
                        break;
                    case 3:
                        mask = 6;
                        break;
                    case 4:
                        mask = 61;
                        break;
                    case 5:
                        mask = 39;
                        break;
                    default:
                        mask = 101;
                        break;
                }
                c[index] = (char) (c[index] ^ (11 ^ mask));
                index++;
            } while (index < c.length);

            msg[stored++] = new String(c).intern();

            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
            } else {
                break;
            }
        }
        messages = msg;
    }

    public ChunkBlock(BlockReader owner, long start) throws IOException
    {
        this.owner = owner;
        // Read once here and used only to decide whether the first length entry is checked against
        // the stream count.
        final boolean enabled = ConfigFlags.isEnabled();
        this.start = start;
        try (var readChunk = new CrcBlockInputStream(new FileInputStream(owner.file), owner.blockSize))
        {
            byte[] bytes = new byte[6];
            // start is a logical offset, so the stream skips by uncompressed bytes.
            readChunk.skipUncompressed(start);
            readChunk.read(bytes);
            // Every multi-byte field in the header and length table uses ConfigFlags.BYTE_ORDER.
            var wrapped =  ByteBuffer.wrap(bytes).order(ConfigFlags.BYTE_ORDER);
            var getVersion = wrapped.get();
            wrapped.get();
            ShortBuffer asShort = wrapped.asShortBuffer();
            // Example: a stored 99 gives count 100.
            var getCount = Short.toUnsignedInt(asShort.get()) + 1;
            this.count = getCount;
            var toStoredOffsetAt = FileChecksum.logicalToFileOffset(start, count, owner.blockSize);
            this.end = toStoredOffsetAt;
            var length = end - start;
            this.length = length;
            // The second short is the stream count, read as a signed short.
            var getType = asShort.get();
            if (getVersion != 1)
            {
                throw new IOException(messages[0]);
            }
            // The chunk must carry exactly as many streams as the owner's layout expects.
            if (getType != owner.layout.getCount())
            {
                throw new IOException(messages[1]);
            }
            this.lengths = new int[getType];
            this.buffers = new ByteBuffer[getType];

            byte[] lengthBytes = new byte[2 * getType];
            // Example: count 100 with 3 streams gives 100 - 6 - 6 = 88 data bytes; a negative
            // result means the declared size cannot even hold the header and table.
            int dataLength = this.count - 6 - 2 * getType;
            if (dataLength < 0)
            {
                throw new IOException();
            }
            byte[] buf = new byte[dataLength];
            int k = 0;
            readChunk.read(lengthBytes);
            readChunk.read(buf);
            asShort = ByteBuffer.wrap(lengthBytes).order(ConfigFlags.BYTE_ORDER)
                    .asShortBuffer();
            // With the flag set, the first entry is read before the bounds check.
            boolean checkBounds = !enabled;
            // k is the running start of the next slice in buf. Example: lengths 10 and 30 give
            // slices [0,10) and [10,40).
            for (int i = 0; ; ) {
                if (checkBounds && i >= getType)
                    break;
                var length2 = Short.toUnsignedInt(asShort.get());
                this.lengths[i] = length2;
                // If a length runs past the end of buf, the wrap throws, the slot stays null and
                // the error is only logged at debug level; k still advances past it.
                try {
                    this.buffers[i] = ByteBuffer.wrap(buf, k, length2)
                            .slice().order(ConfigFlags.BYTE_ORDER);
                } catch (IndexOutOfBoundsException e) {
                    Log.logger.debug(Log.describe(e));
                }

                k += length2;
                i++;
                checkBounds = true;
            }
        }
    }

    

    /**
     * The argument indexes the stream. A second call for the same index returns null because the
     * slot is cleared.
     */
    public ByteBuffer takeBuffer(int capacity) throws FileNotFoundException, IOException
    {
        var buffer = this.buffers[capacity];
        this.buffers[capacity] = null;
        return buffer;
    }
}
