/*
 * Queues mouse hits and timed tasks, and runs them on one background scheduler thread. It also
 * turns picks on the 3D canvas into changes to the active target, the cursor and the selection.
 * enqueueMouseEvent appends HitInfo records to pendingEvents. flushEvents runs every 50 ms, swaps
 * that list out, merges runs of move/drag and wheel events per handler, and passes them to their
 * handlers. addTask, schedule and scheduleOrUpdate put DelayedTask entries into scheduledTasks;
 * runScheduledTasks scans them every 100 ms on the same thread and drops non-repeating ones once
 * they have run. The pick entry points collect a position and flags from MapFeature or StateHolder
 * data and pass them to applyTarget, while pickAt and showPopup handle selection and the context
 * menu.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import app.core.Sampler;

import geometry.IntPoint;
import geometry.Point22;
import geometry.Point3dExt;
import geometry.Tuple3;
import geometry.Vector3dExt;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.jogamp.java3d.Canvas3D;

public class EventScheduler
{
    /**
     * Hands a one-off command to the same single-thread executor that runs the event flush and the
     * task scan, so it never overlaps them; the Future reports completion or the thrown exception.
     */
    public static Future<?> submit(Runnable command)
    {
        return executor.submit(command);
    }
    /**
     * Callable form of submit; its return value comes back through the Future once the scheduler
     * thread has run it.
     */
    public static <T> Future<T> submit(Callable<T> command)
    {
        return executor.submit(command);
    }

    /**
     * Runs on the scheduler thread every 100 ms. Each due task runs once per pass, and tasks whose
     * isRepeating is false are then removed from scheduledTasks under its lock. The pass walks a
     * copy of the list, so a task may add or remove entries while it runs without disturbing the
     * iteration.
     */
    private static void runScheduledTasks()
    {
        var counter = Listenable.getCounter();
        try
        {
            List<DelayedTask> snapshot;
            synchronized (scheduledTasks)
            {
                // The clone is taken under the lock, but the loop reads it without holding the
                // lock; a task added during this pass is only seen on the next tick.
                snapshot = TypedLists.cast((List) scheduledTasks.clone(), DelayedTask.class);
            }

            // One nanoTime reading serves the whole pass, so every task is tested against the time
            // the pass started, even if earlier tasks took long to run.
            final long currentTime = System.nanoTime();
            Iterator<DelayedTask> iterator = snapshot.iterator();
            // with a counter present the first element is taken without a hasNext check
            boolean skipCheck = counter != null;
            while (skipCheck || iterator.hasNext())
            {
                skipCheck = false;
                DelayedTask delayedTask = iterator.next();
                if (delayedTask.isDue(currentTime))
                {
                    delayedTask.run();
                    // Repeating tasks stay in the list for later passes; only the others are taken
                    // out, and the lock is taken again for each removal.
                    if (!delayedTask.isRepeating())
                    {
                        synchronized (scheduledTasks)
                        {
                            scheduledTasks.remove(delayedTask);
                        }
                    }
                }
            }
        }
        catch (Error | Exception e)
        {
            // Error is caught as well as Exception because an exception escaping a
            // scheduleAtFixedRate job cancels all its later runs. The tasks left in this pass are
            // skipped until the next tick.
            AppLog.log.debug(AppLog.describe(e));
        }
    }

    /**
     * Called every 50 ms on the scheduler thread. Runs of events for one handler are merged: wheel
     * events are summed into one, and a run of moves or drags keeps only the last. Any other event
     * first delivers the held drag, then the held wheel, then itself. Example: wheel 1, wheel 2,
     * move, click on one handler delivers the move, then one wheel of delta 3 at the click's x/y,
     * then the click.
     */
    private static void flushEvents()
    {
        var counter = Listenable.getCounter();
        try
        {
            List<HitInfo> eventsToProcess;
            HitInfo pendingDrag = null, pendingWheel = null;

            synchronized (pendingEvents)
            {
                if (pendingEvents.isEmpty())
                {
                    // An empty queue returns at once, so an idle tick does no work.
                    return;
                }
                // Handlers then run without holding the lock, and events that arrive meanwhile go
                // into the new list and wait for the next tick.
                eventsToProcess = pendingEvents;
                pendingEvents = new ArrayList<>();
            }
            final Iterator<HitInfo> iter = eventsToProcess.iterator();
            while (iter.hasNext())
            {
                HitInfo event = iter.next();

                // A held event belongs to one handler. When the next event targets a different
                // handler, the held event is delivered first, so merging never mixes events from
                // two handlers.
                if ((pendingDrag != null) && (event.handler != pendingDrag.handler))
                {
                    pendingDrag.handler.handle(pendingDrag);
                    pendingDrag = null;
                }
                if ((pendingWheel != null) && (event.handler != pendingWheel.handler))
                {
                    pendingWheel.handler.handle(pendingWheel);
                    pendingWheel = null;
                }

                // Each new wheel event absorbs the held one's delta and replaces it. For example,
                // deltas 1, 2 and -1 leave one event with delta 2.
                if (event.type == MouseEventType.MOUSE_WHEEL_MOVED)
                {
                    if (pendingWheel != null)
                    {
                        event.delta += pendingWheel.delta;
                    }
                    pendingWheel = event;
                    // With the counter null, the wheel event is held until a later event or the
                    // end of the batch. Otherwise it also falls through to the delivery steps
                    // below.
                    if (counter == null)
                    {
                        continue;
                    }
                }
                // Earlier moves or drags in a run are dropped and only the latest is kept. A held
                // wheel event takes its coordinates, so the wheel is delivered at the newest
                // pointer position.
                if ((event.type == MouseEventType.MOUSE_DRAGGED) || (event.type == MouseEventType.MOUSE_MOVED))
                {
                    if (pendingWheel != null)
                    {
                        pendingWheel.x = event.x;
                        pendingWheel.y = event.y;
                    }
                    pendingDrag = event;
                    if (counter == null)
                    {
                        continue;
                    }
                }
                // process mouse events only after both drag and wheel stacks are emptied
                if (pendingDrag != null)
                {
                    pendingDrag.handler.handle(pendingDrag);
                    pendingDrag = null;
                }
                if (pendingWheel != null)
                {
                    // The held wheel is delivered at the coordinates of the event that ends the
                    // run, after the held drag.
                    pendingWheel.x = event.x;
                    pendingWheel.y = event.y;
                    pendingWheel.handler.handle(pendingWheel);
                    pendingWheel = null;
                }

                // Presses, releases and other event types are delivered immediately after the held
                // motion, so they keep their order relative to the motion before them.
                event.handler.handle(event);
            }
            // Events still held when the batch ends are delivered here, drag before wheel.
            if (pendingDrag != null)
            {
                pendingDrag.handler.handle(pendingDrag);
            }
            if (pendingWheel != null)
            {
                pendingWheel.handler.handle(pendingWheel);
            }
        }
        catch (Exception e)
        {
            // The exception is logged instead of thrown so the periodic flush keeps running. The
            // rest of this batch is lost because it has already been taken out of pendingEvents.
            AppLog.log.error(AppLog.describe(e));
        }
    }

    /**
     * Called from the UI side. The hit is handled on a later flush tick, not synchronously. Locks
     * are always taken in the order pendingEvents, then eventFlushTask.
     */
    public static void enqueueMouseEvent(HitInfo hitInfo, MouseEvent pick)
    {
        synchronized (pendingEvents)
        {
            synchronized (eventFlushTask)
            {
                if (eventFlushTask == null || eventFlushTask.isCancelled() || eventFlushTask.isDone())
                {
                    // Restart the flush task if it has been cancelled or completed
                    AppLog.log.debug(strings[1]);
                    // The replacement schedule starts without delay and repeats every 50 ms, the
                    // same rate the static initializer uses through period.
                    eventFlushTask = executor.scheduleAtFixedRate(
                            () -> flushEvents(),
                            0, 50, TimeUnit.MILLISECONDS);
                }
            }
            // Add the event to the queue
            pendingEvents.add(hitInfo);
        }
    }

    /**
     * Applies a hit to item only when item matches the current migration result element and also
     * matches either the renderer's listenable or, when there is none, the attachment type.
     * Position, flags and label come from state.bounds, and applyTarget is called with fixed
     * options: surface snap, add vertex and grid snap on, overlays allowed.
     */
    public static void dispatchEvent(HitInfo hitInfo, ActiveTarget item, AppContext2 app, RenderContext renderer, Attachment2 attachmentType, String sessionId, RenderItem state, boolean dragging, boolean pressed, boolean wasActive2, boolean overlaysVisible)
    {
        var listenable = renderer.getListenable();
        var migrationContext = renderer.getMigrationContext();
        Element2 element = null;
        if (migrationContext != null)
        {
            element = migrationContext.getResult();
        }
        // The migration element is looked up first, but nothing happens without a target item.
        if (item == null)
        {
            return;
        }
        boolean sessionMatches;
        if (listenable != null)
        {
            sessionMatches = item.matchesListenable(listenable);
        }
        else
        {
            sessionMatches = item.matchesAttachment(attachmentType);
        }

        if (item.matchesElement(element) && (sessionMatches))
        {
            Point3dExt cursorPosition = state.bounds.getPosition();
            boolean wasActive = state.bounds.hasPosition();
            boolean wasActive3 = state.bounds.modified;
            boolean createIfMissing = state.bounds.flagO;
            String label = state.bounds.text;
            boolean wasActive4 = false;
            boolean surfaceSnap = true;
            boolean addVertex = true;
            boolean disallowOverlays = false;
            boolean gridSnap = true;

            int clickedOverlayIndex = -1;
            int clickedSceneIndex = -1;
            // indices holds the overlay vertex index and then the scene vertex index. Without it,
            // both stay -1, the value used throughout this class for no vertex.
            if (state.indices != null)
            {
                clickedOverlayIndex = state.indices[0];
                clickedSceneIndex = state.indices[1];
            }

            // The arguments are positional. wasActive4 (false) fills applyTarget's wasActive,
            // dragging fills overlaysVisible, hasPosition fills wasActive3 and the modified flag
            // fills scaleMode. With gridSnap true and a known position, applyTarget moves the
            // cursor to cursorPosition.
            applyTarget(
                    item,
                    wasActive4, dragging,

                    hitInfo,
                    clickedOverlayIndex, clickedSceneIndex,
                    cursorPosition, wasActive, wasActive3,
                    surfaceSnap,
                    addVertex,
                    disallowOverlays, gridSnap,
                    createIfMissing,
                    label,
                    app,
                    renderer
            );
        }
    }

    /**
     * Decides which vertex of the item's material lies under the pointer at (x, y). The front pick
     * target is seeded from the material, and the result goes into the back pick target: an
     * overlay vertex by screen distance, or a scene vertex through isNearPick. A vertex that is
     * not near is written as -1. For a scene vertex hit, the cursor is moved according to the
     * vertex's distance from the camera.
     */
    public static void updatePick(AppContext2 app, int x, int y, RenderContext renderer, RenderItem item)
    {
        var counter = Listenable.getCounter();

        Cursor3D cursor = null;
        if (app != null)
        {
            cursor = app.getCursor();
        }
        final ActiveTarget targetPolyhedron = item.material;
        if (targetPolyhedron == null)
        {
            return;
        }

        final PickTarget frontPickTarget = item.getFront();
        double snapDistX = renderer.getScaleX();
        double snapDistY = renderer.getScaleY();
        // When the front target has an address, both thresholds become a fixed 20 pixels instead
        // of the renderer's scale.
        if (frontPickTarget.toAddress() != null)
        {
            snapDistX = snapDistY = 20; // 20 pixels
        }

        // Only materials with pick data reseed the front target. Otherwise it keeps the indices
        // from an earlier call.
        if (targetPolyhedron.hasPickData())
        {
            frontPickTarget.clear();
            frontPickTarget.setCanvas(renderer.getCanvas());
            frontPickTarget.setSceneVertex(targetPolyhedron.getPickIndex());
            frontPickTarget.setOverlayVertex(targetPolyhedron.findIndexIn(renderer.getCanvas()));
        }

        final PickTarget backPickTarget = item.getBack();
        backPickTarget.setCanvas(renderer.getCanvas());
        int pickIndex = frontPickTarget.getOverlayVertex();
        int geometryIndex = frontPickTarget.getSceneVertex();
        // The overlay vertex is tested first. With the counter null, every outcome of this block
        // returns, so the scene vertex is not examined when an overlay vertex is set.
        if (pickIndex != -1)
        {
            IntPoint vertexScreenPos = targetPolyhedron.projectVertex(pickIndex, renderer);
            if (vertexScreenPos != null)
            {
                // Euclidean screen distance, compared only with snapDistY. For example, a vertex
                // at (103,104) and a pointer at (100,100) are 5 apart, which passes a 20-pixel
                // threshold.
                double pickDistance = Math.sqrt((vertexScreenPos.x - x) * (vertexScreenPos.x - x) + (vertexScreenPos.y - y) * (vertexScreenPos.y - y));
                if (pickDistance < snapDistY)
                {
                    backPickTarget.setOverlayVertex(pickIndex);
                    if (counter == null)
                    {
                        return;
                    }
                }
                // With the counter null this line runs only when the pointer is too far away, and
                // it clears the overlay choice.
                backPickTarget.setOverlayVertex(-1);
                if (counter == null)
                {
                    return;
                }
            }
            // A vertex whose projection is null also clears the overlay choice.
            backPickTarget.setOverlayVertex(-1);
            if (counter == null)
            {
                return;
            }
        }
        // check geometry region
        if (geometryIndex != -1)
        {
            Point3dExt vertex3D = targetPolyhedron.getPosition(geometryIndex);
            boolean transformToPickList = isNearPick(
                    x, y,
                    renderer,
                    item,
                    targetPolyhedron,
                    snapDistX,
                    vertex3D
            );
            if (transformToPickList)
            {
                backPickTarget.setSceneVertex(geometryIndex);
                // The camera-to-vertex distance drives cursor.moveTowardTarget. Without a cursor,
                // the method stops after recording the scene vertex.
                double distanceFactor = Geometry2.distance((Tuple3) vertex3D, (Tuple3) renderer.getCameraPosition(null));
                if (cursor == null)
                {
                    return;
                }
                cursor.moveTowardTarget(distanceFactor);
                if (counter == null)
                {
                    return;
                }
            }
            // Reached when the vertex is not near the pointer, or when the counter is set; the
            // scene choice is cleared.
            backPickTarget.setSceneVertex(-1);
        }
    }

    /**
     * Uses one of two tests. With pick data, the vertex is projected onto the eye-to-vertex ray
     * and the gap is compared with the material's pick tolerance; the pointer coordinates are not
     * used. Without pick data, the vertex is projected to the screen and compared with the pointer
     * using snapDistX. A null vertex is never near.
     */
    private static boolean isNearPick(int x, int y, RenderContext renderer, RenderItem item, ActiveTarget polyhedron, double snapDistX, Point3dExt vertex3D)
    {
        if (vertex3D == null)
        {
            return false;
        }

        if (polyhedron.hasPickData())
        {
            double markerSize = polyhedron.getPickTolerance();

            // get the eye in 3D
            Point3dExt eye = renderer.getCameraPosition(null);

            // get the ray from eye to vertex
            Vector3dExt vector = new Vector3dExt(vertex3D.x - eye.x, vertex3D.y - eye.y, vertex3D.z - eye.z);
            Vector3dExt dir = new Vector3dExt();
            // dir becomes the unit-length copy of the eye-to-vertex vector, so the projection
            // works on a direction only.
            dir.normalize(vector);

            // project the vertex on the ray
            Point3dExt vertexProjection = Geometry2.project(vertex3D, dir, eye, item.direction);

            // check how close vertex is to projection
            double distance = Geometry2.distance((Tuple3) vertexProjection, (Tuple3) vertex3D);

            // The comparison is strict, so a distance exactly equal to the tolerance does not
            // count as a hit.
            return (distance < markerSize);
        }
        else
        {
            Point22 p3Screen = renderer.project((Tuple3) vertex3D);

            // Strict comparison again. For example, a projection at (10,10) and a pointer at
            // (13,14) are 5 apart, which is not near when snapDistX is 5.
            return (Math.sqrt((x - p3Screen.x) * (x - p3Screen.x) + (y - p3Screen.y) * (y - p3Screen.y)) < snapDistX);
        }
    }

    /**
     * Handle of the periodic flush. enqueueMouseEvent replaces it once it is cancelled or done.
     */
    private static ScheduledFuture<?> eventFlushTask;
    /**
     * Handle of the 100 ms task scan, assigned once in the static block.
     */
    private static ScheduledFuture<?> taskRunTask;
    @NonNull
    private static List<HitInfo> pendingEvents;
    /**
     * Its single worker thread runs flushes, task scans and submitted work, so none of these run
     * at the same time as each other.
     */
    private static final ScheduledExecutorService executor;
    /**
     * Guarded by synchronizing on the list itself. Readers iterate over clones taken under that
     * lock.
     */
    private static final ArrayList<DelayedTask> scheduledTasks;
    private static final ThreadFactory threadFactory;
    public static int defaultPickRadius;
    public static int maxPickRadius;
    /**
     * Read by filterItems as the number of non-Shape2 items it lets through when the counter is
     * null.
     */
    public static int maxTasksPerRun;
    /**
     * Flush period in milliseconds, used only for the first flush schedule.
     */
    private static long period;
    /**
     * Filled by the static block. Indices 0 and 2 are menu captions, 1, 3 and 5 are log text, and
     * 4 is the scheduler thread's name.
     */
    private static final String[] strings;

    // decodes the string table, then starts the scheduler
    static
    {
        // Six slots, one per table entry; indx counts the entries stored so far.
        String[] array = new String[6];
        int indx = 0;
        String literal = "";
        int literalLength = ""
                .length();
        char chunkLength = '\u0013';
        int offset = -1;
        outer:
        while (true)
        {
            int key = 105;
            offset++;
            String chunk = literal.substring(offset, offset + chunkLength);
            int pass = -1;
            while (true)
            {
                char[] chrs = chunk.toCharArray();
                int i = 0;
                do
                {
                    int mask;
                    switch (i % 7)
                    {
                    case 0:
                        mask = 43;
                        break;
                    case 1:
                        mask = 103;
                        break;
                    case 2:
                        mask = 49;
                        break;
                    case 3:
                        mask = 53;
                        break;
                    case 4:
                        mask = 89;
                        break;
                    case 5:
                        mask = 14;
                        break;
                    default:
                        mask = 13;
                        break;
                    }
                    chrs[i] = (char) (chrs[i] ^ (key ^ mask));
                    i++;
                }
                while (i < chrs.length);
                String decoded = new String(chrs).intern();
                // pass -1 handles the chunks of the first literal and pass 0 those of the second.
                // Only the pass-0 branch finishes class setup.
                switch (pass)
                {
                case 0:
                    array[indx++] = decoded;
                    if ((offset += chunkLength) < literalLength)
                    {
                        chunkLength = literal.charAt(offset);
                        break;
                    }
                    // strings is assigned before the thread factory is used, because the factory
                    // reads strings[4] when the executor creates its thread.
                    strings = array;
                    period = 50;
                    threadFactory = r -> {
                        Thread t = new Thread(r);
                        t.setName(strings[4]);
                        return t;
                    };
                    // One named worker thread serves every schedule and submit call in this class.
                    executor = Executors.newSingleThreadScheduledExecutor(threadFactory);
                    pendingEvents = new ArrayList<>();
                    // pendingEvents is created just before the flush is scheduled, because the
                    // first run starts immediately on the worker thread.
                    eventFlushTask = executor.scheduleAtFixedRate(EventScheduler::flushEvents, 0, period, TimeUnit.MILLISECONDS);
                    // The task scan also starts immediately and repeats every 100 ms.
                    taskRunTask = executor.scheduleAtFixedRate(EventScheduler::runScheduledTasks, 0, 100, TimeUnit.MILLISECONDS);
                    defaultPickRadius = 5;
                    maxPickRadius = 5;
                    final int estimatedCapacity = 50;
                    scheduledTasks = new ArrayList<>(estimatedCapacity);
                    maxTasksPerRun = 1;
                    break outer;
                default:
                    array[indx++] = decoded;
                    if ((offset += chunkLength) < literalLength)
                    {
                        chunkLength = literal.charAt(offset);
                        continue outer;
                    }
                    literal = "";
                    literalLength = ""
                            .length();
                    chunkLength = '\u001a';
                    offset = -1;
                    break;
                }
                key = 73;
                offset++;
                chunk = literal.substring(offset, offset + chunkLength);
                pass = 0;
            }
        }
    }

    /**
     * Linear search over a clone of scheduledTasks taken under the lock. It compares each
     * DelayedTask's task field with equals and returns the first match, or null when nothing
     * matches.
     */
    public static DelayedTask findTask(Runnable runnable)
    {
        var counter = Listenable.getCounter();
        List<DelayedTask> snapshot;
        synchronized (scheduledTasks)
        {
            snapshot = TypedLists.cast((ArrayList) scheduledTasks.clone(), DelayedTask.class);
        }
        Iterator<DelayedTask> iterator = snapshot.iterator();
        boolean skipCheck = counter != null;
        while (skipCheck || iterator.hasNext())
        {
            skipCheck = false;
            DelayedTask task = iterator.next();
            if (task.task.equals(runnable))
            {
                return task;
            }
        }
        return null;
    }

    /**
     * Returns nanoseconds until the task's deadline, negative once the task is overdue, or null
     * when the runnable is not scheduled. For example, a deadline 2,000,000 ns ahead gives
     * 2000000.
     */
    public static Long remainingDelay(Runnable runnable)
    {
        DelayedTask existingTask = findTask(runnable);
        if (existingTask != null)
        {
            return existingTask.deadline - System.nanoTime();
        }
        return null;
    }

    /**
     * Adds a RepeatingTask without looking for an existing entry, so calling this twice with one
     * runnable schedules it twice.
     */
    public static void schedule(Runnable task, long interval)
    {
        RepeatingTask repeatingTask = new RepeatingTask(task, interval);
        synchronized (scheduledTasks)
        {
            scheduledTasks.add(repeatingTask);
        }
    }

    /**
     * Updates the timing of an already scheduled runnable, found with findTask. Otherwise it adds
     * a new task; with the counter null it returns right after adding.
     */
    public static void scheduleOrUpdate(Runnable runnable, long initialDelay, long interval)
    {
        var counter = Listenable.getCounter();

        DelayedTask existingTask = findTask(runnable);
        if ((existingTask == null))
        {
            addTask(runnable, initialDelay, interval);
            if (counter == null)
            {
                return;
            }
        }
        existingTask.reschedule(initialDelay, interval);
    }

    /**
     * Returns the new task's deadline on the same nanoTime scale that remainingDelay subtracts
     * from.
     */
    public static long addTask(Runnable task, long initialDelay, long interval)
    {
        DelayedTask delayedTask = new DelayedTask(task, initialDelay, interval);
        synchronized (scheduledTasks)
        {
            scheduledTasks.add(delayedTask);
        }
        return delayedTask.deadline;
    }

    /**
     * Picks a target, or builds one from the manipulator's template, then applies the hit to it. A
     * current manipulator target is reused when item has the template's class. With no current
     * target, the template is filled in, stored, registered, recorded as CREATE_ITEM and added to
     * the app. applyTarget then runs with snapping and vertex adding off and overlays disallowed,
     * and the app is refreshed when the target asks for it.
     */
    private static void pickOrCreate(boolean wasActive, HitInfo iData, int[] indices, Point3dExt cursorPosition, boolean hasPosition, boolean modified, AppContext2 app, RenderContext renderer, Attachment2 attachmentType, String sessionId, ActiveTarget item, boolean createIfMissing, String label, Path path, Material3 style)
    {
        var counter = Listenable.getCounter();
        ActiveTarget target = null;
        boolean allowed = true;
        if (app == null)
        {
            return;
        }
        Point3dExt localPosition = Coordinates.toLocal(cursorPosition, style);
        var container = style.getContainer();
        var listenable = renderer.getListenable();
        Manipulator manipulator = Manipulator.getInstance();
        boolean overlayEnabled = manipulator.isOverlayEnabled();
        ActiveTarget current = manipulator.getCurrent();
        Item5 template = manipulator.getTemplate();
        creation:
        {
            if (current != null)
            {
                // reuse the current target when it is of the template's kind
                if (item != null && item.getClass().equals(template.getClass()))
                {
                    target = current;
                    MigrationContext migrationContext = renderer.getMigrationContext();
                    Element2 element = null;
                    if (migrationContext != null)
                    {
                        element = migrationContext.getResult();
                    }
                    // The reused target is kept even when it does not match the element or
                    // session. allowed is cleared instead, and the check after the block stops the
                    // method.
                    allowed = item.matchesElement(element);
                    if (listenable != null ? !item.matchesListenable(listenable) : !item.matchesAttachment(attachmentType))
                    {
                        allowed = false;
                    }
                }
            }
            else
            {
                boolean templateMatches = listenable != null ? template.matchesListenable(listenable) : template.matchesAttachment(attachmentType);
                if (template == null || !templateMatches)
                {
                    allowed = false;
                    if (counter == null)
                    {
                        break creation;
                    }
                }
                // The template becomes a new item only when the pick supplied a position, or when
                // the template is not compatible with the manipulator and renderer.
                if (hasPosition || !template.isCompatibleWith(manipulator, renderer))
                {
                    Long elementId = null;
                    if (attachmentType == Attachment2.TOP_VIEW)
                    {
                        // take the element nearest to the position in the x/z plane
                        var pathEntry = style.getIndex().find(path);
                        if (pathEntry != null && pathEntry.getElements() != null)
                        {
                            Element2 nearest = null;
                            double nearestDistance = Double.POSITIVE_INFINITY;
                            for (Element2 candidate : pathEntry.getElements())
                            {
                                double distance = (candidate.getLocation().x - localPosition.x) * (candidate.getLocation().x - localPosition.x)
                                        + (candidate.getLocation().z - localPosition.z) * (candidate.getLocation().z - localPosition.z);
                                if (distance < nearestDistance)
                                {
                                    nearestDistance = distance;
                                    nearest = candidate;
                                }
                            }
                            if (nearest != null)
                            {
                                elementId = nearest.getId();
                                // Once an element is found, path is cleared, so the template gets
                                // the element id and no source path.
                                path = null;
                            }
                        }
                    }
                    else
                    {
                        Element2 element = renderer.getMigrationContext() != null ? renderer.getMigrationContext().getResult() : null;
                        elementId = element != null ? element.getId() : null;
                    }
                    template.setElementId(elementId, false);
                    template.setCreated(new Date());
                    template.setFillStyle(template.getFillStyle(), false);
                    template.setLineStyle(template.getLineStyle(), false);
                    template.setCreator(app.getCurrentUser());
                    // The slot is taken before the template is configured; its key is where the
                    // template is stored below.
                    var slot = container.getEntry(true);
                    if (path != null)
                    {
                        template.setSource(path.toString(), true, false);
                    }
                    boolean visible = true;
                    boolean active = true;
                    boolean topView = attachmentType == Attachment2.TOP_VIEW;
                    template.setVisible(visible);
                    template.setActive(active);
                    template.setTopView(topView);
                    container.put(template, slot.getKey());
                    // Steps run in this order: store in the container, register, record the
                    // CREATE_ITEM action, add to the app.
                    Registry2.get().register(template);
                    app.record(ActionType.CREATE_ITEM, template);
                    app.addItem(template);
                    target = template;
                }
            }
        }
        if (target == null)
        {
            return;
        }
        if (!allowed)
        {
            return;
        }
        boolean surfaceSnap = false;
        boolean addVertex = false;
        boolean disallowOverlays = true;
        boolean gridSnap = false;
        int clickedOverlayIndex = -1;
        int clickedSceneIndex = -1;
        if (indices != null)
        {
            clickedOverlayIndex = indices[0];
            clickedSceneIndex = indices[1];
        }
        // gridSnap is false here, so applyTarget never moves the cursor on this path.
        // overlayEnabled from the manipulator fills overlaysVisible.
        applyTarget(target, wasActive, overlayEnabled, iData,
                    clickedOverlayIndex, clickedSceneIndex,
                    cursorPosition, hasPosition, modified, surfaceSnap, addVertex, disallowOverlays, gridSnap, createIfMissing,
                    label,
                    app,
                    renderer
        );
        if (target.needsRefresh())
        {
            app.refresh();
        }
    }

    /**
     * Replays a pick stored in a StateHolder. The pending value is copied into a new Point3dExt,
     * and the holder's flags are mapped in order onto applyTarget's parameters: closed, ready,
     * hasPendingValue, active, enabled, dirty, locked and visible. The render item's label and tag
     * are always overwritten.
     */
    public static boolean applyRequest(StateHolder prim, RenderItem renderItem, AppContext2 app, RenderContext renderer)
    {
        ActiveTarget item = prim.primaryTarget;
        HitInfo iData = prim.secondaryTarget;
        Point3dExt cursorPosition = prim.getPendingValue() == null ? null : new Point3dExt(prim.getPendingValue().asPoint3d());
        boolean wasActive = prim.hasPendingValue();
        boolean wasActive2 = prim.active;
        boolean snapEnabled = prim.enabled;
        boolean dirty = prim.dirty;
        boolean targetAvailable = prim.locked;
        boolean scaleMode2 = prim.visible;
        boolean wasActive3 = prim.closed;
        boolean solidState = prim.ready;

        int[] iArr = prim.bounds;
        Object markerY = prim.payload;

        boolean createIfMissing = prim.modified;
        String label = prim.label;

        boolean result = false;
        renderItem.previousPosition = null;
        // previousPosition is kept only when the modified flag is set; otherwise it was just
        // cleared to null.
        if (createIfMissing)
        {
            renderItem.previousPosition = prim.getPendingValue() == null ? null : new Point3dExt(prim.getPendingValue().asPoint3d());
        }
        renderItem.label = label;
        renderItem.tag = markerY;
        {
            int clickedOverlayIndex = -1;
            int clickedSceneIndex = -1;
            if (iArr != null)
            {
                clickedOverlayIndex = iArr[0];
                clickedSceneIndex = iArr[1];
            }
            // result starts false, so it ends up equal to applyTarget's return value.
            result |= applyTarget(item,
                                  wasActive3, solidState, iData,
                                  clickedOverlayIndex, clickedSceneIndex,
                                  cursorPosition, wasActive, wasActive2, snapEnabled, dirty, targetAvailable, scaleMode2, createIfMissing,
                                  label,
                                  app,
                                  renderer
            );
        }
        return result;
    }

    /**
     * Has two effects. First, item.handlePick runs when the item is not compatible with the
     * manipulator, or when scaleMode and wasActive3 are both true; its result is returned,
     * otherwise false. Second, when gridSnap is set and the app has a cursor, the cursor moves to
     * cursorPosition if wasActive3, else to the unprojected hit pixel.
     */
    private static boolean applyTarget(ActiveTarget item, boolean wasActive, boolean overlaysVisible, HitInfo iData, int clickedOverlayIndex, int clickedSceneIndex, Point3dExt cursorPosition, boolean wasActive3, boolean scaleMode, boolean surfaceSnap, boolean addVertex, boolean disallowOverlays, boolean gridSnap, boolean createIfMissing, String label, AppContext2 app, RenderContext renderer)
    {
        var counter = Listenable.getCounter();

        boolean result = false;
        Manipulator manipulator = Manipulator.getInstance();
        if ((item != null) && (manipulator != null))
        {
            // The manipulator receives the camera position before handlePick runs.
            Manipulator.getInstance().setUserData(renderer.getCameraPosition(null));
            if (!item.isCompatibleWith(manipulator, renderer) || (scaleMode && wasActive3))
            {
                result = item.handlePick(wasActive, renderer, iData, clickedOverlayIndex, clickedSceneIndex, cursorPosition, wasActive3, surfaceSnap);
            }
        }
        Cursor3D cursor = null;
        if (app != null)
        {
            cursor = app.getCursor();
        }
        if (cursor != null)
            if (gridSnap)
            {
                // With the counter null, a known position wins and the method returns before the
                // fallback below.
                if (wasActive3)
                {
                    cursor.setPosition(cursorPosition, null);
                    if (counter == null)
                    {
                        return result;
                    }
                }
                // iData must be non-null on this path, because its pixel coordinates are
                // unprojected into scene space.
                cursor.setPosition(renderer.unproject(iData.x, iData.y, null), null);
            }
        return result;
    }

    /**
     * Clears the renderer's ray to zero vectors. When draggable is set and the item matches the
     * session and is draggable and unlocked, it hands off to handleSelection; with the counter
     * null it returns that result. Otherwise, if pressed, finishPick runs with snapEnabled as its
     * noSelection flag.
     */
    private static boolean handleDrag(HitInfo iData, boolean draggable, boolean pressed, boolean snapEnabled, RenderItem eventSource, AppContext2 app, RenderContext renderer, Attachment2 attachmentType, boolean snapEnabled2, double offsetX)
    {
        var counter = Listenable.getCounter();
        if (app == null)
        {
            return false;
        }
        var listenable = renderer.getListenable();
        ActiveTarget item = eventSource.material;

        boolean result = false;
        renderer.setRay(new Vector3dExt(), new Point3dExt(), new Vector3dExt(), null);
        boolean targetMatches = false;
        if (item != null)
        {
            if (listenable != null)
            {
                targetMatches = item.matchesListenable(listenable);
            }
            else
            {
                targetMatches = item.matchesAttachment(attachmentType);
            }
        }
        if (draggable)
        {
            if (item != null)
            {
                if (targetMatches)
                {
                    if (item.isDraggable() && !item.isLocked())
                    {
                        result = handleSelection(iData, eventSource, app, renderer, attachmentType, snapEnabled2, offsetX);
                        if (counter == null)
                        {
                            return result;
                        }
                    }
                }
            }
        }
        if (pressed)
        {
            finishPick(iData, eventSource, app, renderer, snapEnabled);
        }
        return result;
    }

    /**
     * Repeats the checks handleDrag makes (Item5 type, element, session, draggable, unlocked) and
     * returns false at the first that fails. When there is a scene graph, a model coordinate is
     * picked at the hit pixel, with the origin treated as no hit. The item is then updated from
     * the hit and disabled, and the method returns true.
     */
    private static boolean handleSelection(HitInfo iData, RenderItem eventSource, AppContext2 app, @NonNull RenderContext renderer, Attachment2 attachmentType, boolean snapEnabled2, double offsetX)
    {
        if (app == null)
        {
            return false;
        }
        var listenable = renderer.getListenable();
        Manipulator manipulator = Manipulator.getInstance();
        if (manipulator == null)
        {
            return false;
        }

        ActiveTarget item = eventSource.material;
        if (!(item instanceof Item5))
        {
            return false;
        }

        MigrationContext migrationContext = renderer.getMigrationContext();
        Element2 element = null;
        if (migrationContext != null)
        {
            element = migrationContext.getResult();
        }
        if (!item.matchesElement(element))
        {
            return false;
        }
        boolean sessionMatches = false;
        if (listenable != null)
        {
            sessionMatches = item.matchesListenable(listenable);
        }
        else
        {
            sessionMatches = item.matchesAttachment(attachmentType);
        }
        if (!sessionMatches)
        {
            return false;
        }

        if (!item.isDraggable())
        {
            return false;
        }
        if (item.isLocked())
        {
            return false;
        }
        MapFeature evt = eventSource.bounds;
        Point3dExt hitPoint = renderer.unproject(iData.x, iData.y, null);
        renderer.setRay(new Vector3dExt(), new Point3dExt(), new Vector3dExt(), null);
        Point3dExt modelCoord = null;
        if (renderer.hasSceneGraph())
        {
            MapFeature picked = PickUtil.pickTarget(
                    iData.x,
                    iData.y,
                    renderer,
                    null,
                    snapEnabled2,
                    false,
                    false,
                    0,
                    offsetX, app.getRecordFilter(), true
            );
            modelCoord = picked.getPosition();
            // A picked position of exactly (0,0,0) is treated as no coordinate, as in
            // pickGeometry.
            if ((modelCoord != null) && (modelCoord.x == 0) && (modelCoord.y == 0) && (modelCoord.z == 0))
            {
                modelCoord = null;
            }
        }

        Item5 selectedItem = (Item5) item;
        selectedItem.updateFromHit(iData, modelCoord);

        selectedItem.setEnabled(false);

        return true;
    }

    /**
     * Attaches the item to the back pick target and asks whether its shape changed. If unchanged:
     * with noSelection false nothing more happens; otherwise hovered items are handled and the
     * cursor moves to the selected item's pick vertex, if it has one. If changed: when
     * setChangeFlag returns true, the dirty state is cleared and an APPEARANCE_MODIFIED change is
     * announced.
     */
    private static void finishPick(HitInfo iData, RenderItem eventSource, AppContext2 app, RenderContext renderer, boolean noSelection)
    {
        var counter = Listenable.getCounter();
        if (app == null)
        {
            return;
        }
        ActiveTarget item = eventSource.material;
        MapFeature evt = eventSource.bounds;
        renderer.setRay(new Vector3dExt(), new Point3dExt(), new Vector3dExt(), null);
        boolean shapeChanged = false;
        if (item != null)
        {
            item.attachTo(eventSource.getBack());
            shapeChanged = item.hasChanged();
        }
        if (!shapeChanged)
        {
            if (!noSelection)
            {
                return;
            }
            removeHovered(iData, app, renderer, evt);
            // it might still be selected
            Item5 picked = Registry2.selected();
            if (picked == null || picked.getPickIndex() == -1)
            {
                return;
            }
            Point3dExt p3d = picked.getPosition(picked.getPickIndex());
            app.getCursor().setPosition(p3d, null);
            if (counter == null)
            {
                return;
            }
        }
        // With the counter null this is reached only when hasChanged returned true, which also
        // means item was non-null.
        if (item.setChangeFlag())
        {
            item.clearDirty();
            item.notifyChange(ChangeType.APPEARANCE_MODIFIED, false);

        }
    }

    /**
     * Finds the hovered item from the pick feature, falling back to a pick at the hit pixel. When
     * none is found, or the found item reports needsRemoval, it is passed to Registry2 register.
     */
    private static void removeHovered(HitInfo iData, AppContext2 app, RenderContext renderer, MapFeature evt)
    {
        boolean doDisableObject;
        if (app == null)
        {
            return;
        }
        Item5 preSel = PickUtil.resolveSelection(evt, renderer);
        if (preSel == null)
        {
            preSel = renderer.pickItem(iData.x, iData.y);
        }
        doDisableObject = ((preSel == null) || (preSel.needsRemoval(renderer)));
        if (doDisableObject)
        {
            Registry2.get().register(preSel);
        }
    }

    /**
     * Resolves the model under the pointer. In noSelection mode, a Shape2 whose owner set contains
     * the current migration element is dropped. The group geometry is then updated. A null, Shape2
     * or removable model is selected in the registry; any other model is left unselected and
     * suppresses the menu. With the counter null, a context menu of the pick's labels then opens
     * at (x, y) when requested.
     */
    public static void pickAt(int x, int y, AppContext2 app, RenderContext renderer, RenderItem eventSource, boolean noSelection, boolean showContextMenu, MapFeature pickedModel)
    {
        var counter = Listenable.getCounter();
        MigrationContext migrationContext = renderer.getMigrationContext();
        Element2 element = null;
        if (migrationContext != null)
        {
            element = migrationContext.getResult();
        }
        Item5 itemModel = PickUtil.resolveSelection(pickedModel, renderer);
        Shape2 SurfaceFeature = null;
        Item5 currentModel = null;
        if (itemModel != null)
        {
            currentModel = itemModel;
            if (currentModel instanceof Shape2)
            {
                SurfaceFeature = (Shape2) currentModel;
                if (noSelection)
                {
                    if (element != null)
                    {
                        if (SurfaceFeature.getOwnerSet().contains(element))
                        {
                            currentModel = null;
                        }
                    }
                }
            }
        }
        updateGroupSelection(eventSource, noSelection, SurfaceFeature, currentModel);
        if ((currentModel == null) || ((currentModel instanceof Shape2) || currentModel.isRemovable()))
        {
            // currentModel may be null here and is passed to select as it is.
            Registry2.get().select((Object) currentModel);
            if (counter != null)
            {
                showContextMenu = false;
            }
        }
        else
        {
            showContextMenu = false;
        }

        eventSource.setOwner(currentModel);
        if (showContextMenu)
        {
            List<Item5> labels = pickedModel.getLabels();
            showPopup(x, y, renderer.getCanvas(), Listenable.currentOwner(), labels, true);
        }
    }

    /**
     * With the counter null, every branch ends with geometry set to SurfaceFeature only when
     * incomingModel and SurfaceFeature are both non-null and noSelection is set, and to null
     * otherwise. The previous child does not change the outcome. For example, a Shape2 dropped by
     * pickAt leaves SurfaceFeature set but incomingModel null, so geometry stays null.
     */
    private static void updateGroupSelection(RenderItem eventSource, boolean noSelection, Shape2 SurfaceFeature, Item5 incomingModel)
    {
        var counter = Listenable.getCounter();
        Item5 currentModel = eventSource.child;

        eventSource.geometry = null;

        if (currentModel == null)
        {
            if (incomingModel != null)
            {
                if ((SurfaceFeature != null) && noSelection)
                {
                    eventSource.geometry = SurfaceFeature;
                    if (counter == null)
                    {
                        return;
                    }
                }
                eventSource.geometry = null;
                if (counter == null)
                {
                    return;
                }
            }
            eventSource.geometry = null;
            if (counter == null)
            {
                return;
            }
        }

        if (incomingModel != currentModel)
        {
            if (((incomingModel == null) || (SurfaceFeature == null)) || !noSelection)
            {
                return;
            }
            eventSource.geometry = SurfaceFeature;
            if (counter == null)
            {
                return;
            }
        }

        if ((incomingModel != null) && (SurfaceFeature != null) && noSelection)
        {
            eventSource.geometry = SurfaceFeature;
        }
    }

    /**
     * Filters the models first. When shouldShowMenu allows it, a new group is built and shown at
     * (x, y) on parent, and with the counter null the method returns. Otherwise the group passed
     * in, possibly null, is shown without a position.
     */
    public static void showPopup(int x, int y, Component parent, @Nullable2 MenuGroup MenuGroup, @NonNull List<Item5> ctxModels, boolean menuGroupActive)
    {
        var counter = Listenable.getCounter();
        List<Item5> filteredModels = filterItems(ctxModels);
        if (shouldShowMenu(MenuGroup, filteredModels))
        {
            MenuGroup = buildMenu(filteredModels, menuGroupActive);
            Listenable.showMenu(MenuGroup, parent, x, y);
            if (counter == null)
            {
                return;
            }
        }
        Listenable.showMenu(MenuGroup);
    }

    public static boolean canShowMenu()
    {
        // Passes no model list, so the answer depends only on the current owner group and the
        // menu-blocked state.
        return shouldShowMenu(Listenable.currentOwner(), null);
    }

    /**
     * Returns true when there is no group. Returns false when the group is disabled and Listenable
     * reports menus blocked. In every other case it returns the negation of matchesOwners for
     * these models.
     */
    private static boolean shouldShowMenu(MenuGroup MenuGroup, @Nullable2 List<Item5> ctxModels)
    {
        if (MenuGroup == null)
        {
            return true;
        }
        if (!MenuGroup.isEnabled())
        {
            if (Listenable.isMenuBlocked())
            {
                return false;
            }
        }
        return !MenuGroup.matchesOwners(ctxModels);
    }

    /**
     * With the counter null, every Shape2 is kept, plus the first maxTasksPerRun other items in
     * list order; later non-Shape2 items are dropped. For example, with the limit 1, [A, S, B],
     * where only S is a Shape2, gives [A, S].
     */
    private static @NonNull List<Item5> filterItems(List<Item5> ctxModels)
    {
        var counter = Listenable.getCounter();
        int no_groupcontrol_allowed = 0;
        List<Item5> filteredModels = new ArrayList<>();
        boolean skipCheck = counter != null;
        for (int i = 0; skipCheck || i < ctxModels.size(); i++)
        {
            skipCheck = false;

            Item5 currentModel = ctxModels.get(i);
            if ((currentModel instanceof Shape2) && (counter == null))
            {
                filteredModels.add(currentModel);
            }
            else if (no_groupcontrol_allowed < maxTasksPerRun || counter != null)
            {
                no_groupcontrol_allowed++;
                filteredModels.add(currentModel);
            }
        }
        return filteredModels;
    }

    /**
     * With more than one item and an inactive group, a bold heading from strings[0] and a
     * separator come first. Each item then adds its own entries through populateMenu. An active
     * group that ends up with entries gets a closing bold entry from strings[2].
     */
    private static @NonNull MenuGroup buildMenu(List<Item5> validItems, boolean menuGroupActive)
    {
        var counter = Listenable.getCounter();
        // Zero or one item counts as simple, which drops the heading.
        boolean isSimpleMenu = validItems.size() <= 1;
        MenuGroup menuGroup = new MenuGroup().setEnabled(menuGroupActive);
        if (!isSimpleMenu)
        {
            if (!menuGroupActive)
            {
                menuGroup.addItem(new BoldMenuItem(new LocalizedMessage(strings[0])));
                menuGroup.addItem(new SeparatorItem());
            }
        }
        Iterator<Item5> iterator = validItems.iterator();
        boolean skipCheck = counter != null;
        while (skipCheck || iterator.hasNext())
        {
            skipCheck = false;
            iterator.next().populateMenu(menuGroup);
        }
        if (menuGroupActive)
        {
            if (menuGroup.hasItems())
            {
                menuGroup.addItem(new BoldMenuItem(new LocalizedMessage(strings[2])));
            }
        }
        return menuGroup;
    }

    /**
     * Picks at the hit pixel and copies the result into evt, which is reset first so fields from
     * an earlier pick do not remain. Position, label and tag go onto eventSource, and the back
     * target takes the pick's style. Routing then depends on the manipulator. Without angle snap:
     * scale mode with draggable calls pickOrCreate, scale mode without draggable returns false,
     * and other modes go to handleDrag. With angle snap and no scale mode, a draggable item that
     * matches the session and is indexed on the scene or canvas applies its pending change when
     * applyChange is set.
     */
    public static boolean pickAndApply(HitInfo iData, ActiveTarget item, AppContext2 app, RenderContext renderer, Attachment2 attachmentType, String sessionId, RenderItem eventSource, boolean draggable, boolean pressed, boolean snapEnabled, boolean snapEnabled2, MapFeature evt, Path pointLabel2, double offset, boolean applyChange, Material3 style)
    {
        boolean result = false;
        var listenable = renderer.getListenable();

        var counter = Listenable.getCounter();
        evt.reset();
        // Positional arguments: this method's snapEnabled2 fills pickGeometry's noSelection slot,
        // and false fills its snapEnabled2.
        MapFeature picked = pickGeometry(iData.x, iData.y, item, app, renderer, snapEnabled2, false, offset, true);
        evt.copyFrom(picked);

        Point3dExt cursorPosition = evt.getPosition();
        boolean wasActive = evt.modified;
        Object markerY = evt.legacy1;
        boolean createIfMissing = evt.flagO;
        String label = evt.text;

        eventSource.previousPosition = null;
        if (createIfMissing)
        {
            eventSource.previousPosition = cursorPosition;
        }
        eventSource.label = label;
        eventSource.tag = markerY;

        if (Listenable.debug)
        {
            AppLog.log.error(strings[5]);
        }
        eventSource.getBack().setAppearance(evt.style);

        Manipulator manipulator = Manipulator.getInstance();
        {
            boolean scaleMode2 = manipulator.isScaleSelected();
            if (!manipulator.angleSnap)
            {
                if (scaleMode2)
                {
                    if (!draggable)
                    {
                        return result;
                    }
                    pickOrCreate(true, iData, null, cursorPosition, evt.hasPosition(), wasActive, app, renderer, attachmentType, sessionId, eventSource.material, createIfMissing, label, pointLabel2, style);
                    // Sets result to true; a created or reused target counts as handled.
                    result |= true;
                    if (counter == null)
                    {
                        return result;
                    }
                }
                result = handleDrag(iData, draggable, pressed, snapEnabled, eventSource, app, renderer, attachmentType, snapEnabled2, offset);
                if (counter == null)
                {
                    return result;
                }
            }
            {
                ActiveTarget item2 = eventSource.material;
                if (!scaleMode2)
                {
                    if ((draggable) && (item2 != null))
                    {
                        boolean sessionMatches = false;
                        if (listenable != null)
                        {
                            sessionMatches = item2.matchesListenable(listenable);
                        }
                        else
                        {
                            sessionMatches = item2.matchesAttachment(attachmentType);
                        }
                        // An item counts as present in the scene when it has a pick index or can
                        // be found in the renderer's canvas.
                        boolean sceneGraph = item2.getPickIndex() >= 0 || item2.findIndexIn(renderer.getCanvas()) >= 0;
                        if (sessionMatches & sceneGraph)
                        {
                            if (applyChange)
                            {
                                item2.applyPendingChange();
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Refreshes the cursor first, ignoring any failure. Without a scene graph the result is an
     * empty feature. Otherwise PickUtil picks with a sensitivity of 20. Manipulator snapping
     * applies only when there is an app, and the record filter comes from the app or falls back to
     * Sampler's pickable filter. The returned feature's position is replaced by the accepted hit,
     * so it is null after a miss or a hit at the origin.
     */
    public static MapFeature pickGeometry(int x, int y, @Nullable2 ActiveTarget item, AppContext2 app, RenderContext renderer, boolean noSelection, boolean snapEnabled2, double offsetX, boolean retainPickInitialDepth)
    {
        var counter = Listenable.getCounter();
        Cursor3D cursor = null;
        if (app != null)
        {
            cursor = app.getCursor();
        }
        Point3dExt pickPosition = null;
        int counter2 = 0;
        ProjectionCorners horizon = new ProjectionCorners(renderer, new Point22(x, y), new Point22(x, y), null);
        double distance = 0;
        if (cursor != null)
        {
            try
            {
                cursor.refresh();
            }
            catch (Exception e)
            {
            }
        }
        Manipulator manipulator = Manipulator.getInstance();
        MapFeature pickResult;
        found:
        {
            if (!renderer.hasSceneGraph())
            {
                pickResult = new MapFeature(renderer);
                if (counter == null)
                {
                    break found;
                }
            }
            final double snapSensitivity = 20;
            boolean snapEnabled = false;
            if (app != null)
            {
                // Manipulator snapping is used only when there is an app; otherwise it stays off.
                snapEnabled = manipulator.isSnapEnabled();
            }
            RecordFilter filter = Sampler.pickableFilterPointQuality;
            if (app != null)
            {
                filter = app.getRecordFilter();
            }
            pickResult = PickUtil.pickTarget(
                    x,
                    y,
                    renderer,
                    item,
                    noSelection, snapEnabled2, snapEnabled, snapSensitivity,
                    offsetX,
                    filter,
                    retainPickInitialDepth
            );
            if (Listenable.debug)
            {
                if (pickResult.hasData())
                {
                    AppLog.log.debug(pickResult.toString());
                }
            }
            Point3dExt newPos = (pickResult != null) ? pickResult.getPosition() : null;

            if (newPos == null)
            {
                break found;
            }
            // a position of (0,0,0) counts as no hit
            if ((newPos.x == 0) && (newPos.y == 0) && (newPos.z == 0) && (counter == null))
            {
                break found;
            }
            pickPosition = newPos;
            if (Listenable.debug)
            {
                // compute picking error delta
                Point22 p3 = renderer.project((Tuple3) newPos);
                if (p3 != null)
                {
                    // Debug-only pixel error between the pointer and the reprojected hit. For
                    // example, a pointer at (100,100) and a reprojection at (103,104) log 5.
                    double pickDistance2 = Math.sqrt((p3.x - x) * (p3.x - x) + (p3.y - y) * (p3.y - y));
                    AppLog.log.debug(strings[3] + pickDistance2);
                }
            }
        }

        // Overwrites the position picked by PickUtil. It is null when there is no scene graph, no
        // hit, or (with the counter null) a hit at the origin, so callers must test getPosition
        // for null.
        pickResult.setPosition(pickPosition);
        return pickResult;
    }

}
