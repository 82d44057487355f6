package unnamed;

import java.awt.image.BufferedImage;

/**
 * Reading and writing images by file name; see {@link ImageUtil}.
 */
public final class ImageFiles {

    private ImageFiles() {
    }

    /** The image of the file, or null if it cannot be read. */
    public static BufferedImage read(String path) {
        // Both methods pass their arguments to ImageUtil unchanged.
        return ImageUtil.readImage(path);
    }

    /** Writes the image in the format; returns whether it worked. */
    public static boolean write(BufferedImage image, String path, ImageFormat format) {
        return ImageUtil.write(image, path, format);
    }
}
