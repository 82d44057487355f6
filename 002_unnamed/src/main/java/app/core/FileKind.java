package app.core;

import java.net.URL;
import java.nio.file.Path;

/** Where a path points: a file on disk, or a resource packaged with the application. */
public enum FileKind implements Loader2<Path> {
    GENERIC,
    APP_PACKAGE;

    @Override
    public DataSource load(AbstractCache cache, Path key, Object... args) {
        if (this == APP_PACKAGE) {
            // Class-loader resource names use forward slashes, so backslashes in the path are
            // turned into them.
            URL url = FileKind.class.getClassLoader().getResource(key.toString().replace('\\', '/'));
            if (url != null) {
                return new JarUrlSource(url, key, cache);
            }
        }
        // A packaged resource that isn't found falls back to a path source, as GENERIC does.
        return new PathSource(key, this, key, cache);
    }
}
