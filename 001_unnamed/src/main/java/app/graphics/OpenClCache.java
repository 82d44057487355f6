package app.graphics;

import java.util.concurrent.TimeUnit;

import annotations.NonNull;
import unnamed.ContentBlock;

public class OpenClCache extends ManagedCache {

    protected OpenClCache() {
        super("OpenCL", defaultTimeout, TimeUnit.MILLISECONDS);
    }

    @NonNull
    private final CacheEntry<GlCacheKey, FileImageSource> cache = register(new CacheEntry<>(GlCacheKey.class, FileImageSource.class));

    public FileImageSource getTexture(ContentBlock b) {
        return cache.getEntries().computeIfAbsent(b.createTask(), k -> FileImageSource.of(b));
    }

    @Override
    public long memoryLimit() {
        return 1073741824L; // fixed, so entries are kept for the full budget
    }
}
