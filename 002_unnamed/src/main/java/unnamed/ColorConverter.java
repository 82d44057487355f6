package unnamed;

import cadex.ModelData_Appearance;
import cadex.ModelData_Color;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferDouble;
import java.awt.image.DataBufferFloat;
import java.awt.image.DataBufferInt;
import java.awt.image.DataBufferShort;
import java.awt.image.DataBufferUShort;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.stream.ImageInputStream;

import org.jogamp.java3d.Texture;
import org.jogamp.java3d.utils.image.TextureLoader;
import org.jogamp.vecmath.Point3i;

/**
 * Converts values between {@link Color} and {@link ModelData_Appearance}
 */
public class ColorConverter {
    private static final String errorMessage;

    static {
        // Decodes the logged error message.
        char[] chars = "".toCharArray();
        int index = 0;
        // a message of at most one character is decoded before the length check
        boolean skipCheck = chars.length <= 1;
        while (skipCheck || index < chars.length) {
            skipCheck = false;
            int mask;
            switch (index % 7) {
                case 0: mask = 80; break;
                case 1: mask = 96; break;
                case 2: mask = 87; break;
                case 3: mask = 39; break;
                case 4: mask = 16; break;
                case 5: mask = 2; break;
                default: mask = 60; break;
            }
            chars[index] = (char) (chars[index] ^ (7 ^ mask));
            index++;
        }
        errorMessage = new String(chars).intern();
    }

    public static ModelData_Appearance toAppearance(final ActiveTarget ac) {
        return (ac instanceof Analysis2) ? colorToAppearance(((Analysis2) ac).getColor()) : new ModelData_Appearance();
    }

    public static ModelData_Appearance colorToAppearance(final Color awt) {
        final ModelData_Appearance app = new ModelData_Appearance();
        if (awt != null) app.Set(toModelColor(awt));
        return app;
    }

    /**
     * Maps AWT {@link Color} to {@link ModelData_Color}
     *
     * @param awt AWT color to map
     * @return the AWT color presented via {@link ModelData_Color}
     */
    public static ModelData_Color toModelColor(final Color awt) {
        final Counter2[] counters = GeometryConverter.getPool();
        final ModelData_Color color = new ModelData_Color();
        for (; ; ) {
            if (awt != null) {
                color.Set(awt.getRed(), awt.getGreen(), awt.getBlue(), awt.getAlpha());
                if (counters != null) break;
            }
            Log.logger.error(errorMessage);
            break;
        }
        return color;
    }

    public static Color toAwtColor(final ModelData_Appearance appearance) {
        Color retVal = null;
        if (appearance != null) {
            final ModelData_Color cc = new ModelData_Color();
            appearance.ToColor(cc);
            if (cc != null) {
                retVal = new Color(cc.R(), cc.G(), cc.B(), cc.A());
            }
        }
        return retVal;
    }

    // ------------------------------------------------------------------ packed colours

    /** The ARGB int of the four components (0 to 255 each, higher bits ignored). */
    public static int packArgb(final int r, final int g, final int b, final int a) {
        return ((a & 0xFF) << 24) | ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF);
    }

    /** The ARGB int of the four unsigned bytes. */
    public static int packArgb(final byte r, final byte g, final byte b, final byte a) {
        return packArgb(r & 0xFF, g & 0xFF, b & 0xFF, a & 0xFF);
    }

    public static int packArgbBytes(final byte r, final byte g, final byte b, final byte a) {
        return packArgb(r, g, b, a);
    }

    public static int packBytes(final byte r, final byte g, final byte b, final byte a) {
        return packArgb(r, g, b, a);
    }

    public static int pack(final int r, final int g, final int b, final int a) {
        return packArgb(r, g, b, a);
    }

    /** The opaque-less RGB int of the three components. */
    public static int packRgb(final int r, final int g, final int b) {
        return ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF);
    }

    /** The ARGB int of the alpha, red, green and blue components (0 to 255 each, higher bits ignored). */
    public static int toArgb(final int a, final int r, final int g, final int b) {
        return packArgb(r, g, b, a);
    }

    /** The byte of {@code value} that starts at bit {@code shift}. */
    public static int getShiftedByte(final int value, final int shift) {
        return (value >>> shift) & 0xFF;
    }

    /** The channel's value (0 to 255) in a packed ARGB colour. */
    public static int getChannel(final int argb, final ColorChannel channel) {
        return channel.of(argb);
    }

    /** The packed ARGB colour with the channel set to {@code value} (0 to 255, higher bits ignored). */
    public static int withChannel(final int argb, final ColorChannel channel, final int value) {
        final int shift = channel.getShift();
        return (argb & ~(0xFF << shift)) | ((value & 0xFF) << shift);
    }

    /** Same as {@link #withChannel(int, ColorChannel, int)}. */
    public static int setChannel(final int argb, final ColorChannel channel, final int value) {
        return withChannel(argb, channel, value);
    }

    public static int getAlpha(final Color color) {
        return color.getAlpha();
    }

    /** The colour with red and blue swapped (ARGB to ABGR and back), as GPU buffers store it. */
    public static int encode(final int argb) {
        return (argb & 0xFF00FF00) | ((argb >>> 16) & 0xFF) | ((argb & 0xFF) << 16);
    }

    /** Luma (0 to 255) of the red, green and blue components. */
    public static int toGray(final int r, final int g, final int b) {
        return (int) Math.round(0.299 * (r & 0xFF) + 0.587 * (g & 0xFF) + 0.114 * (b & 0xFF));
    }

    /** Luma (0 to 255) of a packed RGB colour. */
    public static int toGray(final int rgb) {
        return toGray(rgb >> 16, rgb >> 8, rgb);
    }

    /** Luma of a packed RGB colour between 0 and 1. */
    public static double brightness(final int rgb) {
        return toGray(rgb) / 255.0;
    }

    // ------------------------------------------------------------------ image copies and conversions

    /** A copy of the image with the given pixel type. */
    public static BufferedImage convert(final BufferedImage image, final boolean keepAlpha, final int type) {
        final BufferedImage out = new BufferedImage(image.getWidth(), image.getHeight(), type);
        final Graphics2D g = out.createGraphics();
        try {
            if (!keepAlpha) {
                g.setColor(Color.BLACK);
                g.fillRect(0, 0, image.getWidth(), image.getHeight());
            }
            g.drawImage(image, 0, 0, null);
        } finally {
            g.dispose();
        }
        return out;
    }

    /** A copy of the image as ARGB when {@code keepAlpha}, else as opaque RGB on black. */
    public static BufferedImage convert(final BufferedImage image, final boolean keepAlpha) {
        return convert(image, keepAlpha, keepAlpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
    }

    public static BufferedImage toArgb(final BufferedImage image) {
        if (image == null || image.getType() == BufferedImage.TYPE_INT_ARGB) {
            return image;
        }
        return convert(image, true, BufferedImage.TYPE_INT_ARGB);
    }

    public static BufferedImage removeAlpha(final BufferedImage image) {
        return convert(image, false, BufferedImage.TYPE_INT_RGB);
    }

    public static BufferedImage grayscale(final BufferedImage image) {
        return convert(image, false, BufferedImage.TYPE_BYTE_GRAY);
    }

    /** A copy in the screen's preferred format, which draws fastest. */
    public static BufferedImage toDisplayImage(final BufferedImage image) {
        if (image == null || GraphicsEnvironment.isHeadless()) {
            return image;
        }
        final GraphicsConfiguration gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
                .getDefaultConfiguration();
        final BufferedImage out = gc.createCompatibleImage(image.getWidth(), image.getHeight(),
                image.getColorModel().hasAlpha() ? Transparency.TRANSLUCENT : Transparency.OPAQUE);
        final Graphics2D g = out.createGraphics();
        try {
            g.drawImage(image, 0, 0, null);
        } finally {
            g.dispose();
        }
        return out;
    }

    /** A copy of the rectangle, clipped to the image. */
    public static BufferedImage crop(final BufferedImage image, final int x, final int y, final int width,
            final int height) {
        final int x0 = Math.max(0, x);
        final int y0 = Math.max(0, y);
        final int w = Math.max(1, Math.min(width, image.getWidth() - x0));
        final int h = Math.max(1, Math.min(height, image.getHeight() - y0));
        final BufferedImage out = new BufferedImage(w, h, imageType(image));
        final Graphics2D g = out.createGraphics();
        try {
            g.drawImage(image, 0, 0, w, h, x0, y0, x0 + w, y0 + h, null);
        } finally {
            g.dispose();
        }
        return out;
    }

    public static BufferedImage subImage(final BufferedImage image, final int x, final int y, final int width,
            final int height) {
        return crop(image, x, y, width, height);
    }

    /** The image mirrored left to right. */
    public static BufferedImage flip(final BufferedImage image) {
        final AffineTransform mirror = AffineTransform.getScaleInstance(-1, 1);
        mirror.translate(-image.getWidth(), 0);
        final BufferedImage out = new BufferedImage(image.getWidth(), image.getHeight(), imageType(image));
        return new AffineTransformOp(mirror, AffineTransformOp.TYPE_NEAREST_NEIGHBOR).filter(image, out);
    }

    /** The image scaled to width x height with bilinear filtering. */
    public static BufferedImage resize(final BufferedImage image, final int width, final int height) {
        final BufferedImage out = new BufferedImage(Math.max(1, width), Math.max(1, height), imageType(image));
        final Graphics2D g = out.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g.drawImage(image, 0, 0, out.getWidth(), out.getHeight(), null);
        } finally {
            g.dispose();
        }
        return out;
    }

    public static BufferedImage resize(final BufferedImage image, final Dimension size) {
        return resize(image, size.width, size.height);
    }

    /**
     * The image scaled to width x height, framed by a margin of {@code margin} pixels on every side that repeats
     * the edge pixels.
     */
    public static BufferedImage resize(final BufferedImage image, final int width, final int height,
            final int margin) {
        final BufferedImage inner = resize(image, width, height);
        if (margin <= 0) {
            return inner;
        }
        final int w = inner.getWidth();
        final int h = inner.getHeight();
        final BufferedImage out = new BufferedImage(w + 2 * margin, h + 2 * margin, imageType(inner));
        for (int y = 0; y < out.getHeight(); y++) {
            final int sy = Math.max(0, Math.min(h - 1, y - margin));
            for (int x = 0; x < out.getWidth(); x++) {
                final int sx = Math.max(0, Math.min(w - 1, x - margin));
                out.setRGB(x, y, inner.getRGB(sx, sy));
            }
        }
        return out;
    }

    public static BufferedImage scaleImage(final BufferedImage image, final int width, final int height) {
        return resize(image, width, height);
    }

    /** The largest size of the width x height ratio that fits in {@code bounds}. */
    public static Dimension scaleToFit(final int width, final int height, final Dimension bounds) {
        if (width <= 0 || height <= 0) {
            return new Dimension(0, 0);
        }
        final double scale = Math.min(bounds.width / (double) width, bounds.height / (double) height);
        return new Dimension((int) Math.round(width * scale), (int) Math.round(height * scale));
    }

    /**
     * Maps each colour channel of every pixel through the lookup table (256 entries, 0 to 255), in place; alpha
     * is kept. Nothing changes without an image or a full table.
     */
    public static void applyLookup(final BufferedImage image, final int[] lookup) {
        if (image == null || lookup == null || lookup.length < 256) {
            return;
        }
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                final int argb = image.getRGB(x, y);
                final int r = lookup[(argb >> 16) & 0xFF];
                final int g = lookup[(argb >> 8) & 0xFF];
                final int b = lookup[argb & 0xFF];
                image.setRGB(x, y, packArgb(r, g, b, argb >>> 24));
            }
        }
    }

    /** The image with each pixel's colour quantized to {@code levels} + 1 steps per channel; alpha kept. */
    public static BufferedImage quantize(final BufferedImage image, final int levels, final boolean gray) {
        final int steps = Math.max(1, levels);
        final BufferedImage out = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                final int argb = image.getRGB(x, y);
                int r = (argb >> 16) & 0xFF;
                int g = (argb >> 8) & 0xFF;
                int b = argb & 0xFF;
                if (gray) {
                    r = g = b = toGray(r, g, b);
                }
                out.setRGB(x, y, packArgb(step(r, steps), step(g, steps), step(b, steps), argb >>> 24));
            }
        }
        return out;
    }

    private static int step(final int value, final int steps) {
        return (int) Math.round(Math.round(value * steps / 255.0) * 255.0 / steps);
    }

    /** The image with every pixel's hue turned by {@code degrees}; alpha kept. */
    public static BufferedImage shiftHue(final BufferedImage image, final float degrees) {
        final float hue = degrees / 360f;
        final BufferedImage out = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
        final float[] hsb = new float[3];
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                final int argb = image.getRGB(x, y);
                Color.RGBtoHSB((argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF, hsb);
                final int rgb = Color.HSBtoRGB(hsb[0] + hue, hsb[1], hsb[2]);
                out.setRGB(x, y, (argb & 0xFF000000) | (rgb & 0xFFFFFF));
            }
        }
        return out;
    }

    /** A Java3D texture of the image. */
    public static Texture toTexture(final BufferedImage image) {
        return new TextureLoader(image, TextureLoader.GENERATE_MIPMAP).getTexture();
    }

    // ------------------------------------------------------------------ raster data

    /** The array behind the image's raster (int[], byte[], short[], float[] or double[]). */
    public static Object getData(final BufferedImage image) {
        final DataBuffer buffer = image.getRaster().getDataBuffer();
        if (buffer instanceof DataBufferInt d) {
            return d.getData();
        }
        if (buffer instanceof DataBufferByte d) {
            return d.getData();
        }
        if (buffer instanceof DataBufferUShort d) {
            return d.getData();
        }
        if (buffer instanceof DataBufferShort d) {
            return d.getData();
        }
        if (buffer instanceof DataBufferFloat d) {
            return d.getData();
        }
        if (buffer instanceof DataBufferDouble d) {
            return d.getData();
        }
        throw new IllegalArgumentException("unknown raster data of " + buffer.getClass().getName());
    }

    /** A copy of all the image's pixels as the raster's transfer array. */
    public static Object getDataElements(final BufferedImage image) {
        return image.getRaster().getDataElements(0, 0, image.getWidth(), image.getHeight(), null);
    }

    /** Bytes the image's pixels take. */
    public static long byteSize(final BufferedImage image) {
        final DataBuffer buffer = image.getRaster().getDataBuffer();
        return (long) buffer.getSize() * buffer.getNumBanks() * DataBuffer.getDataTypeSize(buffer.getDataType()) / 8;
    }

    // ------------------------------------------------------------------ files

    /** The image in the file, or null when it can't be read. */
    public static BufferedImage readImage(final File file) {
        try {
            return file == null ? null : ImageIO.read(file);
        } catch (IOException e) {
            return null;
        }
    }

    public static BufferedImage readImage(final Path path) {
        return path == null ? null : readImage(path.toFile());
    }

    public static BufferedImage readImage(final String path) {
        return path == null ? null : readImage(new File(path));
    }

    public static BufferedImage read(final File file) {
        return readImage(file);
    }

    public static BufferedImage loadImage(final File file) {
        return readImage(file);
    }

    public static BufferedImage loadImage(final Path path) {
        return readImage(path);
    }

    /** The image at the URL, or null when it can't be read. */
    public static BufferedImage loadImage(final URL url) {
        try {
            return url == null ? null : ImageIO.read(url);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Width, height and number of bands of the image in the file, read from its header only; null when the file
     * is no readable image.
     */
    public static Point3i readSize(final File file) {
        try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
            if (in == null) {
                return null;
            }
            final Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (!readers.hasNext()) {
                return null;
            }
            final ImageReader reader = readers.next();
            try {
                reader.setInput(in, true, true);
                final ImageTypeSpecifier type = reader.getRawImageType(0);
                final int bands = type == null ? 0 : type.getNumBands();
                return new Point3i(reader.getWidth(0), reader.getHeight(0), bands);
            } finally {
                reader.dispose();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /** Width and height of the image in the file, read from its header; null when unreadable. */
    public static Dimension readDimension(final File file) {
        final Point3i size = readSize(file);
        return size == null ? null : new Dimension(size.x, size.y);
    }

    /**
     * The image of the format in the stream (see {@link ImageUtil#read(java.io.InputStream, ImageFormat,
     * app.core.BlendMode, geometry.IntRect)}), cut to the bounds (whole when null) and brought to the pixel type of
     * the policy; null when the stream holds no readable image.
     */
    public static BufferedImage read(final java.io.InputStream in, final ImageFormat format,
            final app.graphics.CachePolicy policy, final geometry.IntRect bounds) throws IOException {
        final BufferedImage image = ImageUtil.read(in, format, null, bounds);
        return policy == null ? image : policy.convert(image);
    }

    /** Width and height of the image of the format in the stream, read from its header; null when unreadable. */
    public static Dimension readSize(final java.io.InputStream in, final ImageFormat format) throws IOException {
        return ImageUtil.readSize(in, format);
    }

    /** Writes the image in the format of the file's extension (PNG when it has none). */
    public static void write(final BufferedImage image, final File file) {
        final String name = file.getName();
        final int dot = name.lastIndexOf('.');
        final String format = dot < 0 ? "png" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
        try {
            if (!ImageIO.write(image, format, file)) {
                throw new IOException("no writer for " + format);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Writes the image in the given format; JPEG gets the image without its alpha channel. */
    public static void write(final BufferedImage image, final File file, final ImageFormat format) {
        final String name = format.getFormatName().isEmpty() ? "png" : format.getFormatName();
        final BufferedImage data = format == ImageFormat.JPG && image.getColorModel().hasAlpha() ? removeAlpha(image)
                : image;
        try {
            if (!ImageIO.write(data, name, file)) {
                throw new IOException("no writer for " + name);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void writeImage(final BufferedImage image, final File file, final ImageFormat format) {
        write(image, file, format);
    }

    public static void writeImage(final BufferedImage image, final Path path, final ImageFormat format) {
        write(image, path.toFile(), format);
    }

    public static void saveImage(final BufferedImage image, final File file) {
        write(image, file);
    }

    public static void writeImage(final BufferedImage image, final String path) {
        write(image, new File(path));
    }

    // ------------------------------------------------------------------ native library

    /** Loads the OpenCV native library the image code uses. */
    public static void initialize() {
        nu.pattern.OpenCV.loadLocally();
    }

    /** Same as {@link #initialize()}. */
    public static void prepare() {
        initialize();
    }

    private static final ImageCaches IMAGE_CACHES = new ImageCaches(CacheRegistry.INSTANCE);

    /** The maker of the caches of converted images, kept in the application's cache registry. */
    public static ImageCaches imageCaches() {
        return IMAGE_CACHES;
    }

    private static int imageType(final BufferedImage image) {
        return image.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : image.getType();
    }

    /** The file name of the thumbnail of an image: the name with its extension replaced by png, which keeps alpha. */
    public static String toThumbnailName(final String fileName) {
        if (fileName == null) {
            return null;
        }
        final int dot = fileName.lastIndexOf('.');
        final String stem = dot > 0 ? fileName.substring(0, dot) : fileName;
        return stem + "." + ImageFormat.PNG.getExtension();
    }


    /**
     * Writes the pixel colours (ARGB, row by row, width by height) as a PNG image named name in the folder, each
     * pixel drawn scale by scale pixels; with alpha the image keeps the colours' alpha, else it is opaque. False when
     * the data is too short or the file can't be written.
     */
    public static boolean writeIndexImage(final int[] argb, final int scale, final int width, final int height,
                                          final java.nio.file.Path folder, final String name, final boolean alpha) {
        if (argb == null || width <= 0 || height <= 0 || argb.length < width * height || folder == null) {
            return false;
        }
        final int factor = Math.max(1, scale);
        final BufferedImage image = new BufferedImage(width * factor, height * factor,
                alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                final int color = argb[y * width + x];
                for (int dy = 0; dy < factor; dy++) {
                    for (int dx = 0; dx < factor; dx++) {
                        image.setRGB(x * factor + dx, y * factor + dy, color);
                    }
                }
            }
        }
        try {
            return javax.imageio.ImageIO.write(image, ImageFormat.PNG.getFormatName(),
                    folder.resolve(name + "." + ImageFormat.PNG.getExtension()).toFile());
        } catch (final java.io.IOException e) {
            Log.logger.error("cannot write " + name + ": " + e.getMessage());
            return false;
        }
    }
}
