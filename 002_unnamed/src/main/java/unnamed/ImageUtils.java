package unnamed;

import java.awt.image.BufferedImage;

public class ImageUtils {
    private ImageUtils() {
    }

    /** Luma (0 to 255) of an RGB colour; see {@link ImageUtil#toIntensity(int)}. */
    public static int brightness(int r, int g, int b) {
        return ImageUtil.toIntensity(ImageUtil.rgb(r, g, b));
    }

    /** Maps the colour's intensity onto the palette; see {@link ImageUtil#applyHues(int, int[])}. */
    public static int mapColor(int argb, int[] palette) {
        return ImageUtil.applyHues(argb, palette);
    }

    /** Writes the image in the format; returns whether it worked. */
    public static boolean saveImage(BufferedImage image, String path, ImageFormat format) {
        return ImageUtil.write(image, path, format);
    }
}
