package unnamed;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;

/**
 * Watches the garbage collector: how many collections ran and how long they took since the last poll.
 */
public final class Memory {

    /**
     * Static and shared: each poll resets the baseline, so two callers polling in turn split the
     * collections between them.
     */
    private static long lastCount;
    private static long lastTime;

    private Memory() {
    }

    /**
     * The collections since the previous poll: { number of collections, milliseconds spent in them }.
     */
    public static synchronized int[] pollGc() {
        long count = 0;
        long time = 0;
        for (GarbageCollectorMXBean gc : ManagementFactory.getGarbageCollectorMXBeans()) {
            // The beans report -1 when a value is undefined, which counts as 0 here.
            count += Math.max(0L, gc.getCollectionCount());
            time += Math.max(0L, gc.getCollectionTime());
        }
        // The first poll returns the totals since the JVM started. The int casts truncate deltas
        // beyond the int range.
        int[] delta = { (int) (count - lastCount), (int) (time - lastTime) };
        lastCount = count;
        lastTime = time;
        return delta;
    }
}
