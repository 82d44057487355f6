package unnamed;

import app.core.ClCounter;

import geometry.Matrix4dExt;
import geometry.Point22;
import geometry.Point3dExt;
import geometry.Vector3dExt;

import java.awt.image.BufferedImage;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A station of a project: the place where a scan or image set was taken, with its folder, its
 * position and placement matrix, and the station it derives from (a virtual station made from a
 * real one, or an edited result of another station).
 */
public class Element2 {

    /** The index files that stations of the earlier, folder-based layout were kept with. */
    public static final ExtensionKey FOLDER_FORMAT = new ExtensionKey("dat");

    /**
     * Shared by all stations. names() and setNames clone, so no caller holds the array the class
     * uses.
     */
    private static String[] names = { "X", "Y", "Z" };

    private final Path path;
    private Element2 parent;
    private Element2 partner;
    private Element2 resolved;
    private long id;
    private String name;
    private String label;
    private final Point3dExt position = new Point3dExt();
    /**
     * Never null: setTransform replaces null with identity, and load only assigns a matrix it
     * read.
     */
    private Matrix4dExt transform = identity();
    private boolean virtual;
    private boolean mirrored;

    public Element2(Path path) {
        this.path = path;
    }

    /**
     * A new matrix per call, so stations never share one.
     */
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
        // Without asNew the caller edits the source itself, with no copy and no link.
        if (!asNew) {
            return source;
        }
        // The copy keeps the source's virtual flag and links back through resolved, so
        // getConversionSource takes the source's Source.
        Element2 result = copyWith(source, source.virtual);
        result.resolved = source;
        return result;
    }

    /** A copy of the station with the virtual flag given. */
    public static Element2 copyWith(Element2 source, boolean virtual) {
        // Copied: folder, parent, id, name, label, position, a new placement matrix and mirrored.
        // Not copied: partner, child, resolved, source, layer, properties, images and record
        // fields. Since the copy keeps id and folder, sameAs holds between the two.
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
        // Only the new partner is linked back. A previous partner keeps its link to this station,
        // and null clears this side only.
        this.partner = partner;
        if (partner != null) {
            partner.partner = this;
        }
    }

    /** Whether both stand for the same station: same id and folder. */
    public boolean sameAs(Element2 other) {
        // Two stations without a folder match when their ids match.
        return other != null && other.id == id
            && (path == null ? other.path == null : path.equals(other.path));
    }

    // ---------------------------------------------------------------- identity

    public Path getPath() {
        return path;
    }

    public Path getDirectory() {
        // Same as getPath: the station's path is its folder.
        return path;
    }

    private MediaStore mediaStore;

    /** Whether the station has a store of its images: it has a folder to keep them in. */
    public boolean hasMediaStore() {
        return path != null;
    }

    /** The store of the station's images, kept in its folder; null without a folder. */
    public synchronized MediaStore getMediaStore() {
        // Synchronized so concurrent callers get one store. gridSettings, declared below, is
        // already set here, because field initializers run before any method can be called.
        if (mediaStore == null && path != null) {
            mediaStore = new MediaStore(this, gridSettings);
        }
        return mediaStore;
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
        // getFileName is null for a root path, which also gives "".
        Path n = path == null ? null : path.getFileName();
        return n == null ? "" : n.toString();
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        // An empty label counts as none and falls back to the name.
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

    private boolean skipped;

    /** Whether the station is left out of processing (its images are not stitched or converted). */
    public boolean isSkipped() {
        return skipped;
    }

    public void setSkipped(boolean skipped) {
        this.skipped = skipped;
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
        // Changing this point moves the station without touching its transform. getPoint and
        // getPointAt hand out copies.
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
        // The station's own matrix: changing it does not update position. setTransform and
        // setPosition keep both in step.
        return transform;
    }

    public Matrix4dExt getMatrix() {
        return new Matrix4dExt(transform);
    }

    /**
     * Reads the station's placement from its file: a 4x4 matrix of 16 doubles, row by row (as
     * {@link SerialValue#writeMatrix} writes it), taken into the scene's frame when a scene is given. A file that
     * can't be read leaves the placement as it was and is reported in the log (and the log store when given). The
     * properties are not read from the file.
     * @return whether the placement was read
     */
    public boolean load(StringListStore log, Projector3 scene, PropertyMap properties) {
        try (java.io.DataInputStream in = new java.io.DataInputStream(
                new java.io.BufferedInputStream(java.nio.file.Files.newInputStream(path)))) {
            // Assigned to transform and position only after the whole matrix is read, so a failed
            // read leaves both unchanged.
            Matrix4dExt read = SerialValue.readMatrix(in);
            if (scene != null) {
                // Premultiplied: read becomes the scene transform times read, which places the
                // station in the scene's frame.
                read.mul(scene.getTransform(false), read);
            }
            transform = read;
            // The position is the translation column of the placement.
            position.set(read.m03, read.m13, read.m23);
            return true;
        } catch (java.io.IOException e) {
            Log.logger.error(String.valueOf(path) + ": " + e.getMessage());
            if (log != null) {
                log.addEntryLogged(String.valueOf(path), e.getMessage(), false);
            }
            return false;
        }
    }

    /** True when the station lies within the distance of the model's box. */
    public boolean accepts(Item5 model, float threshold) {
        BoundingBox2 box = model != null ? model.getBounds() : null;
        // False when there is no model or the box is invalid. A distance equal to the threshold
        // counts as within.
        return BoundingBox2.isValid(box) && box.distanceTo(position.x, position.y, position.z) <= threshold;
    }

    public void setTransform(Matrix4dExt transform) {
        // Copied so later changes to the caller's matrix don't move the station. Position is then
        // resynced from the translation.
        this.transform = transform == null ? identity() : new Matrix4dExt(transform);
        position.set(this.transform.m03, this.transform.m13, this.transform.m23);
    }

    // ---------------------------------------------------------------- views bound to the station

    private final List<ClCounter<Element2>> holders = new CopyOnWriteArrayList<>();
    private Element2 child;
    private DataEvent2 node;
    private Source source;
    private Material3 layer;
    private BufferedImage previewImage;
    private RenderContext2 overlay;

    /** Binds a holder (a view showing the station) to it; the station keeps it until unbound. */
    public void bind(ClCounter<Element2> holder) {
        // Null and repeats are ignored, so each holder is bound at most once.
        if (holder != null && !holders.contains(holder)) {
            holders.add(holder);
        }
    }

    public void unbind(ClCounter<Element2> holder) {
        holders.remove(holder);
    }

    public boolean isBoundTo(ClCounter<Element2> holder) {
        return holder != null && holders.contains(holder);
    }

    /** The station derived from this one (its edited or virtual child), if any. */
    public Element2 getChild() {
        return child;
    }

    public void setChild(Element2 child) {
        this.child = child;
    }

    /** The project tree node that shows the station. */
    public DataEvent2 getNode() {
        return node;
    }

    public void setNode(DataEvent2 node) {
        this.node = node;
    }

    /** Where the station's data comes from (its project). */
    public Source getSource() {
        return source;
    }

    public void setSource(Source source) {
        this.source = source;
    }

    /** The source the station's images are converted from: that of the station it was made from, else its own. */
    public Source getConversionSource() {
        if (resolved != null && resolved.getSource() != null) {
            return resolved.getSource();
        }
        return source;
    }

    /** The layer (material context) the station is placed in. */
    public Material3 getLayer() {
        return layer;
    }

    public void setLayer(Material3 layer) {
        this.layer = layer;
    }

    public BufferedImage getPreviewImage() {
        return previewImage;
    }

    /** Keeps the preview image of the station (none for null); when asked the bound holders are told of it. */
    public void setPreviewImage(BufferedImage image, boolean notify) {
        this.previewImage = image;
        if (notify) {
            for (ClCounter<Element2> holder : holders) {
                if (!holder.isBusy(null)) {
                    holders.remove(holder);
                }
            }
        }
    }

    /**
     * The angles (heading, elevation) of the pixel (x, y) of the station's panorama image, laid out as its preview
     * image: the full turn across the width, the half turn from top to bottom.
     */
    public Point22 toPoint(int x, int y) {
        if (previewImage == null) {
            throw new IllegalStateException("no panorama image");
        }
        int width = previewImage.getWidth();
        int height = previewImage.getHeight();
        // Heading runs right to left: with width 4000, x = 0 gives 2 pi * 3999 / 4000 and x = 3999
        // gives 0. For elevation, y = 0 gives pi / 2 and y = height / 2 gives 0.
        return new Point22(2.0 * Math.PI * (width - 1 - x) / width, Math.PI * (0.5 - ((double) y) / height));
    }

    /** Whether the station's images can be shown as the request says: virtual stations only as virtual. */
    public boolean accepts(ConvertRequest request, boolean strict) {
        if (request == null) {
            return false;
        }
        // Virtual stations take any request when not strict and only VIRTUAL when strict. Real
        // stations take any request but VIRTUAL.
        if (virtual) {
            return !strict || ConvertRequest.VIRTUAL.equals(request);
        }
        return !ConvertRequest.VIRTUAL.equals(request);
    }

    /** The point the station's camera stands at. */
    public Point3dExt getPointAt() {
        return new Point3dExt(position);
    }

    /** The station's up direction: the y axis of its placement. */
    public Vector3dExt getUpVector() {
        Vector3dExt up = new Vector3dExt(transform.m01, transform.m11, transform.m21);
        // A zero y column falls back to +y. Otherwise the vector is normalized, since the
        // placement may carry scale.
        if (up.lengthSquared() == 0.0) {
            return new Vector3dExt(0.0, 1.0, 0.0);
        }
        up.normalize();
        return up;
    }

    /** The distance from the station to the point. */
    public double measure(Point3dExt point) {
        return point == null ? Double.NaN : position.distance(point);
    }

    /**
     * The point of the station's panorama image seen in the direction (station coordinates), as fractions of the
     * image: x from the heading, y from the elevation, over the given half range of angles (pi for a full sphere).
     */
    public Point22 pointAt(Vector3dExt direction, double range) {
        double length = Math.sqrt(direction.x * direction.x + direction.y * direction.y + direction.z * direction.z);
        if (length == 0.0 || range <= 0.0) {
            return null;
        }
        // Heading is measured from +z toward +x, as in getAngle. Example with range pi: direction
        // (1, 0, 0) gives (0.75, 0.5), and straight up (0, 1, 0) gives y 0.
        double heading = Math.atan2(direction.x, direction.z);
        double elevation = Math.asin(direction.y / length);
        return new Point22(0.5 + heading / (2.0 * range), 0.5 - elevation / range);
    }

    /** The overlay that shows the station in the view: the one made before when it may be reused, else a new one. */
    public RenderContext2 createOverlay(Listenable view, boolean reuse) {
        // Reused only when asked. Otherwise the previous overlay is released before it is
        // replaced.
        if (reuse && overlay != null) {
            return overlay;
        }
        if (overlay != null) {
            overlay.release();
        }
        overlay = new RenderContext2(null, view != null ? view.renderContext() : null);
        return overlay;
    }

    // ---------------------------------------------------------------- properties and conversions

    private final java.util.Map<PropertyKey, Object> properties = new java.util.concurrent.ConcurrentHashMap<>();

    /** The value of the property, or null. */
    public Object getProperty(PropertyKey key) {
        // ConcurrentHashMap rejects null keys and values, hence the null checks here and in
        // setProperty.
        return key == null ? null : properties.get(key);
    }

    /** Sets the property; null removes it. */
    public void setProperty(PropertyKey key, Object value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            properties.remove(key);
        } else {
            properties.put(key, value);
        }
    }

    /**
     * Sets the property (see {@link #setProperty(PropertyKey, Object)}); with propagate, on the station made from this
     * one too.
     *
     * @return whether the value changed
     */
    public boolean setProperty(PropertyKey key, Object value, boolean propagate) {
        if (key == null) {
            return false;
        }
        // Compared before the write, so setting the same value again reports no change here.
        boolean changed = !java.util.Objects.equals(getProperty(key), value);
        setProperty(key, value);
        if (propagate && child != null && child != this) {
            // Evaluated even when this station did not change, so the child is always set. The
            // result is true if any station along the chain changed. The child != this check only
            // stops a station that is its own child.
            changed |= child.setProperty(key, value, true);
        }
        return changed;
    }

    // ---------------------------------------------------------------- stored images and output

    private ModelLoader<ConvertRequest> modelLoader;
    private Path outputPath;
    private boolean alpha;
    private boolean detailsAllowed = true;

    /** The loader of the station's stored images, or null when none was set. */
    public ModelLoader<ConvertRequest> getModelLoader() {
        return modelLoader;
    }

    public void setModelLoader(ModelLoader<ConvertRequest> modelLoader) {
        this.modelLoader = modelLoader;
    }

    /** Where the station's output is written: the folder set, else the station's folder. */
    public Path getOutputPath() {
        // Null for a station with neither an output folder nor a path; resolvePath then returns
        // null too.
        return outputPath != null ? outputPath : getDirectory();
    }

    public void setOutputPath(Path outputPath) {
        this.outputPath = outputPath;
    }

    /** The path relative to the station's output folder; the folder itself for null. */
    public Path resolvePath(Path relative) {
        Path base = getOutputPath();
        return relative == null || base == null ? base : base.resolve(relative);
    }

    /** Whether the station's images carry an alpha channel. */
    public boolean hasAlpha() {
        return alpha;
    }

    public void setAlpha(boolean alpha) {
        this.alpha = alpha;
    }

    /** Whether the station has no images: it has no folder to keep them in. */
    public boolean isEmpty() {
        // Judged only by the folder path, not by what the folder holds.
        return !hasMediaStore();
    }

    /** Whether details (cached resources of parts of the images) may be made for the station. */
    public boolean allowsDetails() {
        return detailsAllowed;
    }

    public void setAllowsDetails(boolean allowed) {
        this.detailsAllowed = allowed;
    }

    /** Whether the station's images can be shown as the request says. */
    public boolean accepts(ConvertRequest request) {
        return accepts(request, false);
    }

    /** Whether the station's images can be converted as the request says at all. */
    public boolean supports(ConvertRequest request) {
        return accepts(request, false);
    }

    /** The label of what the station belongs to: its layer's, else its parent station's; empty for none. */
    public String getOwnerLabel() {
        if (layer != null) {
            // The layer's label takes precedence over the parent's.
            return layer.getLabel();
        }
        return parent != null ? parent.getLabel() : "";
    }

    @Override
    public String toString() {
        return getLabel();
    }

    // ---------------------------------------------------------------- record of a tiled station

    /** How the station's panorama image is scaled and cut into tiles; its media store shares it. */
    private final GridSettings gridSettings = new GridSettings();
    private int pageIndex;
    private FileValue settings;
    private Path sourcePath;
    private ScanType scanType;
    private boolean prepared;
    private int offset;
    private int step;
    private int opacity;
    private String subtitle;
    private Cleanup sourceLink;
    private java.util.Date timestamp;
    private String baseName;
    private boolean modified;
    private final java.util.Map<String, Object> recordValues = new java.util.HashMap<>();

    /** The text that stands for the station in messages and records: its label. */
    public static String commentOf(Element2 element) {
        // An empty string for no station; otherwise toString, which is the label.
        return element == null ? "" : element.toString();
    }

    public GridSettings getGridSettings() {
        return gridSettings;
    }

    /** The page (plate) of the source file that the station's image was taken from. */
    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /** The type of the source file of the station's image. */
    public FileValue getSettings() {
        return settings;
    }

    public void setSettings(FileValue settings) {
        this.settings = settings;
    }

    /** The source image the station was made from. */
    public Path getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(Path sourcePath) {
        this.sourcePath = sourcePath;
    }

    public ScanType getScanType() {
        return scanType;
    }

    public void setScanType(ScanType scanType) {
        this.scanType = scanType;
    }

    /** Whether the station's image is cut into tiles. */
    public boolean isPrepared() {
        return prepared;
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    /** The opacity the station's image is drawn with, 0 to 255. */
    public int getOpacity() {
        return opacity;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /** The link to the file noted for the station, or null. */
    public Cleanup getSourceLink() {
        return sourceLink;
    }

    public void setSourceLink(Cleanup sourceLink) {
        this.sourceLink = sourceLink;
    }

    public java.util.Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(java.util.Date timestamp) {
        this.timestamp = timestamp;
    }

    /** The base name (no extension) of the source image's file. */
    public String getBaseName() {
        return baseName;
    }

    public void setBaseName(String baseName) {
        this.baseName = baseName;
    }

    /** Further values recorded about the station, by name (apart from its bound properties); the map is the station's own. */
    public java.util.Map<String, Object> getProperties() {
        return recordValues;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /** Marks the station as changed once its values were set anew. */
    public void refresh() {
        setModified(true);
    }

    /**
     * Sets the station's attribute of the given name from its text: name, label, subtitle, baseName, format (a
     * {@link FileValue} name), page, offset, step and alpha (whole numbers). False for any other name, or a value
     * that doesn't parse.
     */
    public boolean applyAttribute(String key, String value) {
        if (key == null || value == null) {
            return false;
        }
        // NumberFormatException is an IllegalArgumentException, so one catch turns a bad number
        // into false.
        try {
            switch (key) {
                case "name":
                    setName(value);
                    return true;
                case "label":
                    setLabel(value);
                    return true;
                case "subtitle":
                    setSubtitle(value);
                    return true;
                case "baseName":
                    setBaseName(value);
                    return true;
                case "format":
                    // Numeric and format values are trimmed; name, label, subtitle and baseName
                    // are stored as given.
                    setSettings(FileValue.valueOf(value.trim()));
                    return true;
                case "page":
                    setPageIndex(Integer.parseInt(value.trim()));
                    return true;
                case "offset":
                    setOffset(Integer.parseInt(value.trim()));
                    return true;
                case "step":
                    setStep(Integer.parseInt(value.trim()));
                    return true;
                case "alpha":
                    // The "alpha" attribute sets the opacity, so "128" stores 128.
                    setOpacity(Integer.parseInt(value.trim()));
                    return true;
                default:
                    return false;
            }
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** A station without a folder of its own, of the given name. */
    public static Element2 create(String name) {
        // Without a path the station has no media store, counts as empty, and has no output folder
        // unless one is set.
        Element2 station = new Element2(null);
        station.setName(name);
        return station;
    }

    /** Moves the station to the point; its placement's translation moves with it. */
    public void setPosition(double x, double y, double z) {
        position.set(x, y, z);
        // Changes only the translation of the existing matrix, so its rotation stays. Anyone
        // holding the matrix from getTransform sees the move.
        transform.setTranslation(new org.jogamp.vecmath.Vector3d(x, y, z));
    }

    /** Turns the station about the vertical axis to the heading (in degrees), keeping its position. */
    public void setHeading(double degrees) {
        Matrix4dExt turned = identity();
        // rotY resets the whole matrix, translation included, so the position is put back after
        // it. Any earlier rotation, mirroring or scale of the placement is dropped.
        turned.rotY(Math.toRadians(degrees));
        turned.setTranslation(new org.jogamp.vecmath.Vector3d(position.x, position.y, position.z));
        transform = turned;
    }


    /**
     * The first point of the station's own scan seen in the direction (in the station's layer coordinates): the point
     * of the layer's point store nearest the station along the ray from its position, among the points the station
     * recorded. The store's points are measured ones (standard quality): none is found when the filter refuses
     * those. Null when the station's layer has no point store or the ray meets none of its points.
     */
    public Point3dExt boundsFor(RecordFilter filter, Vector3dExt direction, boolean local) {
        if (direction == null || layer == null || layer.getProject() == null) {
            return null;
        }
        AbstractSettingsStore store = layer.getProject().getDocument();
        // The point store holds standard-quality points only, so a filter that refuses STANDARD
        // can find nothing.
        if (store == null || (filter != null && !filter.test(app.core.Sampler.STANDARD))) {
            return null;
        }
        Item hit = store.computeElement(getPointAt(), direction, Double.POSITIVE_INFINITY, 0.0,
                (float) PickUtil.defaultTolerance, local, 0, 1, this, false, null, null, null, null);
        // Null when the ray meets none of the store's points.
        return hit != null ? hit.getPosition() : null;
    }

    /**
     * Whether the station's surroundings can be probed (see {@link #boundsFor}): its layer has a project with a
     * point store.
     */
    public boolean isValid() {
        return layer != null && layer.getProject() != null && layer.getProject().getDocument() != null;
    }

    /** Whether the station's image is flat (a photo) rather than a panorama. */
    private boolean flat;
    /** Whether the station stands for a segment of a route rather than a single stop. */
    private boolean segment;

    public boolean isFlat() {
        return flat;
    }

    public void setFlat(boolean flat) {
        this.flat = flat;
    }

    public boolean isSegment() {
        return segment;
    }

    public void setSegment(boolean segment) {
        this.segment = segment;
    }

    /** The station's heading: the angle of its placement's z axis about the up axis, in radians. */
    public double getAngle() {
        // Matches setHeading: after setHeading(90), m02 = 1 and m22 = 0, so this returns pi / 2.
        return Math.atan2(transform.m02, transform.m22);
    }
}
