package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads the binary section of one data set of a checksummed point file (an E57 compressed
 * vector): the section header at the data set's start, then the data packets one after another
 * ({@link Segment}), and from them the samples of every channel, a block at a time.
 */
class BlockReader {

    /** Bytes of the section header. */
    static final int SECTION_HEADER_SIZE = 32;
    /**
     * The type code of a data packet. In lenient mode, packets of any other type are passed over.
     */
    static final int DATA_PACKET = 1;

    final File file;
    final int blockSize;
    final Dataset layout;
    final String path;
    final int readMode;

    /** Physical offset of the first data packet. */
    private final long dataStart;
    /** Physical offset just past the section. */
    private final long sectionEnd;

    /** Physical starts of the data packets found so far, by index. */
    private final List<Long> starts = new ArrayList<>();
    /** Packets read whose buffers are not all taken yet. */
    private final Map<Integer, Segment> open = new HashMap<>();

    private SegmentReader[] channels;
    private long rowsRead;

    BlockReader(File file, Dataset layout, int readMode) throws IOException {
        this.file = file;
        this.layout = layout;
        this.path = file.getPath();
        this.readMode = readMode;
        // The page size is used as the block size for every checksummed stream and offset
        // conversion of this file.
        this.blockSize = layout.context.pageSize();
        try (CrcBlockInputStream in = new CrcBlockInputStream(file, blockSize)) {
            byte[] bytes = new byte[SECTION_HEADER_SIZE];
            in.skipUncompressed(layout.start);
            // A short read means the file ends before the header does.
            if (in.read(bytes) != bytes.length) {
                throw new IOException("no section header at " + layout.start + " in " + path);
            }
            ByteBuffer b = ByteBuffer.wrap(bytes).order(ByteOrderConfig.byteOrder);
            // The first header byte is the section type, and only 1 is accepted.
            if (b.get() != 1) {
                throw new IOException("not a compressed vector section at " + layout.start + " in " + path);
            }
            // Bytes 1 to 7 are passed over. The logical section length is at byte 8 and the data
            // start at byte 16, both in the configured byte order.
            b.position(8);
            long logicalLength = b.getLong();
            this.dataStart = b.getLong();
            // The stored length is logical, so the section end is converted to a physical offset
            // counted from the section start.
            this.sectionEnd = FileChecksum.logicalToFileOffset(layout.start, logicalLength, blockSize);
        }
    }

    /**
     * The data packet of the given index, or null past the section's end. In lenient read mode
     * index and empty packets before it are passed over.
     */
    synchronized Segment getSegment(int index) throws IOException {
        // Packets whose buffers are all taken are dropped first, so a later request for the same
        // index reads it from the file again.
        this.open.values().removeIf(BlockReader::allTaken);
        Segment cached = this.open.get(index);
        if (cached != null) {
            return cached;
        }
        // Packet starts are found only by walking from the first packet. Reaching index n reads
        // each earlier header once, and later calls reuse the list.
        while (starts.size() <= index) {
            long start = starts.isEmpty() ? dataStart : nextPacket(starts.get(starts.size() - 1));
            start = skipOtherPackets(start);
            // -1 means a packet header could not be read. Either that or passing the section end
            // means there is no such packet.
            if (start < 0 || start >= sectionEnd) {
                return null;
            }
            starts.add(start);
        }
        Segment segment = new Segment(this, starts.get(index));
        this.open.put(index, segment);
        return segment;
    }

    /** Whether every channel has taken its buffer of the packet, so it can be forgotten. */
    private static boolean allTaken(Segment segment) {
        for (ByteBuffer b : segment.buffers) {
            if (b != null) {
                return false;
            }
        }
        return true;
    }

    /** The type and physical end of the packet at start: { type, end }. */
    private long[] packetAt(long start) throws IOException {
        try (CrcBlockInputStream in = new CrcBlockInputStream(file, blockSize)) {
            byte[] bytes = new byte[4];
            in.skipUncompressed(start);
            if (in.read(bytes) != bytes.length) {
                return null;
            }
            ByteBuffer b = ByteBuffer.wrap(bytes).order(ByteOrderConfig.byteOrder);
            int type = b.get();
            b.get();
            // The stored length is one less than the packet length, so 0 means 1 byte and 65535
            // means 65536 bytes. Byte 1 is passed over.
            int length = Short.toUnsignedInt(b.getShort()) + 1;
            return new long[] { type, FileChecksum.logicalToFileOffset(start, length, blockSize) };
        }
    }

    private long nextPacket(long start) throws IOException {
        long[] packet = packetAt(start);
        return packet == null ? -1 : packet[1];
    }

    /** In lenient mode, the first data packet from start on; else start. */
    private long skipOtherPackets(long start) throws IOException {
        // In strict mode, a packet of any type is taken as it stands.
        if (readMode != ByteOrderConfig.READ_LENIENT) {
            return start;
        }
        while (start >= 0 && start < sectionEnd) {
            long[] packet = packetAt(start);
            if (packet == null) {
                return -1;
            }
            if (packet[0] == DATA_PACKET) {
                return start;
            }
            start = packet[1];
        }
        return start;
    }

    private SegmentReader[] channels() {
        // The channel readers are built on first use, one per layout channel, and reused after
        // that.
        if (channels == null) {
            channels = new SegmentReader[layout.channels.length];
            for (int i = 0; i < channels.length; i++) {
                channels[i] = new SegmentReader(this, i, layout.channels[i]);
            }
        }
        return channels;
    }

    /** Reads the next rows, as many as the table holds, into a table of the same size. */
    synchronized SampleTable read(SampleTable current) throws IOException {
        // The rows asked for are clamped to what the data set has left. With a limit of 1000, 900
        // read and a 256-row table, only 100 are asked for.
        long left = layout.limit - rowsRead;
        int size = (int) Math.min(current.sampleCount, left);
        SampleTable table = layout.createBlock(size, channels());
        rowsRead += table.cursor;
        // A short table ends the reading, and hasMore answers false afterwards.
        if (table.cursor < size) {
            // the packets ended before the records did
            rowsRead = layout.limit;
        }
        return table;
    }

    /** Whether records are left to read. */
    synchronized boolean hasMore() {
        return rowsRead < layout.limit;
    }

    /** The blocks of the data set, blockCount samples each (the last one shorter). */
    Iterator<SampleTable> readBlocks(int blockCount) {
        // read uses only the given table's sample count and builds a new table each time.
        return new RecordIterator(this, new SampleTable(layout, blockCount));
    }
}
