package app.graphics;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * How an item's cached appearance follows the project's: kept as it is, never cached, or matching any policy.
 */
public enum CachePolicy {
    AS_IS,
    NONE,
    ANY;

    /** The pixel type an image kept under this policy has. */
    public int imageType() {
        // Every policy keeps images as ARGB.
        return BufferedImage.TYPE_INT_ARGB;
    }

    /**
     * The image in the pixel type of this policy: the image itself when {@link #AS_IS} or already of that type,
     * else a copy drawn in that type.
     */
    public BufferedImage convert(BufferedImage image) {
        // Null passes through, and AS_IS never converts, whatever the image's type.
        if (image == null || this == AS_IS || image.getType() == imageType()) {
            return image;
        }
        // The copy has the same size; only the pixel type changes.
        BufferedImage copy = new BufferedImage(image.getWidth(), image.getHeight(), imageType());
        Graphics2D g = copy.createGraphics();
        try {
            g.drawImage(image, 0, 0, null);
        } finally {
            // Disposed in finally so the graphics context is released even if drawing throws.
            g.dispose();
        }
        return copy;
    }
}
