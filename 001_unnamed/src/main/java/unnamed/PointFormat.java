package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Spliterator;

/**
 * The layout of the point records of a point-cloud file: the header describing the record's
 * attributes, the size of one record, and the decoding of records into positioned colours.
 * A format either decodes records from a buffer field by field (a composite format, see
 * {@link #toComposite()}) or reads them from a stream.
 */
public interface PointFormat {

    DataNode2 layout();

    FormatHeader header();

    FormatType formatType();

    boolean hasNormal();

    boolean hasFlag();

    boolean isComposite();

    /** Size of one record in bytes. */
    int recordSize();

    default int getRecordSize() {
        return recordSize();
    }

    /** The format of the index file listing the records' chunks: this format's type. */
    default FormatType indexFormat() {
        return formatType();
    }

    /** Bytes of the records read in one batch. */
    int BATCH_BYTES = 1 << 20;

    /** Records read in one batch: as many as fit in {@link #BATCH_BYTES}, at least one. */
    default int getBatchSize() {
        // For example, a 15-byte record gives 1048576 / 15 = 69905 records. A size of zero or less
        // counts as one byte, and records over 1 MiB give 1.
        return Math.max(1, BATCH_BYTES / Math.max(1, recordSize()));
    }

    /** The format for a new reader: formats keep no state of a read, so readers share the format itself. */
    default PointFormat create() {
        return this;
    }

    /** Bytes from one record to the next. */
    default int getStride() {
        return recordSize();
    }

    /** The points of the buffer, pointCount records at a time. */
    Iterator<PositionedColor> iterate(int pointCount, ByteBuffer data);

    Spliterator<PositionedColor> spliterator(ByteBuffer data);

    /** The points of data from record index on. */
    default Iterator<PositionedColor> createIterator(int index, ByteBuffer data) {
        // Multiplied as a long so large indices don't overflow. It is clamped to the buffer, so an
        // index past the end leaves nothing to read. This moves the caller's buffer position.
        long offset = (long) index * recordSize();
        data.position((int) Math.min(data.limit(), Math.max(0L, offset)));
        return iterate(1, data);
    }

    default Iterator<PositionedColor> decode(int index, ByteBuffer data) {
        return createIterator(index, data);
    }

    /** The format that decodes this one's records field by field; this format if it does so itself. */
    default PointFormat toComposite() {
        return this;
    }

    /** Whether records are read from the buffer rather than through a stream. */
    default boolean usesBuffer() {
        return true;
    }

    /**
     * Decodes the next record of data into v; false if a field could not be decoded. Decodes
     * through the composite format, or else reads the record through matchesRecord.
     */
    default boolean matches(ByteBuffer data, PrimitiveSink v) throws IOException {
        // matches and matchesRecord call each other through the composite. A format that is its
        // own composite must override one of them, or the call ends in
        // UnsupportedFeatureException.
        PointFormat composite = toComposite();
        if (composite != this) {
            return composite.matches(data, v);
        }
        byte[] record = new byte[recordSize()];
        // Takes exactly one record and advances the buffer by it; fewer bytes left raise
        // BufferUnderflowException.
        data.get(record);
        return matchesRecord(new DataInputStream(new ByteArrayInputStream(record)), v);
    }

    /** Reads the next record of input into v through the composite format. */
    default boolean matchesRecord(DataInputStream input, PrimitiveSink v) throws IOException {
        PointFormat composite = toComposite();
        if (composite == this) {
            throw new UnsupportedFeatureException();
        }
        byte[] record = new byte[recordSize()];
        // A record cut short raises EOFException.
        input.readFully(record);
        return composite.matches(ByteBuffer.wrap(record), v);
    }

    default boolean readInto(ByteBuffer data, PrimitiveSink v) throws IOException {
        return matches(data, v);
    }

    default boolean readInto(DataInputStream input, PrimitiveSink v) throws IOException {
        return matchesRecord(input, v);
    }

    /** Writes record in this format; formats that can't be written refuse. */
    default void writeRecord(DataOutputStream output, PositionedColor record) throws IOException {
        throw new UnsupportedFeatureException();
    }
}
