/*
 * Loads an entity's three cached images while holding a semaphore permit, turns a list of ranges
 * into tile scanners, then clears the caches and gives the permit back. The constructor takes the
 * three image references from the entity's cache owner and builds one filter that answers true
 * only while this runner is active. load attaches that filter to the entity and the caches. load
 * must run before buildTiles, because buildTiles ends in finish, which clears the caches and
 * releases the permit that load acquired. The semaphore, counters and request list are passed in
 * by the caller.
 */
package unnamed;

import java.awt.image.BufferedImage;
import java.text.MessageFormat;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletionException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

class ImageTaskRunner {
    private app.graphics.ImageRef firstCache;
    private app.graphics.ImageRef secondCache;
    private app.graphics.ImageRef thirdCache;
    /**
     * Attached to the entity and each cache; it ignores its argument and reads active, so it
     * passes until finish sets active to false.
     */
    private app.graphics.Filter<BufferedImage> enabledCheck;
    private boolean active;
    Entity source;
    private final ConversionOptions sizes;
    private final RecordFilter context;
    private final Semaphore permits;
    private final Consumer progress;
    /**
     * Supplied by the caller; load decrements it on each out-of-memory retry and uses the new
     * value to choose between waiting for a permit and forcing garbage collection.
     */
    private final AtomicInteger pending;
    /**
     * Grows by the loaded byte count of every tile that buildTiles creates.
     */
    private final AtomicLong bytesLoaded;
    private final List requests;

    public ImageTaskRunner(Entity source, ConversionOptions sizes, RecordFilter context, Semaphore permits, Consumer progress,
                           AtomicInteger pending, AtomicLong bytesLoaded, List requests) {
        this.sizes = sizes;
        this.context = context;
        this.permits = permits;
        this.progress = progress;
        this.pending = pending;
        this.bytesLoaded = bytesLoaded;
        this.requests = requests;

        this.active = true;
        // If the entity has no cache owner, the error is logged and the constructor returns before
        // the caches, the filter and source are assigned.
        CacheOwner data = source.getCacheOwner();
        if (data == null) {
            Log.Logs.error(new StringBuilder(strings[7]).append(source.getName()).toString());
            return;
        }
        firstCache = data.getRef(ImageKey2.DEPTH_Z);
        secondCache = data.getRef(ImageKey2.COLOR_Z);
        thirdCache = data.getRef(ImageKey2.GRAY_Z);
        enabledCheck = event -> active;
        this.source = source;
    }

    public void load() throws InterruptedException {
        // Blocks until a permit is free; finish releases it at the end of buildTiles.
        permits.acquire();
        Log.Logs.debug(new StringBuilder(strings[23]).append(source.toString()).toString());
        progress.accept(new StringBuilder(strings[9]).append(source.toString()).toString());
        source.addFilter(enabledCheck);
        firstCache.addFilter(enabledCheck);
        thirdCache.addFilter(enabledCheck);
        secondCache.addFilter(enabledCheck);
        boolean loaded = false;
        // The loop repeats until all three loads get through; an ExecutionException or
        // CompletionException with a cause other than OutOfMemoryError skips the cleanup below and
        // retries at once.
        do {
            try {
                // Available caches load in the order depth, gray, color; a null result is wrapped
                // as an OutOfMemoryError so the catch handles it like real memory exhaustion.
                if (firstCache.isAvailable()) if (firstCache.load() == null) throw new ExecutionException(new OutOfMemoryError(strings[14]));
                if (thirdCache.isAvailable()) if (thirdCache.load() == null) throw new ExecutionException(new OutOfMemoryError(strings[12]));
                if (secondCache.isAvailable()) if (secondCache.load() == null) throw new ExecutionException(new OutOfMemoryError(strings[17]));
                loaded = true;
                Log.Logs.debug(new StringBuilder(strings[19]).append(source.toString()).toString());
            } catch (ExecutionException | CompletionException e) {
                // out of memory: release the caches, then wait for another permit or collect garbage before retrying
                if (e.getCause() instanceof OutOfMemoryError) {
                    // The sums before and after clearing give the bytes freed, logged as before
                    // minus after; for example 30,000,000 before and 2,000,000 after logs
                    // 28,000,000.
                    long before = thirdCache.getByteSize() + secondCache.getByteSize() + firstCache.getByteSize();
                    thirdCache.removeFilter(enabledCheck);
                    secondCache.removeFilter(enabledCheck);
                    firstCache.removeFilter(enabledCheck);
                    thirdCache.clear();
                    secondCache.clear();
                    firstCache.clear();
                    long after = thirdCache.getByteSize() + secondCache.getByteSize() + firstCache.getByteSize();
                    int left = pending.decrementAndGet();
                    Log.Logs.debug(new StringBuilder(strings[20]).append(CollectionUtil.formatBytes(before - after)).toString());
                    // While other tasks are still pending, the retry waits for a further permit;
                    // when none are left it requests garbage collection and pauses one second
                    // instead.
                    if (left > 0) {
                        Log.Logs.debug(new StringBuilder(strings[21]).append(left).append(strings[6]).toString());
                        progress.accept(new StringBuilder(strings[8]).append(left).append(strings[11]).toString());
                        permits.acquire();
                    } else {
                        Log.Logs.debug(strings[0]);
                        System.gc();
                        Thread.sleep(1000);
                    }
                }
            }
        } while (!loaded);
        Log.Logs.debug(new StringBuilder(strings[16]).append(source.toString()).toString());
    }

    public List<TileScanner> buildTiles(List<DoubleRange> targets) {
        // Copies the caller's list so the stream works on its own snapshot.
        CopyOnWriteArrayList<DoubleRange> actual = new CopyOnWriteArrayList<>(targets);
        Log.Logs.debug(new StringBuilder(strings[10]).append(source.toString()).toString());
        progress.accept(new StringBuilder(strings[4]).append(source.toString()).toString());
        long start = System.currentTimeMillis();
        Stream<TileScanner> tileGen = actual.stream().map(range -> {
            // The limit comes from the entity's name, with 132 when it is zero or negative. Ranges
            // starting at or past the limit become null and are filtered out, and ends are
            // clamped: with limit 100, range 40 to 150 gives a tile from 40 to 100, while range
            // 120 to 200 gives none.
            int size = sizes.findLabel(source.getName());
            if (size <= 0) size = 132;
            if (size <= range.getStart()) return null;
            double res = Math.min(range.getEnd(), size);
            return new TileScanner(source, context, (int) source.getId(), range.getStart(),
                    res, TileScanner.DEFAULT_FLAG);
        }).filter(Objects::nonNull).parallel();
        // Full loading needs both the depth and gray caches; otherwise each tile loads under a
        // per-tile byte limit.
        if (firstCache.isAvailable() && thirdCache.isAvailable())
            tileGen = tileGen.peek(c -> c.load());
        else {
            Log.Logs.error(new StringBuilder(strings[1]).append(source.getName()).append(strings[5]).toString());
            progress.accept(new StringBuilder(strings[2]).append(source.getName()).append(strings[13]).toString());
            // The depth estimate is divided by 4 and then by the number of targets, dropped ones
            // included; 8,000,000 bytes over 4 targets gives 500,000. With no targets the division
            // yields infinity, which casts to Long.MAX_VALUE, or NaN when the estimate is 0, which
            // casts to 0.
            long est = (long) ((double)(source.estimateBytes(new ImageKey2[]{ImageKey2.DEPTH_ORIG})
                    / 4L) / actual.size());
            progress.accept(new StringBuilder(strings[15]).append(est).toString());
            tileGen = tileGen.peek(c -> c.loadWithLimit(est));
        }
        // A stream's mode is set by its last parallel or sequential call, so this whole pipeline,
        // including the load peeks, runs sequentially. Each tile's bytes are added after its load
        // peek has run.
        List<TileScanner> created = tileGen.peek(c -> bytesLoaded.addAndGet(c.getLoadedBytes())).sequential().collect(Collectors.toList());
        long loadTime = (System.currentTimeMillis() - start);
        // The count shown is the size of the request list, not the number of tiles created.
        Log.Logs.debug(MessageFormat.format(strings[3], requests.size(), source.getName(), loadTime));
        progress.accept(MessageFormat.format(strings[3], requests.size(), source.getName(), loadTime));
        finish();
        return created;
    }

    private void finish() {
        // Clearing active first makes the filter reject during the teardown that follows.
        active = false;
        source.removeFilter(enabledCheck);
        thirdCache.removeFilter(enabledCheck);
        secondCache.removeFilter(enabledCheck);
        firstCache.removeFilter(enabledCheck);
        thirdCache.clear();
        secondCache.clear();
        firstCache.clear();
        Log.Logs.debug(new StringBuilder(strings[22]).append(source.toString()).toString());
        progress.accept(new StringBuilder(strings[18]).append(source.toString()).toString());
        // Garbage collection is requested after the caches are cleared, and the permit is released
        // last so the next waiting load starts only after this memory is freed.
        System.gc();
        permits.release();
    }
    /**
     * Messages for the log and progress calls, looked up by fixed index.
     */
    private static final String[] strings;
    // decodes the packed string table, first block with key 108, second block with key 76
    static {
        int index = 0;
        String[] array = new String[24];
        String current = "";
        int len = current.length();
        int pivot = '9';
        int seek = -1;
        int key = 108;
        boolean secondBlock = false;
        while (true) {
            seek++;
            String block = current.substring(seek, seek + pivot);
            char[] blockChars = block.toCharArray();
            int spin = 0;
            do {
                int mask;
                switch (spin % 7) {
                    case 0:
                        mask = 92;
                        break;
                    case 1:
                        mask = 126;
                        break;
                    case 2:
                        mask = 52;
                        break;
                    case 3:
                        mask = 51;
                        break;
                    case 4:
                        mask = 52;
                        break;
                    case 5:
                        mask = 113;
                        break;
                    default:
                        mask = 91;
                        break;
                }
                blockChars[spin] = (char) (blockChars[spin] ^ (key ^ mask));
                spin++;
            } while (spin < blockChars.length);
            String elem = new String(blockChars).intern();
            array[index++] = elem;
            seek += pivot;
            if (seek < len) {
                pivot = current.charAt(seek);
                continue;
            }
            if (secondBlock) {
                break;
            }
            current = "";
            len = current.length();
            pivot = 15;
            seek = -1;
            key = 76;
            secondBlock = true;
        }
        strings = array;
    }
}
