package unnamed;

import java.nio.file.Path;
import java.nio.file.WatchKey;

/**
 * A watched directory: the key it is registered with and the path of the watched file.
 */
public record WatchedPath(WatchKey key, Path path) {

    /** The path of the watched file. */
    public Path getPath() {
        // Returns the same value as the record's path() accessor.
        return path;
    }
}
