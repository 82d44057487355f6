package unnamed;

import geometry.Matrix4dExt;
import geometry.Point3dExt;

import java.nio.file.Path;

/**
 * A station of a project: the place where a scan or image set was taken, with its folder, its
 * position and placement matrix, and the station it derives from (a virtual station made from a
 * real one, or an edited result of another station).
 */
public class Element2 {

    private static String[] names = { "X", "Y", "Z" };

    private final Path path;
    private Element2 parent;
    private Element2 partner;
    private Element2 resolved;
    private long id;
    private String name;
    private String label;
    private final Point3dExt position = new Point3dExt();
    private Matrix4dExt transform = identity();
    private boolean virtual;
    private boolean mirrored;

    public Element2(Path path) {
        this.path = path;
    }

    private static Matrix4dExt identity() {
        Matrix4dExt m = new Matrix4dExt();
        m.setIdentity();
        return m;
    }

    // ---------------------------------------------------------------- axis names

    /** Names of the axes shown on the station's handles. */
    public static String[] names() {
        return names.clone();
    }

    public static void setNames(String[] newNames) {
        names = newNames.clone();
    }

    // ---------------------------------------------------------------- derived stations

    /**
     * The station that an edit of the source produces: the source itself when it is saved in place,
     * otherwise a new station of the source's folder placed like it.
     *
     * @param asNew make a new station rather than edit the source
     */
    public static Element2 createResult(Element2 source, boolean asNew) {
        if (source == null) {
            return null;
        }
        if (!asNew) {
            return source;
        }
        Element2 result = copyWith(source, source.virtual);
        result.resolved = source;
        return result;
    }

    /** A copy of the station with the virtual flag given. */
    public static Element2 copyWith(Element2 source, boolean virtual) {
        Element2 copy = new Element2(source.path);
        copy.parent = source.parent;
        copy.id = source.id;
        copy.name = source.name;
        copy.label = source.label;
        copy.position.set(source.position);
        copy.transform = new Matrix4dExt(source.transform);
        copy.mirrored = source.mirrored;
        copy.virtual = virtual;
        return copy;
    }

    /** The station this one was made from, if any. */
    public Element2 getResolved() {
        return resolved;
    }

    public Element2 getParent() {
        return parent;
    }

    public void setParent(Element2 parent) {
        this.parent = parent;
    }

    /** The real station of a virtual one, or the virtual one of a real one. */
    public Element2 getPartner() {
        return partner;
    }

    public void setPartner(Element2 partner) {
        this.partner = partner;
        if (partner != null) {
            partner.partner = this;
        }
    }

    /** Whether both stand for the same station: same id and folder. */
    public boolean sameAs(Element2 other) {
        return other != null && other.id == id
            && (path == null ? other.path == null : path.equals(other.path));
    }

    // ---------------------------------------------------------------- identity

    public Path getPath() {
        return path;
    }

    public Path getDirectory() {
        return path;
    }

    public boolean isFolder() {
        return path != null && java.nio.file.Files.isDirectory(path);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /** The station's name, by default its folder name. */
    public String getName() {
        if (name != null) {
            return name;
        }
        Path n = path == null ? null : path.getFileName();
        return n == null ? "" : n.toString();
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label != null && !label.isEmpty() ? label : getName();
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getTitle() {
        return getLabel();
    }

    public boolean isVirtual() {
        return virtual;
    }

    public boolean isMirrored() {
        return mirrored;
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    // ---------------------------------------------------------------- placement

    /** The station's position; the returned point is the station's own. */
    public Point3dExt getPosition() {
        return position;
    }

    public Point3dExt getLocation() {
        return position;
    }

    public Point3dExt getOrigin() {
        return position;
    }

    public Point3dExt getPoint() {
        return new Point3dExt(position);
    }

    /** Placement of the station in the project; the position is its translation. */
    public Matrix4dExt getTransform() {
        return transform;
    }

    public Matrix4dExt getMatrix() {
        return new Matrix4dExt(transform);
    }

    /** True when the station lies within the distance of the model's box. */
    public boolean accepts(Item5 model, float threshold) {
        BoundingBox2 box = model != null ? model.getBounds() : null;
        return BoundingBox2.isValid(box) && box.distanceTo(position.x, position.y, position.z) <= threshold;
    }

    public void setTransform(Matrix4dExt transform) {
        this.transform = transform == null ? identity() : new Matrix4dExt(transform);
        position.set(this.transform.m03, this.transform.m13, this.transform.m23);
    }

    @Override
    public String toString() {
        return getLabel();
    }
}
