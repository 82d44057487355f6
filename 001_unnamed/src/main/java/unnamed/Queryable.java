package unnamed;

import java.util.Iterator;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * A source of coloured points that can be read as a stream or iterated from a frame index once
 * it is ready. Sources can be narrowed with a filter.
 */
public interface Queryable {

    /** Number of points the source holds. */
    long getCount();

    /** Completes with true once the source can be read, or false if it cannot. */
    CompletableFuture<Boolean> whenReady();

    /** The points from the given frame index on. */
    Iterator<PositionedColor> iteratorFrom(int index);

    /** True if reading can start at any index. */
    boolean isSeekable();

    boolean isWritable();

    String getName();

    /**
     * The points from the given frame index on, as a stream. Sources that keep absolute
     * positions apart from relative ones override this; the default reads iteratorFrom.
     */
    default Stream<PositionedColor> stream(final int frameIndex, final boolean absolute) {
        // This gives a sequential, ordered stream of unknown size. The default ignores the
        // absolute flag.
        return StreamSupport.stream(
                Spliterators.spliteratorUnknownSize(this.iteratorFrom(frameIndex), Spliterator.ORDERED), false);
    }

    /** All points, from the first frame on. */
    default Iterator<PositionedColor> iterator() {
        return this.iteratorFrom(0);
    }

    default Iterator<PositionedColor> iterator(final int index) {
        return this.iteratorFrom(index);
    }

    /** Starts reading the source; completes as whenReady does. */
    default CompletableFuture<Boolean> fetch() {
        return this.whenReady();
    }

    /** Starts getting the source ready without waiting for it. */
    default void prepare() {
        // The returned future is dropped, so only callers that wait on whenReady see a failure.
        this.whenReady();
    }

    /**
     * At most limit points spread evenly over the source: every n-th point, n chosen from the
     * count of points.
     */
    default Stream<PositionedColor> sample(final int limit, final boolean absolute) {
        // The step is the count divided by limit, rounded up. For example, 1000 points with limit
        // 300 gives (1000 + 299) / 300 = 4, so every 4th point is kept, 250 in all. A limit of 0
        // or less makes the step 1, but then limit(0) yields nothing.
        final long step = limit <= 0 ? 1L : Math.max(1L, (this.getCount() + limit - 1) / limit);
        // The one-element array lets the lambda count points. Keeping every step-th point relies
        // on the stream being sequential and filter seeing each point once, in order.
        final long[] index = { 0L };
        return this.stream(0, absolute).filter(p -> index[0]++ % step == 0).limit(Math.max(0, limit));
    }

    /**
     * The bounds of the source's points, each passed through the mapper first (null: taken as read); with options,
     * only the points that their filter keeps. An empty box for no points.
     */
    default BoundingBox2 buildResult(final ConversionOptions options, final UnaryOperator<PositionedColor> mapper) {
        // With no options every point is kept.
        final Predicate<PositionedColor> keep = options != null ? options.keepPredicate : null;
        final BoundingBox2 box = new BoundingBox2();
        final Iterator<PositionedColor> points = this.iterator();
        while (points.hasNext()) {
            PositionedColor point = points.next();
            // Null points from the iterator are skipped, and a mapper that returns null drops the
            // point.
            if (point != null && mapper != null) {
                point = mapper.apply(point);
            }
            // The filter tests the mapped point, not the point as read.
            if (point != null && (keep == null || keep.test(point))) {
                box.include(point.getX(), point.getY(), point.getZ());
            }
        }
        return box;
    }

    /** This source narrowed to the points the predicate accepts. */
    default Queryable filter(final Predicate<? super PositionedColor> predicate) {
        return new FilteredSource(this, this, predicate);
    }
}
