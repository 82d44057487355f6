package app.graphics;

import java.net.URL;
import java.nio.file.Path;

import unnamed.ResourceLocator2;

/**
 * Where an image file is found: in the application package (by its path under the resource base), or as a file
 * of the file system (any file, or one picked for pixel selection). Each kind makes the image sources of its paths.
 */
public enum SourceKind implements SourceProvider<Path> {
    APP_PACKAGE,
    GENERIC,
    PIXEL_SELECT;

    /**
     * The source of the path: an entry of the application package for {@link #APP_PACKAGE} when the package has
     * it, else the file at the path.
     */
    @Override
    public ImageSourceBase create(ImageCache cache, Path source) {
        // Only APP_PACKAGE looks in the application package; GENERIC and PIXEL_SELECT always read
        // the file at the path.
        if (this == APP_PACKAGE) {
            URL url = ResourceLocator2.getPathResourceUrl(source);
            // A null URL means the package has no entry for the path, and the path is then read as
            // a file.
            if (url != null) {
                return new JarResource(url, source, cache);
            }
        }
        return new PathResource(source, new Handle<>(this, source), cache);
    }
}
