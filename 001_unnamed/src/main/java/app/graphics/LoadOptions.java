package app.graphics;

/**
 * The options an image is read with, kept with its key in the image cache: images read with other options are
 * cached apart. Options compare by identity.
 */
public final class LoadOptions {
}
