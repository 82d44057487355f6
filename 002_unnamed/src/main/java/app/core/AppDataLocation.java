package app.core;

import java.nio.file.Path;
import java.util.Objects;

import annotations.NonNull;
import annotations.Nullable;

/**
 * The key of an image in the image cache: the request its data is read through, the pixel format the
 * image is brought to and the part of it that is wanted. Two locations of the same request, mode and
 * part are equal, so that the cache keeps one image for both.
 */
public final class AppDataLocation extends LayerRegistry {

    /** The request the image data is read through. */
    @NonNull
    public final DockUi<?> key;
    /** The same request as {@link #key}, under the name the texture keys use. */
    @NonNull
    public final DockUi<?> source;
    @NonNull
    private final BlendMode blendMode;
    @Nullable
    private final IntTuple4 options;

    private AppDataLocation(@NonNull DockUi<?> key, @Nullable BlendMode blendMode, @Nullable IntTuple4 options) {
        this.key = Objects.requireNonNull(key);
        // source is the same object as key, so code reading either field sees one request.
        this.source = key;
        // A null mode is stored as ANY, so keys made with null and with ANY are equal.
        this.blendMode = blendMode == null ? BlendMode.ANY : blendMode;
        this.options = options;
    }

    @NonNull
    public static AppDataLocation of(@NonNull DockUi<?> key, @Nullable BlendMode blendMode, @Nullable IntTuple4 options) {
        return new AppDataLocation(key, blendMode, options);
    }

    @NonNull
    public static AppDataLocation of(@NonNull FileKind kind, @NonNull Path file, @Nullable BlendMode blendMode,
            @Nullable IntTuple4 options) {
        return new AppDataLocation(new DockUi<Path>(kind, file), blendMode, options);
    }

    /** The whole image of file, as it is read. */
    @NonNull
    public static AppDataLocation of(@NonNull FileKind kind, @NonNull Path file) {
        return of(kind, file, BlendMode.ANY, null);
    }

    /**
     * The whole image a selector selects, in blendMode. Selected images are made in memory, so the request's
     * loader is an in-memory one named by the selector. A locked selector is kept as the key as it is; an
     * unlocked one is copied, so that later changes to it don't change the key.
     */
    @NonNull
    public static AppDataLocation create(@NonNull Selector<?> selector, @Nullable BlendMode blendMode, boolean locked) {
        Selector<?> keySelector = locked ? selector : selector.copy();
        Loader2<Selector<?>> loader = (cache, key, args) -> new RamSource(cache, key, args);
        return new AppDataLocation(new DockUi<>(loader, keySelector), blendMode, null);
    }

    @NonNull
    public BlendMode getBlendMode() {
        return blendMode;
    }

    /** The part of the image that is wanted, null for all of it. */
    @Nullable
    public IntTuple4 getOptions() {
        return options;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AppDataLocation other)) {
            return false;
        }
        // equals and hashCode use the same three fields, which cache lookups rely on. source is
        // left out because it is key, and options may be null.
        return key.equals(other.key) && blendMode == other.blendMode && Objects.equals(options, other.options);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, blendMode, options);
    }

    @Override
    public String toString() {
        // The options part is left out when the whole image is wanted.
        return key + "/" + blendMode + (options == null ? "" : "/" + options);
    }
}
