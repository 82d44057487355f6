package unnamed;

import geometry.Matrix4;
import geometry.Matrix4dExt;
import geometry.Normal;
import geometry.Point3dExt;
import geometry.Shape2;
import geometry.Transform;
import geometry.Vector3Ext;

import java.nio.file.Path;
import java.util.Date;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jogamp.vecmath.Matrix3d;
import org.jogamp.vecmath.Matrix4d;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point3f;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Vector3d;
import org.jogamp.vecmath.Vector3f;

/**
 * One scene of the open work: a named document placed in the world by its own coordinate frame
 * (origin and three axes). Points and vectors go from the scene's local frame to the world and
 * back through the static helpers, which treat a {@code null} scene as the identity frame.
 * Descriptive values (vendor, model, version, subtitle...) are kept in a property map.
 */
public class Projector3 {

    public static final String NAME = "name";
    public static final String VENDOR = "vendor";
    public static final String MODEL = "model";
    public static final String VERSION = "version";
    public static final String SUBTITLE = "subtitle";

    /**
     * Insertion order is kept, so getProjectOptions copies list the keys in the order they were
     * first set.
     */
    private final Map<String, Object> properties = new LinkedHashMap<>();
    private final Map<ChangeSource, FileNode> files = new EnumMap<>(ChangeSource.class);
    private final Map<Object, TreeItem> structures = new LinkedHashMap<>();

    /** Local to world. */
    private final Matrix4dExt frame = new Matrix4dExt();

    private Path directory;
    private ModelDocument document;
    private FileIndex fileIndex;
    private ItemIndex itemIndex;
    private Date date;
    private boolean visible = true;
    private boolean usable = true;
    private boolean hidden;
    private boolean flagged;

    public Projector3() {
        // A new scene starts at the identity, so local and world coordinates agree until a frame
        // is set.
        frame.setIdentity();
    }

    public Projector3(String name) {
        this();
        setName(name);
    }

    /** A scene placed by the given frame (its local-to-world matrix); null without a frame. */
    public static Projector3 of(Projector frame) {
        if (frame == null) {
            return null;
        }
        Projector3 scene = new Projector3();
        scene.setFrame(frame.getMatrix());
        return scene;
    }

    // Properties

    public Object get(String key) {
        return properties.get(key);
    }

    /** The project's properties, as a copy (name, vendor, model, version...), the options its planning is read with. */
    public Map<String, Object> getProjectOptions() {
        return new LinkedHashMap<>(properties);
    }

    public void set(String key, Object value) {
        // A null value removes the key, so the map never holds null and text() reads it as "".
        if (value == null) {
            properties.remove(key);
        } else {
            properties.put(key, value);
        }
    }

    private String text(String key) {
        Object value = properties.get(key);
        // Missing keys read as "", so the string getters and describe never return null; other
        // objects go through toString.
        return value == null ? "" : value.toString();
    }

    public String getName() {
        return text(NAME);
    }

    public void setName(String name) {
        set(NAME, name);
    }

    /** The frame of this projector in use: the registered frame the selection's root copies; null when another is. */
    public FormatOption getActiveOption() {
        FormatOption root = SelectionManager.getInstance().getRootObservable();
        for (FormatOption option : App.getInstance().getFileSystems(true)) {
            // The owner is compared by identity; the first registered option of this scene that
            // the selection's root matches wins.
            if (option.getOwner() == this && root.matches(option)) {
                return option;
            }
        }
        return null;
    }

    public String getLabel() {
        return getName();
    }

    public String getDisplayName() {
        return getName();
    }

    public String getTitle() {
        return getName();
    }

    public String getSubtitle() {
        return text(SUBTITLE);
    }

    public String getVendor() {
        return text(VENDOR);
    }

    public String getModel() {
        return text(MODEL);
    }

    public String getVersion() {
        return text(VERSION);
    }

    /** Name, and with details the vendor, model and version. */
    public String describe(boolean details) {
        // Empty values are skipped: name "A", vendor "V", no model and version "2" give "A V 2".
        StringBuilder sb = new StringBuilder(getName());
        if (details) {
            for (String key : new String[] { VENDOR, MODEL, VERSION }) {
                String value = text(key);
                if (!value.isEmpty()) {
                    sb.append(' ').append(value);
                }
            }
        }
        return sb.toString();
    }

    // Files and document

    public Path getDirectory() {
        return directory;
    }

    public void setDirectory(Path directory) {
        this.directory = directory;
    }

    public String getProjectPath() {
        return directory == null ? null : directory.toString();
    }

    /** The structure tree of the project's document (its locator); null for a project that is no document. */
    public Locator2 getLocator() {
        Geometry2 document = App.getDocumentOf(this);
        return document != null ? document.getLocator() : null;
    }

    public ModelDocument getDocument() {
        return document;
    }

    public void setDocument(ModelDocument document) {
        this.document = document;
    }

    public FileIndex getFileIndex() {
        return fileIndex;
    }

    public FileIndex getIndex() {
        return fileIndex;
    }

    public void setFileIndex(FileIndex fileIndex) {
        this.fileIndex = fileIndex;
    }

    public ItemIndex getItemIndex() {
        return itemIndex;
    }

    public void setItemIndex(ItemIndex itemIndex) {
        this.itemIndex = itemIndex;
    }

    public Map<ChangeSource, FileNode> getFiles() {
        // This is the live map, not a copy: puts and removes change this scene.
        return files;
    }

    /** Commits the pending changes of the scene's catalog nodes: their listeners hear of the committed state. */
    public void flush() {
        for (FileNode node : files.values()) {
            // EnumMap allows null values; such entries are skipped.
            if (node != null) {
                node.commitChanges();
            }
        }
    }

    public TreeItem getStructure(Object kind) {
        return structures.get(kind);
    }

    public void setStructure(Object kind, TreeItem structure) {
        structures.put(kind, structure);
    }

    public Date getDate(boolean orNow) {
        // Without a stored date, orNow gives a fresh Date on each call; it is not stored.
        return date == null && orNow ? new Date() : date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    // State

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isUsable() {
        return usable;
    }

    public void setUsable(boolean usable) {
        this.usable = usable;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    // Frame

    public void setPosition(Tuple3d position) {
        // Only the translation column changes; rotation and scale are kept.
        frame.m03 = position.x;
        frame.m13 = position.y;
        frame.m23 = position.z;
    }

    /**
     * Turns the frame so that its z axis looks along direction and its y axis is up (made
     * orthogonal); flipX and flipY mirror the x and y axes.
     */
    public void setOrientation(Vector3d direction, Vector3d up, boolean flipX, boolean flipY) {
        Vector3d z = new Vector3d(direction);
        z.normalize();
        Vector3d x = new Vector3d();
        // up must not be parallel to direction: their cross product is then zero and cannot be
        // normalized.
        x.cross(up, z);
        x.normalize();
        Vector3d y = new Vector3d();
        // z and x are unit and orthogonal, so y needs no normalizing.
        y.cross(z, x);
        // One flip mirrors the frame into a left-handed one; both flips together are a half turn
        // about z.
        if (flipX) {
            x.negate();
        }
        if (flipY) {
            y.negate();
        }
        // The axes go in as columns, which getAxisX/Y/Z read back; the translation is left as it
        // was.
        frame.setRotationScale(new Matrix3d(x.x, y.x, z.x, x.y, y.y, z.y, x.z, y.z, z.z));
    }

    public void setFrame(Matrix4d localToWorld) {
        // The values are copied; the caller's matrix object is not kept.
        frame.set(localToWorld);
    }

    /** The frame as a float transform, local to world. */
    public Transform getTransform() {
        return new Transform(frame);
    }

    /** Local to world, or world to local when inverse. */
    public Matrix4dExt getTransform(boolean inverse) {
        // This is a new matrix on each call, so callers may change it; the inverse is computed
        // anew every time.
        Matrix4dExt m = new Matrix4dExt(frame);
        if (inverse) {
            m.invert();
        }
        return m;
    }

    public Matrix4 getMatrix(boolean inverse) {
        return new Matrix4(getTransform(inverse));
    }

    public Point3dExt getOrigin() {
        return new Point3dExt(frame.m03, frame.m13, frame.m23);
    }

    public Vector3Ext getOffset() {
        return new Vector3Ext(frame.m03, frame.m13, frame.m23);
    }

    public Matrix3d getBasis() {
        Matrix3d basis = new Matrix3d();
        frame.getRotationScale(basis);
        return basis;
    }

    public Normal getAxisX() {
        // This is built from column 0 of the frame, the local x axis in world coordinates, scale
        // included.
        return new Normal(frame.m00, frame.m10, frame.m20);
    }

    public Normal getAxisY() {
        return new Normal(frame.m01, frame.m11, frame.m21);
    }

    public Normal getAxisZ() {
        return new Normal(frame.m02, frame.m12, frame.m22);
    }

    /** The local point (x, y, z) in world coordinates. */
    public Point3dExt mapCoords(double x, double y, double z) {
        Point3dExt p = new Point3dExt(x, y, z);
        frame.transform(p);
        return p;
    }

    /** The local point (x, y, z) in world coordinates: same as {@link #mapCoords}. */
    public Point3dExt mapPoint(double x, double y, double z) {
        return mapCoords(x, y, z);
    }

    /** The local point (x, y, z) in world coordinates, in float precision. */
    public geometry.Point3fExt mapPointF(float x, float y, float z) {
        // The arguments widen to double for the transform, and the result narrows back to float.
        return new geometry.Point3fExt(mapCoords(x, y, z));
    }

    /** The world point (x, y, z) in this frame; as a direction (no translation) when vector. */
    public Point3dExt toView(double x, double y, double z, boolean vector) {
        Matrix4dExt inverse = getTransform(true);
        if (vector) {
            // Going through Vector3d drops the translation.
            Vector3d v = new Vector3d(x, y, z);
            inverse.transform(v);
            return new Point3dExt(v);
        }
        Point3dExt p = new Point3dExt(x, y, z);
        inverse.transform(p);
        return p;
    }

    /**
     * The inverse of toView: the point (x, y, z) of this frame in world coordinates; with vector set
     * it is a direction and only turned and scaled, not moved.
     */
    public Point3dExt toModel(double x, double y, double z, boolean vector) {
        Matrix4dExt local = getTransform(false);
        if (vector) {
            Vector3d v = new Vector3d(x, y, z);
            local.transform(v);
            return new Point3dExt(v);
        }
        Point3dExt p = new Point3dExt(x, y, z);
        local.transform(p);
        return p;
    }

    /** As toModel, as a float point with depth. */
    public geometry.Point3 toWorldPoint(float x, float y, float z, boolean vector) {
        Point3dExt p = toModel(x, y, z, vector);
        return new geometry.Point3((float) p.x, (float) p.y, (float) p.z);
    }

    /** The point p (x, y and its depth z) of this frame in world coordinates, as toModel. */
    public geometry.Point3 toWorld(geometry.Point3 p, boolean vector) {
        return toWorldPoint(p.x, p.y, p.z, vector);
    }

    /** Moves the local point p into world coordinates, in place. */
    public void transform(Point3d p) {
        frame.transform(p);
    }

    /** True when this frame differs from the world's: its transform is not the identity. */
    public boolean hasFrame() {
        // Any entry that differs from the identity counts, so a pure translation is a frame too.
        Matrix4d identity = new Matrix4d();
        identity.setIdentity();
        return !frame.equals(identity);
    }

    /** A copy of the world point p in the frame's local coordinates; p itself when there is no frame, null for no p. */
    public static Point3dExt toLocal(Point3dExt p, Projector3 frame) {
        // Calls passing a Point3dExt pick this overload over the generic toLocal, so projectPoint
        // and toUserCoordinates get this null handling.
        if (p == null || frame == null) {
            // With no frame, p itself is returned, not a copy, so changes to the result reach the
            // caller's point.
            return p;
        }
        Point3dExt local = new Point3dExt(p);
        frame.getTransform(true).transform(local);
        return local;
    }

    /** A copy of the world direction v in the frame's local coordinates, without translation. */
    public static Vector3Ext toLocal(Vector3Ext v, Projector3 frame) {
        if (v == null || frame == null) {
            return v;
        }
        Vector3Ext local = new Vector3Ext(v);
        frame.getTransform(true).transform(local);
        return local;
    }

    /** The frame's local point p in world coordinates, as a new point; a copy of p when there is no frame. */
    public static Point3dExt transform(Point3d p, Projector3 frame) {
        // This is always a new point, even without a frame, so p is never changed.
        Point3dExt world = new Point3dExt(p);
        if (frame != null) {
            frame.transform(world);
        }
        return world;
    }

    public static Point3dExt transform(Point3f p, Projector3 frame) {
        return transform(new Point3d(p), frame);
    }

    /** The frame's local direction v in world coordinates, without translation. */
    public static Vector3Ext transform(Vector3f v, Projector3 frame) {
        Vector3Ext world = new Vector3Ext(v);
        if (frame != null) {
            // frame.frame is the other scene's own matrix, used directly.
            frame.frame.transform(world);
        }
        return world;
    }

    /** The world vector v in this frame; with scaled false the axes' lengths are ignored. */
    public Shape2 project(Shape2 v, boolean scaled) {
        Matrix4dExt inverse = getTransform(true);
        Shape2 result = new Shape2(v);
        inverse.transform(result);
        // Rescaling to v's length keeps only the change of direction; a zero-length result is left
        // alone to avoid dividing by zero.
        if (!scaled && result.length() > 0.0) {
            result.scale(v.length() / result.length());
        }
        return result;
    }

    /** m given in this frame, expressed in the frame of other (world when null). */
    public Matrix4dExt convertMatrix(Matrix4d m, Projector3 other) {
        Matrix4dExt result = getTransform(false);
        // The order matters: result becomes this · m, then other⁻¹ · this · m.
        result.mul(m);
        if (other != null) {
            result.mul(other.getTransform(true), result);
        }
        return result;
    }

    // Static helpers; a null scene is the identity frame

    private static Matrix4dExt frameOf(Projector3 p, boolean inverse) {
        if (p == null) {
            // This is a fresh identity each time, so callers may change the result.
            Matrix4dExt m = new Matrix4dExt();
            m.setIdentity();
            return m;
        }
        return p.getTransform(inverse);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Tuple3d> T apply(T t, Matrix4d m, boolean vector) {
        if (t == null) {
            return null;
        }
        // The clone keeps the caller's type and leaves t unchanged.
        T copy = (T) t.clone();
        if (vector) {
            // Passing through Vector3d drops the translation, while the Point3d path keeps it.
            Vector3d v = new Vector3d(copy);
            m.transform(v);
            copy.set(v);
        } else {
            Point3d p = new Point3d(copy);
            m.transform(p);
            copy.set(p);
        }
        return copy;
    }

    /** The local point p of this frame in world coordinates (see toWorld). */
    public <T extends Tuple3d> T apply(T p) {
        // This goes through the static helper, so the result is a copy and p stays as it is.
        return toWorld(p, this);
    }

    /** The local point p of scene in world coordinates. */
    public static <T extends Tuple3d> T toWorld(T p, Projector3 scene) {
        return apply(p, frameOf(scene, false), false);
    }

    /** The world point p in the frame of scene. */
    public static <T extends Tuple3d> T toLocal(T p, Projector3 scene) {
        return apply(p, frameOf(scene, true), false);
    }

    public static <T extends Tuple3d> T toWorldVector(T v, Projector3 scene) {
        return apply(v, frameOf(scene, false), true);
    }

    public static <T extends Tuple3d> T toLocalVector(T v, Projector3 scene) {
        return apply(v, frameOf(scene, true), true);
    }

    /** The world point p in the frame of scene. */
    public static <T extends Tuple3d> T project(T p, Projector3 scene) {
        return toLocal(p, scene);
    }

    /** The world point p in the frame of scene, as a float point with depth. */
    public static geometry.Point3 project(org.jogamp.vecmath.Tuple3f p, Projector3 scene) {
        Point3dExt local = toLocal(new Point3dExt(p.x, p.y, p.z), scene);
        return new geometry.Point3((float) local.x, (float) local.y, (float) local.z);
    }

    public static Point3dExt projectPoint(Tuple3d p, Projector3 scene) {
        return toLocal(new Point3dExt(p), scene);
    }

    public static Point3dExt projectPoint(double x, double y, double z, Projector3 scene) {
        return toLocal(new Point3dExt(x, y, z), scene);
    }

    /** The frame of scene as a matrix: local to world, or world to local when inverse. */
    public static Matrix4 createMatrix(Projector3 scene, boolean inverse) {
        return new Matrix4(frameOf(scene, inverse));
    }

    /** The frame of scene, or of the scene owning root when scene is null. */
    public static Matrix4dExt resolve(AttributedItem root, Projector3 scene, boolean inverse) {
        // scene wins over root's owner; with neither, the identity is used.
        Projector3 frame = scene != null ? scene : root != null ? root.getOwner() : null;
        return frameOf(frame, inverse);
    }

    /** The frame of option's owner, or of scene when there is no option. */
    public static Matrix4dExt getWorldMatrix(FormatOption option, Projector3 scene, boolean inverse) {
        // Here the option's owner wins over scene, the reverse of frameFor.
        Projector3 owner = option != null && option.getOwner() != null ? option.getOwner() : scene;
        return frameOf(owner, inverse);
    }

    private static Projector3 frameFor(Projector3 scene, FormatOption option) {
        // scene wins over option's owner; with neither, the identity frame is used.
        return scene != null ? scene : option != null ? option.getOwner() : null;
    }

    /** The world point p as the user sees it: in the frame of scene, else of option's owner. */
    public static Point3dExt toUserCoordinates(Tuple3d p, Projector3 scene, FormatOption option) {
        return toLocal(new Point3dExt(p), frameFor(scene, option));
    }

    /** The user's point p back in world coordinates. */
    public static Point3dExt fromUserCoordinates(Tuple3d p, Projector3 scene, FormatOption option) {
        return toWorld(new Point3dExt(p), frameFor(scene, option));
    }

    /** A point (or, for a vector, a direction) from world into user coordinates. */
    public static <T extends Tuple3d> T convert(T v, Projector3 scene, FormatOption option) {
        // The conversion runs from world to user through the inverse frame. Only Vector3d and its
        // subclasses count as directions; every other tuple moves as a point.
        return apply(v, frameOf(frameFor(scene, option), true), v instanceof Vector3d);
    }

    public static <T extends Tuple3d> T convert(T v, FormatOption option, Projector3 scene) {
        return convert(v, scene, option);
    }

    /**
     * As convert; angles are Euler angles in degrees, turned by the frame's rotation.
     */
    public static <T extends Tuple3d> T convert(T v, Projector3 scene, FormatOption option, boolean angles) {
        if (!angles || v == null) {
            return convert(v, scene, option);
        }
        // Only the rotation part of the inverse frame is used; a translation does not turn angles.
        Matrix4dExt inverse = frameOf(frameFor(scene, option), true);
        Matrix3d rotation = new Matrix3d();
        inverse.getRotationScale(rotation);
        Matrix3d turned = new Matrix3d();
        // The angles are composed as Rz(z)·Ry(y)·Rx(x), the order that the asin and atan2 lines
        // below undo.
        turned.rotZ(Math.toRadians(v.z));
        Matrix3d step = new Matrix3d();
        step.rotY(Math.toRadians(v.y));
        turned.mul(step);
        step.rotX(Math.toRadians(v.x));
        turned.mul(step);
        // The frame's rotation is applied after the user's rotation.
        rotation.mul(turned);
        // The clamp keeps rounding just past ±1 from making asin return NaN. Near y = ±90° the x
        // and z angles can no longer be told apart, and their split is arbitrary.
        double y = Math.asin(Math.max(-1.0, Math.min(1.0, -rotation.m20)));
        double x = Math.atan2(rotation.m21, rotation.m22);
        double z = Math.atan2(rotation.m10, rotation.m00);
        @SuppressWarnings("unchecked")
        T result = (T) v.clone();
        // Results fall in [-180, 180] for x and z and [-90, 90] for y. For example, with the
        // identity frame, x = 270 comes back as -90, and (10, 20, 30) comes back as (10, 20, 30).
        result.set(Math.toDegrees(x), Math.toDegrees(y), Math.toDegrees(z));
        return result;
    }

    public static <T extends Tuple3d> T convert(T v, FormatOption option, Projector3 scene, boolean angles) {
        return convert(v, scene, option, angles);
    }

    public static Point3dExt convert(double x, double y, double z, FormatOption option, Projector3 scene) {
        return convert(new Point3dExt(x, y, z), scene, option);
    }

    @Override
    public String toString() {
        return getName();
    }

    /**
     * The folders whose files the projector loads by themselves: its autoload setting ({@link AppConfig#AUTOLOAD_PATHS}),
     * split at the path separator, each relative to the projector's folder when it has one.
     */
    public AppConfig.Sources getAutoloadSources() {
        java.util.List<Path> paths = new java.util.ArrayList<>();
        // The setting may hold any object; its toString is what gets split.
        Object value = get(AppConfig.AUTOLOAD_PATHS);
        if (value != null) {
            // The value is split at the platform's path separator, ':' on Unix and ';' on Windows;
            // blank parts are skipped and the others are trimmed.
            for (String part : value.toString().split(java.io.File.pathSeparator)) {
                if (!part.isBlank()) {
                    Path folder = java.nio.file.Paths.get(part.trim());
                    // Path.resolve keeps an absolute part as it is: directory /work with
                    // "lib:/opt/x" gives /work/lib and /opt/x.
                    paths.add(directory != null ? directory.resolve(folder) : folder);
                }
            }
        }
        // The list is fixed at this call; later changes to the setting need a new call.
        java.util.List<Path> folders = java.util.Collections.unmodifiableList(paths);
        return () -> folders;
    }

    /** The point moved from the frame's local coordinates to the world's, or from the world's when inverse. */
    public Point3dExt convertPoint(org.jogamp.vecmath.Tuple3f p, boolean inverse) {
        Point3dExt q = new Point3dExt(p.x, p.y, p.z);
        // The transform is built anew on each call; inverse selects world to local.
        getTransform(inverse).transform(q);
        return q;
    }

    /** Moves the point in place from local to world coordinates, or from world to local when inverse. */
    public void convertInPlace(Point3d p, boolean inverse) {
        getTransform(inverse).transform(p);
    }

    /** The direction turned from local to world coordinates (or back when inverse), without translation. */
    public Vector3Ext convertNormal(org.jogamp.vecmath.Tuple3f n, boolean inverse) {
        Vector3Ext v = new Vector3Ext(n.x, n.y, n.z);
        getTransform(inverse).transform(v);
        return v;
    }
}
