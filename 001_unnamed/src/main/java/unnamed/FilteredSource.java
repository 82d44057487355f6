/*
 * Wraps a Queryable so that streamed elements pass through a predicate. Count, readiness,
 * seekability, writability and name come from the wrapped source unchanged, so getCount reports
 * the unfiltered total.
 */
package unnamed;

import java.util.Iterator;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;
import java.util.stream.Stream;

class FilteredSource implements Queryable {
    final Queryable upstream;
    private final Queryable source;
    private final Predicate filter;

    FilteredSource(Queryable upstream, Queryable source, Predicate filter) {
        this.upstream = upstream;
        this.source = source;
        this.filter = filter;
    }

    @Override
    public Stream<PositionedColor> stream(int frameIndex, boolean absolute) {
        Stream<PositionedColor> stream = source.stream(frameIndex, absolute);
        try {
            // A null stream from the source is handed on as null instead of being filtered.
            return stream != null ? stream.filter(filter) : null;
        } catch (UnsupportedOperationException e) {
            // passThrough returns its argument, so the same exception propagates.
            throw passThrough(e);
        }
    }

    @Override
    public long getCount() {
        return source.getCount();
    }

    @Override
    public CompletableFuture<Boolean> whenReady() {
        return source.whenReady();
    }

    @Override
    public Iterator<PositionedColor> iteratorFrom(int index) {
        // Index-based access is refused; stream is the filtered path here.
        throw new UnsupportedOperationException();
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

    private static UnsupportedOperationException passThrough(UnsupportedOperationException e) {
        return e;
    }

}
