package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.LongSupplier;

/**
 * A job over a folder (or a task file): the task of the given type that works on the folder's tree, the bounds of
 * what the job covers and its progress in percent. Listeners hear of every change of the progress.
 *
 * @param <T> the type of the job's task
 */
public class Job<T extends BaseTask> {

    /** The mode of a job that writes an index: entry headers followed by the entries' data. */
    public static final int INDEX_MODE = 1;

    /** The type of the job's task. */
    public final Class<? extends T> elementType;

    /** The bounds of what the job covers, null until known. */
    public BoundingBox2 bounds;

    /** The level of the tree the job works on (the deepest one found while the tree is walked). */
    public int level;

    /** The number of levels the job works through. */
    public int maxLevel;

    /** What the job writes: {@link #INDEX_MODE} for an index, 0 before it is set. */
    public int indexMode;

    /** The number of entries of the index. */
    public int entryCount;

    /** The headers of the index's entries, written before their data. */
    public ByteArrayOutputStream headerStream;

    /** Where the entries' data starts in the index. */
    public long dataOffset;

    /** Writes the entries' data and returns how many bytes it wrote. */
    public LongSupplier dataWriter;

    /** The settings of the conversion the job runs, null for a job that runs none. */
    public ConvertOptions settings;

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

    /**
     * @param elementType the type of the job's task
     * @param path        the job's folder or task file, may be null for a job that has none yet
     * @param settings    the settings of the conversion the job runs
     */
    public Job(Class<? extends T> elementType, Path path, ConvertOptions settings) {
        this(elementType, path);
        this.settings = settings;
    }

    /**
     * The file the job's header goes to: the header file of the settings' point format in their output folder.
     *
     * @throws IllegalStateException if the job has no settings with an output folder and a point format
     */
    public java.io.File getHeaderFile() {
        if (settings == null || settings.outputPath == null || settings.pointFormat == null) {
            throw new IllegalStateException("the job has no output folder or point format");
        }
        return settings.outputPath.resolve(settings.pointFormat.getFormat().getHeaderFileName()).toFile();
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

    /** Makes the job's folder if it has one and it is missing. */
    public void prepare() {
        if (path == null) {
            return;
        }
        try {
            Files.createDirectories(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Opens the job: its folder is made if missing and its task loaded. */
    public void open() {
        prepare();
        load();
    }

    /** Looks at the job's folder for its task: loads the task if the folder is there. */
    public boolean scan() {
        return path != null && Files.exists(path) && load();
    }

    /** Whether the job has no tree yet: no task, or a task without a tree. */
    public boolean isEmpty() {
        return task == null || task.getRootNode() == null;
    }

    /** Whether the walk of the tree found levels below the root. */
    public boolean hasLevels() {
        return level > 0;
    }

    /** Marks every level as done: the job stands at its last level, its progress at 100. */
    public void finishLevels() {
        level = maxLevel;
        setProgress(100f);
    }

    /** Starts the job: its time is now (unless set before) and its progress 0. */
    public void begin() {
        if (timestamp == 0) {
            timestamp = System.currentTimeMillis();
        }
        setProgress(0f);
    }

    /** Ends the job: its progress is 100. */
    public void finish() {
        setProgress(100f);
    }

    /** Ends the job for good: its listeners hear no more of it. */
    public void shutdown() {
        progressListeners.clear();
    }

    /**
     * Checks that the index can be written: the job is in index mode and has its entry headers.
     *
     * @throws IllegalStateException if it is not or has none
     */
    public void prepareIndex() {
        if (indexMode != INDEX_MODE || headerStream == null) {
            throw new IllegalStateException("the job has no index to write");
        }
    }

    /**
     * Writes the job's index: the entry headers, then the entries' data (by the data writer); the progress goes to
     * the listener (50 after the headers, 100 at the end).
     *
     * @return the number of bytes written
     */
    public long write(OutputStream out, Consumer<Float> progress) throws IOException {
        long written = 0;
        if (headerStream != null) {
            headerStream.writeTo(out);
            written += headerStream.size();
        }
        if (progress != null) {
            progress.accept(50f);
        }
        if (dataWriter != null) {
            written += dataWriter.getAsLong();
        }
        out.flush();
        if (progress != null) {
            progress.accept(100f);
        }
        return written;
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
