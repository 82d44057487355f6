/*
 * Checks FilteredSource, which streams only the points its predicate accepts, starting from a
 * given frame. The count comes from the source without filtering, iteratorFrom is unsupported, and
 * a source with no stream passes through as null. Points is an in-memory Queryable whose i-th
 * point has x = i, so a filter on x is easy to trace.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.IntStream;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class FilteredSourceTest {

    @Test
    void theStreamHoldsOnlyThePointsThePredicateAcceptsFromTheFrameOn() {
        // Ten points with x = 0 through 9.
        Points points = new Points(10);
        Predicate<PositionedColor> even = p -> ((int) p.getX()) % 2 == 0;
        // The same Points instance is passed as both source arguments.
        FilteredSource filtered = new FilteredSource(points, points, even);

        // Streaming from index 3 covers x = 3 to 9; the even filter keeps 4, 6 and 8.
        List<Double> xs = filtered.stream(3, false).map(PositionedColor::getX).toList();
        assertEquals(List.of(4.0, 6.0, 8.0), xs);
        assertEquals(10, filtered.getCount(), "the count is the source's, unfiltered");
        // FilteredSource does not offer iteration by index, even though Points does.
        assertThrows(UnsupportedOperationException.class, () -> filtered.iteratorFrom(0));
    }

    @Test
    void aSourceWithoutAStreamGivesNoStream() {
        // Every method returns a fixed value; stream returns null to exercise that case.
        Queryable noStream = new Queryable() {
            @Override public Stream<PositionedColor> stream(int frameIndex, boolean absolute) { return null; }
            @Override public long getCount() { return 0; }
            @Override public CompletableFuture<Boolean> whenReady() { return CompletableFuture.completedFuture(false); }
            @Override public Iterator<PositionedColor> iteratorFrom(int index) { return null; }
            @Override public boolean isSeekable() { return false; }
            @Override public boolean isWritable() { return false; }
            @Override public String getName() { return "none"; }
        };
        // The predicate accepts everything, yet the result is still null because there is no
        // stream to filter.
        assertNull(new FilteredSource(noStream, noStream, p -> true).stream(0, false));
    }

    /** Points (i, 0, i) for i = 0..count-1, readable from any index. */
    static final class Points implements Queryable {
        /**
         * Point record for the fixture; copyScaled and copyInverted return this, since no test
         * needs real copies.
         */
        record P(double x, double y, double z) implements PositionedColor {
            @Override public double getX() { return x; }
            @Override public double getY() { return y; }
            @Override public double getZ() { return z; }
            @Override public PositionedColor copyScaled() { return this; }
            @Override public PositionedColor copyInverted() { return this; }
        }

        final List<PositionedColor> points;

        Points(int count) {
            // Builds point i as (i, 0, i); the cast is needed to collect P values as a
            // List<PositionedColor>.
            points = IntStream.range(0, count).mapToObj(i -> (PositionedColor) new P(i, 0, i)).toList();
        }

        @Override public long getCount() { return points.size(); }
        @Override public CompletableFuture<Boolean> whenReady() { return CompletableFuture.completedFuture(true); }
        /**
         * Points supplies no stream method, so calls to stream on it go to Queryable's default.
         * subList starts at the given index and throws for indices beyond the size.
         */
        @Override public Iterator<PositionedColor> iteratorFrom(int index) { return points.subList(index, points.size()).iterator(); }
        /**
         * Reports itself as seekable.
         */
        @Override public boolean isSeekable() { return true; }
        @Override public boolean isWritable() { return false; }
        @Override public String getName() { return "list"; }
    }
}
