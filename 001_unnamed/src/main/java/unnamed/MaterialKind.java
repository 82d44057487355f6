package unnamed;

import java.awt.image.BufferedImage;

/**
 * How a material lets light through: opaque, or transparent. Each kind has a one-pixel texture of its own (opaque
 * black, or fully transparent) that a texture slot shows when it has no texture of its own.
 */
public enum MaterialKind {
    /**
     * The alpha is in the high byte: FF is opaque black, 00 is fully transparent.
     */
    OPAQUE(0xFF000000),
    TRANSP(0x00000000);

    public final TextureCache texture;

    MaterialKind(int argb) {
        // TYPE_INT_ARGB keeps the alpha channel; an RGB image type would drop transparency.
        BufferedImage pixel = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        pixel.setRGB(0, 0, argb);
        texture = new TextureCache(pixel);
    }
}
