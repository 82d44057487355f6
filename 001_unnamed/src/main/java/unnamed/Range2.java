/*
 * Holds an immutable half-open span of long positions, rejecting an end before its start, and
 * derives length, emptiness, membership and overlap from the two bounds alone.
 */
package unnamed;

/**
 * A half-open range [start, end) of positions: bytes of a file, or times of a playback track.
 */
public final class Range2 {

    private final long start;
    private final long end;

    public Range2(long start, long end) {
        // Equal bounds are allowed and give an empty range, e.g. new Range2(5, 5) has length 0.
        if (end < start) {
            throw new IllegalArgumentException("range end " + end + " before start " + start);
        }
        this.start = start;
        this.end = end;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public long getLength() {
        return end - start;
    }

    public boolean isEmpty() {
        return end == start;
    }

    public boolean contains(long position) {
        // The end is excluded: for [2, 5), 4 is contained but 5 is not.
        return position >= start && position < end;
    }

    public boolean overlaps(Range2 other) {
        // Strict comparisons mean ranges that only touch, such as [0, 3) and [3, 6), do not
        // overlap.
        return other.start < end && start < other.end;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Range2 r && r.start == start && r.end == end;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(start) * 31 + Long.hashCode(end);
    }

    @Override
    public String toString() {
        return "[" + start + ", " + end + ")";
    }
}
