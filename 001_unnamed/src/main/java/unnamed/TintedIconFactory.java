/*
 * Loads an image resource as a square icon. SVG resources are rendered at the requested size by a
 * transcoder that keeps its result in memory. Any other resource is read with ImageIO and scaled
 * onto an ARGB canvas. When a colour is given, the pixels are then recoloured in place. Read and
 * render failures are logged and give a null icon.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.Locale;
import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.SVGAbstractTranscoder;
import org.apache.batik.transcoder.image.ImageTranscoder;

/**
 * Icons drawn from image resources (SVG or bitmaps) at a given size, optionally tinted: every
 * visible pixel takes the tint colour and keeps its transparency.
 */
public final class TintedIconFactory {

    private TintedIconFactory() {
    }

    /** Renders SVG into an image instead of a file. */
    private static final class ImageOutput extends ImageTranscoder {
        /**
         * Set by writeImage once transcode finishes; stays null if the transcoder never writes an
         * image.
         */
        BufferedImage image;

        @Override
        public BufferedImage createImage(int width, int height) {
            // ARGB keeps the transparent areas of the SVG transparent, which tint relies on to
            // skip them.
            return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        }

        @Override
        public void writeImage(BufferedImage img, TranscoderOutput output) {
            this.image = img;
        }
    }

    /**
     * The resource as a size x size icon tinted with color (untinted when color is null); null when
     * the resource cannot be read.
     */
    public static ImageIcon createIcon(URL url, int size, Color color) {
        if (url == null) {
            return null;
        }
        BufferedImage image;
        try {
            // The format is chosen by the path's extension alone, ignoring case, so "ICON.SVG" is
            // rendered as SVG; a query string is not part of getPath.
            image = url.getPath().toLowerCase(Locale.ROOT).endsWith(".svg") ? renderSvg(url, size) : renderBitmap(url, size);
        } catch (IOException | TranscoderException | RuntimeException e) {
            Log.logger.warn("Cannot read icon " + url + ": " + e);
            return null;
        }
        // renderBitmap returns null when no ImageIO reader knows the format.
        if (image == null) {
            return null;
        }
        if (color != null) {
            tint(image, color);
        }
        ImageIcon icon = new ImageIcon(image);
        icon.setDescription(url.toString());
        return icon;
    }

    private static BufferedImage renderSvg(URL url, int size) throws TranscoderException {
        ImageOutput t = new ImageOutput();
        // Both hints are set to size, so the rendered image is size x size.
        t.addTranscodingHint(SVGAbstractTranscoder.KEY_WIDTH, (float) size);
        t.addTranscodingHint(SVGAbstractTranscoder.KEY_HEIGHT, (float) size);
        // The output is null because writeImage keeps the image in the field instead of writing to
        // a stream.
        t.transcode(new TranscoderInput(url.toString()), null);
        return t.image;
    }

    private static BufferedImage renderBitmap(URL url, int size) throws IOException {
        BufferedImage source = ImageIO.read(url);
        if (source == null) {
            return null;
        }
        // The source is stretched to size x size whatever its proportions: a 32x16 bitmap at size
        // 24 becomes 24x24.
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g.drawImage(source, 0, 0, size, size, null);
        g.dispose();
        return image;
    }

    private static void tint(BufferedImage image, Color color) {
        // Only the colour's RGB is kept; its alpha is dropped so each pixel keeps its own
        // transparency.
        int rgb = color.getRGB() & 0x00FFFFFF;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                // The unsigned shift gives the alpha as 0 to 255. Fully transparent pixels are
                // skipped, and an edge pixel with alpha 128 becomes the tint colour at alpha 128.
                int alpha = image.getRGB(x, y) >>> 24;
                if (alpha != 0) {
                    image.setRGB(x, y, (alpha << 24) | rgb);
                }
            }
        }
    }
}
