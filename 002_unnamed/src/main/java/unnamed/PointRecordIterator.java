package unnamed;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The points of a buffer of point records: each record is decoded by a codec into an {@link Item} (position, colour,
 * normal, source id). Every {@code step}-th record is given, from the buffer's position on; the buffer itself is not
 * moved.
 */
final class PointRecordIterator implements Iterator<Item> {

    private final ByteBuffer buffer;
    private final SizeProvider codec;
    private final int step;
    private final int recordSize;

    private PointRecordIterator(int step, ByteBuffer buffer, SizeProvider codec) {
        if (step < 1) {
            throw new IllegalArgumentException("step " + step);
        }
        this.step = step;
        // The duplicate shares the buffer's content but has its own position, so iterating never
        // moves the caller's buffer.
        this.buffer = buffer.duplicate();
        // a codec that reads records through another decodes them with that one: it is made once here
        this.codec = codec.isComposite() ? codec : codec.toFused();
        // A record size of at least 1 makes every call to next move forward.
        this.recordSize = Math.max(1, this.codec.getRecordSize());
    }

    /** The points of every {@code step}-th record of the buffer, decoded by the codec. */
    static Iterator<Item> createIterator(int step, ByteBuffer buffer, SizeProvider codec) {
        return new PointRecordIterator(step, buffer, codec);
    }

    @Override
    public boolean hasNext() {
        // A tail shorter than one record is never given.
        return buffer.remaining() >= recordSize;
    }

    @Override
    public Item next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        int start = buffer.position();
        ColoredVertex vertex = new ColoredVertex();
        try {
            if (!codec.decode(buffer, vertex)) {
                throw new IllegalStateException("record at " + start + " can't be decoded");
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The next position counts from the record's start, not from where decoding stopped. For
        // example, record size 20, step 3 and start 40 give 100. Clamping to the limit makes
        // hasNext false at the end.
        int next = start + recordSize * step;
        buffer.position(Math.min(buffer.limit(), next));
        Item item = new Item();
        item.setPosition(vertex.getPoint().x, vertex.getPoint().y, vertex.getPoint().z);
        item.setColor(vertex.getArgb());
        geometry.Vector3fExt normal = this.codec.hasNormals() ? NormalMapEncoder.decodeDirection(vertex.getEncodedNormal()) : null;
        if (normal != null) {
            item.setNormal(normal);
        }
        long[] ids = vertex.getLongs();
        if (ids != null && ids.length > 0) {
            // Only the first long of the vertex is kept, as the owner id.
            item.setOwnerId(ids[0]);
        }
        return item;
    }
}
