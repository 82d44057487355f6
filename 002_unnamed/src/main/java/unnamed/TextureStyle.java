package unnamed;

import java.awt.image.BufferedImage;

/**
 * How a texture slot without a texture of its own looks: opaque black, or fully transparent. Each style has a
 * one-pixel texture of its own.
 */
public enum TextureStyle {
    OPAQUE(0xFF000000),
    TRANSP(0x00000000);

    public final TextureHolder texture;

    TextureStyle(int argb) {
        // TYPE_INT_ARGB keeps the alpha channel, so the zero alpha of TRANSP survives in the
        // pixel.
        BufferedImage pixel = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        pixel.setRGB(0, 0, argb);
        // Each constant makes its texture once, when the enum is initialised, and every user
        // shares it.
        texture = new TextureHolder(pixel);
    }
}
