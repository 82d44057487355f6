package unnamed;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

/**
 * One job of a batch: where and from what a profile is built, where its results go, and whether it
 * was cancelled or is done.
 */
public class WorkItem {

    /** State of the application the job was started from. */
    public AppState appState;
    /** Geometry the job works on. */
    public Geometry2 geometry;
    /** Scene elements hit at the seed point. */
    @SuppressWarnings("rawtypes")
    public List hitElements;
    /** Point the job starts from. */
    public geometry.Point3dExt seedPoint;
    /** Whether elements other than the hit ones are included. */
    public boolean includeOthers;
    /** Number of levels to build. */
    public int levelCount;
    /** Folder of the job's working files. */
    public Path jobDir;
    /** Folder of the job's results, or null. */
    public Path outputPath;
    /** Format of the labels of the results; blank for none. */
    public String labelFormat;
    /** Options of the job's task. */
    public Object options;

    /**
     * Written by cancel() and read by other threads, hence volatile. Nothing here clears it once
     * set.
     */
    private volatile boolean cancelled;
    /**
     * Volatile for the same reason as cancelled. Nothing here clears it once set.
     */
    private volatile boolean done;

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isDone() {
        return done;
    }

    public void markDone() {
        done = true;
    }

    /** Deletes the job's output folder and everything in it; false when some of it could not be deleted. */
    public boolean deleteOutput() {
        // A null or missing folder counts as already deleted.
        if (outputPath == null || !Files.exists(outputPath)) {
            return true;
        }
        // try-with-resources closes the directory handles that Files.walk keeps open.
        try (Stream<Path> paths = Files.walk(outputPath)) {
            boolean ok = true;
            // In reverse order a path sorts after its parent, so files go before their folders and
            // each folder is empty when deleted.
            for (Path p : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
                try {
                    // One failure does not stop the rest; it only makes the result false.
                    Files.delete(p);
                } catch (IOException e) {
                    Log.logger.warn("Cannot delete " + p + ": " + e.getMessage());
                    ok = false;
                }
            }
            return ok;
        } catch (IOException e) {
            Log.logger.warn("Cannot list " + outputPath + ": " + e.getMessage());
            return false;
        }
    }
}
