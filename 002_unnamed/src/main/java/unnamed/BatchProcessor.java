package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

/**
 * The reading stage of a {@link PointCache} conversion: it reads the sources one after the other, writes each point
 * the settings keep as a record of the settings' point format into a free buffer of the pool, names the tile of the
 * tree the record goes to (the tile of the point's octant, down to the settings' deepest level) and hands full buffers
 * to the output queue, which the cache distributes to the tiles' files. While {@link #paused} it waits.
 */
public class BatchProcessor {

    /** Set while the reading should wait (the memory runs low). */
    public volatile boolean paused;

    private final ExecutorService executor;
    private final int bufferUnits;
    private final Queue<ChunkStore> output;
    private final List<ChunkStore> pool;
    private final ConvertOptions settings;
    private final TileEntry root;
    private final Map<TileEntry, TileEntry[]> children = new HashMap<>();
    /**
     * Counts down for every point read, including null points, filtered points and points outside
     * the root.
     */
    private final AtomicLong remaining = new AtomicLong();

    private ValueTracker tracker = new ValueTracker();
    private Consumer<String> log = Log.logger::debug;
    private volatile boolean started;
    private volatile float progress;
    private volatile Exception lastError;
    /**
     * Only touched by the reading work, from takeBuffer.
     */
    private int buffersMade;

    /**
     * @param executor    runs the reading, null for a thread of its own
     * @param bufferUnits records a buffer holds
     * @param output      where full buffers go
     * @param pool        the free buffers
     * @param settings    the settings of the conversion: point format, source filter, deepest level
     * @param root        the root tile of the tree
     */
    public BatchProcessor(ExecutorService executor, int bufferUnits, Queue<ChunkStore> output, List<ChunkStore> pool,
            ConvertOptions settings, TileEntry root) {
        this.executor = executor;
        this.bufferUnits = bufferUnits;
        this.output = output;
        this.pool = pool;
        this.settings = settings;
        this.root = root;
    }

    public void setListeners(ValueTracker tracker, Consumer<String> log) {
        if (tracker != null) {
            this.tracker = tracker;
        }
        if (log != null) {
            this.log = log;
        }
    }

    public boolean isStarted() {
        return started;
    }

    /** The part of the sources read, from 0 to 1. */
    public float getProgress() {
        return progress;
    }

    /** Points still to be read. */
    public long getRemaining() {
        return remaining.get();
    }

    public boolean hasError() {
        return lastError != null;
    }

    public Exception getLastError() {
        return lastError;
    }

    public Queue<ChunkStore> getOutputQueue() {
        return output;
    }

    /**
     * Starts reading the sources.
     *
     * @param sources        the sources, in reading order
     * @param count          the points they hold
     * @param maxBufferCount the most buffers in use at once: more are made while the pool has fewer
     * @param threadCount    not used beyond one: the sources are read in order, one at a time
     * @return completes with true when every source was read, exceptionally on an error
     */
    public CompletableFuture<Boolean> start3(Deque<LineSource> sources, long count, int maxBufferCount, int threadCount) {
        // Set before the work is handed off, so getRemaining shows the full count at once.
        remaining.set(count);
        started = true;
        CompletableFuture<Boolean> result = new CompletableFuture<>();
        Runnable work = () -> {
            try {
                readAll(sources, maxBufferCount);
                progress = 1f;
                result.complete(true);
            } catch (Exception e) {
                // The error is stored before the future fails, so hasError is already true for
                // anyone reacting to the failure.
                lastError = e;
                result.completeExceptionally(e);
            }
        };
        if (executor != null) {
            executor.submit(work);
        } else {
            // Without an executor, each call starts a new thread of its own.
            new Thread(work, "BatchProcessor").start();
        }
        return result;
    }

    private void readAll(Deque<LineSource> sources, int maxBufferCount) throws IOException, InterruptedException {
        SizeProvider format = settings.pointFormat;
        int recordSize = format.getPointSize();
        int total = sources.size();
        int done = 0;
        // One stream serves all records. It is reset before each point, so its bytes are exactly
        // one record.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(recordSize);
        DataOutputStream record = new DataOutputStream(bytes);
        while (!sources.isEmpty()) {
            LineSource source = sources.poll();
            tracker.setLabel(source.getName());
            log.accept(source.describe());
            boolean first = true;
            Iterator<PositionedColor> points = source.iterator();
            ChunkStore chunk = null;
            while (points.hasNext()) {
                PositionedColor point = points.next();
                remaining.decrementAndGet();
                // Skipped points were already counted off in remaining.
                if (point == null || settings.sourceFilter != null && !settings.sourceFilter.test(point)) {
                    continue;
                }
                TileEntry tile = locate(point.getX(), point.getY(), point.getZ());
                if (tile == null) {
                    continue;
                }
                // A buffer is taken only once a point is kept, so a source whose points are all
                // dropped takes one buffer only, at its end.
                if (chunk == null) {
                    chunk = takeBuffer(maxBufferCount, recordSize);
                    chunk.tag = source.getName();
                    chunk.notifyBefore = first;
                    first = false;
                }
                Item item = new Item();
                item.setPosition(point.getX(), point.getY(), point.getZ());
                item.setColor(point.getArgb());
                bytes.reset();
                format.writePoint(record, item);
                record.flush();
                // Copies exactly recordSize bytes. If writePoint wrote fewer, put throws
                // IndexOutOfBoundsException.
                chunk.buffer.put(bytes.toByteArray(), 0, recordSize);
                chunk.addSource(tile, recordSize);
                // The buffer is handed on as soon as one more record would not fit. With 1000
                // units of 20-byte records, that happens after 1000 points.
                if (chunk.buffer.remaining() < recordSize) {
                    output.offer(chunk);
                    chunk = null;
                }
            }
            // Every source ends with a buffer marked notifyAfter, even one without records. If no
            // buffer was taken for the source, that buffer is also marked notifyBefore.
            if (chunk == null) {
                chunk = takeBuffer(maxBufferCount, recordSize);
                chunk.tag = source.getName();
                chunk.notifyBefore = first;
            }
            chunk.notifyAfter = true;
            output.offer(chunk);
            done++;
            // Progress counts sources, not points: one of 3 sources read gives about 0.33.
            progress = (float) done / total;
        }
    }

    /** A free buffer of the pool, or a new one while fewer than the most are made; waits while paused or none is free. */
    private ChunkStore takeBuffer(int maxBufferCount, int recordSize) throws InterruptedException {
        while (true) {
            if (!paused) {
                synchronized (pool) {
                    if (!pool.isEmpty()) {
                        // The pool is shared, so buffers are taken from it under its lock; a
                        // reused buffer is cleared first.
                        ChunkStore chunk = pool.remove(0);
                        chunk.clear();
                        return chunk;
                    }
                }
                // New buffers are made only up to maxBufferCount; after that, reading waits for
                // the pool to refill.
                if (buffersMade < maxBufferCount) {
                    buffersMade++;
                    // A direct buffer sized for bufferUnits records: 10000 units of 20 bytes take
                    // 200000 bytes.
                    return new ChunkStore("", ByteBuffer.allocateDirect(bufferUnits * recordSize), bufferUnits);
                }
            }
            // Polls every 10 ms while paused or without a buffer. An interrupt ends the reading
            // and fails the future.
            Thread.sleep(10);
        }
    }

    /**
     * The tile a point goes to: from the root down through the octant that holds it (bit 0 for the upper half in x,
     * bit 1 in y, bit 2 in z) to the settings' deepest level; null for a point outside the root.
     */
    private synchronized TileEntry locate(double x, double y, double z) {
        BoundingBox2 box = root.getBounds();
        if (box == null || !box.contains(x, y, z)) {
            return null;
        }
        TileEntry tile = root;
        // A maxDepth below zero acts as 0, so every point goes to the root.
        for (int depth = 0; depth < Math.max(0, settings.maxDepth); depth++) {
            BoundingBox2 bounds = tile.getBounds();
            geometry.Point3dExt center = bounds.getCenter();
            // A point on a centre plane goes to the upper half: x equal to the centre's x sets bit
            // 0.
            int octant = (x >= center.x ? 1 : 0) | (y >= center.y ? 2 : 0) | (z >= center.z ? 4 : 0);
            // Children are made on first use and kept per tile, so each octant's tile is created
            // only once.
            TileEntry[] octants = children.computeIfAbsent(tile, t -> new TileEntry[8]);
            if (octants[octant] == null) {
                geometry.Point3dExt min = bounds.getMin();
                geometry.Point3dExt max = bounds.getMax();
                // For example, a box from 0 to 8 with centre 4 and octant 5 (bits 0 and 2) gives x
                // 4..8, y 0..4 and z 4..8.
                BoundingBox2 part = new BoundingBox2(
                        (octant & 1) != 0 ? center.x : min.x, (octant & 2) != 0 ? center.y : min.y,
                        (octant & 4) != 0 ? center.z : min.z,
                        (octant & 1) != 0 ? max.x : center.x, (octant & 2) != 0 ? max.y : center.y,
                        (octant & 4) != 0 ? max.z : center.z);
                octants[octant] = tile.createEntry(part);
                tile.addChild(octants[octant]);
            }
            tile = octants[octant];
        }
        return tile;
    }
}
