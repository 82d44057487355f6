package unnamed;

import geometry.Point3dExt;

import java.awt.image.BufferedImage;

/**
 * Depth images: each pixel holds the depth (height) of a surface above the x-y plane of a frame. The image lies
 * centred on the frame's origin, x to the right and y up, with square pixels of a given size in world units.
 */
public class Heightmap {

    /**
     * The depth the pixel (col, row) of the depth image holds: its first band. Infinite (no depth) outside the
     * image and where the pixel is empty: fully transparent, or 0 in an image without alpha.
     */
    public static double depthAt(BufferedImage image, int col, int row) {
        if (image == null || col < 0 || row < 0 || col >= image.getWidth() || row >= image.getHeight()) {
            return Double.POSITIVE_INFINITY;
        }
        double depth = image.getRaster().getSampleDouble(col, row, 0);
        if (image.getColorModel().hasAlpha() ? (image.getRGB(col, row) >>> 24) == 0 : depth == 0.0) {
            return Double.POSITIVE_INFINITY;
        }
        return depth;
    }

    /**
     * The world point of the pixel (col, row): in the frame's x-y plane where the pixel lies, at the depth the
     * pixel holds in units of the pixel size. Null where the pixel holds no depth (see
     * {@link #depthAt(BufferedImage, int, int)}). Without a frame the local point is returned.
     */
    public static Point3dExt sample(BufferedImage image, Projector3 frame, double pixelSize, int col, int row) {
        double depth = depthAt(image, col, row);
        if (depth == Double.POSITIVE_INFINITY) {
            return null;
        }
        double x = col * pixelSize - image.getWidth() * pixelSize / 2.0;
        double y = image.getHeight() * pixelSize / 2.0 - row * pixelSize;
        double z = depth * pixelSize;
        return frame != null ? frame.mapCoords(x, y, z) : new Point3dExt(x, y, z);
    }
}
