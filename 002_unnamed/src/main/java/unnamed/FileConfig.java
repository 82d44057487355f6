package unnamed;

import java.nio.file.Path;

/** The clip layer that a scene view takes as its layer source, with the file it was read from (null if none). */
public class FileConfig {

    /**
     * Both are set once. The file is null when the layer was not read from one.
     */
    private final ClipRule layer;
    private final Path file;

    public FileConfig(ClipRule layer, Path file) {
        this.layer = layer;
        this.file = file;
    }

    public ClipRule getLayer() {
        return layer;
    }

    public Path getFile() {
        return file;
    }
}
