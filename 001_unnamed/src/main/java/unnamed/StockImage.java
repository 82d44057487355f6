package unnamed;

import java.awt.image.BufferedImage;

/**
 * Small built-in images: a transparent pixel, a white pixel and a magenta error pixel.
 */
public enum StockImage {
    TRANSP(0x00000000),
    WHITE(0xFFFFFFFF),
    ERROR(0xFFFF00FF);

    public final BufferedImage image;

    StockImage(int argb) {
        // Each image is a single ARGB pixel, made once when the enum loads and shared by every
        // user.
        image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, argb);
    }
}
