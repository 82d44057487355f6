package app.core;

/**
 * A text resource read from a file on disk: {@link TextResource#create} binds a reader counter to it, so it stays
 * active while its readers are alive.
 */
class CountedTextResource extends PlainTextResource {

    /**
     * Reads exactly as a PlainTextResource; only the class differs.
     */
    CountedTextResource(TextResourceKey key, ImageCache imageCache) {
        super(key, imageCache);
    }
}
