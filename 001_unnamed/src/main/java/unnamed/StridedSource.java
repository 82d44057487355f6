/*
 * Views a Queryable through a stride: index arguments are multiplied by it and the count is
 * divided by it. All other queries pass straight through to the source.
 */
package unnamed;

import java.util.Iterator;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

class StridedSource implements Queryable {
    final Queryable upstream;
    private final Queryable source;
    private final int stride;

    StridedSource(Queryable upstream, Queryable source, int stride) {
        this.upstream = upstream;
        this.source = source;
        this.stride = stride;
    }

    @Override
    public Stream<PositionedColor> stream(int frameIndex, boolean absolute) {
        // Frame 2 with stride 3 reads source frame 6.
        return source.stream(frameIndex * stride, absolute);
    }

    @Override
    public long getCount() {
        // Integer division: 10 source elements with stride 3 give 3, and a stride of 0 throws
        // ArithmeticException.
        return source.getCount() / stride;
    }

    @Override
    public CompletableFuture<Boolean> whenReady() {
        return source.whenReady();
    }

    @Override
    public Iterator<PositionedColor> iteratorFrom(int index) {
        return source.iteratorFrom(index * stride);
    }

    @Override
    public Iterator<PositionedColor> iterator() {
        return source.iteratorFrom(stride);
    }

    @Override
    public boolean isSeekable() {
        return source.isSeekable();
    }

    @Override
    public boolean isWritable() {
        return source.isWritable();
    }

    @Override
    public String getName() {
        return source.getName();
    }
}
