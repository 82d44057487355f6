package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A tile of a conversion's tree whose records are kept in a file of its own: the file is named by the tile's id, in
 * the folder the tile is written to. A tile is busy while a writer holds it (see {@link BusyGuard}).
 */
public class TileEntry extends TileNode {

    /**
     * The counter is shared by all entries across threads, so ids run 0, 1, 2, … in the order
     * entries are made.
     */
    private static final AtomicLong nextId = new AtomicLong();

    /** Set while a writer holds the tile. */
    final AtomicBoolean busy = new AtomicBoolean();

    private final long id = nextId.getAndIncrement();
    private Path directory;

    public TileEntry(BoundingBox2 bounds) {
        super(bounds);
    }

    /** A tile with no bounds yet: the first of a task's tree, from which the task makes its tiles. */
    public static TileEntry createEmpty() {
        return new TileEntry(new BoundingBox2());
    }

    /** A new tile for the bounds, written to the same folder as this one. */
    public TileEntry createEntry(BoundingBox2 bounds) {
        // Null bounds give an empty box.
        TileEntry entry = new TileEntry(bounds != null ? bounds : new BoundingBox2());
        // The new tile shares this tile's folder. If this tile has no folder yet, neither does the
        // new one.
        entry.directory = directory;
        return entry;
    }

    /** The tile's number, unique among the tiles made. */
    public long getId() {
        return id;
    }

    /** The folder the tile's file is in, null until the tile is written to one. */
    public Path getDirectory() {
        return directory;
    }

    /**
     * Makes the folder the tile's records go to (if missing) the tile's folder.
     *
     * @throws UncheckedIOException if the folder can't be made
     */
    public void writeTo(Path folder) {
        try {
            // The call succeeds when the folder already exists. The folder is recorded only after
            // it exists, so a failure keeps the previous folder.
            Files.createDirectories(folder);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        this.directory = folder;
    }

    /**
     * The file of the tile's records: named by its id, in its folder.
     *
     * @throws IllegalStateException if the tile has not been written to a folder
     */
    public File getFile() {
        if (directory == null) {
            throw new IllegalStateException("tile " + id + " has no folder");
        }
        // Id 7 gives a file named 7 followed by the PROP extension.
        return directory.resolve(id + DataType.PROP.getExtension()).toFile();
    }
}
