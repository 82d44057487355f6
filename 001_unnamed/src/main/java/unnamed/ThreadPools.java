package unnamed;

import java.nio.file.Path;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Single-thread executors for disk input and output. Each one reserves a thread, which is left out
 * of the threads that compute.
 */
public final class ThreadPools {

    private static final AtomicInteger RESERVED = new AtomicInteger();

    private ThreadPools() {
    }

    /** A new single-thread executor for reading or writing the disk that holds path. */
    public static ExecutorService forPath(Path path) {
        // Only ever incremented, so the count covers executors created, including ones already
        // shut down.
        int n = RESERVED.incrementAndGet();
        // For example "disk-3 /data"; just "disk-3" for a null path.
        String name = "disk-" + n + (path == null ? "" : " " + path);
        return Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, name);
            // Daemon, so an idle executor does not keep the JVM running; queued work can be lost
            // at exit.
            t.setDaemon(true);
            return t;
        });
    }

    /** Number of threads reserved by the disk executors created so far. */
    public static int getReservedThreads() {
        return RESERVED.get();
    }
}
