/*
 * Mutable pair of start and end times; the constructor does not check their order.
 */
package unnamed;

public final class TimeRange {
    public long start;
    public long end;

    public TimeRange(long start, long end){
        this.start  = start;
        this.end = end;
    }
}
