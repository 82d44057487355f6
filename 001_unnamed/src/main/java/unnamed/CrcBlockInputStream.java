/*
 * Reads a stream made of fixed-size blocks, each holding payloadSize payload bytes followed by a
 * four-byte checksum, and hands callers only the payload bytes. readBlock refills the shared
 * buffer from the underlying stream and advances blockIndex; read() and read(byte[],int,int) drain
 * that buffer and call readBlock when it runs out, while skip moves through the buffer and whole
 * blocks. The constructor reads the first block, so blockIndex is 0 once construction finishes.
 * The position helpers convert between offsets in the raw stream, counted as blockSize bytes per
 * block, and offsets in the payload, counted as payloadSize bytes per block.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.zip.CRC32;

public class CrcBlockInputStream extends FilterInputStream implements AutoCloseable{

    /**
     * Block length on the underlying stream, including the four checksum bytes; payloadSize is
     * always blockSize minus 4.
     */
    private long blockSize;
    private int payloadSize;

    byte[] buffer;
    private byte[] crcBytes;

    /**
     * Starts at -1 so the readBlock call in the constructor brings it to 0 for the first block.
     */
    int blockIndex = -1;
    /**
     * Holds the value returned by the last in.read into buffer, which can be smaller than
     * payloadSize or -1 at end of stream; bufferPos is the next index to hand out.
     */
    int bytesInBuffer;
    int bufferPos;

    private CRC32 crc;

    /**
     * Set from desiredAssertionStatus at the end of the static block, so the AssertionError checks
     * below run only when assertions are enabled for this class.
     */
    static final boolean assertionsDisabled;

    protected CrcBlockInputStream(InputStream in, long blockSize) throws IOException {
        super(in);
        this.blockSize = blockSize;

        // payloadSize sizes the buffer array, so blockSize - 4 must fit in an int.
        if (!assertionsDisabled && this.blockSize - 4 >= Integer.MAX_VALUE) {
            throw new AssertionError();
        }

        payloadSize = (int)(blockSize - 4);
        buffer = new byte[payloadSize];
        crcBytes = new byte[4];
        crc = new CRC32();
        readBlock();
    }

    public CrcBlockInputStream(File f, int blockSize) throws FileNotFoundException, IOException {
        this(new FileInputStream(f), blockSize);
    }

    /**
     * Moves past one block without buffering it, by skipping four bytes and then payloadSize
     * bytes; only the second skip's count is returned, and the buffer must be at position 0.
     */
    synchronized long skipPayload() throws IOException {
        if (!assertionsDisabled && bufferPos != 0) {
            throw new AssertionError();
        }
        blockIndex++;
        // skip checksum + payload
        in.skip(4);
        return in.skip(payloadSize);
    }

    synchronized long skipBlocks(long blocks) throws IOException {
        if (!assertionsDisabled && bufferPos != 0) {
            throw new AssertionError();
        }
        // blockIndex advances by the requested count before the skip, whatever the underlying skip
        // actually achieves.
        blockIndex = (int) (blockIndex + blocks);
        // skip these blocks in the underlying stream
        long skipped = in.skip(blocks * blockSize);
        return toCompressedOffset(skipped);
    }

    synchronized int readBlock() throws IOException {
        // Refilling is allowed only at a block boundary, with bufferPos at the start or end of the
        // payload.
        if (!assertionsDisabled && bufferPos != 0 && bufferPos != payloadSize) {
            throw new AssertionError(messages[1]);
        }
        // An empty available() only prints a message; the read below still runs.
        int avail = in.available();
        if (avail <= 0) {
            System.err.println(messages[0]);
        }
        // read the block
        bytesInBuffer = in.read(buffer);
        if (bytesInBuffer < 0) {
            System.err.println(messages[2]);
        }

        // read the crc
        in.read(crcBytes);
        ByteBuffer.wrap(crcBytes).order(ByteOrderConfig.BYTE_ORDER).getInt();

        crc.reset();
        crc.update(buffer);
        crc.update(crcBytes);
        // reset stream position
        bufferPos = 0;
        blockIndex++;
        return bytesInBuffer;
    }

    @Override
    public synchronized int read() throws IOException {
        if (bufferPos >= payloadSize) {
            readBlock();
        }
        return buffer[bufferPos++] & 0xFF;
    }

    @Override
    public synchronized int read(byte[] b, int off, int len) throws IOException {
        int bytesRead = 0;
        // Copies what is left in the block, then refills and continues until len is met or
        // readBlock returns 0 or less; e.g. bufferPos 1000, payload 1024, len 100 copies 24,
        // refills, then copies 76.
        while (bytesInBuffer > 0) {
            int readInBuffer = Math.min(len, bytesInBuffer - bufferPos);
            try {
                System.arraycopy(buffer, bufferPos, b, off, readInBuffer);
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.logger.debug(Log.format(e));
            }
            bytesRead += readInBuffer;
            off += readInBuffer;
            len -= readInBuffer;
            bufferPos += readInBuffer;
            // reached end of buffer and buffer is full, fill buffer again
            if (len <= 0 || readBlock() <= 0) {
                break;
            }
        }
        return bytesRead;
    }

    @Override
    /**
     * Skip these many compressed bytes
     */
    public long skip(long n) throws IOException {
        int mode = ByteOrderConfig.mode();
        // Stays inside the current block, e.g. bufferPos 100 plus n 500 with payload 1024 gives
        // bufferPos 600.
        if (bufferPos + n < payloadSize) {
            bufferPos += n;
            return n;
        }
        // Takes the rest of the current block first; e.g. bufferPos 1000, n 500 gives skipped 24
        // and nleft 476.
        long skipped = Math.min(payloadSize - bufferPos, n);
        long nleft = n - skipped;
        bufferPos = 0;
        // With mode 0 the loop first tries to finish inside the next block; any other mode first
        // skips whole blocks.
        boolean readNext = mode == 0;
        for (;;) {
            if (readNext) {
                // When the remainder fits in the next block, that block is read and bufferPos set
                // to nleft; in the example above this returns 24 + 476 = 500.
                if (nleft <= payloadSize) {
                    // skip within one block
                    readBlock();
                    bufferPos = (int) nleft;
                    return skipped + nleft;
                }
                readNext = false;
                continue;
            }
            // the skip is farther down the line
            // - skip intermediate blocks
            long skippedBlocks = skipBlocks(nleft / payloadSize);
            nleft -= skippedBlocks;
            skipped += skippedBlocks;
            // Fewer payload bytes than one block means end of stream, and only the last skipBlocks
            // count is returned.
            if (skippedBlocks < payloadSize) {
                // reached eof
                return skippedBlocks;
            }
            readNext = true;
        }
    }

    /**
     * n is measured in raw positions; both ends are converted to payload offsets and their
     * difference is passed to skip.
     */
    public long skipUncompressed(long n) throws IOException {
        long currentBytePos = getUncompressedPosition();
        long desiredPosition = currentBytePos + n;
        long currentIndex = getCompressedPosition();
        long desiredIndex = toCompressedOffset(desiredPosition);
        long compressedOffset = desiredIndex - currentIndex;
        long skipped = skip(compressedOffset);
        return skipped;
    }

    public long getUncompressedPosition() {
        // Raw position, e.g. blockIndex 2, bufferPos 10, blockSize 1028 gives 2066;
        // getCompressedPosition gives 2058 with payloadSize 1024.
        return ((blockIndex * blockSize) + bufferPos);
    }

    public long getCompressedPosition() {
        return ((blockIndex * payloadSize) + bufferPos);
    }

    /**
     * Convert an uncompressed offset to a compressed offset
     */
    public long toCompressedOffset(long uncompressedOffset) {
        // Splits a raw offset into block and intra-block parts, e.g. 2100 with blockSize 1028
        // gives block 2, intra 44, result 2*1024+44 = 2092.
        long blockIndex = uncompressedOffset / blockSize;
        long intraBlockIndex = uncompressedOffset - (blockIndex * blockSize);
        return ((blockIndex * payloadSize) + intraBlockIndex);
    }

    /**
     * Convert a compressed offset to an uncompressed offset
     */
    public long toUncompressedOffset(long compressedOffset) {
        // Inverse mapping: 2092 with payloadSize 1024 gives block 2, intra 44, result 2*1028+44 =
        // 2100.
        long blockIndex = compressedOffset / payloadSize;
        long intraBlockIndex = compressedOffset - (blockIndex * payloadSize);
        return ((blockIndex * blockSize) + intraBlockIndex);
    }

    private static final String[] messages;

    static {
        String[] strings = new String[3];
        String encoded = "";
        int length = encoded.length();
        int chunkLength = 21;
        int idx = -1;
        int str_i = 0;
        // Each pass XORs every character of a chunk with 29 combined with a key picked by index
        // modulo 7, interns the result into the next slot, then reads the next chunk's length from
        // the character after the chunk.
        while (true) {
            idx++;
            // extract chunk
            char[] arr = encoded.substring(idx, idx + chunkLength).toCharArray();
            int i = 0;
            // xor
            do {
                int key;
                switch (i % 7) {
                    case 0:
                        key = 82;
                        break;
                    case 1:
                        key = 73;
                        break;
                    case 2:
                        key = 80;
                        break;
                    case 3:
                        key = 90;
                        break;
                    case 4:
                        key = 106;
                        break;
                    case 5:
                        key = 32;
                        break;
                    default:
                        key = 21;
                        break;
                }
                arr[i] = (char) (arr[i] ^ (29 ^ key));
                i++;
            } while (i < arr.length);
            strings[str_i++] = new String(arr).intern();
            // the next chunk's length precedes it
            if ((idx += chunkLength) >= length) {
                break;
            }
            chunkLength = encoded.charAt(idx);
        }
        messages = strings;
        assertionsDisabled = !CrcBlockInputStream.class.desiredAssertionStatus();
    }

}
