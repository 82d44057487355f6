/*
 * Adapts a record iterator to a Spliterator whose size and splits are computed from the bytes
 * remaining in its buffer and the format's record size. tryAdvance takes the next element from the
 * iterator. trySplit cuts the buffer at a record boundary, shrinks this buffer's limit and builds
 * a new spliterator for the upper part through the format.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Spliterator;
import java.util.function.Consumer;

class RecordSpliterator implements Spliterator < PositionedColor > {
    private final Iterator records;
    final OctreeV1Format format;
    private final ByteBuffer buffer;

    RecordSpliterator(OctreeV1Format format, Iterator records, ByteBuffer buffer) {
        this.format = format;
        this.records = records;
        this.buffer = buffer;
    }

    @Override
    public boolean tryAdvance(Consumer < ? super PositionedColor > action) {
        if (!records.hasNext()) return false;
        action.accept((PositionedColor)records.next());
        return true;
    }

    @Override
    public Spliterator < PositionedColor > trySplit() {
        // Splitting is only allowed while the buffer position is still 0.
        if (buffer.position() != 0) throw new IllegalStateException();
        final var size = (int)estimateSize();
        // Buffers with fewer than 0x1000 (4096) bytes remaining are not split.
        if (buffer.remaining() < 0x1000) return null;
        // The split offset is the record size times half the record count. For example, 5000 bytes
        // of 20-byte records make 250 records, so the split falls at 125 * 20 = 2500 bytes.
        final var split = format.recordSize() * (size / 2);
        final var newBuffer = buffer.slice(split, buffer.remaining() - split);
        buffer.limit(split);
        // The part that is kept must hold only whole records.
        if (buffer.remaining() % format.recordSize() != 0) throw new IllegalStateException();
        // The upper part goes to a new spliterator from format.spliterator, which comes with its
        // own iterator.
        return format.spliterator(newBuffer);
    }

    @Override
    public long estimateSize() {
        // Integer division drops any trailing partial record from the count.
        return buffer.remaining() / format.recordSize();
    }

    @Override
    public int characteristics() {
        return ORDERED | SIZED | IMMUTABLE | SUBSIZED;
    }
}
