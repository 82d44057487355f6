package unnamed;

import java.nio.file.Path;

/**
 * A layer merged into a document from an archive file: the archive's path, where its data came from, the
 * document it belongs to, and what the loader learned of it (format, path suffix and label, whether it was split).
 * Selected in trees like a FileSource, through its owner's locator.
 */
public class FileMerger implements Bindable {

    private final Path path;
    private final ChangeSource source;
    private final Geometry2 owner;

    /**
     * These stay null or false until the loader fills them in. Nothing checks their values.
     */
    public String formatName;
    public String pathSuffix;
    public String pathLabel;
    public boolean hasSplit;

    /**
     * Protected: instances come from create or from a subclass.
     */
    protected FileMerger(Path path, ChangeSource source, Geometry2 owner) {
        this.path = path;
        this.source = source;
        this.owner = owner;
    }

    public static FileMerger create(Path path, ChangeSource source, Geometry2 owner) {
        return new FileMerger(path, source, owner);
    }

    public Path getPath() {
        return path;
    }

    public ChangeSource getSource() {
        return source;
    }

    /** The document the merged layer belongs to. */
    public Geometry2 getOwner() {
        return owner;
    }

    @Override
    public String toString() {
        // The label once one is set, else the path. A null path prints "null".
        return pathLabel != null ? pathLabel : String.valueOf(path);
    }
}
