package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A named set of progress tasks, as a task menu offers it: the tasks in the order they were added, each of which
 * can be cancelled, and a switch telling whether the set is in use.
 */
public class TaskModel {

    private final String name;

    /**
     * Copy-on-write, so cancelAll iterates a snapshot and tasks added or removed meanwhile cannot
     * break the loop.
     */
    private final List<ProgressTask> tasks = new CopyOnWriteArrayList<>();

    /**
     * Volatile, so a switch made on one thread is seen by the others.
     */
    private volatile boolean enabled = true;

    public TaskModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addTask(ProgressTask task) {
        // Null and an equal task already present are ignored, so each task is held once.
        if (task != null && !tasks.contains(task)) {
            tasks.add(task);
        }
    }

    public boolean removeTask(ProgressTask task) {
        return tasks.remove(task);
    }

    /** The tasks, in the order they were added. */
    public List<ProgressTask> getTasks() {
        // A copy, so callers cannot change the set through the returned list.
        return new ArrayList<>(tasks);
    }

    /** Cancels every task of the set. */
    public void cancelAll() {
        for (ProgressTask task : tasks) {
            task.cancelTask();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String toString() {
        return name;
    }
}
