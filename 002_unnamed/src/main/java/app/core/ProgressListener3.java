package app.core;

import java.nio.file.Path;
import java.util.Objects;

import annotations.NonNull;
import annotations.Nullable;

/**
 * The key of a texture in the image cache: the image it is made from (its request, pixel format and
 * part). Two keys of the same image are equal, so that the cache makes one texture for both.
 */
public final class ProgressListener3 extends LayerRegistry {

    @NonNull
    private final AppDataLocation image;

    /**
     * Private, so keys are made only through the of() factories.
     */
    private ProgressListener3(@NonNull AppDataLocation image) {
        this.image = Objects.requireNonNull(image);
    }

    /** The texture of the image that key names. */
    @NonNull
    public static ProgressListener3 of(@NonNull AppDataLocation key) {
        return new ProgressListener3(key);
    }

    /** The texture of the part bounds (all of it when null) of the data source's image, in mode. */
    @NonNull
    public static ProgressListener3 of(@NonNull DockUi<?> source, @Nullable BlendMode mode, @Nullable IntTuple4 bounds) {
        return new ProgressListener3(AppDataLocation.of(source, mode, bounds));
    }

    /** The texture of the part bounds (all of it when null) of the image in file. */
    @NonNull
    public static ProgressListener3 of(@NonNull FileKind kind, @NonNull Path file, @Nullable IntTuple4 bounds) {
        // A file texture always uses BlendMode.ANY; only kind, file and bounds vary.
        return new ProgressListener3(AppDataLocation.of(kind, file, BlendMode.ANY, bounds));
    }

    /** The key of the image the texture is made from. */
    @NonNull
    public AppDataLocation getImageKey() {
        return image;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof ProgressListener3 other && image.equals(other.image);
    }

    @Override
    public int hashCode() {
        // Depends only on the image key, so equal keys hash alike. 31h + 7 never equals h (30h is
        // even, -7 odd), so it never collides with its own image key's hash.
        return image.hashCode() * 31 + 7;
    }

    @Override
    public String toString() {
        return "texture:" + image;
    }
}
