/*
 * Mutable holder for a start and an end long, both public fields set by the constructor.
 */
package unnamed;

public final class LongPair
{
    public long start;

    public LongPair(long startBlock, long endBlock) {
        this.start = startBlock;
        this.end = endBlock;
    }

    public long end;
}
