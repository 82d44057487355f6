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
        return path != null && Files.isRegularFile(path)
                && path.getFileName().toString().toLowerCase().endsWith(supportedFormat.extension());
    }

    /** Whether all bits of the flag are set. */
    public boolean hasFlag(int flag) {
        return (flags & flag) == flag;
    }

    public void setFlag(int flag, boolean set) {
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
}
