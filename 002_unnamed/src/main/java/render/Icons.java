package render;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * Loads the images of the navigation toolbar and makes paints that switch with a state.
 */
public final class Icons {

    private Icons() {
    }

    /**
     * The image file scaled to a square of the size, or null if it cannot be read.
     *
     * @param owner the toolbar or view that shows the image (not needed to load it)
     */
    public static Icon load(Path file, int size, Object owner) {
        // A missing path or anything that is not a regular file gives null before any read.
        if (file == null || !Files.isRegularFile(file)) {
            return null;
        }
        try {
            BufferedImage source = ImageIO.read(file.toFile());
            // ImageIO.read returns null when no installed reader knows the format.
            if (source == null) {
                return null;
            }
            // Always a size by size ARGB image, so the source's aspect ratio is not kept; a size
            // of 0 or less makes BufferedImage throw IllegalArgumentException.
            BufferedImage scaled = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = scaled.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            g.drawImage(source, 0, 0, size, size, null);
            // The graphics are released once drawing is done, before the image is wrapped.
            g.dispose();
            return new Icon(scaled);
        } catch (IOException e) {
            return null;
        }
    }

    /** A paint that paints like the first one while the state is true, else like the second. */
    public static Paint conditional(Paint whenTrue, Paint whenFalse, BooleanSupplier state) {
        return new Paint() {
            private Paint current() {
                // The state is read again on every createContext and getTransparency call, so the
                // paint follows it without being replaced.
                return state.getAsBoolean() ? whenTrue : whenFalse;
            }

            @Override
            public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds,
                                              AffineTransform xform, RenderingHints hints) {
                return current().createContext(cm, deviceBounds, userBounds, xform, hints);
            }

            @Override
            public int getTransparency() {
                return current().getTransparency();
            }
        };
    }

    /** Sets the icon a toolbar element shows normally. */
    public static void setIcon(Item item, Paint icon) {
        item.icon = icon;
    }

    /** Sets the icon a toolbar element shows while the pointer is over it. */
    public static void setAltIcon(Item item, Paint icon) {
        item.altIcon = icon;
    }

    /** Paints a toolbar element in one colour, normally and under the pointer. */
    public static void setColor(Item item, java.awt.Color color) {
        // A Color is a Paint, so it serves as both icons unchanged.
        setIcon(item, color);
        setAltIcon(item, color);
    }
}
