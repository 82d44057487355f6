/*
 * Checks StridedSource over an in-memory source of points (i, 0, i). Frame k of the strided source
 * starts at source index k times the stride, and the count is the number of whole strides. The
 * same Points object is given as both source arguments.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

class StridedSourceTest {

    @Test
    void aFrameOfTheStridedSourceIsStrideFramesOfTheSource() {
        Points points = new Points(10);
        // A stride of 3 is used over ten points.
        StridedSource strided = new StridedSource(points, points, 3);

        // 10 / 3 = 3 whole strides; the one leftover point forms no frame.
        assertEquals(3, strided.getCount(), "10 points hold 3 whole strides");
        // Frame 2 starts at source index 2 * 3 = 6, and x equals the index.
        assertEquals(6.0, firstX(strided.iteratorFrom(2)));
        // Frame 1 starts at index 3.
        assertEquals(3.0, strided.stream(1, false).findFirst().orElseThrow().getX());
        assertEquals(0.0, strided.stream(0, true).findFirst().orElseThrow().getX());
        // The name is taken from the source.
        assertEquals("list", strided.getName());
    }

    /** Points (i, 0, i) for i = 0..count-1, readable from any index. */
    static final class Points implements Queryable {
        record P(double x, double y, double z) implements PositionedColor {
            @Override public double getX() { return x; }
            @Override public double getY() { return y; }
            @Override public double getZ() { return z; }
            /**
             * The record is immutable, so both copies return it unchanged.
             */
            @Override public PositionedColor copyScaled() { return this; }
            @Override public PositionedColor copyInverted() { return this; }
        }

        final List<PositionedColor> points;

        Points(int count) {
            // x and z both hold the index, so getX identifies which point was read.
            points = IntStream.range(0, count).mapToObj(i -> (PositionedColor) new P(i, 0, i)).toList();
        }

        @Override public long getCount() { return points.size(); }
        @Override public CompletableFuture<Boolean> whenReady() { return CompletableFuture.completedFuture(true); }
        /**
         * subList makes the iterator start exactly at the index; an index past the size throws.
         */
        @Override public Iterator<PositionedColor> iteratorFrom(int index) { return points.subList(index, points.size()).iterator(); }
        @Override public boolean isSeekable() { return true; }
        @Override public boolean isWritable() { return false; }
        @Override public String getName() { return "list"; }
    }

    private static double firstX(Iterator<PositionedColor> it) {
        return it.next().getX();
    }
}
