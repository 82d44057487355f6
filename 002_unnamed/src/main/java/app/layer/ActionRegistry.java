package app.layer;

import java.awt.Component;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;

import annotations.NonNull;
import annotations.Nullable;
import unnamed.DataSource2;
import unnamed.Log;
import unnamed.ProgressLogger;
import unnamed.PublishResult;

/**
 * The application's register of open projects (kept by identity, whatever their type) and of the changes (actions) waiting to be applied to
 * them. Actions are queued per target; they run when their target applies them, when all changes are
 * applied, or in one background build. While suspended, refreshing leaves the queue alone.
 */
public final class ActionRegistry {

    /**
     * Built eagerly, so every caller shares one registry from class load on.
     */
    private static final ActionRegistry INSTANCE = new ActionRegistry();

    /**
     * A copy-on-write list, so the projects can be read from any thread without a lock while
     * others add or remove them.
     */
    private final List<Object> projects = new CopyOnWriteArrayList<>();
    @Nullable
    private volatile Object currentProject;
    /**
     * Guarded by locking on the map itself. Actions come out grouped by target, with targets in
     * the order first queued and each target's actions in queue order.
     */
    private final Map<Object, List<Runnable>> pending = new LinkedHashMap<>();
    /**
     * One daemon thread: builds run one at a time in the order submitted, and a running build
     * doesn't keep the JVM alive at exit.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, ActionRegistry.class.getSimpleName());
        t.setDaemon(true);
        return t;
    });
    private volatile boolean busy;
    private volatile boolean cancelling;
    private volatile boolean suspended;
    /**
     * Starts true, so the first build runs even when no action is queued.
     */
    private volatile boolean buildStale = true;
    @Nullable
    private Path buildDirectory;
    @Nullable
    private volatile Path publishedPath;

    private ActionRegistry() {
    }

    @NonNull
    public static ActionRegistry getInstance() {
        return INSTANCE;
    }

    // ---------------------------------------------------------------- projects

    /** Registers an opened project; the first one opened is the default project. */
    public void addProject(@NonNull Object project) {
        // A project is listed once however often it is added.
        if (!projects.contains(project)) {
            // A null project throws here, before it can become current.
            projects.add(Objects.requireNonNull(project));
        }
        if (currentProject == null) {
            currentProject = project;
        }
    }

    public void setCurrentProject(@Nullable Object project) {
        if (project != null) {
            addProject(project);
        }
        currentProject = project;
    }

    @Nullable
    public Object getCurrentProject() {
        return currentProject;
    }

    /** The project opened first and still open. */
    @Nullable
    public Object getDefaultProject() {
        return projects.isEmpty() ? null : projects.get(0);
    }

    /**
     * Closes the projects: drops their waiting actions (or applies them first when keepChanges is set)
     * and forgets them.
     */
    public void releaseProjects(@NonNull Collection<?> released, boolean keepChanges) {
        for (Object project : released) {
            List<Runnable> actions;
            synchronized (pending) {
                // Taken out under the lock but run outside it; actions queued while these run go
                // into a fresh list and wait.
                actions = pending.remove(project);
            }
            if (keepChanges && actions != null) {
                actions.forEach(Runnable::run);
            }
            projects.remove(project);
            // Compared by identity; closing the current project falls back to the first one still
            // open, or null.
            if (currentProject == project) {
                currentProject = getDefaultProject();
            }
        }
    }

    // ---------------------------------------------------------------- actions

    /** Queues an action that changes target, to run when the change is applied. */
    public void submit(@NonNull Object target, @NonNull Runnable action) {
        synchronized (pending) {
            pending.computeIfAbsent(Objects.requireNonNull(target), k -> new ArrayList<>()).add(Objects.requireNonNull(action));
        }
        // Any new action makes the last build out of date.
        buildStale = true;
    }

    /** The actions waiting to be applied, in the order they were queued. */
    @NonNull
    public List<Runnable> getActions() {
        synchronized (pending) {
            List<Runnable> all = new ArrayList<>();
            pending.values().forEach(all::addAll);
            return all;
        }
    }

    /** The targets that have actions waiting. */
    @NonNull
    public Set<Object> getPendingTasks() {
        synchronized (pending) {
            return new LinkedHashSet<>(pending.keySet());
        }
    }

    /** Runs every waiting action now, then tells the listeners. */
    public void applyChanges() {
        // The queue is emptied before anything runs, so actions queued meanwhile wait for the next
        // apply.
        for (Runnable action : takeAll()) {
            action.run();
        }
        javax.swing.event.ChangeEvent event = new javax.swing.event.ChangeEvent(this);
        // Listeners are told even when nothing was waiting.
        for (javax.swing.event.ChangeListener listener : changeListeners) {
            listener.stateChanged(event);
        }
    }

    private final List<javax.swing.event.ChangeListener> changeListeners = new CopyOnWriteArrayList<>();

    /** Adds a listener told each time the waiting changes have been applied. */
    public void addListener(@NonNull javax.swing.event.ChangeListener listener) {
        // A listener is kept once; adding it again does nothing.
        if (!changeListeners.contains(listener)) {
            changeListeners.add(listener);
        }
    }

    /** Runs the actions waiting for target when enabled is set, keeps them waiting otherwise. */
    public void apply(@NonNull Object target, boolean enabled) {
        // Disabled leaves the target's actions queued for a later call.
        if (!enabled) {
            return;
        }
        List<Runnable> actions;
        synchronized (pending) {
            actions = pending.remove(target);
        }
        if (actions != null) {
            actions.forEach(Runnable::run);
        }
    }

    /** Applies the waiting changes unless the registry is suspended or building. */
    public void refresh() {
        // During a build, queued actions wait for it instead of running here.
        if (!suspended && !busy) {
            applyChanges();
        }
    }

    /** The patch mode changed: what was built no longer matches the projects. */
    public void patchModeChanged() {
        buildStale = true;
        publishedPath = null;
    }

    public boolean isSuspended() {
        return suspended;
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    /** True when no build is running and a project is open. */
    public boolean isReady() {
        return !busy && !projects.isEmpty();
    }

    private List<Runnable> takeAll() {
        synchronized (pending) {
            List<Runnable> all = new ArrayList<>();
            pending.values().forEach(all::addAll);
            pending.clear();
            return all;
        }
    }

    // ---------------------------------------------------------------- build

    /**
     * Runs the waiting actions in the background, one after the other, into the build directory.
     *
     * @param progress where the build reports, null for a new task reporter
     * @return SUCCESS when every action ran, ABORT when cancelled, SKIPPED when there was nothing to build
     */
    @NonNull
    public synchronized CompletableFuture<PublishResult> build(@Nullable DataSource2 progress) {
        // The method lock and this flag allow only one build at a time; a second call gets
        // SKIPPED.
        if (busy) {
            return CompletableFuture.completedFuture(PublishResult.SKIPPED);
        }
        List<Object> targets = new ArrayList<>();
        List<Runnable> actions = new ArrayList<>();
        // targets and actions stay parallel: targets.get(i) is the target of actions.get(i), which
        // requeue needs.
        synchronized (pending) {
            pending.forEach((target, list) -> list.forEach(action -> {
                targets.add(target);
                actions.add(action);
            }));
            pending.clear();
        }
        // With nothing queued, a stale build still runs (with no actions) so it can clear the
        // stale flag.
        if (actions.isEmpty() && !buildStale) {
            return CompletableFuture.completedFuture(PublishResult.SKIPPED);
        }
        // Set before the task is handed to the worker, so a call arriving meanwhile is skipped.
        busy = true;
        cancelling = false;
        DataSource2 reporter = progress != null ? progress : createTask(ActionRegistry.class.getSimpleName());
        return CompletableFuture.supplyAsync(() -> {
            int done = 0;
            try {
                // Makes sure the directory exists before the first action runs.
                getBuildDirectory();
                for (int i = 0; i < actions.size(); i++) {
                    // Checked before each action only, so the action already running always
                    // finishes.
                    if (cancelling) {
                        return PublishResult.ABORT;
                    }
                    // Set before run, so an action that throws counts as done and is not requeued.
                    // Five actions, cancel seen before the third: done is 2, and actions 3 to 5
                    // are requeued.
                    done = i + 1;
                    actions.get(i).run();
                    // Percent of actions run: after 2 of 8 it reports 25.
                    reporter.setProgress(100f * (i + 1) / actions.size());
                }
                // Only a run that reached every action clears the stale flag.
                buildStale = false;
                return PublishResult.SUCCESS;
            } finally {
                // A cancelled or failed build puts its unrun actions back.
                if (done < actions.size()) {
                    requeue(targets, actions, done);
                }
                // Cleared after requeueing, so a build started next sees the requeued actions.
                busy = false;
                cancelling = false;
                reporter.close();
            }
        }, worker);
    }

    private void requeue(List<Object> targets, List<Runnable> actions, int from) {
        synchronized (pending) {
            Map<Object, List<Runnable>> rest = new LinkedHashMap<>();
            // Unrun actions go first. Actions queued for the same target during the build follow
            // them, and targets with unrun actions come before the other waiting targets.
            for (int i = from; i < actions.size(); i++) {
                rest.computeIfAbsent(targets.get(i), k -> new ArrayList<>()).add(actions.get(i));
            }
            rest.forEach((target, list) -> {
                List<Runnable> later = pending.remove(target);
                if (later != null) {
                    list.addAll(later);
                }
            });
            // The remaining waiting targets keep their order after the requeued ones.
            rest.putAll(pending);
            pending.clear();
            pending.putAll(rest);
        }
        buildStale = true;
    }

    public boolean isBusy() {
        return busy;
    }

    public boolean isCancelling() {
        return cancelling;
    }

    /** Asks the running build to stop after its current action. */
    public void cancel() {
        // Ignored when no build runs, so it can't stop the next one.
        if (busy) {
            cancelling = true;
        }
    }

    /**
     * Stops the running build.
     *
     * @param cancel ask the build to stop after its current action
     * @param wait wait until it stopped
     * @param parent where to tell the user when the build doesn't stop, may be null
     */
    public void shutdown(boolean cancel, boolean wait, @Nullable Component parent) {
        if (cancel) {
            cancel();
        }
        // Without wait, or with no build running, this returns at once.
        if (!wait || !busy) {
            return;
        }
        // The worker has one thread, so this empty task runs only after the running build ends;
        // waiting on it waits for the build.
        CompletableFuture<Void> drained = CompletableFuture.runAsync(() -> { }, worker);
        try {
            // Waits at most 30 seconds; a timeout, interrupt or failure is logged and, with a
            // parent, shown.
            drained.get(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            Log.logger.error(Log.stackTrace(e));
            if (parent != null) {
                JOptionPane.showMessageDialog(parent, e.toString(), "", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /** Forgets the build state: drops the waiting actions. */
    public void reset() {
        synchronized (pending) {
            pending.clear();
        }
        cancelling = false;
        buildStale = true;
    }

    /** The directory builds are written to, made on first use. */
    @NonNull
    public synchronized Path getBuildDirectory() {
        // Also made again when the directory was deleted.
        if (buildDirectory == null || !Files.isDirectory(buildDirectory)) {
            try {
                buildDirectory = Files.createTempDirectory(ActionRegistry.class.getSimpleName());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return buildDirectory;
    }

    @Nullable
    public Path getPublishedPath() {
        return publishedPath;
    }

    public void setPublishedPath(@Nullable Path publishedPath) {
        this.publishedPath = publishedPath;
    }

    // ---------------------------------------------------------------- reporters

    /** A reporter that writes the job's progress and messages to the log. */
    @NonNull
    public DataSource2 createSource(@NonNull String title) {
        DataSource2 source = new ProgressLogger(false, title);
        source.setTitle(title);
        return source;
    }

    /** A reporter for a background job, as {@link #createSource}. */
    @NonNull
    public DataSource2 createTask(@NonNull String title) {
        return createSource(title);
    }
}
