/*
 * Runs a deque of Queryable jobs one after another on the shared executor. Each job's records go
 * through an Attempt in chunks, and each unfinished chunk resubmits itself as a new task.
 * Meanwhile a monitor thread walks the DiskCachedNode tree and compresses nodes that have been
 * idle longer than an interval, which follows how full the pending queue is. start2 must run
 * first, because it creates the result future, the finished latch and the worker list that
 * submitNext, processRecords, checkCompletion and getWorkerTotal use. Progress, remaining bytes
 * and lastError are plain fields written by executor tasks and read through the getters.
 */
package unnamed;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

public class BatchPipeline
{
    /**
     * Idle threshold in milliseconds for compression; the monitor overwrites it on every pass
     * unless stopped is set.
     */
    private double interval = 120000D;

    /**
     * With stopped true the monitor leaves the interval alone, so ms stays in force; with false,
     * the next monitor pass replaces ms.
     */
    public void setInterval(boolean stopped, double ms) {
        interval = ms;
        this.stopped = stopped;
    }
    public double getInterval() { return interval; }

    private boolean running = false;

    public boolean isRunning() {
        return running;
    }
    final Queue<SegmentBuffer> source;

    /**
     * Bounded at one million buffers; offer returns false and drops the buffer once that is
     * reached.
     */
    final Queue<SegmentBuffer> pending;

    public Queue<SegmentBuffer> getPending() {
        return pending;
    }

    public float getProgress() {
        return progress;
    }

    public long getTotalWork() {
        return totalWork;
    }

    public long getRemaining() {
        return remaining;
    }

    /** Points read from the sources so far. */
    public long getPointCount() {
        return pointCount.get();
    }

    private float progress = 0;
    private long totalWork = 0;
    final AtomicLong doneCount = new AtomicLong(0);
    final AtomicLong pointCount = new AtomicLong(0);

    /**
     * Starts at the job count in start2 and rises by one on each enqueue call; checkCompletion
     * compares doneCount against it.
     */
    final AtomicLong expectedCount = new AtomicLong(0);
    final ConversionOptions config;

    final DiskCachedNode scheduler;
    final UnaryOperator<PositionedColor> mapper;
    final Predicate<PositionedColor> filter;
    final int batchSize;

    public BatchPipeline(ExecutorService ex,
                         int workerCount,
                         Queue<SegmentBuffer> source,
                         List<SegmentBuffer> convertedList,
                         ConversionOptions config,
                         DiskCachedNode scheduler) {
        this.pending = new ArrayBlockingQueue<>(1000000);
        this.source = source;
        this.inputs = convertedList;
        this.executor = ex;
        this.config = config;
        this.logTarget = config.inputPath.toString();
        UnaryOperator<PositionedColor> op = config.mode.createMapper();
        // A mode without a mapper gets identity, and a missing predicate keeps every point, so
        // later code never needs a null check.
        this.mapper = (op != null) ? op : UnaryOperator.identity();
        this.filter = (config.keepPredicate != null) ? config.keepPredicate : point -> true;
        this.scheduler = scheduler;
        batchSize = this.config.reader.getBatchSize();
        // The product is computed in long so the test itself cannot overflow; for example,
        // batchSize 1,000,000 with 5,000 workers gives 5e9, so workerCount drops to 2147 and
        // capacity becomes 2,147,000,000.
        if ((long) workerCount * batchSize >= Integer.MAX_VALUE){
            workerCount = Integer.MAX_VALUE/batchSize;
        }
        capacity = workerCount * batchSize;
    }

    List<SegmentBuffer> inputs;
    private boolean stopped = false;

    int capacity;

    /**
     * When set, the monitor uses interval 0, so any accessed node whose last access is strictly in
     * the past is compressed on each pass.
     */
    public boolean draining = false;

    /**
     * Compresses the node only if it has been accessed at least once and has been idle for longer
     * than interval. For example, with time 500000, last access 300000 and interval 120000, the
     * idle time is 200000, so compress runs. The try-with-resources releases the ticket, and a
     * StreamException counts as zero.
     */
    public int processBatch(DiskCachedNode node, double time, double interval) throws IOException, InterruptedException {
        int count;
        try (var ticket = node.tryAcquire()) {
            if (node.getAccessCount() > 0 && (time -node.getLastAccessTime() > interval))
                count = node.compress();
            else count = 0;
        } catch (StreamException ignored) {
            count = 0;
        }
        return count;
    }
    /**
     * Sets up the worker pool, counters and latches, then starts the first job and the monitor. It
     * returns a future that waits for every job and for the worker latch, then reports timing
     * totals.
     */
    public CompletableFuture<Boolean> start2(Deque<Queryable> jobs, long bytesRemaining, int textureSize, int totalThreads) throws InterruptedException {
        Log.Logs.debug(STRINGS[17]);

        running = true;
        this.remaining = bytesRemaining;
        this.queueCapacity = textureSize;
        final AtomicInteger ith = new AtomicInteger(0);
        ExecutorService ex = Executors.newFixedThreadPool(totalThreads, r ->
                new Thread(r, STRINGS[22] + ith.incrementAndGet())
        );
        workers= new ArrayList<>(totalThreads);
        int downloads = jobs.size();
        expectedCount.set(downloads);

        // This local latch shadows the remaining byte field; the returned future awaits it.
        CountDownLatch remaining = new CountDownLatch(totalThreads);

        for (int i = 0; i<totalThreads; i++){
            Worker w = new Worker(this,remaining);
            workers.add(w);
            ex.submit(w);
        }

        Log.Logs.debug(STRINGS[8] + totalThreads + STRINGS[24]);
        // Counted down once per finished job, or drained completely when a job fails.
        this.finished = new CountDownLatch(downloads);
        this.totalTasks=downloads;
        result = new CompletableFuture<>();

        // adjusts the compression interval to the queue fill level and compresses idle nodes
        Thread monitor = new Thread(() -> {
            // The monitor stops when an error is recorded. Above 75% of queueCapacity the interval
            // is 300000, below 40% it is 60000, and otherwise 120000. With a capacity of 500, 400
            // pending gives 300000 and 150 gives 60000.
            while (true){
                if (hasError()) {return;}
                if (stopped){
                    // interval stays as set through setInterval
                }
                else if (draining){
                    interval = 0;
                }
                else if (pending.size() > 0.75 * queueCapacity){
                    interval = 300000;
                }
                else if (pending.size() < 0.4 *queueCapacity){
                    interval = 60000;
                }
                else {
                    interval = 120000;
                }

                long time = System.currentTimeMillis();

                try {
                    // Copied into a local so the lambda gets an effectively final value and the
                    // whole pass uses one interval.
                    double snapshot = interval;
                    scheduler.visit(TraversalOrder.LEVEL_BY_LEVEL, c -> {
                        try {
                            // Checked exceptions are wrapped so they can leave the visitor lambda;
                            // the catches below unwrap them.
                            totalWork += this.processBatch((DiskCachedNode) c, time, snapshot);
                            return true;
                        } catch (IOException e) {
                            throw new UncheckedIOException(e);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                    });
                    Thread.sleep(1000);
                } catch (UncheckedIOException e) {
                    Log.Logs.error(STRINGS[10]);
                    Log.Logs.error(Log.stackTrace(e));
                } catch (RuntimeException e) {
                    // A wrapped interruption restores the flag and ends the monitor; any other
                    // runtime exception propagates and ends the thread.
                    if (e.getCause() instanceof InterruptedException) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                    throw e;
                }catch (Exception e){
                    Log.Logs.error(STRINGS[15]);
                    Log.Logs.error(Log.stackTrace(e));
                }
            }
        });
        monitor.start();

        // Only the first job is started here; each completed job submits the next one.
        executor.submit(()->submitNext(jobs));

        Log.Logs.debug(STRINGS[26]);

        // Runs once result completes. It waits for all jobs and workers before logging, and shuts
        // down only the pool created here, not the executor passed to the constructor.
        return result.thenApplyAsync(success -> {

            Log.Logs.debug(STRINGS[0]);

            try {
                finished.await();
                remaining.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
            if (Boolean.TRUE.equals(success)){
                long eTotal = 0;
                long gTotal = 0;
                long fTotal = 0;
                int hitSum = 0;
                int missSum = 0;
                for (Worker w: workers){
                    eTotal+=w.processTime;
                    gTotal+=w.fetchTime;
                    fTotal += w.filterTime;
                    hitSum += w.hits;
                    missSum +=w.misses;
                }
                Log.Logs.debug(String.format(STRINGS[1]));
                Log.Logs.debug(String.format(STRINGS[28]));
                Log.Logs.debug(String.format(STRINGS[9], gTotal + eTotal));
                Log.Logs.debug(String.format(STRINGS[25], gTotal, gTotal*20L));
                Log.Logs.debug(String.format(STRINGS[21], eTotal,eTotal*20L));
                Log.Logs.debug(String.format(STRINGS[27], fTotal, fTotal*20L));
                Log.Logs.debug(String.format(STRINGS[7], hitSum, missSum));
                Log.Logs.debug(String.format(STRINGS[19]));
            }

            else{
                Log.Logs.error(STRINGS[14]);
            }
            ex.shutdown();
            return success;
        });
    }

    /**
     * Sums each worker's processTime; workers is null until start2 has run.
     */
    public long getWorkerTotal(){
        long count = 0;
        for (Worker w: workers){
            count+=w.processTime;
        }
        return count;
    }

    /**
     * An empty deque ends the chain. If fetch reports false, nothing further is submitted and
     * result is not completed here.
     */
    private void submitNext(Deque<Queryable> jobs) {
        if (jobs.isEmpty()) {
            Log.Logs.debug(STRINGS[5]);
            return;
        }

        Queryable q = jobs.pop();
        q.prepare();
        try{
            LasDecryptor.appendToFile(logTarget, STRINGS[11], STRINGS[16] + q.getName() + "\n");
            logSink.accept(STRINGS[20] + q.getName());
            tracker.setName(q.getName());

            q.fetch().thenAccept(success -> {
                if (success) {
                    processItem(q, jobs);
                }
            });
        }
        catch (RuntimeException e){
            throw e;
        }
    }

    /**
     * A runtime exception cancels result so anyone waiting on it sees the failure; an interruption
     * restores the flag instead of rethrowing.
     */
    private void processItem(Queryable q, Deque<Queryable> jobs) {
        try {
            q.prepare();
            Attempt attempt = new Attempt(this, q);

            processRecords(q.iterator(1), attempt, jobs);
        }
        catch(RuntimeException e){
            result.cancel(false);
            if (e.getCause() instanceof InterruptedException) {
                Thread.currentThread().interrupt();
                return;
            }
            else{
                throw e;}
        }
    }
    private void processRecords(Iterator<PositionedColor> records, Attempt attempt, Deque<Queryable> jobs) {

        // The current job has already been popped, hence the minus one. For example, with 10 tasks
        // and 6 still queued, completed is 3; progress is then 0.3 plus a tenth of the attempt's
        // progress, reaching 0.4 when the job ends.
        float completed = totalTasks - jobs.size() - 1;

        try {
            // true means the iterator was exhausted; false means only one chunk was consumed, and
            // the remaining records are resubmitted as a fresh task so other work can share the
            // executor.
            if (attempt.consume(records)) {
                //all records consumed
                LasDecryptor.appendToFile(logTarget, STRINGS[3], STRINGS[4] + attempt.label + "\n");
                logSink.accept(STRINGS[23] + attempt.label);

                // Only the bytes actually used are subtracted from the remaining estimate.
                remaining -= (attempt.totalBytes - attempt.unusedBytes);

                // The next job is queued before finished and the completion count are updated.
                executor.submit(() -> submitNext(jobs));
                finished.countDown();
                checkCompletion();

                progress = (completed +1)/totalTasks;
                return;
            }
            //not done yet
            executor.submit(() -> processRecords(records, attempt, jobs));

            progress = completed/totalTasks + attempt.getProgress()/totalTasks;



            return;
        } catch (AppRuntimeException e) {
            // throttled: resubmit the same records later through a repeating task
            Log.Logs.debug(STRINGS[12]);

            // The same iterator and attempt are handed back to the executor through a repeating
            // PickDispatcher task, so consumption resumes where it stopped.
            PickDispatcher.addRepeatingTask(() -> {
                executor.submit(() ->{
                    processRecords(records, attempt, jobs);
                } );

            },1000000000L, 1000L);

        } catch (Exception e) {
            Log.Logs.error(e.getMessage());
            LasDecryptor.appendToFile(logTarget, STRINGS[13], STRINGS[6]);
            LasDecryptor.appendToFile(logTarget, STRINGS[2], Log.stackTrace(e));

            // Setting lastError also stops the monitor. Draining finished lets the await in the
            // returned future return.
            lastError = e;
            result.complete(false);

            while (finished.getCount() > 0){
                try{
                    finished.countDown();
                }
                catch (AppRuntimeException err){
                    throw err;
                }
            }
        }
    }


    private Exception lastError;
    public boolean hasError(){
        return getLastError() != null;
    }
    public Exception getLastError() {
        return lastError;
    }

    public Exception getError() {
        return getLastError();
    }

    /** Set while memory is low, so that the work can slow down. */
    public volatile boolean lowMemory = false;

    /** Whether the started work has finished. */
    public boolean isDone() {
        // false before start2 has created result.
        return result != null && result.isDone();
    }

    private float reportedProgress = -1;

    /** Whether the progress changed since the last call. */
    public boolean hasUpdate() {
        float p = progress;
        if (p == reportedProgress) {
            return false;
        }
        reportedProgress = p;
        return true;
    }

    private CompletableFuture<Boolean> result;
    private CountDownLatch finished;

    private void enqueue(SegmentBuffer buffer){
        // Counted before the empty check, so an empty buffer still raises expectedCount without
        // being queued.
        expectedCount.incrementAndGet();
        if (buffer.buffer.remaining() == 0){
            Log.Logs.error(STRINGS[18]);
            return;
        }
        pending.offer(buffer);
    }

    final void checkCompletion() {
        // Completes result exactly when doneCount reaches expectedCount; later calls pass that
        // value and do nothing.
        long done = doneCount.incrementAndGet();
        long expected = expectedCount.get();
        if (done == expected) {
            result.complete(true);
        }
    }

    private final ExecutorService executor;

    private PercentTracker tracker = new PercentTracker();

    /**
     * Defaults that setListeners replaces.
     */
    private Consumer<String> logSink = Log.Logs::debug;
    public void setListeners(PercentTracker t, Consumer<String> l) {
        this.tracker = t;
        this.logSink = l;
    }
    private int totalTasks;

    private String logTarget;
    private long remaining = 0;
    /**
     * Default until start2 sets it from textureSize; the monitor's thresholds scale with it.
     */
    int queueCapacity = 500;
    private List<Worker> workers;

    private static final String[] STRINGS;

    // decodes the XOR-obfuscated string table
    static {
        // Builds the 29-entry table used for log text, the thread-name prefix and file names. Each
        // blob holds records: the first record's length comes from firstLengths, and each later
        // record is preceded by a length character. Each character is XORed with its blob's key
        // combined with the mask entry at its index modulo seven.
        String[] table = new String[29];
        int count = 0;
        String[] blobs = {"", ""};
        char[] firstLengths = {'%', '+'};
        int[] keys = {64, 37};
        int[] mask = {29, 33, 40, 10, 122, 24, 117};
        for (int blob = 0; blob < blobs.length; blob++) {
            String data = blobs[blob];
            int length = firstLengths[blob];
            int pos = 0;
            while (true) {
                char[] chars = data.substring(pos, pos + length).toCharArray();
                int index = 0;
                do {
                    chars[index] = (char) (chars[index] ^ (keys[blob] ^ mask[index % 7]));
                    index++;
                } while (index < chars.length);
                table[count++] = new String(chars).intern();
                pos += length;
                if (pos >= data.length()) {
                    break;
                }
                length = data.charAt(pos);
                pos++;
            }
        }
        STRINGS = table;
    }
}
