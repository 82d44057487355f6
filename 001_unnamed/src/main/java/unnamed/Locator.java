package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.io.File;
import java.nio.file.Path;
import java.util.Objects;

/**
 * The locator node of a block file: it ties the file to the entity it stores data for and to the directory the
 * entity's cached files are kept in.
 */
public class Locator extends TypedNode {

    @NonNull
    private final CacheOwner owner;

    public Locator(@NonNull CacheOwner owner) {
        super(NodeType2.LOCATOR);
        this.owner = Objects.requireNonNull(owner);
    }

    public Locator(@NonNull Locator other) {
        super(other);
        this.owner = other.owner;
    }

    @Override
    public Locator copy() {
        return new Locator(this);
    }

    @NonNull
    public CacheOwner getOwner() {
        return owner;
    }

    /** The entity the file stores data for. */
    public Entity getEntity() {
        return owner.getEntity();
    }

    /** The directory of the entity's cached files; null when the owner names none. */
    @Nullable2
    public File getDirectory() {
        Path directory = owner.getStorageDirectory();
        return directory == null ? null : directory.toFile();
    }
}
