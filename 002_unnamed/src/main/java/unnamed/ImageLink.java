package unnamed;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;

import javax.imageio.ImageIO;

/** A media store's link to one image file: reads the image on first use and keeps it. */
public class ImageLink {

    private final Path path;
    private BufferedImage image;

    public ImageLink(Path path) {
        this.path = path;
    }

    public ImageLink(Path path, BufferedImage image) {
        this.path = path;
        this.image = image;
    }

    public Path getPath() {
        return path;
    }

    /**
     * Synchronized so that concurrent first calls read the file once; a failed read leaves the
     * image null, so the next call tries again.
     */
    public synchronized BufferedImage toImage() throws IOException {
        if (image == null) {
            image = ImageIO.read(path.toFile());
            // ImageIO.read returns null when no reader knows the format; that becomes an
            // IOException.
            if (image == null) {
                throw new IOException("Not a readable image: " + path);
            }
        }
        return image;
    }
}
