package cache;

import app.graphics.EmptyResource;
import app.graphics.ImageCache;
import app.graphics.ImageSourceBase;
import app.graphics.SourceFactory;

/**
 * Kinds of image location that name no readable file. {@link #UNRESOLVED}: the location of the image could not be
 * found; its source is empty (zero length), made from the reason it could not be found.
 */
public enum Loader implements SourceFactory<String> {
    UNRESOLVED;

    @Override
    public ImageSourceBase create(ImageCache cache, String reason) {
        // The reason is passed on to the empty source, and no file is looked up for it.
        return EmptyResource.of(cache, reason);
    }
}
