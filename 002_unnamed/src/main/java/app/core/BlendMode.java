package app.core;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * The pixel format a loaded image is brought to. ANY keeps the image as it was read.
 */
public enum BlendMode {
    /**
     * -1 means no target type: apply returns the image unchanged.
     */
    ANY(-1),
    RGB(BufferedImage.TYPE_INT_RGB),
    ARGB(BufferedImage.TYPE_INT_ARGB),
    GRAY(BufferedImage.TYPE_BYTE_GRAY);

    private final int imageType;

    BlendMode(int imageType) {
        this.imageType = imageType;
    }

    /** The image in this mode's format: the image itself if it already is, or for ANY. */
    public BufferedImage apply(BufferedImage image) {
        if (image == null || imageType < 0 || image.getType() == imageType) {
            return image;
        }
        BufferedImage result = new BufferedImage(image.getWidth(), image.getHeight(), imageType);
        Graphics2D g = result.createGraphics();
        try {
            // Drawing converts the pixels to the target type; converting to RGB or GRAY drops the
            // alpha channel.
            g.drawImage(image, 0, 0, null);
        } finally {
            // Disposing in finally frees the graphics even when drawing throws.
            g.dispose();
        }
        return result;
    }
}
