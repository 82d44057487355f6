package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.Raster;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * BufferedImage helpers: reading and writing with ImageIO, copying, cropping, mirroring,
 * scaling, and packing or unpacking ARGB pixels. Reading and writing report failure by a null
 * image or a false result and log the cause.
 */
public final class ImageUtil {

    private ImageUtil() {
    }

    // ---------------------------------------------------------------- pixels

    /** The byte of a packed value at the bit shift (0 blue, 8 green, 16 red, 24 alpha). */
    public static int getByte(int value, int shift) {
        // The unsigned shift and mask give 0 to 255 whatever the sign; e.g. 0xFF112233 at shift 24
        // gives 255.
        return (value >>> shift) & 0xFF;
    }

    /** The channel's value (0 to 255) in a packed ARGB colour. */
    public static int getChannel(int argb, ColorChannel channel) {
        return channel.of(argb);
    }

    public static int packArgb(int a, int r, int g, int b) {
        // Each argument is masked to its low 8 bits, so 256 packs as 0 instead of spilling into
        // the next channel.
        return ((a & 0xFF) << 24) | ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF);
    }

    public static int packArgb(int a, byte r, byte g, byte b) {
        // Masked so that a negative byte such as (byte) 200 packs as 200, not as sign-extended
        // -56.
        return packArgb(a, r & 0xFF, g & 0xFF, b & 0xFF);
    }

    /** Opaque packed RGB. */
    public static int rgb(int r, int g, int b) {
        return packArgb(255, r, g, b);
    }

    /** The complementary colour, alpha kept. */
    public static int invertColor(int argb) {
        // Only the low 24 bits are flipped; e.g. 0x80FF0000 becomes 0x8000FFFF.
        return (argb & 0xFF000000) | (~argb & 0x00FFFFFF);
    }

    /** Luma (Rec. 601) of a packed RGB colour, 0 to 255. */
    public static int toIntensity(int argb) {
        int r = getByte(argb, 16);
        int g = getByte(argb, 8);
        int b = getByte(argb, 0);
        // The weights add up to 1, so white gives 255; min catches float rounding just above it.
        return Math.min(255, Math.round(0.299f * r + 0.587f * g + 0.114f * b));
    }

    /**
     * Maps the colour's intensity onto a palette: the darkest pixels take the first colour, the
     * brightest the last. Alpha is kept.
     */
    public static int applyHues(int argb, int[] palette) {
        if (palette == null || palette.length == 0) {
            return argb;
        }
        // Integer scaling: intensity 0 gives the first entry, 255 the last; e.g. 4 colours and
        // intensity 128 give 128 * 3 / 255 = 1.
        int index = toIntensity(argb) * (palette.length - 1) / 255;
        // The palette's own alpha is dropped in favour of the pixel's.
        return (argb & 0xFF000000) | (palette[index] & 0x00FFFFFF);
    }

    /**
     * Heat-map colour of a value relative to an average: 0 is blue, 1 (the average) green, 2 and
     * above red.
     */
    public static Color toColor(float relative) {
        // Clamped to 0 to 2, then halved; the hue runs from 2/3 (blue) at 0 through 1/3 (green) at
        // 1 to 0 (red) at 2.
        float v = Math.max(0f, Math.min(2f, relative)) / 2f;
        return Color.getHSBColor((1f - v) * 2f / 3f, 1f, 1f);
    }

    /** The image's data array (byte[] or int[]) of its raster. */
    public static Object getRasterData(BufferedImage image) {
        // For int and byte buffers this is the image's own array, so writing to it changes the
        // image; other buffers give a copy.
        if (image.getRaster().getDataBuffer() instanceof DataBufferInt ints) {
            return ints.getData();
        }
        if (image.getRaster().getDataBuffer() instanceof DataBufferByte bytes) {
            return bytes.getData();
        }
        return getDataElements(image);
    }

    /** All pixels of the image in its raster's transfer type. */
    public static Object getDataElements(BufferedImage image) {
        Raster raster = image.getRaster();
        return raster.getDataElements(0, 0, image.getWidth(), image.getHeight(), null);
    }

    /** Memory taken by the image's pixels, in bytes. */
    public static long byteSize(BufferedImage image) {
        int bits = image.getColorModel().getPixelSize();
        // Bits per pixel are rounded down to whole bytes, at least 1; e.g. 100x100 with 32 bits
        // gives 40000, and a 1-bit image counts 1 byte per pixel.
        return (long) image.getWidth() * image.getHeight() * Math.max(1, bits / 8);
    }

    /**
     * Maps each colour channel of every pixel through the 256 entry lookup table (as made by
     * Histogram.computeLevels), in place. Alpha is kept.
     */
    public static void applyLevels(BufferedImage image, int[] lookup) {
        // Does nothing for a null image, a null table or one shorter than 256 entries.
        if (image == null || lookup == null || lookup.length < 256) {
            return;
        }
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int argb = image.getRGB(x, y);
                // One table serves red, green and blue alike; packArgb masks its entries to 8
                // bits.
                image.setRGB(x, y, packArgb(getByte(argb, 24), lookup[getByte(argb, 16)],
                    lookup[getByte(argb, 8)], lookup[getByte(argb, 0)]));
            }
        }
    }

    // ---------------------------------------------------------------- copies

    public static BufferedImage copyImage(BufferedImage image) {
        // copyData makes a new raster, so the copy shares no pixels with the source; properties
        // are not carried over.
        BufferedImage copy = new BufferedImage(image.getColorModel(), image.copyData(null),
            image.isAlphaPremultiplied(), null);
        return copy;
    }

    /** A new image of the type given, with the source drawn into it. */
    public static BufferedImage deriveImage(BufferedImage image, boolean copyPixels, int type) {
        BufferedImage result = new BufferedImage(image.getWidth(), image.getHeight(),
            type == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : type);
        // Without copyPixels, the result is a blank image of the same size.
        if (copyPixels) {
            Graphics2D g = result.createGraphics();
            g.drawImage(image, 0, 0, null);
            g.dispose();
        }
        return result;
    }

    /** An independent copy of the rectangle of the image. */
    public static BufferedImage crop(BufferedImage image, int x, int y, int width, int height) {
        // getSubimage shares the source's pixels, and copying makes the crop independent; a
        // rectangle outside the image throws RasterFormatException.
        return copyImage(image.getSubimage(x, y, width, height));
    }

    /** The image flipped left to right. */
    public static BufferedImage mirror(BufferedImage image) {
        AffineTransform flip = AffineTransform.getScaleInstance(-1, 1);
        // Scaling by -1 flips about x = 0; the translation moves the result back, so x maps to
        // width - x.
        flip.translate(-image.getWidth(), 0);
        return new AffineTransformOp(flip, AffineTransformOp.TYPE_NEAREST_NEIGHBOR).filter(image, null);
    }

    public static BufferedImage stripAlpha(BufferedImage image) {
        if (!image.getColorModel().hasAlpha()) {
            // Returns the same instance, not a copy, when there is no alpha.
            return image;
        }
        // Drawing onto an RGB image drops alpha; transparent areas turn black.
        return deriveImage(image, true, BufferedImage.TYPE_INT_RGB);
    }

    /**
     * @param keepAlpha keep the transparency (ARGB gray) rather than a plain gray image
     */
    public static BufferedImage grayscale(BufferedImage image, boolean keepAlpha) {
        if (keepAlpha && image.getColorModel().hasAlpha()) {
            BufferedImage out = deriveImage(image, false, BufferedImage.TYPE_INT_ARGB);
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    int c = image.getRGB(x, y);
                    int i = toIntensity(c);
                    // Each pixel gets the luma of its colour in all three channels, with its own
                    // alpha kept.
                    out.setRGB(x, y, packArgb(getByte(c, 24), i, i, i));
                }
            }
            return out;
        }
        // Otherwise ColorConvertOp converts to 8-bit gray, and any alpha is lost.
        BufferedImage gray = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
        new ColorConvertOp(null).filter(image, gray);
        return gray;
    }

    // ---------------------------------------------------------------- scaling

    /** The image drawn at the new size with bilinear interpolation. */
    public static BufferedImage scale(BufferedImage image, int width, int height) {
        return resizeFiltered(image, width, height, 1);
    }

    public static BufferedImage resize(BufferedImage image, int width, int height) {
        return resizeFiltered(image, width, height, 1);
    }

    /**
     * @param mode 0 nearest neighbour, 1 bilinear, 2 bicubic
     */
    public static BufferedImage resizeFiltered(BufferedImage image, int width, int height, int mode) {
        // Custom types cannot be made anew, so they become ARGB.
        int type = image.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : image.getType();
        // Sizes below 1 become 1, since an image needs positive dimensions.
        BufferedImage out = new BufferedImage(Math.max(1, width), Math.max(1, height), type);
        Graphics2D g = out.createGraphics();
        // Any mode other than 0 or 2 falls back to bilinear.
        Object hint = mode == 0 ? RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR
            : mode == 2 ? RenderingHints.VALUE_INTERPOLATION_BICUBIC : RenderingHints.VALUE_INTERPOLATION_BILINEAR;
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, hint);
        g.drawImage(image, 0, 0, out.getWidth(), out.getHeight(), null);
        g.dispose();
        return out;
    }

    /**
     * Scales by a power of two.
     *
     * @param exponent   the power of two
     * @param downsample divide the size rather than multiply it
     */
    public static BufferedImage resample(BufferedImage image, int exponent, boolean downsample) {
        // A negative exponent counts as 0; e.g. exponent 2 downsampled turns 1000x600 into 250x150
        // with bilinear filtering, while upsampling uses nearest neighbour.
        int factor = 1 << Math.max(0, exponent);
        int w = downsample ? image.getWidth() / factor : image.getWidth() * factor;
        int h = downsample ? image.getHeight() / factor : image.getHeight() * factor;
        return resizeFiltered(image, w, h, downsample ? 1 : 0);
    }

    /** The largest size with the image's aspect ratio that fits into the box. */
    public static Dimension scaleToFit(int width, int height, Dimension box) {
        // A zero or negative source size gives 0x0 instead of dividing by zero.
        if (width <= 0 || height <= 0) {
            return new Dimension(0, 0);
        }
        // The smaller ratio makes both sides fit; e.g. 400x200 in a 100x100 box gives 0.25, so
        // 100x50.
        double s = Math.min(box.getWidth() / width, box.getHeight() / height);
        return new Dimension((int) Math.round(width * s), (int) Math.round(height * s));
    }

    // ---------------------------------------------------------------- reading

    public static BufferedImage read(File file) {
        try {
            // ImageIO.read returns null without an exception when no reader fits, and that null is
            // passed on unlogged.
            return ImageIO.read(file);
        } catch (IOException e) {
            Log.logger.warn("Cannot read image " + file + ": " + e.getMessage());
            return null;
        }
    }

    public static BufferedImage read(URL url) {
        return loadImage(url);
    }

    /**
     * The location of a resource the program ships, such as a sample image, by its name on the class path
     * (absolute with or without the leading slash).
     * @throws IllegalArgumentException when there is no such resource
     */
    public static URL load(String name) {
        // The leading slash makes the name resolve from the class-path root, not this class's
        // package.
        URL url = ImageUtil.class.getResource(name.startsWith("/") ? name : "/" + name);
        if (url == null) {
            throw new IllegalArgumentException("no resource " + name);
        }
        return url;
    }

    public static BufferedImage readImage(Path path) {
        return read(path.toFile());
    }

    public static BufferedImage readImage(String path) {
        return read(new File(path));
    }

    public static BufferedImage loadImage(String path) {
        return readImage(path);
    }

    public static BufferedImage loadImage(URL url) {
        try {
            return ImageIO.read(url);
        } catch (IOException e) {
            Log.logger.warn("Cannot read image " + url + ": " + e.getMessage());
            return null;
        }
    }

    /** The image's size, read from its header without decoding the pixels; null if unreadable. */
    public static Dimension readSize(File file) {
        // createImageInputStream returns null when nothing can make a stream for the input.
        try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
            if (in == null) {
                return null;
            }
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (!readers.hasNext()) {
                return null;
            }
            ImageReader reader = readers.next();
            try {
                reader.setInput(in);
                // Only the header is read; index 0 is the file's first image.
                return new Dimension(reader.getWidth(0), reader.getHeight(0));
            } finally {
                // The reader is disposed even when reading the size fails.
                reader.dispose();
            }
        } catch (IOException e) {
            Log.logger.warn("Cannot read image size of " + file + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * Reads an image of the format from the stream (any format ImageIO knows when the format is UNKNOWN), cut to the
     * bounds (x, y, width, height; the whole image when null or empty) and brought to the blend mode (kept as read
     * when null). Null if the stream holds no readable image.
     */
    public static BufferedImage read(InputStream in, ImageFormat format, app.core.BlendMode mode,
                                     geometry.IntRect bounds) throws IOException {
        BufferedImage image;
        try (ImageInputStream stream = ImageIO.createImageInputStream(in)) {
            ImageReader reader = stream == null ? null : readerFor(stream, format);
            if (reader == null) {
                return null;
            }
            try {
                reader.setInput(stream);
                image = reader.read(0);
            } finally {
                reader.dispose();
            }
        }
        // The origin is clamped into the image and the size is cut to what remains; e.g. in a
        // 100-wide image, x 90 with width 50 gives columns 90 to 99. The cut shares pixels with
        // the decoded image.
        if (bounds != null && bounds.z > 0 && bounds.w > 0) {
            int x = Math.max(0, Math.min(bounds.x, image.getWidth() - 1));
            int y = Math.max(0, Math.min(bounds.y, image.getHeight() - 1));
            image = image.getSubimage(x, y, Math.min(bounds.z, image.getWidth() - x),
                Math.min(bounds.w, image.getHeight() - y));
        }
        return mode == null ? image : mode.apply(image);
    }

    /** The size of the image in the stream, read from its header; null if the stream holds no readable image. */
    public static Dimension readSize(InputStream in, ImageFormat format) throws IOException {
        try (ImageInputStream stream = ImageIO.createImageInputStream(in)) {
            ImageReader reader = stream == null ? null : readerFor(stream, format);
            if (reader == null) {
                return null;
            }
            try {
                reader.setInput(stream);
                return new Dimension(reader.getWidth(0), reader.getHeight(0));
            } finally {
                reader.dispose();
            }
        }
    }

    /** A reader of the format, or of whatever format the stream holds when the format is UNKNOWN or unread. */
    private static ImageReader readerFor(ImageInputStream stream, ImageFormat format) {
        // A null or UNKNOWN format lets ImageIO choose by the stream's content; a format with no
        // reader falls back to the same.
        Iterator<ImageReader> readers = format == null || format == ImageFormat.UNKNOWN
            ? ImageIO.getImageReaders(stream) : ImageIO.getImageReadersByFormatName(format.getFormatName());
        if (!readers.hasNext()) {
            readers = ImageIO.getImageReaders(stream);
        }
        return readers.hasNext() ? readers.next() : null;
    }

    public static Dimension readDimension(File file) {
        return readSize(file);
    }

    // ---------------------------------------------------------------- writing

    /** Writes the image in the format, creating missing directories; returns whether it worked. */
    public static boolean write(BufferedImage image, File file, ImageFormat format) {
        try {
            // The absolute form gives a bare file name a parent; only a root path has none.
            File dir = file.getAbsoluteFile().getParentFile();
            if (dir != null) {
                Files.createDirectories(dir.toPath());
            }
            // Formats without alpha get an RGB copy, since ImageIO writers for formats such as
            // JPEG cannot write an alpha channel.
            BufferedImage out = format.hasAlpha() ? image : stripAlpha(image);
            // ImageIO.write returns false, unlogged, when no writer knows the format name.
            return ImageIO.write(out, format.getFormatName(), file);
        } catch (IOException | UncheckedIOException e) {
            Log.logger.warn("Cannot write image " + file + ": " + e.getMessage());
            return false;
        }
    }

    public static boolean write(BufferedImage image, Path path, ImageFormat format) {
        return write(image, path.toFile(), format);
    }

    public static boolean write(BufferedImage image, String path, ImageFormat format) {
        return write(image, Paths.get(path).toFile(), format);
    }

    public static boolean writeToFile(BufferedImage image, File file, ImageFormat format) {
        return write(image, file, format);
    }

    public static boolean writeImage(BufferedImage image, Path path, ImageFormat format) {
        return write(image, path.toFile(), format);
    }

    /** Writes the image in the format its file name asks for (PNG if none). */
    public static boolean writeImage(BufferedImage image, File file) {
        ImageFormat format = ImageFormat.fromFile(file);
        // A name without a known extension is written as PNG, and the name stays as given.
        return write(image, file, format == ImageFormat.UNKNOWN ? ImageFormat.PNG : format);
    }

    public static boolean saveImage(BufferedImage image, Path path, ImageFormat format) {
        return write(image, path.toFile(), format);
    }

    /** The file name with a lossless (PNG) extension instead of its own. */
    public static String toLosslessName(String fileName) {
        return ImageFormat.PNG.withExtension(fileName, true);
    }
}
