/*
 * Holds one sub-cache that maps a tile's request to a FileSource, created from the tile on first
 * use. getSize returns a constant 1 GiB, which places computeTimeout in its top band, so entries
 * always get the full timeout.
 */
package app.core;

import java.util.concurrent.TimeUnit;

import annotations.NonNull;
import unnamed.TileNode;

public class OpenClCache extends AbstractCache {

    @NonNull
    private final ObjectCache<DockTitle, FileSource> pixelCache;

    protected OpenClCache() {
        super("OpenCL", defaultTimeoutMillis, TimeUnit.MILLISECONDS);
        pixelCache = register(new ObjectCache<>(DockTitle.class, FileSource.class));
    }

    public FileSource getOrCreate(TileNode tile) {
        return pixelCache.getItems().computeIfAbsent(tile.toRequest(), k -> FileSource.create(tile));
    }

    @Override
    public long getSize() {
        return 1073741824L;
    }
}
