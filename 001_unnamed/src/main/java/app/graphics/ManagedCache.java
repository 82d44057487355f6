/*
 * Base for caches that hold CacheEntry maps of loaders and drop old loaders over time. Subclasses
 * register their entries during construction. A single-thread scheduler then calls cleanup
 * periodically: cleanup turns memoryLimit into a retention time through budgetFor and hands every
 * entry a cutoff timestamp. A running flag keeps cleanups from overlapping, and cleanupNow lets a
 * caller wait for a cleanup or start one. The static initializer fills a message table used for
 * logging and builds the shared imageCache and openClCache.
 */
package app.graphics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import annotations.NonNull;
import unnamed.CollectionUtil;
import unnamed.Log;
import unnamed.Stopwatch;

public abstract class ManagedCache {
    private final String name;

    @NonNull
    public static final Executor executor;

    @NonNull
    private final List<CacheEntry<?, ?>> entries;

    /**
     * Retention time in milliseconds; budgetFor scales it down when memory is short, and a value
     * of 0 keeps nothing past the current run.
     */
    private long budget;

    @NonNull
    protected final ScheduledExecutorService scheduler;

    protected static long defaultTimeout;

    @NonNull
    protected <K extends CacheKey2, M extends Loader2<T>, T> CacheEntry<K, M> register(@NonNull CacheEntry<K, M> entry) {
        entries.add(Objects.requireNonNull(entry));
        return entry;
    }

    protected static int defaultThreadCount() {
        // Half the processors, at least one: 1 core gives 0, which is raised to 1, and 8 cores
        // give 4.
        int i = Runtime.getRuntime().availableProcessors() / 2;
        return (i < 1) ? 1 : i;
    }

    /** True when one of the cache's entries holds a loader for the key. */
    public boolean isCached(CacheKey2 key) {
        // Iterating a synchronizedList requires holding the list's own lock, which stops
        // registrations from interleaving with the walk.
        synchronized (entries) {
            for (CacheEntry<?, ?> entry : entries) {
                if (entry.getEntries().containsKey(key)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void evictAll() {
        evict(true);
    }

    public void evict(boolean force) {
        // AtomicLongs let the forEach lambda add up counts and bytes, which plain local variables
        // could not.
        AtomicLong count = new AtomicLong(0), bytes = new AtomicLong(0);
        int[] flags = Loader2.getFlags();
        Log.Logs.debug(messages[1]);

        entries.forEach(ent -> ent.collectStats(force == true, count, bytes));

        if (force) {
            Log.Logs.debug(CollectionUtil.format(messages[5], new Object[]{ CollectionUtil.formatNumber(count.get()) }));
            if (flags != null) {
                Log.Logs.debug(CollectionUtil.format(messages[3], new Object[]{ CollectionUtil.formatNumber(count.get()), CollectionUtil.formatNumber(bytes.get()) }));
            }
        }
        else {
            Log.Logs.debug(CollectionUtil.format(messages[3], new Object[]{ CollectionUtil.formatNumber(count.get()), CollectionUtil.formatNumber(bytes.get()) }));
        }

        Log.Logs.debug(messages[4]);
    }

    protected ManagedCache(String name, long duration, @NonNull TimeUnit unit) {
        this.name = name;
        // The duration is stored in milliseconds: 3 in TimeUnit.SECONDS becomes 3000.
        budget = unit.toMillis(duration);

        scheduler = Executors.newSingleThreadScheduledExecutor();
        // The first cleanup runs one second after construction and then every four seconds, always
        // on the single scheduler thread.
        scheduler.scheduleAtFixedRate(this::cleanup, 1, 4, TimeUnit.SECONDS);

        // can be modified from several threads
        entries = Collections.synchronizedList(new ArrayList<>());
    }

    @Override
    public String toString() {
        return name;
    }

    public static final ImageCache imageCache;
    public static final OpenClCache openClCache;

    public void setBudget(long newBudget) {
        // how long entries are kept, in milliseconds
        budget = newBudget;
    }

    public void resetBudget() {
        // clear the retention time
        budget = 0;
    }

    private AtomicBoolean running = new AtomicBoolean(false);

    void cleanup() {
        // go through all entries and drop what has been kept too long

        Stopwatch s = new Stopwatch();

        try {
            // if a cleanup is already running then we just skip this period
            if (!running.compareAndSet(false, true)) {
                return;
            }

            var sleep = budgetFor(memoryLimit()); // how long we should let collections remain
            long now = System.currentTimeMillis();
            // For example, a sleep of 600 ms at now = 10000 gives a cutoff of 9400, which is
            // passed with now to each entry's update.
            long then = now - sleep; // minus delta, oldest to keep around

            // let the entries know they can clear things up some
            entries.forEach(e -> e.update(then, now));
        }
        catch (Exception ex) {
            Log.Logs.debug(Log.describe(ex));
        }
        finally {
            running.set(false);
        }

        s.restartWith(messages[2], 1500L);
    }

    public abstract long memoryLimit();

    /**
     * Thresholds are in bytes of available memory. With the 3000 ms default, 200 MB gives 50 ms,
     * 700 MB gives 600 ms, and 1 GiB or more keeps the full 3000 ms.
     */
    protected long budgetFor(long available) {
        // the less memory is available, the shorter entries are kept

        if (available < 134217728L) { // less than 128mb
            return 0; } // no caching whatsoever

        if (available < 536870912L) { // less than 512mb
            return budget / 60;
        }

        if (available < 1073741824L) { // less than 1024mb
            return budget / 5;
        }

        return budget;
    }

    public static boolean isCacheThread() {
        var t = Thread.currentThread();

        // Only PoolThread instances are checked, and PoolThread.isPoolThread decides the result
        // for them.
        if (t instanceof PoolThread) {
            return PoolThread.isPoolThread(t);
        }

        return false;
    }

    public long getBudget() {
        return budget;
    }

    void flush() {
        entries.forEach(CacheEntry::clear);
    }

    public boolean cleanupNow() {
        // If a cleanup is running, the caller spins until it ends and returns without starting
        // another; otherwise cleanup runs on the calling thread. Both paths return true.
        if (running.get()) {
            while (running.get()) {
                Thread.yield(); // busy wait
            }
            return true;
        }

        cleanup();

        return true;
    }

    protected boolean removeEntry(CacheKey2 handle) {
        int[] flags = Loader2.getFlags();
        // Removes the handle from the first registered entry whose map held it and returns true;
        // returns false when no entry held it.
        Iterator<CacheEntry<?, ?>> iterator = entries.iterator();
        boolean checkNext = flags == null;
        while (true) {
            if (checkNext) {
                if (!iterator.hasNext()) {
                    return false;
                }
            }
            if (iterator.next().getEntries().remove(handle) != null) {
                return true;
            }
            checkNext = true;
        }
    }

    private static final String[] messages;

    static {
        // unpack the message table
        String[] strings = new String[6];
        int currentString = 0;
        String packed = "";
        int end = packed.length();
        int chunkLength = 7;
        int index = -1;
        int key = 35;
        boolean lastBlock = false;

        while (true) {
            index++;
            char[] chars = packed.substring(index, index + chunkLength).toCharArray();

            int i = 0;
            do {
                byte b;

                switch (i % 7) {
                    case 0: {
                        b = 0x6b;
                        break;
                    }
                    case 1: {
                        b = 0x16;
                        break;
                    }
                    case 2: {
                        b = 0x67;
                        break;
                    }
                    case 3: {
                        b = 0x6f;
                        break;
                    }
                    case 4: {
                        b = 0x74;
                        break;
                    }
                    case 5: {
                        b = 0x33;
                        break;
                    }
                    default: {
                        b = 0x12;
                        break;
                    }
                }

                // Each character is XORed with the block key combined with a byte picked by
                // position modulo 7.
                chars[i] = (char) (chars[i] ^ (key ^ b));
                i++;
            } while (i < chars.length);

            strings[currentString++] = new String(chars).intern();

            // After each chunk, the character at the next index gives the length of the following
            // chunk.
            if ((index += chunkLength) < end) {
                chunkLength = packed.charAt(index);
                continue;
            }

            if (lastBlock) {
                break;
            }

            // second block, decoded with another key
            lastBlock = true;
            // The second block restarts with its own packed text, key and first chunk length; its
            // strings follow the first block's in the table.
            packed = "";
            end = packed.length();
            chunkLength = 'J';
            index = -1;
            key = 81;
        }

        messages = strings;

        // Order matters here. The message table must exist before the ImageCache takes messages[0]
        // as its name, and defaultTimeout must be set before either cache is built because both
        // constructors read it.
        executor = PoolThread.executor;
        defaultTimeout = 3000L;
        imageCache = new ImageCache(messages[0]);
        openClCache = new OpenClCache();
    }
}
