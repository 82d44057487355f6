package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Spliterator;

/**
 * A codec of point records: the layout of the records ({@link RecordList}), the size in bytes of one record, and the
 * decoding of records into points. A codec either decodes records from a buffer field by field (a fused codec, see
 * {@link #toFused()}) or reads them from a stream ({@link #readPoint}).
 */
public interface SizeProvider {

    /** The layout of the records. */
    RecordList getFormat();

    /** The tile the records belong to, null for records of no tile. */
    TileNode getCompressor();

    boolean hasNormals();

    boolean hasFlags();

    /** The size in bytes of one record. */
    int getRecordSize();

    /** The size in bytes of one point record: its record size. */
    default int getPointSize() {
        return getRecordSize();
    }

    /** The points of the buffer, count records at a time. */
    Iterator<Item> iterate(int count, ByteBuffer buffer);

    Spliterator<Item> spliterator(ByteBuffer buffer);

    /** The file format the records belong to. */
    LocatorVersion getType();

    /** Whether the codec decodes records field by field. */
    boolean isComposite();

    /** The codec that decodes this one's records field by field; this codec if it does so itself. */
    default SizeProvider toFused() {
        return this;
    }

    /** A codec for a new reader: codecs keep no state of a read, so readers share the codec itself. */
    default SizeProvider copy() {
        return this;
    }

    /**
     * Decodes the next record of the buffer into dst; false if a field could not be decoded. Decodes through the
     * fused codec, or else reads the record through {@link #readPoint}.
     */
    default boolean decode(ByteBuffer src, LineState dst) throws IOException {
        // A codec that is its own fused codec must override decode or readPoint; with neither
        // overridden, decode calls readPoint, which throws UnsupportedException.
        SizeProvider fused = toFused();
        if (fused != this) {
            return fused.decode(src, dst);
        }
        // Takes exactly one record of getRecordSize() bytes and moves src past it; a buffer
        // holding fewer bytes throws BufferUnderflowException.
        byte[] record = new byte[getRecordSize()];
        src.get(record);
        return readPoint(new DataInputStream(new ByteArrayInputStream(record)), dst);
    }

    /** Reads the next record of the stream into dst through the fused codec. */
    default boolean readPoint(DataInputStream dis, LineState dst) throws IOException {
        SizeProvider fused = toFused();
        if (fused == this) {
            throw new UnsupportedException();
        }
        // readFully throws EOFException when the stream ends before a whole record, so a partial
        // record is never decoded.
        byte[] record = new byte[getRecordSize()];
        dis.readFully(record);
        return fused.decode(ByteBuffer.wrap(record), dst);
    }

    /** Writes the point as a record of this codec: field by field, as its layout says; a codec without one refuses. */
    default void writePoint(DataOutputStream stream, Item p) throws IOException {
        RecordList layout = getFormat();
        if (layout == null) {
            throw new UnsupportedException();
        }
        // Fields are written in the order getItems() gives them, so that order is the byte order
        // of the record.
        for (RecordItem field : layout.getItems()) {
            field.encode(stream, p, getCompressor());
        }
    }

    /** The files a cache of written point records keeps. */
    interface Format {

        /** The name of the index file a cache of this format writes. */
        String getIndexFileName();

        /** The name of the header file a cache of this format writes. */
        String getHeaderFileName();
    }
}
