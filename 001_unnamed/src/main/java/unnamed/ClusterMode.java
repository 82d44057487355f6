package unnamed;

import java.awt.image.BufferedImage;

/**
 * Whether pixels are grouped into one cluster or several; and reading the cluster image that labels them.
 */
public enum ClusterMode {
    SINGLE,
    MULTI;

    /** The packed RGB label of the cluster image at (x, y), the point clamped into the image. */
    public static int sample(BufferedImage image, int x, int y) {
        // Points outside the image read the nearest edge pixel: x = -5 reads column 0, x = width
        // reads the last column.
        int cx = Math.max(0, Math.min(image.getWidth() - 1, x));
        int cy = Math.max(0, Math.min(image.getHeight() - 1, y));
        // The mask drops alpha, so labels compare by colour alone.
        return image.getRGB(cx, cy) & 0xFFFFFF;
    }
}
