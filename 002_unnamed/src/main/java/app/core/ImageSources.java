package app.core;

import java.nio.file.Path;

/**
 * Shared parts of the image sources: the application's image cache, and the location under which images are
 * keyed that come from no file (computed or delivered images): a generic request of the empty path.
 */
public final class ImageSources {

    /** The application's image cache. */
    public static final ImageCache cache = AbstractCache.imageCache;

    /**
     * Every computed or delivered image shares this one key: generic kind, empty path, any blend
     * mode, whole image.
     */
    private static final AppDataLocation DEFAULT_LOCATION =
            AppDataLocation.of(FileKind.GENERIC, Path.of(""), BlendMode.ANY, null);

    private ImageSources() {
    }

    public static AppDataLocation defaultLocation() {
        return DEFAULT_LOCATION;
    }
}
