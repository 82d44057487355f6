package unnamed;

import geometry.Point3dExt;

import java.awt.image.BufferedImage;

/**
 * Finds the 3D point of a pixel of a layer's height image. The image lies centred in the u-v plane of the layer's
 * frame, {@code scale} units a pixel, row 0 at the top (+v); the pixel's grey level (0..255) gives the height along
 * the frame's w axis, in the same units a level as a pixel is wide. Transparent pixels have no point.
 */
public final class PixelLocator {

    private PixelLocator() {
    }

    /**
     * The world point of pixel (x, y) of the height image, or null when the pixel is outside the image, transparent,
     * or there is no frame.
     */
    public static Point3dExt locate(BufferedImage image, Material2 frame, double scale, int x, int y) {
        if (image == null || frame == null) {
            return null;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        if (x < 0 || y < 0 || x >= width || y >= height) {
            return null;
        }
        int argb = image.getRGB(x, y);
        // Alpha (the top byte of ARGB) is checked only for images that have an alpha channel, so
        // opaque images always give a point.
        if (image.getColorModel().hasAlpha() && (argb >>> 24) == 0) {
            return null;
        }
        // Pixel centres, centred on the origin: width 4 and scale 2 give u = -3, -1, 1, 3 for x =
        // 0..3.
        double u = (x + 0.5) * scale - 0.5 * width * scale;
        // v grows upwards, so row 0 gets the largest v.
        double v = 0.5 * height * scale - (y + 0.5) * scale;
        double w = ImageUtil.toIntensity(argb) * scale;
        return frame.pointAt(u, v, w);
    }
}
