package unnamed;

import geometry.Point22;
import geometry.Point3dExt;
import geometry.Tuple3;

import annotations.NonNull;

import app.core.AbstractCache;
import app.core.ImageCodec;
import app.core.Sampler;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.jogamp.vecmath.Point2f;

/**
 * Converts point cloud scans into an octree cache. The source files listed by the scan mode are loaded
 * through a {@link BatchProcessor} into a pool of fixed-size {@link ChunkStore} buffers; filled buffers
 * are distributed to the octree nodes and flushed, and an index file is written when all queues are done.
 *
 * <p>
 * A monitor thread pauses loading when free memory drops below 5% of the maximum heap and resumes it
 * once more than 30% is free again.
 *
 * <p>
 * Progress is reported through a {@link ValueTracker} and a {@code Consumer<String>} console callback,
 * both wired into {@link BatchProcessor#setListeners}.
 *
 * @see BatchProcessor
 * @see ChunkStore
 * @see TileEntry
 * @see Job
 */
public class PointCache {
    /** Fixed list of coordinate pairs, filled once when the class is loaded. */
    private static final java.util.List<Point2f> samplePoints;

    /** Total size in bytes of the pending node data above which the oldest entries are written out. */
    private static final int maxCacheBytes = 10485760;

    /** Interval in milliseconds after which pending node data is flushed even while the queue is not empty. */
    private static final int flushIntervalMs = 10000;

    public static final long timeoutMs = 3000;

    /** Capacity in points of each {@link ChunkStore} buffer allocated by the pool. */
    static final int bufferUnits = 100000;

    /** Default number of {@link ChunkStore} buffers allocated at startup. */
    public static final int defaultBuffers = 500;

    private static final float occupancyThreshold = .6f;

    /** ExecutorService for write operations to output directory. */
    private ExecutorService writeExecutor;

    /** ExecutorService for work operations on scan/input directory. */
    private ExecutorService workExecutor;

    /** ExecutorService created for the scan/input directory. */
    private ExecutorService scanExecutor;

    /**
     * Pool of idle {@link ChunkStore} buffers; returned after a chunk has been fully
     * distributed to the child output stores.
     */
    private ArrayList<ChunkStore> pendingBuffers = new ArrayList<>(); // Simple buffer pool

    /** Filled buffers waiting to be distributed to the octree nodes. */
    private Queue<ChunkStore> readyBuffers = new ConcurrentLinkedDeque<>();

    /** Index of the files under the output path. */
    private final SourcePathIndex fileIndex;

    private boolean paused;

    /** Point count, source files and scan root, computed by {@link #scan()}. */
    private ScanPlan scanPlan;

    /**
     * The {@link BatchProcessor} instance managing the load → process → save pipeline;
     * non-null only after {@link #runScan} has initialised it.
     */
    private BatchProcessor pipeline;

    /** Number of worker threads in the processing pipeline, derived from available CPU cores. */
    private int threadCount;
    private static long bytesWritten;
    private static long bytesRead;
    private static long totalBytes;
    private ExecutorService singleExecutor;
    private ConversionTask treeContext = null;

    private long startTime;

    private String label = "";

    private long minSize;
    private long count;

    /** Progress fraction reported to the {@link ValueTracker}. */
    private float progressPercent = 0;

    /** Bytes written plus bytes of padding read, relative to the total bytes of all points. */
    private float rateRatio = 0;

    /** Set while a conversion run is in progress, cleared on completion or error. */
    private boolean busy = false;

    /**
     * Maximum number of {@link ChunkStore} buffers available to the pipeline. Adjusted
     * via {@link #adjustBuffers}.
     */
    private int maxBufferCount = defaultBuffers;

    /** Job under which all octree file writes are registered; set at construction time. */
    protected Job<ConversionTask> runContext;

    /** Decoded string table used for messages, file names and argument flags. */
    private static final String[] STRINGS;

    static {
        String[] table = new String[98];
        int index = 0;
        String data = "";
        int dataLength = "".length();
        int segmentLength = '7';
        int position = -1;
        int key = 50;
        boolean lastBlock = false;
        // Each segment is prefixed by its length; two blocks are decoded with different keys
        while (true) {
            position++;
            table[index++] = decode(data.substring(position, position + segmentLength), key);
            position += segmentLength;
            if (position < dataLength) {
                segmentLength = data.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = "".length();
            segmentLength = '\u000b';
            position = -1;
            key = 48;
            lastBlock = true;
        }
        STRINGS = table;

        samplePoints = new ArrayList<>();
        samplePoints.add(new Point2f(1.0F, 3.0F));
        samplePoints.add(new Point2f(0.0F, 1.0F));
        samplePoints.add(new Point2f(3.0F, 5.0F));
        float step = 2.0F;
        float limit = 50.0F;
        for (float value = 5.0F; value < limit; value += step) {
            samplePoints.add(new Point2f(value, value + step));
        }
    }

    private static String decode(String segment, int key) {
        char[] chars = segment.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
            case 0:
                mask = 55;
                break;
            case 1:
                mask = 50;
                break;
            case 2:
                mask = 75;
                break;
            case 3:
                mask = 69;
                break;
            case 4:
                mask = 87;
                break;
            case 5:
                mask = 35;
                break;
            default:
                mask = 82;
                break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    /**
     * Returns the pool of idle buffers.
     *
     * @return the buffer pool
     */
    public ArrayList<ChunkStore> getPendingBuffers() {
        return pendingBuffers;
    }

    /**
     * Returns the queue of filled buffers waiting to be distributed.
     *
     * @return the ready queue
     */
    public Queue<ChunkStore> getReadyBuffers() {
        return readyBuffers;
    }

    /**
     * Returns the output queue of the pipeline.
     *
     * @return the pipeline's output queue, or {@code null} if no pipeline exists yet
     */
    public Queue<ChunkStore> getOutputQueue() {
        return pipeline != null ? pipeline.getOutputQueue() : null;
    }

    /**
     * Gets the scan mode based on options.
     */
    private ConversionState getScanMode() {
        return getSettings().scanMode;
    }

    /**
     * Returns the {@link BatchProcessor} instance managing this cache's conversion pipeline.
     *
     * @return the active pipeline, or {@code null} if {@code runScan} has not yet been called
     */
    public BatchProcessor getPipeline() {
        return pipeline;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Returns the {@link ConversionTask} representing the root of the conversion tree.
     *
     * @return the root {@link ConversionTask}, or {@code null} if not yet initialised
     */
    public ConversionTask getTreeContext() {
        return treeContext;
    }

    /**
     * Returns the overall conversion progress as a percentage.
     *
     * @return progress percent
     */
    public float getProgressPercent() {
        return progressPercent * 100;
    }

    /**
     * Returns the write ratio as a percentage.
     *
     * @return write rate percent
     */
    public float getRatePercent() {
        return rateRatio * 100;
    }

    /**
     * Returns the root {@link Job} under which all conversion work is registered.
     *
     * @return the job
     */
    public Job<ConversionTask> getRunContext() {
        return runContext;
    }

    /**
     * Gets the conversion settings from the current run context.
     *
     * @return the settings, or null if no run context exists
     */
    public ConvertOptions getSettings() {
        return this.runContext != null ? this.runContext.settings : null;
    }

    /**
     * Returns the maximum number of {@link ChunkStore} buffers the pipeline is allowed to allocate,
     * as set via {@link #adjustBuffers}.
     *
     * @return maximum buffer count
     */
    public int getMaxBufferCount() {
        return maxBufferCount;
    }

    /**
     * Returns whether a conversion run is currently in progress.
     *
     * @return {@code true} while a conversion run is in progress; {@code false} otherwise
     */
    public boolean isBusy() {
        return busy;
    }

    /**
     * Adjust the number of buffers in the pool.
     *
     * @param numChanges number of buffers to add or remove
     * @param increase   nonzero to add buffers, zero to remove them
     */
    public void adjustBuffers(int numChanges, int increase) {
        for (int i = 0; i < numChanges; i++) {
            if (increase != 0) {
                addBuffer(pendingBuffers, getSettings().pointFormat);
            } else {
                discardBuffer(pendingBuffers);
            }
        }
        if (increase == 0) {
            maxBufferCount -= numChanges;
        }
        else {
            maxBufferCount += numChanges;
        }
    }

    /**
     * Finds the index of a path in the file index.
     *
     * @param path the path to look up
     * @return the index of the path
     */
    int lookupPath(String path) {
        fileIndex.add(path);
        return fileIndex.indexOf(path);
    }

    /**
     * Creates a cache that runs under the given job.
     *
     * @param runContext the {@link Job} managing this run
     */
    public PointCache(Job<ConversionTask> runContext) {
        this.runContext = runContext;
        fileIndex = new SourcePathIndex(runContext.settings, false);
    }

    /**
     * Constructs a {@code PointCache} with the given settings. A new top-level {@link Job} is
     * created here. Does not start any scan — call {@link #runAsync} to begin conversion.
     *
     * @param options the {@link ConvertOptions} used to configure the conversion; must not be null
     */
    public PointCache(@NonNull ConvertOptions options) {
        this.runContext = new Job<>(ConversionTask.class, null, options);
        fileIndex = new SourcePathIndex(options, false);
    }

    /**
     * Returns the given {@code ChunkStore} buffer to the pool if space is available;
     * silently discards it if the pool has reached {@code maxBuffers}.
     *
     * <p>
     * Synchronized on {@code list} to prevent concurrent adds and removes on the pool.
     *
     * @param list       the buffer pool to return to; must not be {@code null}
     * @param maxBuffers maximum allowed pool size
     * @param buffer     the buffer to return; cleared before it is added
     */
    public static void returnBuffer(List<ChunkStore> list, int maxBuffers, ChunkStore buffer) {
        synchronized (list) {
            if (list == null || list.size() >= maxBuffers) {
                return;
            }
            buffer.clear();
            list.add(buffer);
        }
    }

    /**
     * Removes and returns the oldest idle buffer from the pool, or {@code null} if the pool is empty.
     *
     * <p>
     * Synchronized on {@code list} to prevent concurrent add/remove races with {@link #returnBuffer}.
     *
     * @param list the buffer pool to draw from; {@code null} causes an NPE
     * @return the next available buffer, or {@code null} if the pool is empty
     */
    public static ChunkStore takeBuffer(List<ChunkStore> list) {
        synchronized (list) {
            if (list == null || list.isEmpty()) {
                return null;
            }
            return list.remove(0);  // Take oldest buffer (FIFO)
        }
    }

    public static void addBuffer(List<ChunkStore> list, SizeProvider provider) {
        synchronized (list) {
            if (list == null) {
                return;
            }
            list.add(new ChunkStore("", ByteBuffer.allocateDirect(bufferUnits * provider.getPointSize()), bufferUnits));
        }
    }
    public static void discardBuffer(List<ChunkStore> list) {
        synchronized (list) {
            if (list == null || list.isEmpty()) {
                return;
            }
            list.remove(0);
        }
    }

    /**
     * Convenience wrapper that asynchronously applies this cache's {@link #runScan} method
     * to a new {@link CompletableFuture}, returning immediately while the scan runs on the
     * common {@code ForkJoinPool} thread pool.
     *
     * <p>
     * Both {@code tracker} and {@code consoleCallback} are forwarded directly to
     * {@link #runScan}, which substitutes a new tracker or standard output for {@code null}.
     *
     * @param tracker         {@link ValueTracker} for progress callbacks; may be {@code null}
     * @param consoleCallback console text sink; may be {@code null}
     * @return a {@link CompletableFuture} that resolves to the scan's error, or {@code null} on success
     */
    public CompletableFuture<Exception> runAsync(ValueTracker tracker, Consumer<String> consoleCallback) {
        return CompletableFuture.completedFuture(tracker)
            .thenCombineAsync(CompletableFuture.completedFuture(consoleCallback), this::runScan);
    }

    /**
     * Runs the point cache conversion on the calling thread. This method loads
     * points from the data source into memory buffers, distributes them into the
     * octree and writes the processed chunks and the index.
     *
     * <p>
     * The method performs the following main steps:
     * <ol>
     * <li>Computes the scan plan containing file list and total point count</li>
     * <li>Initializes thread executors based on available system resources</li>
     * <li>Allocates buffer pool for holding loaded points</li>
     * <li>Establishes bounding box for spatial partitioning</li>
     * <li>Loads point data in batches through the pipeline</li>
     * <li>Distributes processed chunks to the octree nodes and writes them out</li>
     * <li>Monitors progress and updates tracker with current status</li>
     * </ol>
     *
     * @param tracker         a {@link ValueTracker} instance used to monitor the operation;
     *                        if {@code null}, a new tracker is created
     * @param consoleCallback receives console messages; if {@code null}, standard output is used
     * @return an {@link Exception} if the operation fails, otherwise the pipeline's last error
     *         ({@code null} if none)
     * @see ScanPlan
     * @see BoundingBox2
     */
    public Exception runScan(ValueTracker tracker, Consumer<String> consoleCallback) {
        if (tracker == null)
            return runScan(new ValueTracker(), consoleCallback);
        if (consoleCallback == null)
            return runScan(tracker, System.out::println);
        ConvertOptions settings = this.getSettings();

        settings.console = consoleCallback;
        runContext.setTimestamp(settings.startDate.getTime());

        long startTimeMs = System.currentTimeMillis();
        consoleCallback.accept(STRINGS[47]);
        consoleCallback.accept(STRINGS[4]);
        startTime = System.currentTimeMillis();
        final List<LineSource> orderedFiles = loadFiles();
        if (CollectionUtil.isEmpty(orderedFiles)) {
            return new IllegalArgumentException(STRINGS[60]);
        }
        minSize = scanPlan.pointCount;
        count = minSize;

        consoleCallback.accept(STRINGS[46] + getScanMode().name());
        consoleCallback.accept(STRINGS[82] + count);
        consoleCallback.accept(STRINGS[75] + orderedFiles.size());

        AtomicBoolean endOfQueues = new AtomicBoolean(false);

        runContext.begin();

        // Get max memory from runtime
        long maxMemory = Runtime.getRuntime().maxMemory();

        // Initialize buffers
        maxBufferCount = defaultBuffers;
        try {
            for (int i = 0; i < maxBufferCount; i++) {
                pendingBuffers.add(new ChunkStore("", ByteBuffer.allocateDirect(bufferUnits * getSettings().pointFormat.getPointSize()), bufferUnits));
            }
        }
        catch (Exception e) {
            busy = false;
            Log.logger.debug(Log.stackTrace(e));
            consoleCallback.accept(STRINGS[72] + e.getMessage());
            return e;

        }

        busy = true;
        consoleCallback.accept(STRINGS[34]);
        BoundingBox2 bounds;
        if (BoundingBox2.isValid(runContext.settings.bounds)) {
            bounds = BoundingBox2.copyOf(runContext.settings.bounds);
        } else {
            bounds = BoundingBox2.copyOf(getScanMode().computeBounds(orderedFiles, settings));
        }

        // Calculate bounding box and initial depth
        BoundingBox2 boundingBox = buildTree(bounds.getCenter(), bounds.getSize(), settings.granularity, settings.spacing);

        consoleCallback.accept(STRINGS[36] + boundingBox);
        // Write header to file
        runContext.bounds = boundingBox;
        writeExecutor.submit(() -> {
            try {
                Header header = new Header();

                header.put(STRINGS[39], settings.inputPath.getFileName());
                HeaderWriter.write(boundingBox, new FileOutputStream(runContext.getHeaderFile()),
                        settings.granularity,
                        ScanFormat.FLAT,
                        settings,
                        header);
                fileIndex.build(settings.outputPath);
                consoleCallback.accept(STRINGS[80] + fileIndex.size() + STRINGS[66]);
            }
            catch (IOException e) {
                busy = false;
                Log.logger.error(STRINGS[94]);
                Log.logger.error(Log.stackTrace(e));
                consoleCallback.accept(STRINGS[91]);
            }
        });

        // Initialize pipeline
        consoleCallback.accept("");
        consoleCallback.accept(STRINGS[25]);

        try {
            treeContext = new ConversionTask(boundingBox, getSettings());
        } catch (Throwable t) {
            Log.logger.debug(Log.stackTrace(t));
            consoleCallback.accept(STRINGS[11] + t.getMessage());
            busy = false;
            return new Exception(t);
        }

        CountDownLatch latch = new CountDownLatch(2);
        TileEntry rootEntry = (TileEntry) treeContext.getRootNode();
        try {
            if (!(rootEntry instanceof TileEntry)) {
                String elseErr = STRINGS[83];
                Log.logger.error(elseErr);
                consoleCallback.accept(STRINGS[11] + elseErr);
                busy = false;
                return new IllegalArgumentException(elseErr);

            }

            // Start the batch processor
            pipeline = new BatchProcessor(workExecutor, bufferUnits, readyBuffers, pendingBuffers, getSettings(), rootEntry);
            pipeline.setListeners(tracker, consoleCallback);
            new Thread(() -> {
                Exception error = null;
                while (error == null && isBusy()) {

                    if (!pipeline.isStarted()) {
                        continue;
                    }
                    System.out.printf(STRINGS[27]);

                    progressPercent = pipeline.getProgress();
                    count = pipeline.getRemaining();

                    rateRatio = (float) (bytesWritten + bytesRead) / (count * settings.pointFormat.getPointSize());
                    tracker.accept(progressPercent, rateRatio);
                    consoleCallback.accept(STRINGS[96] + pendingBuffers.size() + STRINGS[87]
                            + pipeline.getOutputQueue().size() + STRINGS[10] + readyBuffers.size() + STRINGS[70] + DateUtil.formatElapsed(startTime) + "\r");
                    System.out.printf(String.format(STRINGS[43], 100f * progressPercent, 100f * rateRatio) + STRINGS[40]);

                    try {
                        if (pipeline.hasError()) {
                            error = pipeline.getLastError();
                        }
                        else {
                            Thread.sleep(1000);
                        }
                    } catch (InterruptedException e) {
                        error = e;
                    }
                }
                if (error != null) {
                    consoleCallback.accept(STRINGS[11] + error.getMessage());
                }
            }).start();

            // Memory monitor: pauses loading when memory runs low and resumes when it recovers
            new Thread(() -> {
                boolean running;
                do {
                    running = isBusy() && !pipeline.hasError();

                    Runtime runtime = Runtime.getRuntime();
                    long freeM = runtime.freeMemory() + maxMemory - runtime.totalMemory();
                    String duration = DateUtil.formatMillisDuration(getStartTime());
                    if (freeM < (0.05 * maxMemory) && !pipeline.paused)  {
                        String message = String.format(STRINGS[49], freeM);
                        Log.logger.debug(message + duration);
                        appendLog(getSettings().outputPath.toString(), STRINGS[44], message + duration + "\n");
                        consoleCallback.accept(STRINGS[63] + message);
                        pipeline.paused = true;
                    }

                    if (pipeline.paused && freeM > (0.3 * maxMemory) ) {
                        String message = String.format(STRINGS[84], freeM);
                        appendLog(getSettings().outputPath.toString(), STRINGS[89], message + duration + "\n");
                        Log.logger.debug(message + duration + "\n");
                        consoleCallback.accept(STRINGS[61] + message);
                        pipeline.paused = false;
                    }

                } while (running);
            }).start();
            var futureLatch = pipeline.start3(new ArrayDeque<>(orderedFiles), count, maxBufferCount, threadCount)
                    .thenApplyAsync(result ->  {
                        Log.logger.info(STRINGS[88]);

                        return true;
                    })
                    .exceptionally(ex -> {
                        Log.logger.error(STRINGS[30]);
                        Log.logger.error(Log.stackTrace(ex));
                        Log.logger.error(STRINGS[95]);
                        consoleCallback.accept(STRINGS[11] + Log.stackTrace(ex));
                        return false;
                    })

                    .thenApplyAsync(r -> {
                       endOfQueues.set(true);
                       latch.countDown();
                       return r;
                    });

            Consumer<Long> finalTicker = ticks -> {
                float fraction = (float) ticks / (count * settings.pointFormat.getPointSize());
            };
            Future<Boolean> futureQ = writeExecutor.submit(() -> processQueue(latch, readyBuffers,
                    pendingBuffers,
                    this,
                    endOfQueues,
                    settings,
                    runContext, tracker,
                    consoleCallback
            ));
            latch.await();

            // Wait for both futures to complete
            boolean stage1 = futureLatch.get();
            boolean stage2 = futureQ.get();

            if (!stage1) {
                String error = STRINGS[79];
                Log.logger.error(error);
                consoleCallback.accept(STRINGS[11] + error);

            }
            if (!stage2) {
                String error = STRINGS[67];
                Log.logger.error(error);
                consoleCallback.accept(STRINGS[11] + error);

            }

        } catch (InterruptedException ie) {
            busy = false;
            Log.logger.error(STRINGS[6]);
            // Restore interrupted status
            Thread.currentThread().interrupt();

            return ie;
        } catch (ExecutionException ee) {
            busy = false;

            Log.logger.error(STRINGS[77]);
            Log.logger.error(Log.stackTrace(ee));
            return ee;
        } catch (Throwable t) {
            busy = false;

            Log.logger.error(STRINGS[41]);
            Log.logger.error(Log.stackTrace(t));
            return new Exception(t);
        }

        // Calculate final metrics
        progressPercent = pipeline.getProgress();
        rateRatio = (float) (bytesWritten + bytesRead) / (count * settings.pointFormat.getPointSize());
        // Log completion and cleanup

        System.out.println(STRINGS[81]);

        Log.logger.debug(String.format(STRINGS[86], (System.currentTimeMillis() - startTimeMs) / 1000.0));
        consoleCallback.accept(String.format(STRINGS[14], (System.currentTimeMillis() - startTimeMs) / 1000.0));
        Log.logger.debug(String.format(STRINGS[78], (count)));
        consoleCallback.accept(String.format(STRINGS[38], (count)));

        writeTree(treeContext, runContext.getHeaderFile());

        runContext.finish();
        runContext.shutdown();
        busy = false;

        Log.logger.info(STRINGS[5] + DateUtil.formatMillisDuration(startTime));
        System.out.println(STRINGS[33]);
        System.out.println(STRINGS[90]);
        return pipeline.getLastError();
    }

    private BoundingBox2 buildTree(Point3dExt target,double currentSize, int granularity, double idealRatio) {
        double treeSize = idealRatio * granularity * Math.pow(2, computeDepth(currentSize, granularity, idealRatio));
        BoundingBox2 bb = new BoundingBox2();
        bb.setCenter((Tuple3) target);
        bb.setRadius(treeSize / 2);
        return bb;
    }

    private static int computeDepth(double currentSize, int granularity, double idealRatio) {
        int depth = (int) Math.ceil(Math.log(currentSize / granularity / idealRatio) / Math.log(2));
        return depth;
    }

    /**
     * Walks the conversion tree breadth first with the output file opened for appending.
     *
     * @param contextNode the conversion tree
     * @param outputFile  the file opened for appending
     */
    private void writeTree(ConversionTask contextNode, File outputFile) {
        try (PrintWriter writer = new PrintWriter(new BufferedOutputStream(new FileOutputStream(outputFile, true)));) {

            contextNode.getRootNode().traverse(TraversalOrder.BREADTH_FIRST, visited -> {
                TileNode node = (TileNode) visited;
                node.getKey();
                long level = node.getLevel();
                return true;
            });

        } catch (IOException e) {
            Log.logger.error(STRINGS[73]);
            Log.logger.error(Log.stackTrace(e));
        } catch (Throwable ex) {
            Log.logger.error(STRINGS[53]);
            Log.logger.error(Log.stackTrace(ex));
        }
    }

    private synchronized List<LineSource> loadFiles() {
        if (scanPlan == null) {
            scanPlan = scan();
        }

        ScanPlan scan = scanPlan;
        List<LineSource> orderedFiles = scan.files;

        // Create executors when we know the scan root
        if (workExecutor == null) {
            Path scanRoot = scan.root;
            Path outputRoot = getSettings().outputPath.getRoot();
            workExecutor = PathUtil.executorFor(scanRoot);
            writeExecutor = PathUtil.executorFor(outputRoot);
            scanExecutor = PathUtil.executorFor(scanRoot);
            singleExecutor = Executors.newSingleThreadExecutor();

            int numFiles = PathUtil.driveCount();
            int suggestedOffset = numFiles + 1;
            int suggestedRaw = Runtime.getRuntime().availableProcessors() - suggestedOffset;

            int adjustedThreads = suggestedRaw;

            // Make sure we have at least 1 thread
            if (adjustedThreads < 1) {
                Log.logger.warn(STRINGS[54]);
                adjustedThreads = 1;
            }

            // Cap at the configured thread count
            if (adjustedThreads > getSettings().maxThreads) {
                Log.logger.warn(String.format(STRINGS[19], adjustedThreads, suggestedOffset, getSettings().maxThreads, suggestedOffset));
                adjustedThreads = getSettings().maxThreads;
            }

            threadCount = adjustedThreads;
        }


        return orderedFiles;
    }

    /**
     * Simple log append utility method.
     *
     * @param filePath String containing base path.
     * @param suffix   the suffix to append to the filename
     * @param content  content to append
     */
    public static void appendLog(String filePath, String suffix, String content) {
        BufferedWriter writer = null;
        try {
            String outFile = filePath + "" + suffix + STRINGS[51];
            writer = new BufferedWriter(new FileWriter(outFile, true));

            writer.append(content);
            writer.close();
        } catch (Exception e) {
            Log.logger.debug(Log.stackTrace(e));
        }
    }

    /**
     * Distributes the filled buffers of the queue to the octree nodes and periodically writes out
     * the oldest pending node data.
     *
     * @param latch           counted down when this method ends
     * @param localQueue      Queue of results waiting to process.
     * @param localPool       Pool of buffers to reuse.
     * @param pointCache      This Pointcache class.
     * @param allDone         use in combination with local queue to terminate the thread.
     * @param settings        Initial settings used for this run.
     * @param runContext      Root cycle context.
     * @param tracker         receives the tag of buffers that request a notice.
     * @param consoleCallback Function that accepts log strings to be written to something.
     * @return {@code true} once the queue is drained and finished, {@code false} on an unexpected error
     */
    private static boolean processQueue(
            CountDownLatch latch,
            Queue<ChunkStore> localQueue,
            java.util.ArrayList<ChunkStore> localPool,
            PointCache pointCache,
            AtomicBoolean allDone,
            ConvertOptions settings,
            Job<ConversionTask> runContext,
            ValueTracker tracker,
            Consumer<String> consoleCallback) {
        // Create thread-local workspace

        try {
            Map<TileEntry, SizedByteStream> workspace = new HashMap<TileEntry, SizedByteStream>();
            String outFile = settings.outputPath.toString();
            final int checkPeriodInMs = flushIntervalMs;
            long lastMillis = System.currentTimeMillis();
            long loadedBytes = 0;
            int bufferCount = 0;
            long timeRunning = 0;
            long timePolling = 0;


            byte[] chunkWriteBuffer = new byte[bufferUnits * settings.pointFormat.getPointSize()];

            while (true) {
                if (allDone.get()  && localQueue.isEmpty()) {
                    finishQueue(localQueue, settings, runContext, consoleCallback, workspace);
                    return true;
                }
                try {
                    long remember = System.nanoTime();
                    ChunkStore buffer = localQueue.poll();
                    if (buffer != null) {
                        if (buffer.notifyBefore) {
                            String message = STRINGS[68] + buffer.tag;
                            PointCache.appendLog(outFile, STRINGS[23], message + "\n");
                            Log.logger.debug(message + "\n");
                            consoleCallback.accept(message);
                            tracker.setHint(buffer.tag);
                        }
                        timeRunning += System.nanoTime() - remember;
                        if (buffer != null) {
                            remember = System.nanoTime();
                            int chunkBytes = buffer.distribute(workspace, chunkWriteBuffer);

                            if (chunkBytes + buffer.getPadding() != buffer.getSize()) {
                                System.out.println();
                            }
                            timePolling += System.nanoTime() - remember;
                            loadedBytes += chunkBytes;
                            bufferCount++;

                            bytesRead += buffer.getPadding();
                            totalBytes += buffer.getSize();
                            if (buffer.notifyAfter) {
                                String message = STRINGS[76] + buffer.tag;
                                PointCache.appendLog(outFile, STRINGS[97], message + "\n");
                                Log.logger.debug(STRINGS[55] + buffer.tag + "\n");
                                consoleCallback.accept(STRINGS[55] + buffer.tag);
                            }
                            returnBuffer(localPool, pointCache.getMaxBufferCount(), buffer);
                        }
                        long currentMillis = System.currentTimeMillis();

                        // Flush when the queue is empty or the interval has passed
                        if(!localQueue.isEmpty() && currentMillis<= lastMillis + checkPeriodInMs) {
                            continue;
                        }


                        // Get sorted list of entries
                        double deltaSec = (currentMillis - lastMillis) / 1000.0;
                        int mb = (int) (loadedBytes / (1024 * 1024));
                        bufferCount = 0;
                        loadedBytes = 0;
                        lastMillis = currentMillis;
                        List<SizedByteStream> sortedEntries = workspace.values().stream()
                                .collect(Collectors.toList());
                        Collections.sort(sortedEntries);
                        Deque<SizedByteStream> lruQueue = new ArrayDeque<>(sortedEntries);
                        // Calculate total dirty buffer size
                        long dirtySize = sortedEntries.stream().mapToLong(SizedByteStream::size).sum();

                        // Write out the oldest entries while the dirty total exceeds the limit
                        int writeCount = 0;
                        long writeSize = 0L;
                        while (dirtySize > (maxCacheBytes)) {
                            SizedByteStream oldestBuffer = null;
                            oldestBuffer = lruQueue.remove();
                            int size = oldestBuffer.size();
                            loadedBytes += size;
                            bytesWritten += size;
                            dirtySize -= size;
                            ChunkStore.writeBuffered(oldestBuffer.getOwner(), null, oldestBuffer);

                            workspace.remove(oldestBuffer.getOwner(), oldestBuffer);
                            writeCount++;
                            writeSize += size;
                        }

                    }

                } catch (IOException ioe) {
                    Log.logger.error(STRINGS[7]);
                    Log.logger.error(Log.stackTrace(ioe));
                } catch (Exception ioe) {
                    Log.logger.error(STRINGS[26]);
                    Log.logger.error(Log.stackTrace(ioe));
                }
            }

        } catch (Throwable e) {
            Log.logger.error(STRINGS[52]);
            Log.logger.error(Log.stackTrace(e));
            return false;
        } finally {
            latch.countDown();
        }
    }

    private static void finishQueue(Queue<ChunkStore> localQueue, ConvertOptions settings, Job<ConversionTask> runContext, Consumer<String> onSuccess, Map<TileEntry, SizedByteStream> workspace)
            throws IOException, FileNotFoundException {
        long lastMillis;
        lastMillis = System.currentTimeMillis();
        List<SizedByteStream> remainingDataStreams = workspace.values().stream().collect(Collectors.toList());

        long totalRemainingBytes = remainingDataStreams.stream()
                .mapToLong(SizedByteStream::size)
                .sum();

        Log.logger.debug(String.format(STRINGS[69], totalRemainingBytes, remainingDataStreams.size()));

        writeIndex(settings, runContext, remainingDataStreams);

        Duration duration = Duration.ofMillis(System.currentTimeMillis() - lastMillis);
        Log.logger.debug(String.format(STRINGS[56], duration.toString()));
        onSuccess.accept(String.format(STRINGS[65], duration.toString()));
        Log.logger.debug(String.format(STRINGS[0], bytesWritten));
        onSuccess.accept(String.format(STRINGS[37], bytesWritten));
        Log.logger.debug(String.format(STRINGS[59], bytesWritten/20l));
        onSuccess.accept(String.format(STRINGS[8], bytesWritten/20l));
        Log.logger.debug(String.format(STRINGS[21], localQueue.size()));
        onSuccess.accept(String.format(STRINGS[92], localQueue.size()));
    }

    /**
     * Writes each entry either as a buffered chunk write or into a text index and a binary data file.
     *
     * @param settings        settings providing the output path and the depth limit
     * @param allEntryStreams the entries to write
     * @throws IOException           if writing fails
     * @throws FileNotFoundException if an output file cannot be opened
     */
    private static void writeCache(
            ConvertOptions settings,
            java.util.List<SizedByteStream> allEntryStreams)
            throws IOException, FileNotFoundException {
        File dataFile = settings.outputPath.resolve(STRINGS[2]).toFile();
        File indexFile = settings.outputPath.resolve(STRINGS[42]).toFile();
        FileUtils2.prepare(dataFile);
        FileUtils2.prepare(indexFile);
        try (PrintWriter indexWriter = new PrintWriter(new BufferedOutputStream(new FileOutputStream(indexFile)));

             // Create binary data file for points
             BufferedOutputStream dataOut = new BufferedOutputStream(new FileOutputStream(dataFile))) {

            long currentOffset = 0L;

            for (SizedByteStream entry : allEntryStreams) {
                int sizeBytes = entry.size();
                bytesWritten += sizeBytes;
                TileEntry cacheEntry = entry.getOwner();

                long cd = cacheEntry.getLevel();

                if (cacheEntry.getFile().exists() || cd > settings.maxDepth) {
                    ChunkStore.writeBuffered(cacheEntry, null, entry);
                } else {
                    indexWriter.printf(STRINGS[16],
                            cacheEntry.getKey(),
                            currentOffset,
                            sizeBytes);

                    entry.writeTo(dataOut);
                    currentOffset += sizeBytes;

                }

            }

            // Ensure everything is written
            dataOut.flush();
        }
    }

    private static void writeIndex(ConvertOptions settings, Job<ConversionTask> runContext, java.util.List<SizedByteStream> allEntries) throws IOException, FileNotFoundException {
        File indexFile = settings.outputPath.resolve(settings.pointFormat.getFormat().getIndexFileName()).toFile();
        FileUtils2.prepare(indexFile);
        Log.logger.info(STRINGS[3] + indexFile);
        long actualBytesWritten;
        try (DataOutputStream indexWriter = new DataOutputStream(new FileOutputStream(indexFile))) {

            long currentOffset = 0L;
            //we'll use a ByteArrayOutputStream to write the chunk entry headers,
            // then we can write them all at once later
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            runContext.indexMode = Job.INDEX_MODE;

            // Write headers and calculate total size needed for entries
            TimeRange range = writeEntries(allEntries, settings.maxDepth, bo);
            currentOffset = range.start;
            runContext.entryCount = (int) (range.end);
            runContext.headerStream = bo;
            runContext.dataOffset = currentOffset;

            // Write the actual entry data for each tile
            runContext.dataWriter = () -> {
                long total = 0;
                try {
                    for (SizedByteStream entry : allEntries) {
                        int sizeBytes = entry.size();

                        TileEntry cacheEntry = entry.getOwner();

                        long cd = cacheEntry.getLevel();

                        if (!cacheEntry.getFile().exists() && cd <= settings.maxDepth) {
                            entry.writeTo(indexWriter);
                            total += sizeBytes;
                        }

                    }
                }
                catch (IOException e) {
                    Log.logger.debug(Log.stackTrace(e));
                }
                return total;
            };
            runContext.prepareIndex();
            actualBytesWritten = runContext.write(indexWriter, pr -> {});
            Log.logger.info(STRINGS[18] + actualBytesWritten + STRINGS[45]);


        }
        long size = indexFile.length();

        if (actualBytesWritten != size) {
            if (size > runContext.settings.maxFileSize) {
                Log.logger.error(
                        STRINGS[20] + actualBytesWritten + Integer.MAX_VALUE +
                                STRINGS[71] + STRINGS[62] + size + STRINGS[9]);
            }
            else {
                Log.logger.error(
                        STRINGS[93] + actualBytesWritten + STRINGS[31] + size + STRINGS[50]);
            }
        }
    }

    private static TimeRange writeEntries(List<SizedByteStream> allEntries, long threshold, ByteArrayOutputStream bo) throws IOException {
        int flatWriteCount = 0;
        long currentOffset = 0L;
        DataOutputStream indexWriter = new DataOutputStream(bo);
        for (SizedByteStream entry : allEntries) {
            int sizeBytes = entry.size();
            bytesWritten += sizeBytes;
            TileEntry cacheEntry = entry.getOwner();

            long cd = cacheEntry.getLevel();

            if (!cacheEntry.getFile().exists() && cd <= threshold) {
                flatWriteCount++;
                indexWriter.writeLong(cacheEntry.getId());
                indexWriter.writeInt((int) currentOffset); // offset as int
                indexWriter.writeInt(sizeBytes);// length as int

                currentOffset += sizeBytes;
            } else {
                ChunkStore.writeBuffered(cacheEntry, null, entry);
            }
        }

        return new TimeRange(currentOffset, flatWriteCount);
    }

    /**
     * Asynchronously runs {@link #scan()} on the common ForkJoinPool.
     *
     * @return CompletableFuture containing the ScanPlan.
     */
    public CompletableFuture<ScanPlan> scanAsync() {
        return CompletableFuture.supplyAsync(() -> scan());
    }

    /**
     * Lists the source files for the current scan mode and determines the root path of the
     * input: the input path's root for PTS and LOCATORS, the first input file's root for E57,
     * {@code null} otherwise.
     *
     * @return the scan plan; without files and root if no source files were found
     */
    private ScanPlan scan() {
        final ConversionState state = getScanMode();
        Path scanRoot = null;
        final List<LineSource> scannableFiles = state.listSources(this, getSettings());

        if (scannableFiles.isEmpty()) {
            return new ScanPlan(null, null);
        }

        switch (state) {
        case PTS:
        case LOCATORS:
            scanRoot = getSettings().inputPath.getRoot();
            break;
        case E57:
            scanRoot = getSettings().inputFiles.get(0).getFile().toPath().getRoot();
            break;
        default:
            break;
        }

        return new ScanPlan(scannableFiles, scanRoot);
    }

    /**
     * Main method for running the PointCache application. The input and output directories are
     * read from standard input, the conversion runs with default settings adjusted by the
     * command-line options, and the program waits for a key press before exiting.
     *
     * @param args command-line options
     */
    public static void main(String[] args) {
        final double start = System.currentTimeMillis();
        AbstractCache.imageCache.cleanupAll();
        InputStreamReader isr = new InputStreamReader(System.in);
        BufferedReader br = new BufferedReader(isr);
        Path path2Scan = null;
        Path path2Output = null;
        String name2caches = "";
        PointCache pa;
        while (path2Scan == null) {

            System.out.println(STRINGS[48]);
            try {
                path2Scan = Paths.get(br.readLine());
                if(!path2Scan.toFile().exists()) {
                    System.out.println(STRINGS[17]);
                    path2Scan =null;
                }
            } catch (InvalidPathException e) {
                System.out.println(STRINGS[15]);
                path2Scan = null;
                continue;
            }catch(IOException e) {
                Log.logger.debug(Log.stackTrace(e));
            }
        }
        while (path2Output == null) {

            System.out.println(STRINGS[74]);
            try {
                path2Output = Paths.get(br.readLine());
                if(path2Output.toFile().exists() && path2Output.toFile().listFiles().length > 0) {
                    System.out.println(STRINGS[1]);
                    path2Output =null;
                }
            } catch (InvalidPathException e) {
                System.out.println(STRINGS[35]);
                path2Output = null;
                continue;
            }catch(IOException e) {
                Log.logger.debug(Log.stackTrace(e));
            }
        }

        ConvertOptions settings = new ConvertOptions();

        settings.inputFiles = null;
        settings.outputPath = path2Output;

        settings.name = name2caches;
        settings.inputPath = path2Scan;
        settings.origin = new Point22(0.0, 0.0);
        settings.setSize(50);
        settings.offset = 0.0;
        settings.formatVersion = ImageCodec.defaultFormatVersion;
        settings.filter = Sampler.octreeFilterPointQuality;
        settings.spacing = 0.003f;
        settings.tolerance = 0.001f;

        settings.divisions = 4;
        settings.margin = 2;
        settings.step = 1;

        settings.preload = true;
        settings.maxDepth = 200;
        settings.granularity = 200;
        settings.adaptive = true;
        settings.maxThreads = (Runtime.getRuntime().availableProcessors() - 2);
        settings.sourceFilter = e -> (e.getIndex() != -1);
        settings.scanMode = ConversionState.LOCATORS;

        settings.startDate = new Date();

        parseArgs(settings, args);

        pa = new PointCache(settings);

        ValueTracker tracker = new ValueTracker();


        Runnable ticker = () -> {
        };

        java.util.concurrent.ScheduledExecutorService loopWaiterService = Executors.newSingleThreadScheduledExecutor();
        ScheduledFuture<?> loopWaiter = loopWaiterService.scheduleAtFixedRate(ticker, 10000L, 100L, TimeUnit.MILLISECONDS);

        CountDownLatch latch = new CountDownLatch(1);

        CompletableFuture<Exception> futureResult = pa.runAsync(tracker, System.out::println);

        futureResult.thenAccept(x -> {
            latch.countDown();
        });

        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();

        }
        String time = DateUtil.formatMillisDuration(Log.startTime);
        loopWaiter.cancel(false);

        System.out.println(STRINGS[28]);

        Log.logger.info(STRINGS[32] + time);

        System.out.printf(STRINGS[57]);
        try {
            br.read();
        } catch (IOException e) {
            Log.logger.error(Log.stackTrace(e));
        }

        System.exit(0);
    }

    private static void parseArgs(ConvertOptions settings, String[] args) {
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            if (arg.equals(STRINGS[22])) {
                settings.adaptive = !settings.adaptive;
            } else if (arg.equals(STRINGS[13])) {
                try {
                    settings.setSize(Integer.parseInt(args[++i]));
                } catch (NumberFormatException e) {
                    System.out.println(STRINGS[58] + args[i]);
                }
            } else if (arg.equals(STRINGS[12])) {
                try {
                    settings.granularity = Integer.parseInt(args[++i]);
                } catch (NumberFormatException e) {
                    System.out.println(STRINGS[64] + args[i]);
                }
            } else if (arg.equals(STRINGS[29])) {
                try {
                    settings.spacing = Float.parseFloat(args[++i]);
                } catch (NumberFormatException e) {

                    System.out.println(STRINGS[24] + args[i]);
                }
            } else if (arg.equals(STRINGS[85])) {
                settings.preload = !settings.preload;
            }

        }
    }
}
