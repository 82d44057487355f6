package app.graphics;

import java.nio.file.Path;
import java.util.Objects;

/**
 * Where a resource is read from: the kind of source and the path in it. Used as a cache key.
 */
public final class Location implements CacheKey2 {

    private final SourceKind kind;
    private final Path path;

    private Location(SourceKind kind, Path path) {
        this.kind = Objects.requireNonNull(kind);
        this.path = Objects.requireNonNull(path);
    }

    /** @return the location of a path in a kind of source */
    public static Location of(SourceKind kind, Path path) {
        return new Location(kind, path);
    }

    public SourceKind getKind() {
        return kind;
    }

    public Path getPath() {
        return path;
    }

    /** True for a file of the file system; false for a resource of the application package. */
    public boolean isFile() {
        // Any kind other than APP_PACKAGE counts as a file, so a new SourceKind is treated as a
        // file unless it is excluded here.
        return kind != SourceKind.APP_PACKAGE;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof Location))
            return false;
        Location other = (Location) o;
        // Both fields are non-null from the constructor, so path.equals needs no null check. The
        // enum kinds compare by identity.
        return kind == other.kind && path.equals(other.path);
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
