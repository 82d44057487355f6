package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;

/**
 * The locator node of a block file: it ties the file to the entity it stores data for and to the directory the
 * entity's cached files are kept in.
 */
public class Locator extends TypedNode {

    /** Where the media a locator names lie: a path, resolved once it exists. */
    public static final class Location {
        @Nullable2
        private Path path;

        public Location(@Nullable2 Path path) {
            this.path = path;
        }

        @Nullable2
        public Path getPath() {
            return path;
        }

        public void setPath(@Nullable2 Path path) {
            this.path = path;
        }

        /** Whether the path is set and exists. */
        public boolean isResolved() {
            // The file system is checked on every call, so a path deleted later reads as
            // unresolved.
            return path != null && Files.exists(path);
        }

        @Override
        public String toString() {
            return String.valueOf(path);
        }
    }

    @NonNull
    private final CacheOwner owner;
    @NonNull
    private final Location location;

    public Locator(@NonNull CacheOwner owner) {
        super(NodeType2.LOCATOR);
        this.owner = Objects.requireNonNull(owner);
        // The owner's storage directory may be null, and Location accepts that as unresolved.
        this.location = new Location(owner.getStorageDirectory());
    }

    public Locator(@NonNull Locator other) {
        super(other);
        this.owner = other.owner;
        // The copy gets its own Location, so setting a path on it leaves the original's path as it
        // is.
        this.location = new Location(other.location.getPath());
    }

    @Override
    public Locator copy() {
        return new Locator(this);
    }

    @NonNull
    public CacheOwner getOwner() {
        return owner;
    }

    /** Where the media the locator names lie (at first the owner's directory). */
    @NonNull
    public Location getLocation() {
        return location;
    }

    /** The location the locator's media are read from: set it where the recorded one is not found. */
    @NonNull
    public Location getSource() {
        // This is the same object as getLocation, so setting the source path also changes the
        // location.
        return location;
    }

    /** The entity the file stores data for. */
    public Entity getEntity() {
        return owner.getEntity();
    }

    /** The directory of the entity's cached files; null when the owner names none. */
    @Nullable2
    public File getDirectory() {
        // The directory is read from the owner on every call, so a path set on the location
        // doesn't change it.
        Path directory = owner.getStorageDirectory();
        return directory == null ? null : directory.toFile();
    }
}
