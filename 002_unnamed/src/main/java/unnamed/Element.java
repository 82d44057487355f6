package unnamed;

import geometry.Point3dExt;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * One media file of a scan: a station entity read from a single image file, with the state flags its conversion
 * set and the store of its pixels.
 */
public class Element extends Entity {

    /** The image format scan files are stored in. */
    public static final ImageFormat supportedFormat = ImageFormat.JPG;

    private int flags;
    private final ImageStore store = new ImageStore();

    /**
     * @param path     the media file
     * @param original the element this one derives from, or null
     * @param primary  whether this is a primary element (not a complementary scan)
     */
    public Element(Path path, Element original, boolean primary) {
        super(path, original, primary);
    }

    /** Whether the file exists and is of the supported format. */
    public boolean isValid() {
        Path path = getPath();
        // The name is lower-cased, so an upper-case extension still matches.
        return path != null && Files.isRegularFile(path)
                && path.getFileName().toString().toLowerCase().endsWith(supportedFormat.extension());
    }

    /** Whether all bits of the flag are set. */
    public boolean hasFlag(int flag) {
        // All bits must be set. With flags 0b0101, hasFlag(0b0100) is true and hasFlag(0b0110) is
        // false. A flag of 0 is always true.
        return (flags & flag) == flag;
    }

    public void setFlag(int flag, boolean set) {
        // Clearing uses the complement, so only the given bits change.
        flags = set ? flags | flag : flags & ~flag;
    }

    /** The point the element's pixels are seen from: the station's position. */
    public Point3dExt getOrigin() {
        return getPosition();
    }

    public ImageStore getStore() {
        return store;
    }

    /** The corners of the element's reference frame, first to fourth. */
    public Point3dExt getPointA() {
        return getFirstPoint();
    }

    public Point3dExt getPointB() {
        return getSecondPoint();
    }

    public Point3dExt getPointC() {
        return getThirdPoint();
    }

    public Point3dExt getPointD() {
        return getFourthPoint();
    }

    /**
     * Turns the element's panoramic image about its vertical axis by angle radians: its columns are shifted
     * round by angle / 2 pi of its width. The image is written back to its file or, with copy set, to a new
     * file beside it ("_rotated" before the extension). Returns the file written, or null when the image can't
     * be read or written.
     */
    public Path write(double angle, boolean copy) {
        Path source = getPath();
        if (source == null || !Files.isRegularFile(source)) {
            return null;
        }
        try {
            java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(source.toFile());
            if (image == null) {
                return null;
            }
            int width = image.getWidth();
            // A fraction of a full turn in columns, wrapped into the width. Example: width 4000
            // and angle pi/2 give shift 1000. An angle of -pi/2 gives -1000, raised to 3000 below.
            int shift = (int) Math.round(angle / (2.0 * Math.PI) * width) % width;
            if (shift < 0) {
                shift += width;
            }
            java.awt.image.BufferedImage turned = new java.awt.image.BufferedImage(width, image.getHeight(),
                    image.getType() != java.awt.image.BufferedImage.TYPE_CUSTOM ? image.getType() : java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = turned.createGraphics();
            try {
                // Two draws wrap the image round: the second brings the columns pushed past the
                // right edge back in from the left.
                g.drawImage(image, shift, 0, null);
                g.drawImage(image, shift - width, 0, null);
            } finally {
                g.dispose();
            }
            String name = source.getFileName().toString();
            int dot = name.lastIndexOf('.');
            // Written in the format named by the file's own extension; a file without one uses the
            // supported format's.
            String format = dot >= 0 ? name.substring(dot + 1) : supportedFormat.extension().replace(".", "");
            Path target = source;
            if (copy) {
                String base = dot >= 0 ? name.substring(0, dot) : name;
                target = source.resolveSibling(base + "_rotated" + (dot >= 0 ? name.substring(dot) : ""));
            }
            // ImageIO.write returns false when no writer handles the format, which gives null
            // here. With copy unset the source file is overwritten.
            return javax.imageio.ImageIO.write(turned, format, target.toFile()) ? target : null;
        } catch (java.io.IOException e) {
            return null;
        }
    }
}
