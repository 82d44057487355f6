/*
 * Groups the ObjectCache instances that subclasses register and removes their old entries on a
 * schedule. Each instance starts its own single-thread scheduler, which calls expireEntries one
 * second after construction and then every four seconds. expireEntries turns getSize into a
 * timeout through computeTimeout and hands every registered cache a cutoff time. An AtomicBoolean
 * keeps expiry passes from overlapping, and cleanNow either waits for a running pass or runs one
 * itself. Static state holds a message table, a shared executor, a default timeout and two
 * instances, an ImageCache and an OpenClCache, all set once when the class initializes.
 */
package app.core;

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

public abstract class AbstractCache {

    private final String name;
    /**
     * The registered sub-caches. forEach on this synchronized list runs under its lock, isCached
     * locks it explicitly around its stream, and removeEntry iterates it without taking the lock.
     */
    @NonNull
    private final List<ObjectCache<?, ?>> caches;
    public static final OpenClCache openClCache;
    public static final ImageCache imageCache;
    @NonNull
    public static final Executor sharedExecutor;
    /**
     * Set to 3000 in the static block before imageCache and openClCache are built, so both start
     * with a 3000 ms base timeout.
     */
    protected static long defaultTimeoutMillis;
    /**
     * Six entries, filled once by the static block; cleanup, expireEntries and the image cache's
     * name (index 3) read them by index.
     */
    private static final String[] messages;
    /**
     * Base expiry age in milliseconds, changed by setTimeout and resetTimeout; computeTimeout
     * scales it down when getSize is small.
     */
    private long timeoutMillis;

    @Override
    public String toString() {
        return name;
    }

    /**
     * The timeout is converted to milliseconds, so 3 with SECONDS is stored as 3000.
     */
    protected AbstractCache(String name, long timeoutMs, @NonNull TimeUnit unit) {
        this.name = name;
        timeoutMillis = unit.toMillis(timeoutMs);
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // The task is bound to this instance, so every cache object has its own expiry thread.
        scheduler.scheduleAtFixedRate(this::expireEntries, 1, 4, TimeUnit.SECONDS);
        caches = Collections.synchronizedList(new ArrayList<>());
    }

    @NonNull
    protected <K extends LayerRegistry, M extends Config<T>, T> ObjectCache<K, M> register(@NonNull ObjectCache<K, M> o) {
        caches.add(Objects.requireNonNull(o));
        return o;
    }

    /** Reads the image of a location through the shared image cache, the counter listening to its loading. */
    public static final class Decoder {

        private final AppDataLocation location;
        /**
         * Optional; while it is null, toBufferedImage asks the image cache for the entry without
         * attaching a listener.
         */
        private ClCounter<? super java.awt.image.BufferedImage> counter;

        private Decoder(AppDataLocation location) {
            this.location = Objects.requireNonNull(location);
        }

        public static Decoder forLocation(@NonNull AppDataLocation location) {
            return new Decoder(location);
        }

        /**
         * Returns this for chaining, so the counter must be set before toBufferedImage to be
         * attached.
         */
        public Decoder withCounter(ClCounter<? super java.awt.image.BufferedImage> counter) {
            this.counter = counter;
            return this;
        }

        /** The image, read now if needed; null if it can't be read. */
        public java.awt.image.BufferedImage toBufferedImage() {
            // Goes through the shared static imageCache, so decoders for equal locations get the
            // same cached entry until expiry removes it.
            return imageCache.getImage(location, counter).getImage();
        }

        /** The image, read now if needed. */
        public java.awt.image.BufferedImage toImage() throws java.io.IOException {
            java.awt.image.BufferedImage image = toBufferedImage();
            if (image == null) {
                throw new java.io.IOException("Can't read " + location);
            }
            return image;
        }
    }

    protected static int defaultThreadCount() {
        // Half the processors, rounded down, but at least one: 8 processors give 4, and 1
        // processor gives 0, which is raised to 1.
        int t = Runtime.getRuntime().availableProcessors() / 2;
        if (t < 1) {
            t = 1;
        }
        return t;
    }

    public void cleanupAll() {
        cleanup(true);
    }

    public void cleanup(boolean aggressive) {
        // Each sub-cache's countAndReport adds into these two shared counters, which then feed the
        // log lines below.
        AtomicLong initialCount = new AtomicLong(0);
        AtomicLong removedCount = new AtomicLong(0);
        boolean suppressLogging = Config.isQuiet();
        Log.logger.debug(messages[5]);
        caches.forEach(l -> l.countAndReport(aggressive, initialCount, removedCount));
        // An aggressive run logs the initial count and logs both counts only when Config.isQuiet
        // is false; a non-aggressive run always logs both counts.
        if (aggressive) {
            Log.logger.debug(CollectionUtil.format(messages[2], new Object[]{CollectionUtil.formatNumber(initialCount.get())}));
            if (!suppressLogging) {
                final String message = CollectionUtil.format(messages[4], new Object[]{CollectionUtil.formatNumber(initialCount.get()), CollectionUtil.formatNumber(removedCount.get())});
                Log.logger.debug(message);
            }
        } else {
            final String message = CollectionUtil.format(messages[4], new Object[]{CollectionUtil.formatNumber(initialCount.get()), CollectionUtil.formatNumber(removedCount.get())});
            Log.logger.debug(message);
        }
        Log.logger.debug(messages[0]);
    }

    /**
     * True only while an expiry pass is in progress; expireEntries uses it to skip overlapping
     * passes and cleanNow uses it to wait.
     */
    private AtomicBoolean running = new AtomicBoolean(false);
    @NonNull
    protected final ScheduledExecutorService scheduler;

    /**
     * The value computeTimeout receives as free memory; ImageCache reports free heap, while
     * OpenClCache reports a constant.
     */
    public abstract long getSize();

    public void setTimeout(long timeoutMs) {
        timeoutMillis = timeoutMs;
    }

    public void resetTimeout() {
        // With zero, every band of computeTimeout yields zero, so each pass uses a cutoff equal to
        // the current time.
        timeoutMillis = 0;
    }

    // The less memory is free, the shorter entries are kept.
    protected long computeTimeout(long freeMemory) {
        long actualTimeout;
        // The thresholds are 128 MiB, 512 MiB and 1 GiB. For a 3000 ms base, 300 MiB free gives
        // 3000 / 60 = 50 ms, 700 MiB gives 600 ms, 2 GiB keeps 3000 ms, and under 128 MiB gives 0.
        if (freeMemory < 134217728L) {
            actualTimeout = 0;
        } else if (freeMemory < 536870912L) {
            actualTimeout = timeoutMillis / 60;
        } else if (freeMemory < 1073741824L) {
            actualTimeout = timeoutMillis / 5;
        } else {
            actualTimeout = timeoutMillis;
        }
        return actualTimeout;
    }

    public static boolean isCacheThread() {
        Thread thread = Thread.currentThread();
        // True only when the thread is a WorkerThread and WorkerThread.isWorker also accepts it.
        if (thread instanceof WorkerThread && WorkerThread.isWorker(thread)) {
            return true;
        } else {
            return false;
        }
    }

    public long getTimeout() {
        return timeoutMillis;
    }

    void expireEntries() {
        Stopwatch stopwatch = new Stopwatch();
        // Only the caller that flips the flag from false to true runs a pass; any concurrent
        // caller returns at once.
        if (!running.compareAndSet(false, true)) {
            return;
        }
        try {
            long size = getSize();
            long timeout = computeTimeout(size);
            final long now = System.currentTimeMillis();
            // Entries older than the cutoff are removed; for example, now = 10,000 and timeout =
            // 600 give a cutoff of 9,400. Each sub-cache receives both the cutoff and now.
            final long cutoff = now - timeout;
            caches.forEach(l -> l.updateAndRemove(cutoff, now));
        } catch (Exception ex) {
            Log.logger.debug(Log.stackTrace(ex));
        } finally {
            // Cleared in finally so that a failed pass does not block every later pass and
            // cleanNow.
            running.set(false);
        }
        stopwatch.restartIfLonger(messages[1], 1500L);
    }

    void flush() {
        // Empties every registered sub-cache without counting or logging.
        caches.forEach(l -> l.clear());
    }

    public boolean cleanNow() {
        // If a pass is running, spins with yield until it ends and returns without starting
        // another; otherwise it runs a pass on the calling thread. Both paths return true.
        if (running.get()) {
            while (running.get()) {
                Thread.yield();
            }
            return true;
        }
        expireEntries();
        return true;
    }

    /** True if one of the caches of this cache holds an entry for the key. */
    public boolean isCached(LayerRegistry key) {
        // Holds the list's lock for the whole stream, as iterating a synchronized list requires,
        // so a concurrent register cannot change it mid-stream.
        synchronized (caches) {
            return caches.stream().anyMatch(c -> c.getItems().containsKey(key));
        }
    }

    /**
     * Removes the key only from the first sub-cache, in registration order, that holds it, and
     * returns true if one did.
     */
    protected boolean removeEntry(LayerRegistry key) {
        boolean skipCheck = Config.skipsEmptyCheck();
        Iterator<ObjectCache<?, ?>> iterator = caches.iterator();
        // With no registered caches this returns false, unless Config.skipsEmptyCheck is true, in
        // which case the loop calls next straight away.
        if (!skipCheck && !iterator.hasNext()) {
            return false;
        }
        while (true) {
            if (iterator.next().getItems().remove(key) != null) {
                return true;
            }
            if (!iterator.hasNext()) {
                return false;
            }
        }
    }

    // XOR-decodes one chunk of the obfuscated message table.
    private static String decodeMessage(String chunk, int key) {
        // Each char is XORed with the key and with one of seven constants chosen by index mod 7,
        // and the result is interned.
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 98;
                    break;
                case 1:
                    mask = 45;
                    break;
                case 2:
                    mask = 124;
                    break;
                case 3:
                    mask = 74;
                    break;
                case 4:
                    mask = 50;
                    break;
                case 5:
                    mask = 5;
                    break;
                default:
                    mask = 89;
                    break;
            }
            chars[index] ^= key ^ mask;
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    static {
        // Each chunk is preceded by a char holding its length.
        String[] decoded = new String[6];
        // position starts at -1 so that the first increment lands on 0. After a chunk is read, the
        // char that follows gives the next chunk's length. When the first table runs out, the loop
        // switches to the second table with its own starting length and key, and it stops when the
        // second table runs out.
        int count = 0;
        String data = "";
        int length = data.length();
        char chunkLength = 'J';
        int position = -1;
        int key = 121;
        boolean secondTable = false;
        while (true) {
            position++;
            decoded[count++] = decodeMessage(data.substring(position, position + chunkLength), key);
            position += chunkLength;
            if (position < length) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (secondTable) {
                break;
            }
            data = "";
            length = data.length();
            chunkLength = '/';
            position = -1;
            key = 80;
            secondTable = true;
        }
        // The assignment order matters: messages and defaultTimeoutMillis are set before the two
        // caches are built, because ImageCache takes messages[3] as its name and both constructors
        // read the default timeout.
        messages = decoded;
        sharedExecutor = WorkerThread.executor;
        defaultTimeoutMillis = 3000L;
        imageCache = new ImageCache(messages[3]);
        openClCache = new OpenClCache();
    }
}
