package app.core;

import java.nio.file.Path;
import java.util.Objects;

import annotations.NonNull;

/**
 * The key a tile's data is cached under: the request that reads the tile's file. Two keys for the same file
 * read the same way are equal, so that the cache keeps one source for both.
 */
public final class DockTitle extends LayerRegistry {

    @NonNull
    private final DockUi<Path> request;

    /**
     * Both arguments are checked here, because the request accepts a null key and a null file
     * would only show up later in equals or hashCode.
     */
    public DockTitle(@NonNull FileKind kind, @NonNull Path file) {
        this.request = new DockUi<>(Objects.requireNonNull(kind), Objects.requireNonNull(file));
    }

    /** The request the tile's data is read through. */
    @NonNull
    public DockUi<Path> getRequest() {
        return request;
    }

    /** The file the data is read from. */
    @NonNull
    public Path getFile() {
        return request.getData();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Equality and hash come from the request alone. Such a request never has fallbacks, so
        // keys match exactly when kind and file match.
        return o instanceof DockTitle other && request.equals(other.request);
    }

    @Override
    public int hashCode() {
        return request.hashCode();
    }

    @Override
    public String toString() {
        return request.toString();
    }
}
