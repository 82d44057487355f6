/*
 * Reads the numeric values of one stream across the consecutive ChunkBlocks of a SegmentSource.
 * read() moves to the next block index and adds the consumed count to baseOffset. It then takes
 * this stream's buffer from the block and wraps it through ChannelValue.createReader into the
 * block supplier. block.priority serves as the number of values in the current block, and offset
 * counts the values used from it. hasMore and available load the next block lazily once the
 * current one is spent. read(double[],...) copies across block boundaries, and getPosition gives
 * the absolute value index.
 */
package unnamed;

import java.io.IOException;

class SegmentReader
{
    public String name;
    private ChannelValue source;
    /**
     * Supplies values from the current block; the previous supplier is passed to createReader
     * together with the new buffer.
     */
    DelegatingSupplier block;
    SegmentSource file;
    final SegmentSource owner;
    final int streamIndex;
    /**
     * Starts at -1 so the first read() moves to block 0.
     */
    int blockIndex;
    int offset;
    /**
     * Total values in blocks already passed, so baseOffset + offset is the absolute position.
     */
    private int baseOffset;

    SegmentReader(SegmentSource z, int stream, ChannelValue source)
    {
        this.owner = z;
        this.file = z;
        this.blockIndex = -1;
        this.offset = 0;
        this.baseOffset = 0;
        this.streamIndex = stream;
        this.source = source;
    }

    /**
     * Copies up to length values and returns how many were copied, fewer if blocks run out or an
     * IOException occurs. Example: with 3 left in the block and length 5, it copies 3, loads the
     * next block and copies 2, returning 5.
     */
    public int read(double[] buffer, int position, int length)
    {
        int available = this.available();
        int total = 0;
        for (; ;)
        {
            int toRead;
            if (length <= available)
            {
                toRead = length;
            }
            else
            {
                toRead = available;
            }
            for (int i = 0; i < toRead; ++i)
            {
                buffer[position + i] = this.block.get().doubleValue();
            }
            total += toRead;
            length -= toRead;
            position += toRead;
            // Keeps offset in step with what was consumed, so available and getPosition stay
            // correct.
            offset += toRead;
            if (length <= 0)
            {
                break;
            }
            try
            {
                if (!this.read())
                {
                    break;
                }
            }
            catch (IOException e)
            {
                break;
            }
            available = this.available();
        }
        return total;
    }

    /**
     * May load the next block first; throws once every block is exhausted.
     */
    public Number readValue() throws IOException
    {
        if (hasMore())
        {
            ++offset;
            return block.get();
        }
        throw new IOException(underflowMessage);
    }

    
    private static final String underflowMessage;

    // Decodes the packed message.
    static {
        // Each char is XORed with 7 ^ a key chosen by index % 7.
        char[] x6 = "".toCharArray();
        int x8 = 0;
        do {
            x6[x8] = ((char) (x6[x8] ^ (7 ^ switch (x8 % 7) {
                case 0 ->  51;
                case 1 ->  0x59;
                case 2 ->  0x60;
                case 3 ->  91;
                case 4 ->  0x53;
                case 5 ->  0x4f;
                default ->  0x3a;
            })));
            ++x8;
        } while (x8 < x6.length);
        underflowMessage = new String(x6).intern();
    }

    public int getPosition()
    {
        return baseOffset + offset;
    }

    int available()
    {
        if (!this.hasMore())
        {
            return 0;
        }
        // Calling hasMore first may switch to a new block, so the result refers to the block now
        // current.
        return block.priority - offset;
    }

    boolean hasMore()
    {
        // block is null before the first read; at or past priority the current block is spent.
        if (block == null || offset >= block.priority)
        {
            try
            {
                if (!this.read())
                {
                    return false;
                }
            }
            catch (IOException e)
            {
                return false;
            }
        }
        // Checked again because a newly loaded block may hold no values.
        return offset < block.priority;
    }

    /**
     * Returns false when the owner has no block at the new index; blockIndex, baseOffset and
     * offset are still updated before that check.
     */
    protected boolean read() throws IOException
    {
        boolean read = false;
        blockIndex++;
        baseOffset += offset;
        offset = 0;
        final ChunkBlock getBlock = owner.getBlock(blockIndex);
            if (getBlock != null)
            {
                block = source.createReader(getBlock.takeBuffer(streamIndex), block);
                read = true;
            }
            if (!read)
            {
                return false;
            }
            return true;
    }
    
}
