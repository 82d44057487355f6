package render;

import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;

/**
 * An image of the navigation toolbar, usable as a paint: it paints its image over the square it
 * is anchored to ({@link #getImage()} gives the image).
 */
public class Icon extends TexturePaint {

    public Icon(BufferedImage image) {
        // The anchor is the image's own size at the origin, so the image repeats unscaled.
        super(image, new Rectangle(0, 0, image.getWidth(), image.getHeight()));
    }
}
