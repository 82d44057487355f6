package unnamed;

import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * A job over a folder (or a task file): the task of the given type that works on the folder's tree, the bounds of
 * what the job covers and its progress in percent. Listeners hear of every change of the progress.
 *
 * @param <T> the type of the job's task
 */
public class Job<T extends BaseTask> {

    /** The type of the job's task. */
    public final Class<? extends T> elementType;

    /** The bounds of what the job covers, null until known. */
    public BoundingBox2 bounds;

    private final Path path;
    private T task;
    private volatile float progress;
    private long timestamp;
    private final List<Consumer<Float>> progressListeners = new CopyOnWriteArrayList<>();

    /**
     * @param elementType the type of the job's task
     * @param path        the job's folder or task file, may be null for a job that has none yet
     */
    public Job(Class<? extends T> elementType, Path path) {
        this.elementType = elementType;
        this.path = path;
    }

    /** The job's folder or task file. */
    public Path getPath() {
        return path;
    }

    /** The job's task, null until it is loaded or set. */
    public T getTask() {
        return task;
    }

    /** The task the job produced: its task. */
    public T getResult() {
        return task;
    }

    /** The task at the root of the job's tree. */
    public T getRoot() {
        return task;
    }

    public void setTask(T task) {
        this.task = task;
    }

    /**
     * Makes the job's task if it has none: a new task of the job's type, made by its constructor without arguments.
     *
     * @return true if the job has a task afterwards
     * @throws IllegalStateException if the type has no such constructor or it fails
     */
    public boolean load() {
        if (task != null) {
            return true;
        }
        if (elementType == null || Modifier.isAbstract(elementType.getModifiers())) {
            return false;
        }
        try {
            Constructor<? extends T> constructor = elementType.getDeclaredConstructor();
            constructor.setAccessible(true);
            task = constructor.newInstance();
            return true;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot make a task of " + elementType.getName(), e);
        }
    }

    /** The name shown for the job: its folder's name, else its task type's. */
    public String getDisplayName() {
        if (path != null && path.getFileName() != null) {
            return path.getFileName().toString();
        }
        return elementType != null ? elementType.getSimpleName() : String.valueOf(task);
    }

    /** Writes the tiles of the task's tree down to the given depth (nothing without a task). */
    public void print(PrintWriter out, int depth) {
        if (task != null) {
            task.print(out, depth);
        }
    }

    /** Progress of the job in percent. */
    public float getProgress() {
        return progress;
    }

    /** Sets the progress (in percent) and tells the listeners. */
    public void setProgress(float progress) {
        this.progress = progress;
        for (Consumer<Float> listener : progressListeners) {
            listener.accept(progress);
        }
    }

    /** Adds a listener to the progress; null is ignored. */
    public void addProgressListener(Consumer<Float> listener) {
        if (listener != null) {
            progressListeners.add(listener);
        }
    }

    /** When the job was started, in milliseconds since the epoch. */
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return getDisplayName();
    }
}
