package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

/**
 * File and folder helpers, and one shared thread pool per drive so that work on the same drive
 * shares its threads.
 */
public final class PathUtil {

    /**
     * Keyed by drive root. Pools are made on first use, and nothing in this class shuts one down
     * or removes it, so the map only grows with the drives seen.
     */
    private static final Map<Path, ExecutorService> EXECUTORS = new ConcurrentHashMap<>();

    private PathUtil() {}

    public static File fileFromPath(final String path) {
        return Paths.get(path).toFile();
    }

    public static File plainFileNamed(final String path) {
        return new File(path);
    }

    /** A plain java.io.File for the same path, whatever File subclass is given. */
    public static File plainFile(final File file) {
        return new File(file.getPath());
    }

    /**
     * The pool for the drive that holds path (its root; a relative path counts as the current
     * drive). The same drive always gets the same pool. Its threads are daemons.
     */
    public static ExecutorService executorFor(final Path path) {
        final Path root = driveOf(path);
        // computeIfAbsent on the concurrent map makes at most one pool per root, even when several
        // threads ask at once. There is one thread per processor, and at least one.
        return EXECUTORS.computeIfAbsent(root, r -> Executors.newFixedThreadPool(
                Math.max(1, Runtime.getRuntime().availableProcessors()), task -> {
                    final Thread t = new Thread(task);
                    // Daemon threads do not keep the JVM alive, so queued work that has not
                    // finished is dropped when the program exits.
                    t.setDaemon(true);
                    return t;
                }));
    }

    /** The number of drives that have a pool. */
    public static int driveCount() {
        return EXECUTORS.size();
    }

    private static Path driveOf(final Path path) {
        // toAbsolutePath resolves a relative path against the current directory, so it gets that
        // drive's root. A null path, or one with no root, falls back to the current directory's
        // root.
        final Path root = path == null ? null : path.toAbsolutePath().getRoot();
        return root != null ? root : Paths.get("").toAbsolutePath().getRoot();
    }

    public static void createDirectories(final Path dir) {
        try {
            Files.createDirectories(dir);
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Creates the folder if missing; with clear, also empties an existing one. */
    public static void prepareDirectory(final Path dir, final boolean clear) {
        // Only the children are deleted, so the folder itself stays. A path that is not a folder
        // is not cleared.
        if (clear && Files.isDirectory(dir)) {
            try (Stream<Path> children = Files.list(dir)) {
                children.forEach(child -> deletePath(child, true));
            } catch (final IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        createDirectories(dir);
    }

    /**
     * Deletes a file or an empty folder; with recursive, a folder and everything in it. A missing
     * path is left as it is.
     */
    public static void deletePath(final Path path, final boolean recursive) {
        try {
            if (recursive && Files.isDirectory(path)) {
                try (Stream<Path> all = Files.walk(path)) {
                    // A child path sorts after its parent, so reverse order deletes a folder's
                    // contents before the folder, and each folder is empty when its turn comes.
                    for (final Path p : (Iterable<Path>) all.sorted(Comparator.reverseOrder())::iterator) {
                        Files.deleteIfExists(p);
                    }
                }
            } else {
                // Without recursive, a non-empty folder makes deleteIfExists throw, which comes
                // out as UncheckedIOException.
                Files.deleteIfExists(path);
            }
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
