package unnamed;

/**
 * A range of bytes in a file: from start (inclusive) to end (exclusive).
 */
public final class ByteRange {

    private final long start;

    private final long end;

    public ByteRange(long start, long end) {
        if (end < start) {
            throw new IllegalArgumentException("end " + end + " before start " + start);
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
        return end;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ByteRange r && r.start == start && r.end == end;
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
