/*
 * Runs render jobs one at a time on a single background thread and passes events on to listeners.
 * Callers build a RenderJob with createJob or createJobWithLayers and hand it to enqueueJob. A
 * task repeating every 50 ms takes the oldest pending job, moves it to the running list, renders
 * it through renderJob and then calls finish, which drops it from both lists. The pending and
 * running lists are shared between callers and the worker thread, and each is guarded by locking
 * on the list itself.
 */
package unnamed;

import annotations.NonNull;

import app.core.Sampler;

import java.awt.Point;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class JobScheduler {
    
    /**
     * Names each thread it makes from STRINGS, so STRINGS must be filled before the factory is
     * built, which the static block does.
     */
    private static final ThreadFactory threadFactory;
    
    // Queue Mgmt
    private static final ScheduledExecutorService executor;
    private static List<RenderJob> pendingJobs;
    private static List<RenderJob> runningJobs;
    /**
     * Handle of the repeating 50 ms tick; enqueueJob replaces it when the schedule has stopped.
     */
    private static ScheduledFuture<?> tickFuture;
    /**
     * Copy-on-write, so notifyListeners can iterate while another thread adds or removes a
     * listener without a ConcurrentModificationException.
     */
    private static List<JobListener> listeners;

    private static final int[] DECODE_MASK = {11, 56, 125, 30, 54, 99, 96};
    private static final String[] STRINGS;

    static {
        
        String[] decoded = new String[5];
        int count = decode("", '$', 80, decoded, 0);
        decode("", '%', 41, decoded, count);
        STRINGS = decoded;

        threadFactory = runnable -> {
            Thread thread = new Thread(runnable);
            thread.setName(STRINGS[2]);
            return thread;
        };
        pendingJobs = new ArrayList<>();
        runningJobs = new ArrayList<>();
        listeners = new CopyOnWriteArrayList<>();
        // With a single thread, jobs, submitted callables and runnables all run one after another,
        // never in parallel.
        executor = Executors.newSingleThreadScheduledExecutor(threadFactory);
        // Starts with no delay and repeats every 50 ms whether or not jobs are pending; with an
        // empty queue a tick returns at once.
        tickFuture = executor.scheduleAtFixedRate(JobScheduler::processNextJob, 0L, 50L, TimeUnit.MILLISECONDS);
    }

    // The packed text is a run of segments: the first has the given length, each later one
    // is preceded by a char holding its length. Every char is xored with the key and a rotating mask.
    private static int decode(String packed, int firstLength, int key, String[] out, int count) {
        
        int length = firstLength;
        int pos = 0;
        while (true) {
            
            char[] chars = packed.substring(pos, pos + length).toCharArray();
            for (int n = 0; n < chars.length; n++) {
                
                // The mask index restarts at 0 for each segment because n counts within the
                // segment; with seven mask entries, the eighth char (n = 7) uses entry 0 again.
                chars[n] = (char) (chars[n] ^ (key ^ DECODE_MASK[n % DECODE_MASK.length]));
            }
            out[count++] = new String(chars).intern();
            
            pos += length;
            if (pos >= packed.length()) {
                
                return count;
            }
            // The length prefix is the char's numeric value, so one segment can be up to 65535
            // chars long.
            length = packed.charAt(pos);
            pos++;
        }
    }

    /**
     * Checks pending first and returns as soon as it finds a job, so the running lock is taken
     * only when nothing is pending. A job that processNextJob has taken from pending but not yet
     * added to running is in neither list for that moment.
     */
    public static boolean hasPendingJobs() {
        
        boolean retval;
        synchronized(pendingJobs) {
            retval = pendingJobs.size() > 0;
        }
        
        if (retval) {
            
            return retval;
        }
        
        synchronized(runningJobs) {
            retval = runningJobs.size() > 0;
        }
        
        return retval;
    }
    

    /** The listeners told of the progress reports of the work items. */
    private static final List<WorkListener> workListeners = new CopyOnWriteArrayList<>();

    public static void addListener(WorkListener listener) {
        // Skips a listener that is already registered, so each one is called once per event.
        if (!workListeners.contains(listener)) {
            workListeners.add(listener);
        }
    }

    public static void removeListener(WorkListener listener) {
        workListeners.remove(listener);
    }

    /** Tells each work listener of the progress report. */
    public static void dispatchEvent(ValueHolder2 event) {
        if (event == null) {
            return;
        }
        for (WorkListener l : workListeners) {
            l.onProgress(event);
        }
    }

    public static void addListener(JobListener listener) {
        
        if (listeners.contains(listener)) {
            
            return;
        }
        
        listeners.add(listener);
    }
    
    public static void removeListener(JobListener listener) {
        
        if (!listeners.contains(listener)) {
            
            return;
        }
        
        listeners.remove(listener);
    }
    
    public static void notifyListeners(OwnerHandle event) {
        
        if (event == null) {
            
            return;
        }
        
        if (CollectionUtil.isEmpty(listeners)) {
            
            return;
        }
        

        for (JobListener l : listeners) {
            
            // A listener that throws is logged with its class name and the loop moves on, so one
            // failing listener does not keep the others from getting the event.
            try {
                l.onEvent(event);
            }
            
            catch (Exception exc) {
                
                AppLog.logger.error(STRINGS[0] + l.getClass().getSimpleName());
                AppLog.logger.error(AppLog.formatException(exc));
            }
        }
    }
    
    /**
     * Runs on the same single thread as the job tick, so a long callable delays the next job, and
     * a long job delays the callable.
     */
    public static <T> Future<T> submitCallable(Callable<T> callable) {
        
        return executor.submit(callable);
    }
    
    public static Future<?> submitRunnable(Runnable runnable) {
        
        return executor.submit(runnable);
    }
    
    public static void enqueueJob(RenderJob job) {
        
        synchronized(pendingJobs) {
            
            // Restarts the 50 ms tick if the earlier schedule was cancelled or has ended, so a
            // newly queued job is still picked up.
            synchronized(tickFuture) {
                
                if (tickFuture == null || tickFuture.isCancelled() || tickFuture.isDone()) {
                    
                    tickFuture = executor.scheduleAtFixedRate(JobScheduler::processNextJob, 0, 50, TimeUnit.MILLISECONDS);
                }
            }
            
            // Appended at the end; processNextJob takes from the front, so jobs run in the order
            // they were enqueued.
            pendingJobs.add(job);
        }
    }
    
    private static void processNextJob() {
        
        try {
            
            RenderJob job;
            long startTime = System.currentTimeMillis();

            job = null;
            synchronized(pendingJobs) {
                
                if (!pendingJobs.isEmpty()) {

                    // Takes the oldest job, and removes it under the same lock so a concurrent
                    // enqueueJob always sees a consistent list.
                    job = pendingJobs.get(0);
                    pendingJobs.remove(job);
                }
            }
            
            if (job == null) {

                return;
            }
            
            synchronized(runningJobs) {
                
                if (!runningJobs.contains(job)) {
                    
                    runningJobs.add(job);
                    
                }
            }

            renderJob(job, 1);

            // finish marks the job cancelled and removes it from the pending and running lists.
            job.finish(true);
            
            // Lets the current session update its actions now that the job lists have changed;
            // skipped when there is no session.
            if (Session.getCurrent() != null) {
                
                Session.getCurrent().refreshActions();
            }

            long endTime = System.currentTimeMillis();
            long elapsedTime = endTime - startTime;
        }
            
        catch(Throwable t) {
            
            // Catching Throwable keeps the repeating task alive, since a task scheduled at a fixed
            // rate is not run again after it throws.
            AppLog.logger.error(AppLog.formatException(t));
        }
    }
    
    /**
     * Removes the first matching occurrence from pending and the job from running; a job in
     * neither list leaves both lists unchanged.
     */
    public static void removeJob(@NonNull RenderJob job) {
        
        synchronized(pendingJobs) {
            
            if (!pendingJobs.isEmpty()) {
                
                pendingJobs.remove(job);
            }
        }
        
        synchronized(runningJobs) {
            
            runningJobs.remove(job);
        }
    }
    
    /**
     * Runs a job on the calling thread and returns the renderer's result text, or a STRINGS entry
     * when there is no image data. If the job has no image data yet, it picks a world point at the
     * job's origin in the project's scene, transforms it for the source type and sets imageInfo to
     * the delta from the resolved point. It then dispatches on kind, and finally advances and
     * hides the progress panel.
     */
    public static String renderJob(@NonNull RenderJob job, int requestType) {
        
        String retval;
        
        retval = null;

        boolean overallPreviewMode = job.previewMode;
        
        // Read before rendering so the final progress is measured from where this job started, not
        // from whatever the renderers set.
        int progressStartPoint = (int)ProgressPanel.progressOf(job.progressHandle);

        if (job.imageData == null 
            && job.origin != null
            && job.project != null 
            && job.project.getScene() != null) {

            PickContext context = job.project.getScene().pick
                    (
                       job.origin.x,
                       job.origin.y,
                       Sampler.STANDARD,
                       true,
                       job.previewMode,
                       job.quality,
                       false

                    );

            // A failed pick leaves imageData null, which makes the kind switch below return the
            // no-data message.
            job.imageData = context != null ? context.getWorld() : null;
            if (job.imageData != null) {

                job.imageData = AppConfig.transformPoint(job.imageData, job.sourceType);

                geometry.Point3dExt resolved = job.project.resolve(job.sourceType);
                job.imageInfo = Geometry2.computeDelta(job.imageData, resolved);
            }
            
        }
        
        Path outputRoot = (job.outputPath != null) ? job.outputPath : null;
        
        switch(job.kind) {

            case 1:
                
                if (job.imageData == null) {

                    retval = STRINGS[3];

                } else {
                    
                    // The shape generator fills this map; afterwards each non-null tile in it is
                    // invalidated.
                    Map tiles = new HashMap<>();
                    retval = ShapeGenerator.runJob(job, requestType, tiles);
                    
                    for (Object e : tiles.entrySet()) {
                        
                        Object tile = ((Map.Entry) e).getValue();
                        if (tile == null) {
                            
                            continue;
                            
                        }
                        
                        ((TileNode) tile).tryInvalidate();
                    }
                }
                
                break;

            case 2:

                if (job.imageData == null) {

                    retval = STRINGS[4];

                } else {

                    retval = SingleRenderer.render(
                        job,
                        job.layers,
                        job.imageData, 
                        job.imageInfo,
                        job.sourceType, 
                        2, 
                        overallPreviewMode, 
                        job.quality, 
                        outputRoot,
                        job.payload,
                        job.workspace,
                        requestType
                    );
                }
                break;

            case 3:

                if (job.imageData == null) {

                    retval = STRINGS[3];

                } else {

                    retval = BatchRenderer.render(
                            job,
                            job.layers,
                            job.imageData,
                            job.imageInfo,
                            job.sourceType,
                            2,
                            overallPreviewMode,
                            job.quality,
                            outputRoot, 
                            job.payload, 
                            job.workspace,
                            requestType
                    );
                }
                break;
                
            default:
                break;
                
        }

        // At the end of job
        if (job.progressHandle != null) {
            
            // For example, a panel that was at 20 when the job began, with progressEnd 30, ends at
            // 50, whatever the rendering set in between.
            ProgressPanel.setProgressTo(job.progressHandle, progressStartPoint + job.progressEnd);
            job.progressHandle.setIndeterminate(false);
        }
        
        ProgressPanel.hide(job.progressHandle); // Hide it after it's done

        return retval;
    }
    
    
    /**
     * Same as createJobWithLayers, with the layer stores taken from AppContext4.
     */
    public static RenderJob createJob
    (
        int kind, 
        String name, 
        RenderContext project, 
        geometry.Point3dExt imageData, 
        Material3 sourceType, 
        Object payload, 
        Point origin, 
        Element2 options,
        @NonNull Layer2 workspace,
        Path outputPath, 
        ProgressPanel progressHandle, 
        String progressLabel, 
        double progressStart, 
        double progressEnd
    ) 
    {

        return createJobWithLayers
        (
            kind, 
            name, 
            project, 
            imageData, 
            sourceType, 
            AppContext4.getLayerStores(),
            payload, 
            origin, 
            options, 
            workspace,
            outputPath, 
            progressHandle, 
            progressLabel, 
            progressStart, 
            progressEnd
        );
    }
    
    public static RenderJob createJobWithLayers
    (
        int kind, 
        String name, 
        RenderContext project, 
        geometry.Point3dExt imageData, 
        Material3 sourceType, 
        List<AbstractSettingsStore> layers, 
        Object payload, 
        Point origin, 
        Element2 options,
        @NonNull Layer2 workspace,
        Path outputPath, 
        ProgressPanel progressHandle, 
        String progressLabel, 
        double progressStart, 
        double progressEnd
    ) 
    {

        RenderJob retval;
        geometry.Vector3dExt imageInfo;
        geometry.Point3dExt resolved;
        
        imageInfo = null;
        // imageInfo stays null unless the project exists, it resolves the source type, and image
        // data is given; renderJob can still fill it later after a pick.
        resolved = (project != null) ? project.resolve(sourceType) : null;

        if (resolved != null && imageData != null) {
            
            imageInfo = Geometry2.computeDelta(imageData, resolved);
        }

        retval = new RenderJob
        (
            name, 
            progressHandle, 
            progressLabel, 
            progressStart, 
            progressEnd,
            imageInfo,
            payload, 
            kind, 
            imageData, 
            sourceType, 
            origin, 
            project, 
            options,
            layers
        );

        // Only in debug mode and with an output path does each job get its own folder, under
        // outputPath, then the workspace document location, then the job name, or a STRINGS
        // fallback when the name is null.
        if (FeatureFlags2.DebugMode.isEnabled() && outputPath != null) {
            
            Path jobRoot;

            jobRoot = outputPath.resolve(workspace.getDocument().getLocation()).resolve(retval.name != null ? retval.name : STRINGS[1]);
            FileHelper.ensureDirectory(jobRoot, false);
            retval.outputPath = jobRoot;
            FileHelper.ensureFile(retval.outputPath, false);
        }
        
        // Set after construction because the RenderJob constructor takes no workspace.
        retval.workspace = workspace;
        
        return retval;
    }
}
