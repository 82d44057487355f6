package app.core;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.Objects;

import annotations.NonNull;

/**
 * An image made in memory and put into the image cache under a key: it is its own source, so it is never read
 * from a file and is loaded again from the image it was made with.
 */
public class CommandEvent extends Band {

    @NonNull
    private final AppDataLocation key;
    @NonNull
    private final BufferedImage image;

    public CommandEvent(@NonNull AppDataLocation key, @NonNull BufferedImage image, AbstractCache cache) {
        super(key.getBlendMode(), cache);
        this.key = Objects.requireNonNull(key);
        this.image = Objects.requireNonNull(image);
        // The image is set at once, so the resource is loaded from creation.
        setValue(image);
    }

    @Override
    protected BufferedImage load() {
        // Returns the image it was made with, so after the cache drops the value the next fetch
        // gets it back without I/O and never fails.
        return image;
    }

    @Override
    public AppDataLocation getKey() {
        return key;
    }

    @Override
    public Bound getBound() {
        return Bound.RAM;
    }

    /** Made in memory: no file. */
    @Override
    public Path getFilePath() {
        return null;
    }

    @Override
    public String toString() {
        return "CommandEvent[" + key + "]";
    }
}
