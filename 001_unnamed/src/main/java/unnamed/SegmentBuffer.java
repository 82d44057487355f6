package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;

/**
 * A buffer of point records read from one source, on their way into the node files of a point cloud.
 * <p>
 * A reader writes whole records into {@link #buffer}; a worker then names the node each record goes to
 * ({@link #setTarget(int, DiskCachedNode)}); {@link #distribute(Map, byte[])} copies every record into the pending
 * bytes of its node, and {@link #writeChunk(DiskCachedNode, File, TrackedByteBuffer)} appends those to the node's
 * file. Records without a node are gaps: they are dropped.
 */
public class SegmentBuffer {

    /** Name of the source the records come from. */
    public String name;
    /** The records, from 0 to the position. */
    public final ByteBuffer buffer;
    /** Set on the first buffer of a source. */
    public boolean ready = false;
    /** Set on the last buffer of a source. */
    public boolean locked = false;

    private final int capacity;
    private final DiskCachedNode[] targets;

    private int gapBytes = 0;
    private int sourcedBytes = 0;

    /**
     * @param name     the source's name
     * @param buffer   room for the records
     * @param capacity how many records the buffer holds
     */
    public SegmentBuffer(String name, ByteBuffer buffer, int capacity) {
        this.name = name;
        this.buffer = buffer;
        // At least one record, so getRecordSize never divides by zero.
        this.capacity = Math.max(1, capacity);
        this.targets = new DiskCachedNode[this.capacity];
    }

    /** Bytes of one record. */
    public int getRecordSize() {
        // Example: 4096 bytes for 128 records gives 32-byte records; any leftover bytes are never
        // used.
        return buffer.capacity() / capacity;
    }

    /** How many whole records the buffer holds now. */
    public int getRecordCount() {
        // Counts only whole records; a partly written record at the end is left out.
        return buffer.position() / getRecordSize();
    }

    /** Names the node that record i goes to (null drops it). */
    public void setTarget(int record, DiskCachedNode node) {
        // record must be below the capacity, or the array index throws.
        targets[record] = node;
    }

    public DiskCachedNode getTarget(int record) {
        return targets[record];
    }

    /**
     * Copies every record that has a node into that node's pending bytes (made on first use), through the scratch
     * array.
     *
     * @return the bytes copied; with {@link #getGapBytes()} they add up to {@link #getSourcedBytes()}
     */
    public int distribute(Map<DiskCachedNode, TrackedByteBuffer> pending, byte[] scratch) {
        int recordSize = getRecordSize();
        int count = getRecordCount();
        // A duplicate shares the bytes but has its own position and limit, so flipping it leaves
        // the writer's position untouched.
        ByteBuffer view = buffer.duplicate();
        // After the flip the view reads from 0 up to the written position.
        view.flip();
        int written = 0;
        gapBytes = 0;
        sourcedBytes = count * recordSize;
        // The scratch array is reused only if it holds a whole record; otherwise a new one is
        // made.
        byte[] record = scratch != null && scratch.length >= recordSize ? scratch : new byte[recordSize];
        for (int i = 0; i < count; i++) {
            view.get(record, 0, recordSize);
            DiskCachedNode node = targets[i];
            if (node == null) {
                gapBytes += recordSize;
                continue;
            }
            // Records for one node keep their buffer order in its pending bytes.
            pending.computeIfAbsent(node, TrackedByteBuffer::new).write(record, 0, recordSize);
            written += recordSize;
        }
        return written;
    }

    /** Bytes of the last distribution that had no node. */
    public int getGapBytes() {
        return gapBytes;
    }

    /** Bytes of records the last distribution read. */
    public int getSourcedBytes() {
        return sourcedBytes;
    }

    /** Empties the buffer for reuse. */
    public void clear() {
        buffer.clear();
        Arrays.fill(targets, null);
        // The name becomes empty, not null.
        name = "";
        ready = false;
        locked = false;
        gapBytes = 0;
        sourcedBytes = 0;
    }

    /** Appends the pending bytes of a node to the given file, or to the node's own file when none is given. */
    public static void writeChunk(DiskCachedNode node, File target, TrackedByteBuffer data) throws IOException {
        File file = target != null ? target : node.getFile();
        try (OutputStream out = openForAppend(file)) {
            data.writeTo(out);
        }
    }

    /** A stream that appends to the file, made with its folders when missing. */
    public static OutputStream openForAppend(File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        // isDirectory is checked again after mkdirs fails, since the folder may have been made
        // meanwhile by someone else.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs() && !parent.isDirectory()) {
            throw new IOException("cannot create " + parent);
        }
        // true opens in append mode, so earlier chunks in the file are kept.
        return new FileOutputStream(file, true);
    }
}
