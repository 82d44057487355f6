package core;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;

import annotations.NonNull;
import app.core.Config;
import unnamed.ImageUtil;

/**
 * An image kept in a file: its path, and the image read from it when first asked for.
 */
public class ImageMeta extends Config<BufferedImage> {

    @NonNull
    private final Path path;

    /**
     * @param owner the cache that keeps the image, or the regulator that schedules its loading (may be null)
     */
    public ImageMeta(@NonNull Path path, Object owner) {
        super(BufferedImage.class, owner);
        this.path = Objects.requireNonNull(path);
    }

    /** The file the image is kept in. */
    @NonNull
    public Path getPath() {
        return path;
    }

    /** The image, read now if it isn't loaded yet; null if it can't be read. */
    public BufferedImage getData() {
        return fetchBlocking();
    }

    /** Whether the image can be had: its file exists and the image has not failed to load. */
    @Override
    public synchronized boolean isValid() {
        // The file is checked on every call, so deleting it makes even a loaded image invalid.
        return super.isValid() && Files.isRegularFile(path);
    }

    @Override
    protected BufferedImage load() throws IOException {
        BufferedImage image = ImageUtil.readImage(path);
        // A null from the reader is turned into a failed load.
        if (image == null) {
            throw new IOException("not an image: " + path);
        }
        return image;
    }

    @Override
    public Object getKey() {
        // Keyed by path, so two instances for one file share a key.
        return path;
    }

    @Override
    public String toString() {
        return path.toString();
    }
}
