package unnamed;

import geometry.Matrix4dExt;
import geometry.Point22;
import geometry.Point3dExt;

import java.nio.file.Path;
import java.util.Date;

/**
 * A scan station: the folder that holds one scan's files, with the station's position and
 * rotation in the project, and whether it is a child (secondary) scan of another station.
 */
public class Entity implements Bindable {

    /** Files of the folder-based (legacy) station format. */
    public static final ExtensionKey FILE_TYPE = Element2.FOLDER_FORMAT;

    /**
     * Null for a station made without a folder: then getName gives "", there is no cache owner and
     * isReady is false.
     */
    private final Path path;
    private final Entity original;
    private final boolean primary;
    private long id;
    private String label;
    private final Point3dExt position = new Point3dExt();
    private double rotation;
    private boolean locked;
    private boolean stitched;
    private boolean uhd;
    private boolean narrowView;

    public Entity() {
        // No folder, no original, and primary.
        this(null, null, true);
    }

    public Entity(Path path) {
        this(path, null, true);
    }

    /**
     * @param path     the station's folder
     * @param original the station this one derives from, or null for a station of its own
     * @param primary  whether this is a primary station (not a complementary scan)
     */
    public Entity(Path path, Entity original, boolean primary) {
        this.path = path;
        this.original = original;
        this.primary = primary;
    }

    /** The station, or the station it derives from when the original is asked for. */
    public static Entity resolve(Entity entity, boolean toOriginal) {
        if (entity == null) {
            return null;
        }
        // Example: a child asked for its original gives its parent; a station without an original
        // gives itself either way.
        return toOriginal && entity.original != null ? entity.original : entity;
    }

    public Path getPath() {
        return path;
    }

    /** The station's folder. */
    public Path getDirectory() {
        return path;
    }

    /** The folder name. */
    public String getName() {
        Path name = path == null ? null : path.getFileName();
        // A root path has no file name either, so it gives "" too.
        return name == null ? "" : name.toString();
    }

    public long getId() {
        return id;
    }

    /** True when other stands for the same station: itself, or a station of the same folder. */
    public boolean sameAs(Entity other) {
        // Two stations without folders are the same only when they are one object.
        return other != null && (other == this || (path != null && path.equals(other.path)));
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLabel() {
        // A null or empty label falls back to the folder name.
        return label != null && !label.isEmpty() ? label : getName();
    }

    /**
     * @param withId prefix the label with the station's id
     */
    public String getLabel(boolean withId) {
        // Example: id 7 and label "North" give "7 North".
        return withId ? id + " " + getLabel() : getLabel();
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Entity getOriginal() {
        return original;
    }

    /** The primary station this one belongs to: itself if primary, else the first primary one it derives from. */
    public Entity getPrimary() {
        // Originals are fixed at construction, so this chain ends; null when no station on it is
        // primary.
        for (Entity e = this; e != null; e = e.getOriginal()) {
            if (e.isPrimary()) {
                return e;
            }
        }
        return null;
    }

    /** Whether the station derives from another one. */
    public boolean isChild() {
        return original != null;
    }

    public boolean isPrimary() {
        return primary;
    }

    // ---------------------------------------------------------------- placement

    /** The station's position; the returned point is the station's own. */
    public Point3dExt getPosition() {
        // Moving this point moves the station; getCenter gives a new point instead.
        return position;
    }

    public Point3dExt getLocation() {
        return position;
    }

    public Point3dExt getCenter() {
        // A new point, so the caller may change it freely.
        return new Point3dExt(position);
    }

    // the four corners of the station's reference frame, in the order first to fourth
    private final Point3dExt[] corners = {new Point3dExt(), new Point3dExt(), new Point3dExt(), new Point3dExt()};

    /** The first corner of the station's reference frame; the returned point is the station's own. */
    public Point3dExt getFirstPoint() {
        return corners[0];
    }

    /** The second corner; the returned point is the station's own. */
    public Point3dExt getSecondPoint() {
        return corners[1];
    }

    /** The third corner; the returned point is the station's own. */
    public Point3dExt getThirdPoint() {
        return corners[2];
    }

    /** The fourth corner; the returned point is the station's own. */
    public Point3dExt getFourthPoint() {
        return corners[3];
    }

    public void setPosition(double x, double y, double z) {
        position.set(x, y, z);
    }

    public double getPositionX() {
        return position.x;
    }

    public double getPositionY() {
        return position.y;
    }

    /** Rotation of the station about the vertical axis, in radians. */
    public double getRotation() {
        return rotation;
    }

    /**
     * @param log report the change in the application log
     */
    public void setRotation(double rotation, boolean log) {
        this.rotation = rotation;
        if (log) {
            // The message is built only when logging is asked for.
            Log.logger.debug("Station " + getName() + " rotation set to " + rotation);
        }
    }

    // ---------------------------------------------------------------- state

    private boolean allowed = true;

    /** False once the entity may no longer be used as the site of a document. */
    public boolean isAllowed() {
        return allowed;
    }

    public void setAllowed(boolean allowed) {
        this.allowed = allowed;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isStitched() {
        return stitched;
    }

    public void setStitched(boolean stitched) {
        this.stitched = stitched;
    }

    /** Whether the station holds ultra-high-definition images. */
    public boolean isUhd() {
        return uhd;
    }

    public void setUhd(boolean uhd) {
        this.uhd = uhd;
    }

    /** Sets the resolution the station's images are made in: ultra-high definition for {@link Resolution#UHD}. */
    public void setResolution(Resolution resolution) {
        // Any other resolution, including null, clears the flag.
        setUhd(resolution == Resolution.UHD);
    }

    /** Whether the station's images cover a narrow field (not a full panorama). */
    public boolean isNarrowView() {
        return narrowView;
    }

    public void setNarrowView(boolean narrowView) {
        this.narrowView = narrowView;
    }

    // the size of the station's image in pixels and, for a narrow view, its horizontal field of view in radians
    private int imageWidth;
    private int imageHeight;
    private double fieldOfView;

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageSize(int width, int height) {
        this.imageWidth = width;
        this.imageHeight = height;
    }

    /** The width of the station's image in pixels (a panorama is twice as wide as high). */
    public int getSize() {
        // The same value as getImageWidth.
        return imageWidth;
    }

    public double getFieldOfView() {
        return fieldOfView;
    }

    public void setFieldOfView(double fieldOfView) {
        this.fieldOfView = fieldOfView;
    }

    /**
     * The angles (heading, elevation) of the pixel (x, y) of the station's image. A panorama spans the full turn
     * across its width and the half turn from top to bottom; a narrow view is a perspective picture whose centre
     * lies where the panorama's centre column does, its field of view spread over its width.
     */
    public Point22 getPointAt(int x, int y) {
        // Without an image size the angles cannot be computed, so this throws rather than dividing
        // by zero.
        if (imageWidth <= 0 || imageHeight <= 0) {
            throw new IllegalStateException("no image size for station " + getName());
        }
        if (!narrowView) {
            // Heading falls from left to right. Example: width 2000, height 1000: x 999 gives
            // heading 2π·1000/2000 = π; y 0 gives elevation π/2, y 500 gives 0.
            return new Point22(2.0 * Math.PI * (imageWidth - 1 - x) / imageWidth,
                    Math.PI * (0.5 - ((double) y) / imageHeight));
        }
        // The field of view must lie strictly between 0 and π; at π the tangent below has no
        // finite value.
        if (fieldOfView <= 0.0 || fieldOfView >= Math.PI) {
            throw new IllegalStateException("no field of view for station " + getName());
        }
        // Focal length in pixels. Example: width 1000 and a field of view of π/2 give 500 /
        // tan(π/4) = 500.
        double focal = (imageWidth / 2.0) / Math.tan(fieldOfView / 2.0);
        // Offsets from the centre of the pixel grid: for width 1000 the centre is 499.5.
        double dx = x - (imageWidth - 1) / 2.0;
        double dy = (imageHeight - 1) / 2.0 - y;
        // The centre column gets heading π, as in a panorama; elevation grows with the distance
        // above the centre row.
        return new Point22(Math.PI - Math.atan2(dx, focal), Math.atan2(dy, Math.hypot(dx, focal)));
    }

    // the export's record of the station: camera transform, caption and tiling
    private Matrix4dExt transform;
    private String caption;
    private Date timestamp;
    private boolean modified;
    private boolean tiled;
    private int zoom;
    private int step;
    private int opacity;

    /** How the files of a tiled station are named after its stem. */
    @FunctionalInterface
    public interface FileNaming {
        /** The descriptor file of the station, the one of its tiled image set when tiled. */
        String fileName(String stem, boolean tiled);
    }

    /**
     * Example: stem "st1" gives "st1_tiles.properties" when tiled and "st1.properties" otherwise.
     */
    public static final FileNaming NAMES = (stem, tiled) -> stem + (tiled ? "_tiles" : "") + ".properties";

    private int pageIndex;
    private Describable describable;
    private Path sourcePath;
    private Browser sourceLink;
    private String baseName;

    /** The page (plate) of the source file that the station's image was taken from. */
    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /** The type of the source file of the station's image. */
    public Describable getDescribable() {
        return describable;
    }

    public void setDescribable(Describable describable) {
        this.describable = describable;
    }

    /** The source image the station was made from. */
    public Path getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(Path sourcePath) {
        this.sourcePath = sourcePath;
    }

    /** The link to the file noted for the station, or null. */
    public Browser getSourceLink() {
        return sourceLink;
    }

    public void setSourceLink(Browser sourceLink) {
        this.sourceLink = sourceLink;
    }

    /** The base name (no extension) of the source image's file. */
    public String getBaseName() {
        return baseName;
    }

    public void setBaseName(String baseName) {
        this.baseName = baseName;
    }

    public Matrix4dExt getTransform() {
        return transform;
    }

    public void setTransform(Matrix4dExt transform) {
        this.transform = transform;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public boolean isTiled() {
        return tiled;
    }

    public void setTiled(boolean tiled) {
        this.tiled = tiled;
    }

    public int getZoom() {
        return zoom;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getOpacity() {
        return opacity;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    private CacheOwner cacheOwner;
    private Locator2 dataset;
    private final java.util.Map<String, Object> metadata = new java.util.HashMap<>();

    /** The locator (the document's set of stations) the station was added to, or null. */
    public Locator2 getDataset() {
        return dataset;
    }

    /**
     * Package-private: the locator sets it when the station is added.
     */
    void setDataset(Locator2 dataset) {
        this.dataset = dataset;
    }

    /** The values recorded about the station, by key (see {@link #getMetadata(String)}); the map is the station's own. */
    public java.util.Map<String, Object> getProperties() {
        // The live map: a caller can put a null value here, which setMetadata never does.
        return metadata;
    }

    /** A value recorded about the station under the key (see {@link MetadataKeys}), or null. */
    public Object getMetadata(String key) {
        return metadata.get(key);
    }

    private final GridSettings gridSettings = new GridSettings();

    /** The record of how the station's panorama image is scaled and cut into tiles. */
    public GridSettings getMetadata() {
        return gridSettings;
    }

    public void setMetadata(String key, Object value) {
        // A null value removes the key, so getMetadata(key) gives null only for an absent key
        // through this path.
        if (value == null) {
            metadata.remove(key);
        } else {
            metadata.put(key, value);
        }
    }

    /** Whether the texture of the format is at hand in the station's cache folder. */
    public boolean isAvailable(TextureFormat format) {
        // Looks at the disk on each call.
        return format != null && format.isValid() && hasCacheOwner()
                && java.nio.file.Files.isRegularFile(getCacheOwner().pathFor(format));
    }

    /** Whether the station can be drawn in the format: its texture is at hand, or the original image it is made from. */
    public boolean canRender(TextureFormat format) {
        // Falls back to the original-scale texture with the same channel type and primary flag.
        return isAvailable(format) || (format != null
                && isAvailable(new TextureFormat(format.getChannelType(), ImageScale.ORIG, format.getPrimaryFlag())));
    }
    private final java.util.List<Entity> attached = new java.util.ArrayList<>();

    /** Whether the station has a folder to keep its cached texture files in. */
    public boolean hasCacheOwner() {
        return path != null;
    }

    /** The owner of the station's cached texture files, kept in the station's folder; null without a folder. */
    public synchronized CacheOwner getCacheOwner() {
        // synchronized so threads racing here share one CacheOwner.
        if (cacheOwner == null && path != null) {
            cacheOwner = new CacheOwner(this, path, false);
        }
        return cacheOwner;
    }

    /** The textures of a station, in both layouts. */
    private static final TextureFormat[] TEXTURES = { TextureFormat.DEPTH_Z, TextureFormat.COLOR_Z, TextureFormat.GRAY_Z,
            TextureFormat.DEPTH_ORIG, TextureFormat.COLOR_ORIG, TextureFormat.GRAY_ORIG };

    /** Adds the filter as an observer of each of the station's textures that is at hand (see isAvailable). */
    public void addFilter(app.graphics.Filter<? super java.awt.image.BufferedImage> filter) {
        // Only the textures at hand now get the filter; a texture that turns up later gets none.
        for (TextureFormat format : TEXTURES) {
            if (isAvailable(format)) {
                getCacheOwner().getImage(format).addFilter(filter);
            }
        }
    }

    /** Takes the filter off each of the station's textures that is at hand. */
    public void removeFilter(app.graphics.Filter<? super java.awt.image.BufferedImage> filter) {
        // Only the textures at hand now lose the filter.
        for (TextureFormat format : TEXTURES) {
            if (isAvailable(format)) {
                getCacheOwner().getImage(format).removeFilter(filter);
            }
        }
    }

    /** The bytes of the files of the textures that the keys name; 0 for a station without a cache folder. */
    public long estimateBytes(ImageKey2[] keys) {
        long bytes = 0L;
        if (hasCacheOwner()) {
            // keys must not be null when the station has a folder.
            for (ImageKey2 key : keys) {
                bytes += getCacheOwner().getRef(key).getFileSize();
            }
        }
        return bytes;
    }

    /** Links the other entity to this one; false when it is this one or already linked. */
    public synchronized boolean attach(Entity other) {
        // contains uses equals, which Entity does not override, so only the same object counts as
        // linked.
        if (other == null || other == this || attached.contains(other)) {
            return false;
        }
        return attached.add(other);
    }

    /** True when the station lies within the distance of the target's box. */
    public boolean matches(Entity2 target, float threshold) {
        BoundingBox2 box = target != null ? target.getBounds() : null;
        // Null target or invalid box gives false; a distance equal to the threshold matches.
        return BoundingBox2.isValid(box) && box.distanceTo(position.x, position.y, position.z) <= threshold;
    }

    /** Whether the station takes picks: it does while it isn't locked. */
    public boolean isActive() {
        return !isLocked();
    }

    /** Moves the station to the position of a picked result; false if it is locked or the pick has no position. */
    public boolean applyPick(Object pick) {
        // A null pick is not a PickResult2, so it is refused too.
        if (!isActive() || !(pick instanceof PickResult2)) {
            return false;
        }
        // This local shadows the field; setPosition below writes the field.
        Point3dExt position = ((PickResult2) pick).getShape();
        if (position == null) {
            return false;
        }
        setPosition(position.x, position.y, position.z);
        return true;
    }

    @Override
    public String toString() {
        return getLabel();
    }

    /** The station as a block file lists it among its sources: its folder, label and id. */
    public SourceItem toSource() {
        return new SourceItem(getPath(), getLabel(), getId());
    }

    /** Whether the station can be drawn from its cache: it has a folder and the folder is there. */
    public boolean isReady() {
        // Looks at the disk on each call.
        return path != null && java.nio.file.Files.isDirectory(path);
    }

    /**
     * The normal of the station's reference frame: the unit normal of the plane through its first, second and fourth
     * corners (right-hand rule), the vertical (0, 0, 1) while the corners span no plane.
     */
    public geometry.Vector3Ext getNormal() {
        geometry.Vector3Ext u = new geometry.Vector3Ext(corners[1].x - corners[0].x, corners[1].y - corners[0].y,
                corners[1].z - corners[0].z);
        geometry.Vector3Ext v = new geometry.Vector3Ext(corners[3].x - corners[0].x, corners[3].y - corners[0].y,
                corners[3].z - corners[0].z);
        geometry.Vector3Ext n = new geometry.Vector3Ext();
        // Example: corners 0, 1 and 3 at (0,0,0), (1,0,0) and (0,1,0) give the normal (0,0,1); the
        // third corner plays no part.
        n.cross(u, v);
        // Exact zero only when the corners coincide or lie on one line.
        if (n.length() == 0.0) {
            return new geometry.Vector3Ext(0.0, 0.0, 1.0);
        }
        n.normalize();
        return n;
    }

    /**
     * The station's viewing direction in the ground plane (z up): a narrow view looks along its centre column, which
     * lies half a turn from the panorama's origin, turned by the station's rotation.
     */
    public geometry.Vector3Ext getAxis() {
        // Example: rotation 0 gives (-1, 0, 0); rotation π/2 gives about (0, -1, 0).
        double heading = Math.PI + rotation;
        return new geometry.Vector3Ext(Math.cos(heading), Math.sin(heading), 0.0);
    }

    /**
     * The elevation of the edge of the station's view seen from its axis: a direction d is seen when
     * axis . d > sin(angle). A panorama sees every direction (-pi/2); a narrow view sees the cone of half its field
     * of view (pi/2 - fov/2).
     */
    public double getAngle() {
        // A panorama, or a narrow view without a usable field of view, sees every direction.
        if (!narrowView || fieldOfView <= 0.0 || fieldOfView >= Math.PI) {
            return -Math.PI / 2.0;
        }
        // Example: a field of view of π/2 gives π/4, so a direction is seen within 45° of the
        // axis.
        return Math.PI / 2.0 - fieldOfView / 2.0;
    }


    /**
     * The first point of the document's point data seen from the station in the direction (in the document's
     * coordinates): the point nearest the station's centre along that ray, among the points whose quality class the
     * filter passes (every point without filter). Null when the station's document has no point data or the ray meets
     * no such point. With loadedOnly set, only the parts of the data in memory are searched.
     */
    public Point3dExt locate(RecordFilter filter, geometry.Vector3Ext direction, boolean loadedOnly) {
        Geometry2 document = App.getProject(this);
        Palette2 palette = document != null ? document.getPalette() : null;
        DataNode2 root = palette != null ? palette.getRootNode() : null;
        // A zero direction cannot be normalised, so it gives null.
        if (root == null || direction == null || direction.lengthSquared() == 0.0) {
            return null;
        }
        geometry.Vector3Ext unit = new geometry.Vector3Ext(direction);
        unit.normalize();
        // The ray starts at the station's centre and runs without end.
        SnapRay ray = new SnapRay(new RayAxis(getCenter(), unit), 0.0, Double.POSITIVE_INFINITY, PickSupport.angle, 2,
                true, 1, loadedOnly);
        // Without a filter every point passes.
        PositionedColor hit = root.findNearest(ray, null, null, null, null, null,
                point -> filter == null || passes(filter, point.getType()));
        return hit != null ? hit.getPosition() : null;
    }

    /** Whether the filter passes points of the quality class (a point of no known class counts as a standard one). */
    public static boolean passes(RecordFilter filter, app.graphics.FilterMode type) {
        // Classes are matched by name. Example: null or UNDEFINED is tested as STANDARD; a class
        // with no Sampler of the same name gives false.
        String name = type == null || type == app.graphics.FilterMode.UNDEFINED ? "STANDARD" : type.name();
        for (app.core.Sampler quality : app.core.Sampler.values()) {
            if (quality.name().equals(name)) {
                return filter.test(quality);
            }
        }
        return false;
    }
}
