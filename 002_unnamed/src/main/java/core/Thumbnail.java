package core;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Objects;

import javax.imageio.ImageIO;

import annotations.NonNull;

/**
 * An image file kept beside a request's image in a media store (such as its depth image): its path, and the image
 * read from it on first use.
 */
public class Thumbnail {

    @NonNull
    private final Path path;
    private BufferedImage image;

    public Thumbnail(@NonNull Path path) {
        this.path = Objects.requireNonNull(path);
    }

    @NonNull
    public Path getPath() {
        return path;
    }

    /** The image, read from the file on first use. */
    public synchronized BufferedImage getImage() throws IOException {
        // Read once and kept; the lock makes concurrent first calls read the file once.
        if (image == null) {
            image = ImageIO.read(path.toFile());
            // ImageIO.read gives null when no reader fits the file; the field stays null, so a
            // later call tries again.
            if (image == null) {
                throw new IOException("not a readable image: " + path);
            }
        }
        return image;
    }

    @Override
    public String toString() {
        return path.toString();
    }
}
