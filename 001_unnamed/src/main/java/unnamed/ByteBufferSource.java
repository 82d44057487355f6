/*
 * Serves fixed-size records from an in-memory ByteBuffer and hands the decoding to a PointFormat.
 * It always reports itself ready, seekable and writable.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.concurrent.CompletableFuture;

class ByteBufferSource implements Queryable {
    private final int totalBytes, elementBytes;
    private final ByteBuffer buffer;
    private final PointFormat iteratorFactory;
    private final String name;

    ByteBufferSource(int totalBytes, int elementBytes, ByteBuffer buffer, PointFormat iteratorFactory,
                     String name) {
        this.totalBytes = totalBytes;
        this.elementBytes = elementBytes;
        this.buffer = buffer;
        this.iteratorFactory = iteratorFactory;
        this.name = name;
    }

    @Override
    public long getCount() {
        // Integer division drops a partial trailing record: 100 bytes of 12-byte records gives 8.
        return totalBytes / elementBytes;
    }

    @Override
    public CompletableFuture<Boolean> whenReady() {
        return CompletableFuture.completedFuture(true);
    }

    @Override
    public Iterator<PositionedColor> iteratorFrom(int index) {
        // A duplicate shares the bytes but has its own position and limit, so each iterator moves
        // independently of the others and of the stored buffer.
        ByteBuffer dup = buffer.duplicate();
        return iteratorFactory.createIterator(index, dup);
    }

    @Override
    public boolean isSeekable() {
        return true;
    }

    @Override
    public boolean isWritable() {
        return true;
    }

    @Override
    public String getName() {
        return name;
    }

}
