package app.core;

import java.nio.file.Path;
import java.util.Objects;

/**
 * Where a text resource is read from: the kind of source and the path in it. Used as a cache key: two keys of the
 * same kind and path find the same text.
 */
public final class TextResourceKey extends LayerRegistry {

    private final FileKind kind;
    private final Path path;

    private TextResourceKey(FileKind kind, Path path) {
        this.kind = Objects.requireNonNull(kind);
        this.path = Objects.requireNonNull(path);
    }

    public static TextResourceKey of(FileKind kind, Path path) {
        return new TextResourceKey(kind, path);
    }

    public FileKind getKind() {
        return kind;
    }

    public Path getPath() {
        return path;
    }

    /** True for a text read from a file on disk, whose readers are counted; packaged texts are not. */
    public boolean isCounted() {
        // Only GENERIC counts readers; APP_PACKAGE keys never do.
        return kind == FileKind.GENERIC;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // instanceof is enough here since the class is final.
        if (!(other instanceof TextResourceKey)) {
            return false;
        }
        TextResourceKey key = (TextResourceKey) other;
        // Kinds are enum constants, so == compares them.
        return kind == key.kind && path.equals(key.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(kind, path);
    }

    @Override
    public String toString() {
        return kind + ":" + path;
    }
}
