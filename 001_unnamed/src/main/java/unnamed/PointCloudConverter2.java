/*
 * Converts point-cloud sources into a disk-cached spatial tree plus a packed output file,
 * reporting progress through a string consumer. convert gathers sources through getPoints and
 * createPlan, preallocates a pool of direct SegmentBuffers, sizes a cube around the data, builds
 * the PointCloudImporter and starts a BatchPipeline on its DiskCachedNode root. The pipeline fills
 * buffers and puts them on bufferQueue. processQueue, running on the writer pool, drains that
 * queue into per-node TrackedByteBuffers, spills them past a byte limit and returns each buffer to
 * the free list. A two-count latch joins pipeline completion and the drainer, and the removal flag
 * set by the pipeline's last stage tells the drainer to write the remaining small nodes and stop;
 * the static byte counters are shared by every instance.
 */
package unnamed;

import annotations.NonNull;

import app.graphics.FilterMode;
import app.graphics.ImageEncoder;
import app.graphics.ManagedCache;

import geometry.Point2;
import geometry.Point22;
import geometry.Point3dExt;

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

public class PointCloudConverter2
{
    /**
     * Filled by the static initializer with (1,3), (0,1), (3,5) and then pairs (k, k+2) for k = 5,
     * 7, ... 49, giving 26 entries in all.
     */
    private static final List<Point2f> kernelPoints;
    /**
     * Byte threshold for the per-node buffers held by processQueue; above 10 * 1024 * 1024 =
     * 10,485,760 bytes, entries are written out until the total drops back to the limit or below.
     */
    private static final int maxBufferBytes = 10 * 1024 * 1024;
    /**
     * While more buffers are waiting, processQueue runs its spill check at most once per 10,000 ms
     * slice.
     */
    private static final int sliceMillis = 10000;

    public static final long waitMillis = 3000;
    /**
     * Capacity of each SegmentBuffer in points; its direct byte size is this times the reader's
     * record size, e.g. 100,000 * 20 = 2,000,000 bytes for 20-byte records.
     */
    static final int bufferPoints = 100_000;
    /**
     * Number of buffers convert preallocates; with the 20-byte example above, 500 buffers take
     * 1,000,000,000 bytes of direct memory.
     */
    public static final int defaultLimit = 500;
    private static final float memoryRatio = .6f;
    /**
     * Created once, lazily, by getPoints: ioPool and diskPool are chosen for the input root,
     * writerPool for the output root.
     */
    private ExecutorService writerPool, ioPool, diskPool;
    /**
     * Worker count handed to the pipeline; getPoints clamps it to at least 1 and at most
     * options.version.
     */
    private int threadCount;
    /**
     * Static, so they are shared by all instances and are not reset by convert; a second
     * conversion in the same class loader keeps adding to the earlier totals.
     */
    private static long bytesWritten, bytesProcessed, pointsProcessed;
    private ExecutorService sortPool;
    private static Diagnostics[] guard;
    /**
     * Message texts, filled once by the static initializer and read only by index.
     */
    private static final String[] stringTable;

    /**
     * Free list of empty buffers; offerBuffer, pollBuffer, addBuffer and clearBuffer all
     * synchronize on this list.
     */
    private ArrayList<SegmentBuffer> buffers = new ArrayList<>();

    public ArrayList<SegmentBuffer> getBuffers() {
        return buffers;
    }

    public Queue<SegmentBuffer> getBufferQueue() {
        return bufferQueue;
    }

    public Queue<SegmentBuffer> getPendingBuffers() {
        // Null until convert has created the engine.
        return engine != null ? engine.getPending() : null;
    }

    /**
     * Filled buffers waiting for processQueue; a concurrent deque, so the pipeline's producers and
     * the single drainer share it without extra locking.
     */
    private Queue<SegmentBuffer> bufferQueue = new ConcurrentLinkedDeque<>();

    private IndexType getIndexType(){
        return getOptions().mode;
    }

    public BatchPipeline getEngine() {
        return engine;
    }

    /**
     * Null until convert builds it after the bounding box is known.
     */
    private PointCloudImporter tree = null;
    private long startTime, totalPoints;
    private String label = "";
    private long pointCount;
    /**
     * Kept as a fraction from 0 to 1; the getters scale it by 100.
     */
    private float writeProgress = 0.0f;
    private float processedFraction = 0.0f;
    private boolean converting = false;
    private boolean stopped;
    /**
     * Created lazily by getPoints; planAsync builds a plan without storing it here.
     */
    private ScanPlan scanPlan;
    /**
     * Upper bound on the free list size that offerBuffer enforces; convert resets it to
     * defaultLimit before preallocating.
     */
    private int bufferLimit = defaultLimit;

    public long getStartTime() {
        return startTime;
    }

    public PointCloudImporter getTree() {
        return tree;
    }

    private final SourcePathIndex pathRegistry;
    
    public float getWriteProgress() {
        return 100.0f * writeProgress;
    }

    public float getProcessedFraction() {
        return 100.0f * processedFraction;
    }

    protected Constants<PointCloudImporter> context;

    public Constants<PointCloudImporter> getContext()
    {
        return context;
    }

    private BatchPipeline engine;

    public ConversionOptions getOptions() {
        return context == null? null: context.options;
    }

    public int getBufferLimit()
    {
        return bufferLimit;
    }

    public boolean isConverting()
    {
        return converting;
    }

    /**
     * Mode 0 removes newCapacity buffers from the front of the free list and lowers the limit by
     * that count; any other mode allocates that many new buffers and raises the limit. Example:
     * limit 500 and resizeBuffers(50, 1) gives 50 more buffers and a limit of 550.
     */
    public void resizeBuffers( int newCapacity, int mode )
    {
        for( int i = 0; i < newCapacity; i++ )
            if( mode == 0 )
                clearBuffer( buffers );
            else
                addBuffer( buffers, getOptions().reader );
        if( mode == 0 )
            bufferLimit -= newCapacity;
        else
            bufferLimit += newCapacity;
    }

    /**
     * Adds the name to the registry and returns the position indexOf reports for it afterwards.
     */
    int register( final String name )
    {
        pathRegistry.add( name );
        return pathRegistry.indexOf( name );
    }

    public PointCloudConverter2(Constants<PointCloudImporter> c){
        context = c;
        this.pathRegistry = new SourcePathIndex( context.options, false );
    }

    public PointCloudConverter2( final @NonNull ConversionOptions o )
    {
        // Wraps the options in a fresh Constants for PointCloudImporter; the path registry is
        // built from the same options.
        context = new Constants<>( PointCloudImporter.class, null, o );
        this.pathRegistry = new SourcePathIndex( o, false );
    }

    /**
     * Recycles a buffer: it is cleared before it is added, so a reused buffer starts empty, and it
     * is dropped when the list already holds maxCount, so recycling never grows the pool past the
     * limit.
     */
    public static void offerBuffer(List<SegmentBuffer> buffers,
                                   int maxCount,
                                   SegmentBuffer buffer) {
        synchronized (buffers) {
            if (buffers == null || buffers.size() >= maxCount) {
                return;
            }
            buffer.clear();
            buffers.add(buffer);
        }
    }

    /**
     * Takes buffers from the front, so the pool hands them out in the order they were offered;
     * returns null when the list is empty.
     */
    public static SegmentBuffer pollBuffer(List<SegmentBuffer> buffers) {
        synchronized (buffers) {
            if (buffers == null || buffers.isEmpty())
                return null;
            return buffers.remove(0);
        }
    }

    /**
     * Allocates a direct buffer sized bufferPoints times the format's record size and appends it
     * to the list.
     */
    public static void addBuffer(List<SegmentBuffer> buffers, PointFormat chunkCount){
        synchronized ( buffers )
        {
            if( buffers == null )
                return;
            buffers.add( new SegmentBuffer( "", ByteBuffer.allocateDirect( bufferPoints * chunkCount.getRecordSize() ), bufferPoints ) );
        }
    }

    /**
     * Removes the first buffer from the list; its direct memory goes away only when the buffer is
     * garbage-collected.
     */
    public static void clearBuffer(List<SegmentBuffer> buffers) {
        synchronized (buffers) {
            if (buffers == null) {
                return;
            }
            if (buffers.isEmpty())
                return;
            SegmentBuffer buffer = buffers.remove(0);
            buffer = null;
        }
    }

    /**
     * Runs convert on the common pool by combining two already-completed futures; the result
     * future completes normally with the Exception value convert returns rather than completing
     * exceptionally.
     */
    public CompletableFuture<Exception> convertAsync(PercentTracker tracker, Consumer<String> progressConsumer )
    {
        return CompletableFuture.completedFuture( tracker ).thenCombineAsync( CompletableFuture.completedFuture(progressConsumer ), this::convert );
    }

    /**
     * Each null argument is replaced by a default through one recursive call: a new PercentTracker
     * for the tracker, System.out::println for the consumer.
     */
    public Exception convert(PercentTracker tracker, Consumer<String> progressComsumer )
    {
        if(tracker == null){
            return convert( new PercentTracker(), progressComsumer);
        }
        if(progressComsumer == null){
            return convert( tracker, System.out::println );
        }

        // Routes messages from code that only holds the options through the same consumer.
        getOptions().messageLogger = progressComsumer;

        context.setTimestamp(getOptions().createdDate.getTime());
        // Start time for the elapsed-seconds messages printed after the pipeline finishes.
        long dirtiness = System.currentTimeMillis();

        progressComsumer.accept(stringTable[40]);
        progressComsumer.accept(stringTable[41]);
        
        startTime = System.currentTimeMillis();

        Exception res = null;

        // Also creates the thread pools, which must exist before writerPool.submit further down.
        List<Queryable> pops = getPoints();
        // With no sources it returns before any buffer is allocated, leaving converting false.
        if( CollectionUtil.isEmpty( pops ) )
        {
            res = new IllegalArgumentException( stringTable[76] );
            return res;
        }
        // The total comes from the scan plan; reportProgress later overwrites pointCount with the
        // engine's count.
        pointCount = totalPoints = scanPlan.pointCount;
        progressComsumer.accept(stringTable[53]+ getIndexType().name());
        progressComsumer.accept(stringTable[38] + pointCount);
        progressComsumer.accept(stringTable[47] + pops.size());
        
        AtomicBoolean removal = new AtomicBoolean( false );
        
        context.prepare();

        long maxMemory = Runtime.getRuntime().maxMemory();
        
        bufferLimit = defaultLimit;

        // preallocate buffers
        try
        {
            // Allocation happens before converting is set, so a failure here returns with the
            // monitor threads never started.
            for( int i = 0; i < bufferLimit; i++ )
            {
                buffers.add(new SegmentBuffer("", ByteBuffer.allocateDirect(bufferPoints * getOptions().reader.getRecordSize()), bufferPoints));
            }
        }
        catch( Exception e )
        {
            converting = false;
            Log.logger.debug( Log.stackTrace( e ) );
            progressComsumer.accept( stringTable[46] + e.getMessage() );
            return e;
        }

        converting = true;

        progressComsumer.accept(stringTable[0]);

        BoundingBox2 box;
        // A defined progressTracker value in the options is used as the bounding box; otherwise
        // the index type computes bounds from the sources.
        if( BoundingBox2.isDefined( context.options.progressTracker ) )
            box = BoundingBox2.of( context.options.progressTracker );
        else
            box = BoundingBox2.of( getIndexType().computeBounds( pops, getOptions() ) );
        BoundingBox2 bounds = buildIndex( box.getCenter(), box.getSpan(), getOptions().fill, getOptions().minRadius );

        progressComsumer.accept(stringTable[21] + bounds);
        
        context.bounds = bounds;

        // The header file is written on the writer pool while the tree and pipeline are being set
        // up here.
        Runnable r = () -> writeConvertedFile( bounds, progressComsumer );
        writerPool.submit( r );

        progressComsumer.accept("");
        progressComsumer.accept(stringTable[3]);
        try
        {
            tree = new PointCloudImporter( bounds, getOptions() );
        }
        catch( Throwable e )
        {
            Log.logger.debug( Log.stackTrace( e ) );  
            progressComsumer.accept( stringTable[46] + e.getMessage() );
            converting = false;
            return new Exception( e );
        }

        // Count 2: one countDown comes from the pipeline's last stage, the other from the finally
        // block of processQueue, so await returns only after both have ended.
        CountDownLatch latch = new CountDownLatch( 2 );

        try
        {
            // The pipeline needs a disk-cached root; any other root type ends the conversion with
            // an IllegalArgumentException.
            if( tree.getRoot() instanceof DiskCachedNode )
            {
                DiskCachedNode root = (DiskCachedNode) tree.getRoot();

                engine = new BatchPipeline(ioPool,
                        bufferPoints,
                        bufferQueue, buffers, getOptions(), root);
                engine.setListeners( tracker, progressComsumer );

                // Both monitor threads loop while converting is true and, for the memory monitor,
                // while the engine is not done.
                new Thread(() -> reportProgress( tracker, progressComsumer)).start();
                new Thread(() -> monitorMemory(maxMemory, progressComsumer)).start();

                // The pipeline gets its own deque copy of the sources. exceptionally turns a
                // failure into false, and the last stage sets removal before counting down, so the
                // drainer sees the flag once the pipeline has stopped producing.
                Future<Boolean> future1 = engine.start2(new ArrayDeque<>(pops), pointCount, getBufferLimit(), threadCount)
                        .thenApplyAsync(aBoolean ->
                                {
                                    Log.logger.info( stringTable[85] );
                                    return true;
                                })
                        .exceptionally(e ->
                                {
                                    Log.logger.error( stringTable[15] );
                                    Log.logger.error( Log.stackTrace( e ) );
                                    Log.logger.error( stringTable[90] );
                                    progressComsumer.accept( stringTable[51] + Log.stackTrace( e ) );
                                    return false;
                                })
                        .thenApplyAsync(aBoolean ->
                                {
                                    removal.set( true );
                                    latch.countDown();
                                    return aBoolean;
                                });

                Consumer<Long> updateConsumer = this::updateProgress;
                Future<Boolean> future2 = writerPool.submit( () -> runQueue( latch, removal, tracker, progressComsumer ) );

                latch.await();

                // A false result from either task is only reported; the index and context are
                // still written below.
                boolean b = future1.get();
                boolean b1 = future2.get();
                if(!b){
                    String message = stringTable[17];
                    Log.logger.error(message);
                    progressComsumer.accept(stringTable[46]+message);
                }
                if(!b1){
                    String message = stringTable[71];
                    Log.logger.error(message);
                    progressComsumer.accept(stringTable[46]+message);
                }
            }
            else
            {
                String message = stringTable[26];
                Log.logger.error(message);
                progressComsumer.accept(stringTable[46]+message);
                converting = false;
                return new IllegalArgumentException(message);
            }
        }
        catch (InterruptedException e)
        {
            converting = false;
            Log.logger.error( stringTable[25] );
            // Restores the interrupt flag so callers can still see it.
            Thread.currentThread().interrupt();
            return e;
        }
        catch (ExecutionException e)
        {
            converting = false;
            Log.logger.error( stringTable[16] );
            Log.logger.error( Log.stackTrace( e ) );
            return e;
        }
        catch( Throwable e )
        {
            converting = false;
            Log.logger.error( stringTable[79] );
            Log.logger.error( Log.stackTrace( e ) );
            return new Exception( e );
        }

        writeProgress = engine.getProgress();
        // Example: 1,000,000 points of 20 bytes give a denominator of 20,000,000; with 15,000,000
        // bytes written or processed the fraction is 0.75, reported as 75.
        processedFraction = (float) (bytesWritten + bytesProcessed ) / (pointCount * getOptions().reader.getRecordSize());
        System.out.println( stringTable[86] );

        Log.logger.debug(String.format(stringTable[34], (System.currentTimeMillis() - dirtiness) / 1000.0));

        progressComsumer.accept(String.format(stringTable[96], (System.currentTimeMillis() - dirtiness) / 1000.0));

        // show how many points were read
        Log.logger.debug( String.format( stringTable[14], pointCount ) );

        // give the user some feedback
        progressComsumer.accept( String.format( stringTable[36], pointCount ));
        
        writeIndex( tree, context.getIndexFile() );
        
        // Flushes and closes the context only after the index pass, so the context stays open
        // through that step.
        context.flush();
        context.close();

        converting = false;

        String s = DateUtils.formatDurationMillis( startTime );
        Log.logger.info( stringTable[10] + s );
        System.out.println( stringTable[45] );
        System.out.println( stringTable[1] );
        
        // Returns whatever error the engine recorded, which is also the value convertAsync
        // completes with.
        return engine.getError();
    }

    /**
     * Builds a cube centred on the data whose side is fill * radius doubled once per level.
     * Example: span 100, fill 200, radius 0.003 gives 100 / 0.6 = 166.7, log2 = 7.38, 8 levels,
     * side 0.6 * 256 = 153.6 and half size 76.8. Since 2^levels is at least span / (fill *
     * radius), the side always covers the span.
     */
    private BoundingBox2 buildIndex( Point3dExt center, double span, int fill, double radius )
    {
        final double        cube = radius * fill * Math.pow(2, computeLevels(span, fill, radius));
        final BoundingBox2 box = new BoundingBox2();
        box.setCenter( (Point2) center );
        box.setHalfSize( cube / 2.0 );
        return box;
    }

    /**
     * Levels can be zero or negative when span <= A * p2: span 0.3 with A * p2 = 0.6 gives
     * log2(0.5) = -1 and a side of 0.3. A span of 0 gives log of 0, negative infinity, which the
     * int cast turns into Integer.MIN_VALUE, so the side becomes 0.
     */
    private static int computeLevels(double span, int A, double p2) {
        final int    levels = (int)Math.ceil(Math.log(span / A / p2)
                                             / Math.log(2));
        return levels;
    }

    /**
     * Walks the tree breadth-first with the given file opened for appending.
     * @param node the converted tree
     * @param file the index file
     */
    private void writeIndex( PointCloudImporter node, File file ) 
    {
        try( PrintWriter writer = new PrintWriter ( new BufferedOutputStream(new FileOutputStream( file, true )) ) )
        {
            node.getRoot().traverse( TraversalOrder.BREADTH_FIRST, (v) -> 
            {
                DataNode2 n = (DataNode2) v;
                n.getName();
                long offset = n.getPointCount();
            });
        } 
        catch( IOException e )
        {
            Log.logger.error( stringTable[69] );
            Log.logger.error( Log.stackTrace( e ) );
        }
        catch( Throwable e )
        {
            Log.logger.error( stringTable[95] );
            Log.logger.error( Log.stackTrace( e ) );
        }
    }

    /**
     * Synchronized, so the plan and the pools are created once even if called from several
     * threads.
     */
    private synchronized List<Queryable> getPoints()
    {
        if( scanPlan == null )
            scanPlan = createPlan();
        List<Queryable> pops = scanPlan.sources;

        // find the thread counts for the read and write pools
        if( ioPool == null )
        {
            // get the drives involved
            Path in = scanPlan.root;
            Path out = getOptions().outputPath.getRoot();
            ioPool = ThreadPools.forPath( in );
            writerPool = ThreadPools.forPath( out );
            diskPool = ThreadPools.forPath( in );
            sortPool = Executors.newSingleThreadExecutor();

            // Example: 16 processors and 2 reserved threads give 16 - 3 = 13 workers; main's
            // default version of 16 - 2 = 14 leaves that unchanged, while a version of 8 would cap
            // it at 8.
            int overHead = ThreadPools.getReservedThreads()+ 1;
            threadCount = Runtime.getRuntime().availableProcessors() - overHead;
            if( threadCount < 1 )
            {
                Log.logger.warn( stringTable[8] );
                threadCount =  1;
            }
            if( threadCount > getOptions().version )
            {
                Log.logger.warn( String.format( stringTable[93], threadCount, overHead, getOptions().version, overHead) );
                threadCount = getOptions().version;
            }
        }

        return pops;
    }

    /**
     * Convenience method to append to a file.
     *
     * @param tday the path prefix
     * @param filename the file name
     * @param data the data
     */
    public static void appendToFile(String tday, String filename, String data) {
        try {
            // The three parts are concatenated with no separator inserted, so tday must end with a
            // separator if a directory is meant; failures are logged only at debug level.
            BufferedWriter writer = new BufferedWriter( new FileWriter( tday + filename + stringTable[49], true ) );

            writer.append(data);
            writer.close();
        } catch (Exception ex) {
           Log.logger.debug(Log.stackTrace(ex));
        }
    }

    /**
     * Loops until removal is set and the queue is empty, then writes the remaining node buffers
     * and returns true. Errors while handling one buffer are logged and the loop goes on; only a
     * Throwable escaping the loop returns false. When poll returns null, the iteration does
     * nothing and the loop retries immediately.
     */
    private static boolean processQueue(final CountDownLatch latch, final Queue<SegmentBuffer> queue, final ArrayList<SegmentBuffer> buffers, final PointCloudConverter2 converter, final AtomicBoolean removal, final ConversionOptions options, final Constants<PointCloudImporter> context, final PercentTracker progressTracker, final Consumer<String> progressComsumer)
    {
        try {
            Map<DiskCachedNode, TrackedByteBuffer> buffMap = new HashMap<>();

            final String minLogName = options.outputPath.toString();
            long now1 = System.currentTimeMillis();

            long finalbw1 = 0;
            int logEntries1 = 0;
            long searchTime1 = 0, writeTime1 = 0;

            // Scratch array the size of one full buffer, reused by every distribute call.
            byte[] buffer1 = new byte[bufferPoints * options.reader.getRecordSize()];

            while (true) {
                if (removal.get() && queue.isEmpty()) {
                    // finish the current views and exit
                    finish(queue, options, context, progressComsumer, buffMap);

                    return true;
                }

                try {
                    long a1 = System.nanoTime();
                    SegmentBuffer buff = queue.poll();
                    if (buff != null) {
                        // A ready buffer starts a new named source: its name is logged to the
                        // file, the log and the consumer, and becomes the tracker's description.
                        if (buff.ready) {
                            String line = stringTable[72] + buff.name;
                            appendToFile(minLogName, stringTable[29], line + "\n");
                            Log.logger.debug(line + "\n");
                            progressComsumer.accept(line);
                            progressTracker.setDescription(buff.name);
                        }
                        searchTime1 += System.nanoTime() - a1;

                        // find all destination buffers and copy it all in
                        int written;

                        long en0 = System.nanoTime();

                        // Copies the buffer's records into the per-node buffers in buffMap and
                        // returns the bytes written.
                        written = buff.distribute(buffMap, buffer1);

                        if (written + buff.getGapBytes() != buff.getSourcedBytes())
                            System.out.println();

                        writeTime1 += (System.nanoTime() - en0);

                        finalbw1 += written;

                        logEntries1++;

                        bytesProcessed += buff.getGapBytes();
                        pointsProcessed += buff.getSourcedBytes();

                        if (buff.locked) {
                            appendToFile(minLogName, stringTable[50], stringTable[9] + buff.name + "\n");
                            Log.logger.debug(stringTable[20] + buff.name + "\n");
                            progressComsumer.accept(stringTable[20] + buff.name);
                        }

                        // recycle the buffer
                        offerBuffer(buffers, converter.getBufferLimit(), buff);

                        long now2 = System.currentTimeMillis();

                        // Skips the spill check while more buffers are waiting and the slice has
                        // not ended, so under load the check runs about every 10 s and otherwise
                        // after each buffer once the queue is empty.
                        if (!queue.isEmpty() && (now2 <= now1 + sliceMillis))
                            continue;

                        double dt = (now2 - now1) / 1000.0;

                        int effr = (int) (finalbw1 / (1024d * 1024d));

                        finalbw1 = 0;
                        logEntries1 = 0;
                        now1 = now2;

                        // Entries are sorted by their natural order and spilled from the head
                        // until the total is at or below the limit. Example: a total of 12 MB with
                        // entries ordered 3 MB, 5 MB, 4 MB spills only the first, leaving 9 MB.
                        List<TrackedByteBuffer> collect = buffMap.values().stream().collect(Collectors.toList());
                        Collections.sort(collect);
                        Deque<TrackedByteBuffer> values = new ArrayDeque<>(collect);
                        long totalBytes = collect.stream().mapToLong(TrackedByteBuffer::getCount).sum();
                        // write out chunks until the buffered total drops below the limit
                        boolean flush;
                        int count = 0;
                        long bytesRemoved = 0;
                        do {
                            flush = totalBytes > maxBufferBytes;

                            if (flush) {
                                TrackedByteBuffer vm = values.remove();
                                int size = vm.getCount();
                                DiskCachedNode node = vm.getSource();
                                finalbw1 += size;
                                bytesWritten += size;
                                totalBytes -= size;
                                SegmentBuffer.writeChunk(node, null, vm);
                                // Removes the mapping only if the node still maps to this buffer.
                                buffMap.remove(node, vm);
                                count++;
                                bytesRemoved += size;
                            }
                        } while (flush);
                    }
                } catch (IOException e) {
                    Log.logger.error(stringTable[61]);
                    Log.logger.error( Log.stackTrace( e ) );
                } catch (Exception e) {
                    Log.logger.error(stringTable[19]);
                    Log.logger.error( Log.stackTrace( e ) );
                }
            }
        }
        catch( Throwable e )
        {
            Log.logger.error(stringTable[42]);
            Log.logger.error( Log.stackTrace( e ) );
            return false;
        }
        finally
        {
            // Counting down here even after a failure keeps convert's latch.await from waiting
            // forever.
            latch.countDown();
        }
    }

    /**
     * Writes every per-node buffer still held through writeOutputs, then reports the time taken,
     * bytesWritten, bytesWritten / 20 and the size of the queue.
     */
    private static void   finish( final Queue<SegmentBuffer> queue,
                                  final ConversionOptions options,
                                  final Constants<PointCloudImporter> context,
                                  final Consumer<String> progressComsumer,
                                  final Map<DiskCachedNode, TrackedByteBuffer> buffMap ) throws IOException, FileNotFoundException
    {
    long a = System.currentTimeMillis();
    List<TrackedByteBuffer> collect = buffMap.values().stream().collect(Collectors.toList());
    long totalBytes = collect.stream().mapToLong(TrackedByteBuffer::getCount).sum();
    Log.logger.debug( String.format(stringTable[57], totalBytes, collect.size() ));
    writeOutputs( options, context, collect );
    Duration d = Duration.ofMillis(System.currentTimeMillis()-a);
    Log.logger.debug( String.format(stringTable[92], d.toString()) );
    progressComsumer.accept( String.format(stringTable[70], d.toString()) );
    Log.logger.debug( String.format(stringTable[2], bytesWritten) );
    progressComsumer.accept( String.format(stringTable[82], bytesWritten) );
    Log.logger.debug( String.format(stringTable[54], bytesWritten/20) );
    progressComsumer.accept( String.format(stringTable[91], bytesWritten/20) );
    Log.logger.debug( String.format(stringTable[56], queue.size()) );
    progressComsumer.accept( String.format(stringTable[73], queue.size()) );
    }

    private static void writeListFiles( final ConversionOptions options, List<TrackedByteBuffer> theBuffer ) throws IOException, FileNotFoundException
    {
        File listFile = options.outputPath.resolve( stringTable[28] ).toFile();
        File listFile2 = options.outputPath.resolve( stringTable[78] ).toFile();

        FileUtils2.prepareFile( listFile2 );
        FileUtils2.prepareFile( listFile );

        try( PrintWriter lfw = new PrintWriter ( new BufferedOutputStream(new FileOutputStream( listFile )) );
             BufferedOutputStream ba = new BufferedOutputStream(new FileOutputStream( listFile2 )) )
        {
                long offset = 0;
                for( TrackedByteBuffer b: theBuffer)
                {
                    int count = b.getCount();
                    bytesWritten += count;
                    DiskCachedNode node = b.getSource();
                    long y = node.getPointCount();
                    if( !node.getFile().exists() && y <= options.batchSize){
                        lfw.printf( stringTable[18], node.getName(), offset, count );
                        b.writeTo( ba );
                        offset += count;
                        continue;
                    }

                    SegmentBuffer.writeChunk(node, null, b);
                }
        ba.flush();
        }
    }


    /**
     * Builds the output file through the context. writeEntries first produces the entry table in
     * memory and writes large or file-backed nodes directly; the stored dataWriter then writes the
     * remaining buffers in the same order and under the same condition, so each entry's offset
     * matches its data. The context fields must be set before buildHeader, and the file length is
     * compared with the reported total only after the stream closes.
     */
    private static void writeOutputs( final ConversionOptions options, final Constants<PointCloudImporter> context, List<TrackedByteBuffer> theBuffer) throws IOException, FileNotFoundException {
        File listFile = options.outputPath.resolve( options.reader.indexFormat().fileName() ).toFile();
        FileUtils2.prepareFile(listFile);

        Log.logger.info( stringTable[64] + listFile );

        long total;
        try (DataOutputStream ds = new DataOutputStream(new FileOutputStream(listFile))) {
            ByteArrayOutputStream ba = new ByteArrayOutputStream();
            context.header = Constants.DEFAULT_HEADER;

            LongPair longPair = writeEntries(theBuffer, options.batchSize, ba);
            long size = longPair.start;
            context.entryCount = (int) longPair.end;
            context.entries = ba;

            context.dataSize = size;
            context.dataWriter = () -> {
                long ret = 0;
                try {
                    for( TrackedByteBuffer b: theBuffer)
                    {
                        int count = b.getCount();
                        DiskCachedNode node = b.getSource();
                        long y = node.getPointCount();
                        if(!node.getFile().exists() && y <= options.batchSize){
                            b.writeTo( ds );
                            ret += count;
                        }

                    }
                }catch(IOException e){
                    Log.logger.debug(Log.stackTrace(e));
                }
                return ret;
            };
            context.buildHeader();
            total = context.writeTo(ds, k -> {});

            Log.logger.info( stringTable[11] +total+ stringTable[94]);
        }

        long wLen = total;
        long aLen = listFile.length();
        // A mismatch is only logged; the two messages differ by whether the file has grown past
        // the configured maximum size.
        if( wLen != aLen )
            if( aLen > context.options.maxFileSize )
                Log.logger.error( stringTable[39] + wLen + Integer.MAX_VALUE +stringTable[24] + stringTable[35] + aLen +stringTable[12] );
            else
                Log.logger.error( stringTable[75] + wLen + stringTable[83] + aLen + stringTable[48] );
    }

    /**
     * Writes one 16-byte entry (long id, int offset, int count) for each node that has no file of
     * its own and at most batchSize points, and hands every other node to writeChunk. Example:
     * qualifying counts 400 and 300 give (id1, 0, 400) and (id2, 400, 300) and return a LongPair
     * of (700, 2). Offsets are stored as int, so data past 2,147,483,647 bytes cannot be
     * addressed.
     */
    private static LongPair writeEntries( final List<TrackedByteBuffer> buffer,
                                               final long batchSize, ByteArrayOutputStream co ) throws IOException
    {
        DataOutputStream w = new DataOutputStream( co );
        int wRecords = 0;
        long offset = 0;
        for (TrackedByteBuffer b2 : buffer) {
            int count = b2.getCount();
            // Counts every buffer, whether it goes into the packed data or through writeChunk.
            bytesWritten += count;
            DiskCachedNode node = b2.getSource();
            long y = node.getPointCount();
            if (!node.getFile().exists() && y <= batchSize) {
                w.writeLong( node.getId() );
                w.writeInt((int) offset);
                w.writeInt(count);
                offset += count;
                wRecords++;
                continue;
            }

            SegmentBuffer.writeChunk(node, null, b2);
        }
        return new LongPair(offset,wRecords);
    }

    /**
     * Runs createPlan on the common pool; the result is not stored in scanPlan.
     */
    public CompletableFuture<ScanPlan> planAsync(){
        return CompletableFuture.supplyAsync(this::createPlan);
    }

    /**
     * The source list comes from the index type; with none found, the plan holds no sources and no
     * root.
     */
    private ScanPlan createPlan(){
        IndexType    currentType = getIndexType();

        List<Queryable> pops = currentType.collect( this, getOptions() );
        if( pops.isEmpty() )
            return new ScanPlan( null, null );

        // get the drives involved
        Path in;
        // The drive root decides which pools getPoints picks: PTS and LOCATORS use the input path,
        // E57 uses the first filter's path, and any other mode gives null.
        switch( currentType )
        {
            case PTS:
            case LOCATORS:
                in = getOptions().inputPath.getRoot();
                break;
            case E57:
                in = getOptions().filters.get( 0 ).getPath().getRoot();
                break;
            default:
                in = null;
        }
        ScanPlan scanPlan = new ScanPlan( pops, in);
        return scanPlan;
    }

    /**
     * Polls the engine until converting turns false or an error is captured, pushing write and
     * processed fractions to the tracker and a buffer-count line to the consumer. It sleeps one
     * second after each update unless the engine is done, in which case it reads the engine's
     * error instead.
     */
    private void reportProgress( final PercentTracker progressTracker, final Consumer<String>progressComsumer )
    {
        Exception       e = null;

        while( !( e != null || !isConverting() ) )
        {
            if( !engine.hasUpdate() )
                continue;

            System.out.printf(stringTable[59]);

            writeProgress = engine.getProgress();
            pointCount = engine.getPointCount();
            processedFraction = (float)(bytesWritten + bytesProcessed ) / ( pointCount * getOptions().reader.getRecordSize() );
            progressTracker.accept( writeProgress, processedFraction );
            progressComsumer.accept( stringTable[68]+ buffers.size() +stringTable[55]+ engine.getPending().size() +stringTable[66]+ bufferQueue.size() +stringTable[81]+ DateUtils.formatElapsed(startTime) +"\r" );
            System.out.printf(String.format(stringTable[77], ( 100 * writeProgress ), ( 100 * processedFraction )) + stringTable[74]);
            try
            {
                if( engine.isDone() )
                    e = engine.getError();
                else
                    Thread.sleep( 1000 );
            }
            catch( InterruptedException e1 )
            {
                e = e1;
            }
        }
        if( e != null )
            progressComsumer.accept( stringTable[46] + e.getMessage() );
    }

    /**
     * Free heap is estimated as freeMemory plus the part of the maximum heap not yet allocated.
     * The engine's lowMemory flag is set below 5% and cleared only above 30%, so it does not flip
     * back and forth: with an 8192 MB maximum it sets below 409.6 MB and clears above 2457.6 MB.
     */
    private void monitorMemory( final long totalMemory, final Consumer<String> progressConsumer )
    {
        boolean         converting = true;

        while( converting )
        {
            // The local flag shadows the field, so the loop runs one more pass after the stop
            // condition first holds.
            converting = isConverting() && !engine.isDone();

            Runtime         rt = Runtime.getRuntime();
            long            free = rt.freeMemory() + totalMemory - rt.totalMemory();
            String          ms = DateUtils.formatDurationMillis( getStartTime() );

            if( free < totalMemory * .05 && !engine.lowMemory )
            {
                    String          msg = String.format( stringTable[87], free );
                    Log.logger.debug( msg + ms );
                    appendToFile( getOptions().outputPath.toString(), stringTable[60], msg + ms + "\n" );
                    progressConsumer.accept( stringTable[7] + msg );
                    engine.lowMemory = true;
            }
            if( engine.lowMemory && free > totalMemory * .3 )
            {
                String          msg = String.format( stringTable[58], free );
                appendToFile( getOptions().outputPath.toString(), stringTable[22], msg + ms + "\n" );
                Log.logger.debug( msg + ms + "\n" );
                progressConsumer.accept( stringTable[67] + msg );
                engine.lowMemory = false;
            }
        }

        return;
    }

    private void updateProgress( final Long bytesFlushed )
    {
        float p = (float) bytesFlushed / ( pointCount * getOptions().reader.getRecordSize() );
    }

    /**
     * Passes this instance's queue, free list, options and context to the static drainer.
     */
    private Boolean  runQueue( final CountDownLatch latch, final AtomicBoolean removal, final PercentTracker progressTracker, final Consumer<String> progressComsumer )
    {
        return processQueue( latch, bufferQueue, buffers, this, removal, getOptions(), context, progressTracker, progressComsumer );
    }

    /**
     * Console entry point: it prompts until the input path exists and the output path is missing
     * or an empty directory, applies defaults and command-line overrides, runs convertAsync, waits
     * for it to finish, waits for one more key press and exits the JVM.
     */
    public static void main( String[] args )
    {
        double          now = System.currentTimeMillis();
        Path input;
        Path output;
        
        ManagedCache.imageCache.evictAll();
        
        BufferedReader  r = new BufferedReader ( new InputStreamReader( System.in ) );
        
        input = null;
        while( input == null )
        {
            System.out.println( stringTable[23] );
            try
            {
                input = Paths.get( r.readLine() );
                
                if( !input.toFile().exists() ) 
                {
                    System.out.println( stringTable[33] );
                    input = null;
                }
            }
            catch( InvalidPathException e )
            {
                System.out.println( stringTable[89] );
                input = null;
            }
            catch( IOException e )
            {
                Log.logger.debug( Log.stackTrace( e ) );
            }                
        }

        output = null;
        while( output == null )
        {
            System.out.println( stringTable[32]  );
            try
            {
                output = Paths.get( r.readLine() );
            
                // An existing output directory that already holds files is rejected and the prompt
                // repeats.
                if( output.toFile().exists() && output.toFile().listFiles().length > 0 ) 
                {
                    System.out.println( stringTable[37] );
                    output = null;
                }
            }
            catch( InvalidPathException e )
            {
                System.out.println( stringTable[13] );
                output = null;
            }
            catch( IOException e )
            {
                Log.logger.debug( Log.stackTrace( e ) );
            }                
        }
        
        ConversionOptions options2 = new ConversionOptions();
        
        options2.filters = null;

        options2.outputPath     = output;
        options2.sourceName     = "";
        options2.inputPath      = input;
        options2.transform      = new Point22( 0.0, 0.0 );

        options2.setDefaultValue( 50 );
        options2.scaleFactor    = 0.0;
        options2.samplingMode   = ImageEncoder.defaultVersion;
        options2.pointFilter    = FilterMode.octreeFilterPointQuality;

        options2.minRadius      = 0.003f;
        options2.maxRadius      = 0.001f;
        options2.minDepth       = 4;
        options2.maxDepth       = 2;
        options2.minCount       = 1;
        options2.verbose        = true;

        options2.batchSize      = 200;
        options2.fill           = 200;
        options2.enabled        = true;

        // Used by getPoints as the upper bound on worker threads.
        options2.version        = Runtime.getRuntime().availableProcessors() - 2;
        // Keeps only points whose index is not -1.
        options2.keepPredicate  = (point)->point.getIndex() != -1;
        options2.mode           = IndexType.LOCATORS;
        options2.createdDate    = new Date();
        
        // parse the command line on top of the defaults
        parseArgs( options2, args );
        PointCloudConverter2   r2 = new PointCloudConverter2( options2 );

        PercentTracker tracker = new PercentTracker();
        Runnable updateQueue = ()->
        {
        };
        // The first run is delayed 10,000 ms, then it repeats every 100 ms until cancelled after
        // the conversion.
        ScheduledFuture<?> future = Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate( updateQueue, 10_000, 100, TimeUnit.MILLISECONDS );
        CountDownLatch latch1 = new CountDownLatch( 1 );

        r2.convertAsync( tracker, System.out::println )
            .thenAccept((e2)->
        {
            latch1.countDown();
        })
            ;
        try
        {
            // Released by the thenAccept stage once convertAsync completes, whatever value convert
            // returned.
            latch1.await();
        }
        catch( InterruptedException e1 )
        {
            Thread.currentThread().interrupt();
        }

        String d = DateUtils.formatDurationMillis( Log.startTime );

        future.cancel( false );
        
        System.out.println( stringTable[52] );
        Log.logger.info( stringTable[63] + d );
        System.out.printf(stringTable[65]);
        try
        {
            r.read();
        }
        catch( IOException e1 )
        {
            Log.logger.error( Log.stackTrace( e1 ) );
        }
        
        // Exiting explicitly also ends the pool threads, which would otherwise keep the JVM
        // running.
        System.exit( 0 );
    }

    /**
     * Each value flag consumes the next argument through ++i. A bad number prints a message and
     * leaves the default in place, and the index has still advanced, so the bad value is not read
     * again as a flag. A value flag given as the last argument throws
     * ArrayIndexOutOfBoundsException, since only NumberFormatException is caught. The toggles flip
     * on each occurrence, so giving one twice restores its value.
     */
    private static void parseArgs( ConversionOptions o2, String[] args )
    {
        for( int i = 0; i<args.length; i++ )
        {
            String arg = args[i];
            if( arg.equals( stringTable[31] ) )
            {
                try { o2.setDefaultValue( Integer.parseInt( args[++i] ) ); }
                catch( NumberFormatException e ) { System.out.println( stringTable[62] + args[i] ); }
            }
            else if( arg.equals( stringTable[5] ) )
                o2.verbose^=true;
            else if( arg.equals( stringTable[84] ) )
            {
                try { o2.fill = Integer.parseInt( args[++i] ); }
                catch( NumberFormatException e ) { System.out.println( stringTable[6] + args[i] ); }
            }
            else if( arg.equals( stringTable[43] ) )
            {
                try { o2.minRadius = Float.parseFloat( args[++i] ); }
                catch( NumberFormatException e ) { System.out.println( stringTable[80] + args[i] ); }
            }
            else if( arg.equals( stringTable[30] ) )
                o2.enabled^=true;
        }
    }

    /**
     * Runs on the writer pool: writes the flat-layout section to the index file with the input
     * file name as a property, then builds the path registry from the output directory. An
     * IOException sets converting to false, which ends the monitor loops.
     */
    private void writeConvertedFile( final BoundingBox2 box, Consumer progressComsumer )
    {
        try
        {
            PropertyBag bag = new PropertyBag();
            bag.put(stringTable[97], getOptions().inputPath.getFileName());
            SectionHandler.logOutput( box, new FileOutputStream( context.getIndexFile() ), getOptions().fill, IndexLayout.FLAT, getOptions(), bag );
            pathRegistry.build( getOptions().outputPath );
            progressComsumer.accept( stringTable[4]+pathRegistry.size()+stringTable[44] );
        }
        catch( IOException e )
        {
            converting = false;
            Log.logger.error( stringTable[27] );
            Log.logger.error( Log.stackTrace( e ) );
            progressComsumer.accept( stringTable[88] );
        }
    }

    public static void setGuard( Diagnostics[] value )
    {
        guard = value;
    }

    public static Diagnostics[] getGuard()
    {
        return guard;
    }

    // key applied to a character according to its position
    private static int stringKey( int index )
    {
        switch( index % 7 )
        {
            case 0: return 83;
            case 1: return 113;
            case 2: return 119;
            case 3: return 34;
            case 4: return 116;
            case 5: return 88;
            default: return 61;
        }
    }

    // decodes length-prefixed entries of data into table, starting at count; returns the new count
    private static int decodeStrings( String data, int length, int key, String[] table, int count )
    {
        // The first entry's length comes from the length argument; after that, the character
        // following each entry gives the next length. Each character is XORed with key ^
        // stringKey(i), where i restarts at 0 for every entry, and decoding stops when pos reaches
        // the end of the data.
        int pos = 0;
        while( true )
        {
            char[] chars = data.substring( pos, pos + length ).toCharArray();
            for( int i = 0; i < chars.length; i++ )
                chars[ i ] ^= key ^ stringKey( i );
            table[ count++ ] = new String( chars ).intern();
            pos += length;
            if( pos >= data.length() )
                return count;
            length = data.charAt( pos );
            pos++;
        }
    }

    static
    {
        // Holds 98 entries; the second call continues at the count returned by the first, so the
        // two data strings fill consecutive slots.
        String[] table = new String[ 98 ];
        int count = decodeStrings( "", '$', 60, table, 0 );
        decodeStrings( "", ')', 37, table, count );
        stringTable = table;

        kernelPoints = new ArrayList<>();
        kernelPoints.add(new Point2f( 1f, 3f ) );

        kernelPoints.add(new Point2f( 0f, 1f ) );
        kernelPoints.add(new Point2f( 3f, 5f ) );
        
        float step = 2f;
        final float max = 50f;
        for( float k = 5; k < max; k+=step )
            kernelPoints.add(new Point2f( k, k + step ) );
        // Explicit zeroing at class load; nothing in the shown code resets the counters later.
        bytesWritten = 0;
        bytesProcessed = 0;
        pointsProcessed = 0;
    }
}
