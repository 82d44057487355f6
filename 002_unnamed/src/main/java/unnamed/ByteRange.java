package unnamed;

/**
 * A range of bytes in a file: from start (inclusive) to end (exclusive). A node that is read or
 * written again moves its range.
 */
public final class ByteRange {

    private long start;

    private long end;

    public ByteRange(long start, long end) {
        // Start equal to end is allowed and is the empty range. A negative start is not checked.
        if (end < start) {
            throw new IllegalArgumentException("end " + end + " before start " + start);
        }
        this.start = start;
        this.end = end;
    }

    /** Moves both bounds. */
    public void set(long start, long end) {
        if (end < start) {
            throw new IllegalArgumentException("end " + end + " before start " + start);
        }
        this.start = start;
        this.end = end;
    }

    /** Takes the bounds of the other range. */
    public void set(ByteRange other) {
        set(other.start, other.end);
    }

    /** Back to the empty range at the file's start. */
    public void reset() {
        start = 0;
        end = 0;
    }

    /** Moves the start; the end follows when it would lie before it. */
    public void setStart(long start) {
        // Never throws: the end is pulled along. For example, [10, 20) with setStart(25) becomes
        // [25, 25).
        this.start = start;
        if (end < start) {
            end = start;
        }
    }

    /** Moves the end, which may not lie before the start. */
    public void setEnd(long end) {
        // Unlike setStart, this throws rather than moving the other bound.
        if (end < start) {
            throw new IllegalArgumentException("end " + end + " before start " + start);
        }
        this.end = end;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    /** The offset of the range in the file: its start. */
    public long getOffset() {
        return start;
    }

    /** Number of bytes in the range. */
    public long getLength() {
        return end - start;
    }

    public long offset() {
        return getOffset();
    }

    public long length() {
        return getLength();
    }

    /** The smallest size of a file that holds the whole range: its end. */
    public long minimum() {
        // For example, [10, 20) needs a file of at least 20 bytes.
        return end;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ByteRange r && r.start == start && r.end == end;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal ranges hash alike.
        return Long.hashCode(start) * 31 + Long.hashCode(end);
    }

    @Override
    public String toString() {
        // Half-open notation: the end byte is not included.
        return "[" + start + ", " + end + ")";
    }
}
