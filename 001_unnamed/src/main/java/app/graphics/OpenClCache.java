/*
 * Caches one FileImageSource per read task of a DataNode2 under the ManagedCache cleanup, named
 * OpenCL and using the default timeout.
 */
package app.graphics;

import java.util.concurrent.TimeUnit;

import annotations.NonNull;
import unnamed.DataNode2;

public class OpenClCache extends ManagedCache {

    protected OpenClCache() {
        super("OpenCL", defaultTimeout, TimeUnit.MILLISECONDS);
    }

    @NonNull
    private final CacheEntry<Task, FileImageSource> cache = register(new CacheEntry<>(Task.class, FileImageSource.class));

    public FileImageSource getTexture(DataNode2 b) {
        // A new read task is made on each call, and a source is built from the node only when no
        // equal task is already a key.
        return cache.getEntries().computeIfAbsent(b.createReadTask(), k -> FileImageSource.of(b));
    }

    @Override
    public long memoryLimit() {
        return 1073741824L; // fixed, so entries are kept for the full budget
    }
}
