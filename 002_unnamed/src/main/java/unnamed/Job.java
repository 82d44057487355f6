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

    /**
     * Adds to the record layout the fields of the attribute set: a source id of {@code attributeSetCode} bytes, none
     * for 0.
     */
    public static void configure(RecordList format, int attributeSetCode) {
        // No format, or a code of 0 or below, adds nothing; e.g. code 2 adds an unsigned 2-byte
        // source id field.
        if (format != null && attributeSetCode > 0) {
            format.add(new RecordItem(ItemKind3.SOURCE_ID, attributeSetCode, FieldKind.UNSIGNED, Options.DEFAULT, null));
        }
    }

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
    private FormatFilter format;
    /**
     * Never null: apply turns null into identity.
     */
    private geometry.Matrix4dExt transform = identity();
    private TileNode reference;
    private TreeClass treeClass;
    /**
     * Volatile so other threads read the latest progress.
     */
    private volatile float progress;
    private long timestamp;
    /**
     * Copy-on-write so listeners can be added while progress is being reported.
     */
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
     * A job derived from another one: it takes the source's settings and transform, unless it has none.
     *
     * @param task   the job's task, null to make it when the job is loaded
     * @param format the format the job writes
     * @param path   the job's folder
     * @param source the job this one is derived from, may be null
     */
    public Job(Class<? extends T> elementType, T task, FormatFilter format, Path path, Job<T> source) {
        this(elementType, path);
        this.task = task;
        this.format = format;
        if (source != null) {
            this.settings = source.settings;
            // The transform is copied, so the two jobs don't share it; the settings object is
            // shared.
            this.transform = new geometry.Matrix4dExt(source.transform);
        }
    }

    /** The format the job writes, null if not set. */
    public FormatFilter getFormat() {
        return format;
    }

    /** The settings of the conversion the job runs, null for a job that runs none. */
    public ConvertOptions getSettings() {
        return settings;
    }

    /** Takes the settings as the job's. */
    public void apply(ConvertOptions settings) {
        this.settings = settings;
    }

    /** The transform of the job's points into the world: identity unless set. */
    public geometry.Matrix4dExt getTransform() {
        return transform;
    }

    /** Takes a copy of the transform as the job's; null stands for identity. */
    public void apply(geometry.Matrix4dExt transform) {
        // Copied so the caller's later changes don't alter the job.
        this.transform = transform != null ? new geometry.Matrix4dExt(transform) : identity();
    }

    /**
     * Sets up the tree the job writes: its transform, the tile it is built after and the class of the tree.
     */
    public void configure(geometry.Matrix4dExt transform, TileNode reference, TreeClass treeClass) {
        apply(transform);
        this.reference = reference;
        this.treeClass = treeClass;
    }

    /** The tile the job's tree is built after, null if none. */
    public TileNode getReference() {
        return reference;
    }

    public TreeClass getTreeClass() {
        return treeClass;
    }

    /** The bytes a point takes at the given level: the point size of the settings' format (0 without one). */
    public Entry getEntry(int level) {
        // The level is only carried along; the size doesn't depend on it.
        int size = settings != null && settings.pointFormat != null ? settings.pointFormat.getPointSize() : 0;
        return new Entry(level, size);
    }

    /**
     * Writes the job's header to its header file: the bounds, the points a tile holds, the levels done.
     *
     * @throws java.io.UncheckedIOException if the header can't be written
     * @throws IllegalStateException        if the job has no output folder or point format
     */
    public void save() {
        // The header records the number of levels and the level reached.
        Header header = new Header();
        header.put("levels", maxLevel);
        header.put("level", level);
        // getHeaderFile runs before anything is written and throws IllegalStateException without
        // settings, output folder or point format; an existing header file is overwritten.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(getHeaderFile())) {
            HeaderWriter.write(bounds, out, settings.granularity, ScanFormat.FLAT, settings, header);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static geometry.Matrix4dExt identity() {
        geometry.Matrix4dExt m = new geometry.Matrix4dExt();
        m.setIdentity();
        return m;
    }

    /** The bytes a point takes at one level of a job's tree. */
    public static final class Entry {

        private final int level;
        private final int count;

        public Entry(int level, int count) {
            this.level = level;
            this.count = count;
        }

        public int getLevel() {
            return level;
        }

        /** Bytes of one point. */
        public int getCount() {
            return count;
        }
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
        // A missing or abstract type can't be made, so false instead of an exception.
        if (elementType == null || Modifier.isAbstract(elementType.getModifiers())) {
            return false;
        }
        try {
            Constructor<? extends T> constructor = elementType.getDeclaredConstructor();
            // Allows a non-public no-argument constructor.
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
        // The folder is made first; if that throws UncheckedIOException, no task is loaded.
        load();
    }

    /** Looks at the job's folder for its task: loads the task if the folder is there. */
    public boolean scan() {
        // No path or a missing folder leaves the task unloaded; load may still throw
        // IllegalStateException.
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
        // The level is set before the progress, so listeners at 100 see the last level.
        level = maxLevel;
        setProgress(100f);
    }

    /** Starts the job: its time is now (unless set before) and its progress 0. */
    public void begin() {
        // A time set earlier is kept when begin runs again.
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
        // Only the listeners go; progress can still be set afterwards.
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
        // Without headers or a data writer those parts are skipped, and 50 and 100 are still
        // reported.
        if (headerStream != null) {
            headerStream.writeTo(out);
            // Header bytes come from the buffer; data bytes are whatever the writer reports.
            written += headerStream.size();
        }
        if (progress != null) {
            progress.accept(50f);
        }
        if (dataWriter != null) {
            written += dataWriter.getAsLong();
        }
        // Flushes but leaves the stream open for the caller.
        out.flush();
        if (progress != null) {
            progress.accept(100f);
        }
        return written;
    }

    /** The name shown for the job: its folder's name, else its task type's. */
    public String getDisplayName() {
        // getFileName is null for a root path, which then falls back to the type name; e.g. a
        // folder /data/jobA shows "jobA".
        if (path != null && path.getFileName() != null) {
            return path.getFileName().toString();
        }
        // Gives "null" when there is neither a type nor a task.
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
        // Listeners run on the caller's thread in the order added; one added twice is told twice.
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
