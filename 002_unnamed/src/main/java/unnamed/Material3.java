package unnamed;

import geometry.Matrix4dExt;
import geometry.Point3dExt;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * The material context of a document: its name, folder and project, whether it is active, the
 * transform from its local coordinates to world coordinates, the settings stores by name and the
 * sizes of the images it refers to.
 */
public class Material3 implements AppConfig {

    private String id;
    private String name;
    private String path;
    private String directory;
    private boolean active = true;
    private boolean enabled = true;
    private SceneProject project;
    private Matrix4dExt transform;
    private Matrix4dExt projection;
    private final Map<String, AbstractSettingsStore> settingsStores = new HashMap<>();
    private final Map<Path, Dimension> imageSizes = new HashMap<>();

    public Material3() {
    }

    public Material3(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Copies the files of the template folder into target, keeping the ones already there. kind is the
     * material class the template is for: it must be a Material3.
     */
    public static void copyTemplate(Path template, Class<? extends Material3> kind, Path target) {
        // Only the compiler checks the bound on kind. A raw or unchecked Class still reaches this
        // point, so the check is repeated at run time.
        if (!Material3.class.isAssignableFrom(kind)) {
            throw new IllegalArgumentException(kind.getName());
        }
        // A missing template folder or target is not an error: nothing is copied.
        if (template == null || target == null || !Files.isDirectory(template)) {
            return;
        }
        // The stream holds open directory handles, so it must be closed.
        try (Stream<Path> files = Files.walk(template)) {
            Iterator<Path> it = files.iterator();
            while (it.hasNext()) {
                Path from = it.next();
                // The relative part is passed as a string so that it is resolved in the file
                // system of target. Resolving a Path from another file system provider, such as a
                // zip file system, throws ProviderMismatchException.
                Path to = target.resolve(template.relativize(from).toString());
                // Files.walk yields template itself first, with an empty relative path, so target
                // itself gets created. It also yields each folder before the files in it.
                if (Files.isDirectory(from)) {
                    Files.createDirectories(to);
                } else if (!Files.exists(to)) {
                    Files.createDirectories(to.getParent());
                    // COPY_ATTRIBUTES keeps the template file's timestamps. Without
                    // REPLACE_EXISTING, a file that appears between the check and the copy makes
                    // the copy fail with FileAlreadyExistsException.
                    Files.copy(from, to, StandardCopyOption.COPY_ATTRIBUTES);
                }
            }
        } catch (IOException e) {
            // The first failure ends the copy, and the files copied before it stay in target.
            throw new UncheckedIOException(e);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // identity

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** The material's folder, null if it has none; {@link #getRootPath()} gives its path. */
    public File getDirectory() {
        return directory == null ? null : new File(directory);
    }

    /** The root folder of the material's project: its directory. */
    public String getRootPath() {
        return directory;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public SceneProject getProject() {
        return project;
    }

    private BaseTask task;

    /** The task that builds the material's tiles, or null before one is set. */
    public BaseTask getTask() {
        return task;
    }

    public void setTask(BaseTask task) {
        this.task = task;
    }

    /** The scale of the material's placement (1 without one). */
    public double getScale() {
        return transform != null ? transform.getScale() : 1.0;
    }

    private Context2 context;

    /** The context of the material's document, null before it is loaded. */
    public Context2 getContext() {
        return context;
    }

    public void setContext(Context2 context) {
        this.context = context;
    }

    /** The root of the material's tree: its context. */
    public Context2 getRoot() {
        return context;
    }

    /**
     * The node standing for the material in a tree of the given structure: in the group structure it holds a node
     * for each top node of the material's context, in the site structure it stands alone.
     */
    public ExpandableNode resolveNode(StructureKind structure) {
        TrackTree node = new TrackTree(null, this);
        // A new tree is built on each call. It has children only for the group structure, and only
        // when the context and its node are set.
        if (structure == StructureKind.GROUP_STRUCTURE && context != null && context.getNode() != null) {
            for (ChangeNotice child : context.getNode().getChildren()) {
                node.addChild(new TrackTree(node, child));
            }
        }
        return node;
    }

    public SceneProject getSceneProject() {
        return project;
    }

    public void setProject(SceneProject project) {
        this.project = project;
    }

    /** Reloads the material's scene project, if it has one. */
    public void refresh() {
        if (project != null) {
            project.refresh();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // coordinates

    public void setTransform(Matrix4dExt transform) {
        this.transform = transform != null ? new Matrix4dExt(transform) : null;
    }

    /**
     * The transform from local to world coordinates, or from world to local when inverse is set;
     * identity when none is set.
     */
    public Matrix4dExt getTransform(boolean inverse) {
        // A new matrix is made on each call, so callers may change the result without moving the
        // material.
        Matrix4dExt m = new Matrix4dExt();
        if (transform == null) {
            m.setIdentity();
            return m;
        }
        m.set(transform);
        if (inverse) {
            m.invert();
        }
        return m;
    }

    private Attachment attachment;

    /** The content of the material as a layer of the scene, made on first use. */
    @Override
    public synchronized Attachment getAttachment() {
        // Synchronized, so concurrent first calls still make only one Attachment.
        if (attachment == null) {
            attachment = new Attachment(this);
        }
        return attachment;
    }

    public Matrix4dExt getMatrix(boolean inverse) {
        return getTransform(inverse);
    }

    /** The format of the material's file: the one whose extension its path has; null when none has. */
    public FileFormat getFormat() {
        Path file = path != null && !path.isBlank() ? Path.of(path) : null;
        // The first format in values() order that accepts the path wins, so that order decides
        // which one is used when two formats accept the same extension.
        for (FileFormat format : FileFormat.values()) {
            if (file != null && format.isSupported(file)) {
                return format;
            }
        }
        return null;
    }

    /** The local direction or offset v in world coordinates (turned and scaled, not moved); a copy. */
    public geometry.Vector3dExt transform(geometry.Vector3dExt v) {
        geometry.Vector3dExt result = new geometry.Vector3dExt(v);
        getTransform(false).transform(result);
        return result;
    }

    /** Moves the local point p into world coordinates in place (from world into local with inverse). */
    public void toWorld(Point3dExt p, boolean inverse) {
        getTransform(inverse).transform(p);
    }

    /** The position typed by the user as a world position: from this material's local frame when relative. */
    public geometry.Vector3dExt convertPosition(float x, float y, float z, boolean relative) {
        Point3dExt p = new Point3dExt(x, y, z);
        if (relative) {
            toWorld(p, false);
        }
        return new geometry.Vector3dExt(p.x, p.y, p.z);
    }

    /** The structure position's offset as shown to the user: turned into this material's frame when relative. */
    public geometry.Vector3dExt getStructureOffset(Placemark structure, boolean relative) {
        geometry.Vector3dExt offset = structure == null ? new geometry.Vector3dExt()
                : new geometry.Vector3dExt(structure.getX(), structure.getY(), structure.getZ());
        if (relative) {
            getTransform(true).transform(offset);
        }
        return offset;
    }

    /** The world point p as shown to the user: in this material's local frame when relative, else a copy. */
    public Point3dExt toDisplay(geometry.Point3fExt p, boolean relative) {
        Point3dExt result = new Point3dExt(p.x, p.y, p.z);
        if (relative) {
            getTransform(true).transform(result);
        }
        return result;
    }

    /** The world direction v as shown to the user: turned into this material's local frame when relative. */
    public geometry.Vector3dExt toDisplay(geometry.Vector3fExt v, boolean relative) {
        geometry.Vector3dExt result = new geometry.Vector3dExt(v.x, v.y, v.z);
        if (relative) {
            getTransform(true).transform(result);
        }
        return result;
    }

    public void setProjection(Matrix4dExt projection) {
        this.projection = projection != null ? new Matrix4dExt(projection) : null;
    }

    /** The projection of the material's view (identity when none is set), or its inverse. */
    public Matrix4dExt getProjection(boolean inverse) {
        Matrix4dExt m = new Matrix4dExt();
        if (projection == null) {
            m.setIdentity();
            return m;
        }
        m.set(projection);
        if (inverse) {
            m.invert();
        }
        return m;
    }

    /** The point (x, y, z) in world coordinates; local says that it is given in local coordinates. */
    public Point3dExt createPoint(double x, double y, double z, boolean local) {
        Point3dExt p = new Point3dExt(x, y, z);
        // Without a transform, local and world coordinates are the same and the point is returned
        // as given.
        if (local && transform != null) {
            transform.transform(p);
        }
        return p;
    }

    /** The world point (x, y, z) in local coordinates when local is set: the inverse of {@link #createPoint}. */
    @Override
    public Point3dExt worldToDisplay(double x, double y, double z, boolean local) {
        Point3dExt p = new Point3dExt(x, y, z);
        if (local && transform != null) {
            // The inverse is computed on each call, and the stored transform is left unchanged.
            Matrix4dExt inverse = new Matrix4dExt(transform);
            inverse.invert();
            inverse.transform(p);
        }
        return p;
    }

    // ---------------------------------------------------------------------------------------------
    // settings, layers, images

    public AbstractSettingsStore getSettingsStore(String key) {
        return settingsStores.get(key);
    }

    public void putSettingsStore(String key, AbstractSettingsStore store) {
        settingsStores.put(key, store);
    }

    /** A builder of layers drawn with this material. */
    public Layer2.Builder newBuilder() {
        return new Layer2.Builder(this);
    }

    /**
     * The image of a view of the material, loaded through the application's image cache: its file (front layer), or
     * the scaled copy kept in the cache (back layer); a relative path is taken in the material's data folder. An empty
     * image when there is no file.
     */
    public app.core.Band createLayer(ImageCache2 view, boolean back) {
        Path file = back ? view.resolveCachedPath() : view.getPath();
        if (file == null) {
            return app.core.Band.empty();
        }
        // Without a data folder, a relative path is passed on still relative.
        if (!file.isAbsolute() && getDataDirectory() != null) {
            file = getDataDirectory().resolve(file);
        }
        return app.core.AbstractCache.imageCache.loadImage(file);
    }

    /** The loader of a station's stored images in this layer: the loader the station was given, null without one. */
    public ModelLoader<ConvertRequest> createLoader(Element2 station) {
        return station == null ? null : station.getModelLoader();
    }

    /** The pixel size of the image file, read from its header once; null when it can't be read. */
    public Dimension getImageSize(Path image) {
        if (image == null) {
            return null;
        }
        // The cache is keyed by the Path as given, so a relative path and an absolute path to the
        // same file are read and stored separately. Failures are not stored, so an unreadable file
        // is tried again on each call.
        Dimension known = imageSizes.get(image);
        if (known != null) {
            // Dimension is mutable, so callers get a copy and cannot change the stored size.
            return new Dimension(known);
        }
        try (ImageInputStream in = ImageIO.createImageInputStream(image.toFile())) {
            // ImageIO returns null when no installed provider can make a stream for the file.
            if (in == null) {
                return null;
            }
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (!readers.hasNext()) {
                return null;
            }
            // Only the first reader is tried, and only the first image in the file is measured.
            ImageReader reader = readers.next();
            try {
                reader.setInput(in);
                Dimension size = new Dimension(reader.getWidth(0), reader.getHeight(0));
                imageSizes.put(image, size);
                return new Dimension(size);
            } finally {
                // Disposing releases the reader's resources even when reading the header throws.
                reader.dispose();
            }
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return name != null ? name : super.toString();
    }

    private ItemHandler itemHandler;

    /** The handler that takes the objects read for the material; null when they go to the scenes of their layers. */
    public ItemHandler getItemHandler() {
        return itemHandler;
    }

    @Override
    public ItemHandler getMeshHandler() {
        return getItemHandler();
    }

    public void setItemHandler(ItemHandler itemHandler) {
        this.itemHandler = itemHandler;
    }

    private final Listeners listenerSource = new Listeners();

    /** The change listeners of the document, handed on to the action registry and the application. */
    public Listeners getListenerSource() {
        return listenerSource;
    }

    /** The change listeners registered on a document. */
    public static final class Listeners {

        /**
         * Copy-on-write, so that forEachListener iterates a snapshot. A listener may add or remove
         * listeners while it is being notified without causing a ConcurrentModificationException.
         */
        private final java.util.List<javax.swing.event.ChangeListener> listeners =
                new java.util.concurrent.CopyOnWriteArrayList<>();

        public void addListener(javax.swing.event.ChangeListener listener) {
            // A listener is kept once and adding it again is ignored, so it is not notified twice.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        public void removeListener(javax.swing.event.ChangeListener listener) {
            listeners.remove(listener);
        }

        public void forEachListener(java.util.function.Consumer<? super javax.swing.event.ChangeListener> action) {
            listeners.forEach(action);
        }
    }

    private ContentCommands commands;

    /** The edits of the material's content; made on first use. */
    public synchronized ContentCommands getCommands() {
        // Synchronized, so concurrent first calls still make only one ContentCommands.
        if (commands == null) {
            commands = new ContentCommands(this);
        }
        return commands;
    }

    private final Geometry2.ChangeChannel events = new Geometry2.ChangeChannel();

    /** The channel on which the changes of the material's content are announced. */
    public Geometry2.ChangeChannel getEvents() {
        return events;
    }

    private final SourceIndex index = new SourceIndex();
    private final ItemContainer container = new ItemContainer();

    /** The elements (scan positions) of the material, by the file they were recorded from. */
    public SourceIndex getIndex() {
        return index;
    }

    /** The items made in the material's views, by the slot (folder) they were put in. */
    public ItemContainer getContainer() {
        return container;
    }

    /** The elements of a material by the file they were recorded from. */
    public static final class SourceIndex {

        /**
         * A LinkedHashMap, so that getEntries lists the files in the order they were first
         * recorded.
         */
        private final Map<Path, SourceEntry> entries = new java.util.LinkedHashMap<>();

        private static Path key(Path file) {
            // The key is absolute and normalized, so "data/../s1", "s1" and its absolute form
            // taken against the working directory share one entry.
            return file.toAbsolutePath().normalize();
        }

        /** The entry of the file; null for no file or a file no element was recorded from. */
        public synchronized SourceEntry find(Path file) {
            return file == null ? null : entries.get(key(file));
        }

        /** Records that the element was recorded from the file. */
        public synchronized void add(Path file, Element2 element) {
            if (file != null && element != null) {
                // An element is listed once per file, even when it is added again.
                entries.computeIfAbsent(key(file), SourceEntry::new).add(element);
            }
        }

        public synchronized java.util.List<SourceEntry> getEntries() {
            return new java.util.ArrayList<>(entries.values());
        }
    }

    /** A file of a material and the elements recorded from it. */
    public static final class SourceEntry {

        private final Path file;
        private final java.util.List<Element2> elements = new java.util.concurrent.CopyOnWriteArrayList<>();

        public SourceEntry(Path file) {
            this.file = file;
        }

        public Path getFile() {
            return file;
        }

        public java.util.List<Element2> getElements() {
            // This is a read-only view, not a copy: it shows elements added later. The
            // copy-on-write list lets it be iterated while elements are being added.
            return java.util.Collections.unmodifiableList(elements);
        }

        void add(Element2 element) {
            if (!elements.contains(element)) {
                elements.add(element);
            }
        }
    }

    /** The items made in a material, each kept in a slot (a folder of the material's tree) under the slot's key. */
    public static final class ItemContainer {

        private final Map<Long, java.util.List<Item5>> slots = new java.util.LinkedHashMap<>();
        private long nextKey = 1;

        /**
         * The slot new items go into: the one opened last, with its items; a new empty one when none is open and
         * create is set, else null.
         */
        public synchronized Map.Entry<Long, java.util.List<Item5>> getEntry(boolean create) {
            Map.Entry<Long, java.util.List<Item5>> last = null;
            // LinkedHashMap keeps insertion order, and computeIfAbsent on an existing key does not
            // change it, so the last entry is the slot created most recently.
            for (Map.Entry<Long, java.util.List<Item5>> slot : slots.entrySet()) {
                last = slot;
            }
            if (last == null && create) {
                long key = nextKey++;
                slots.put(key, new java.util.ArrayList<>());
                // The lists handed out are immutable snapshots, and adding to them throws
                // UnsupportedOperationException; items go in through put only. List.copyOf would
                // reject a null item, but put never stores one.
                return Map.entry(key, java.util.List.of());
            }
            return last == null ? null : Map.entry(last.getKey(), java.util.List.copyOf(last.getValue()));
        }

        /** Puts the item into the slot of the key (opened when missing); an item is kept in one slot only. */
        public synchronized void put(Item5 item, Long key) {
            if (item == null || key == null) {
                return;
            }
            // An item moves rather than being copied. It is removed, by equals, from every slot
            // before it is added, and a slot emptied this way stays open.
            slots.values().forEach(items -> items.remove(item));
            slots.computeIfAbsent(key, k -> new java.util.ArrayList<>()).add(item);
            // This keeps the keys made by getEntry from colliding with keys given here. After
            // put(item, 7), nextKey is at least 8, so the next new slot gets 8.
            nextKey = Math.max(nextKey, key + 1);
        }

        /** The items of the slot, in the order they were put in; empty for an unknown slot. */
        public synchronized java.util.List<Item5> getItems(Long key) {
            java.util.List<Item5> items = slots.get(key);
            return items == null ? java.util.List.of() : new java.util.ArrayList<>(items);
        }
    }

    /**
     * The document's place below an output folder: the name of its folder, else its name, else its id; empty when
     * it has none of them.
     */
    public String getLocation() {
        if (directory != null && !directory.isEmpty()) {
            // Paths.get throws InvalidPathException for a string that is not a valid path.
            java.nio.file.Path folder = java.nio.file.Paths.get(directory).getFileName();
            // getFileName is null for a root such as "/", which falls through to the name. For
            // example, "/data/site1" gives "site1".
            if (folder != null) {
                return folder.toString();
            }
        }
        if (name != null && !name.isEmpty()) {
            return name;
        }
        return id != null ? id : "";
    }

    // ---------------------------------------------------------------- report values

    private String respondentName = "";
    private String respondentCode = "";
    private Path dataDirectory;
    private final Map<ItemColumn, Object> columnValues = new java.util.concurrent.ConcurrentHashMap<>();

    /** The name of the survey's respondent, for the reports; empty until set. */
    public String getRespondentName() {
        return respondentName;
    }

    /** The code of the survey's respondent, for the reports; empty until set. */
    public String getRespondentCode() {
        return respondentCode;
    }

    public void setRespondent(String name, String code) {
        // Nulls become empty strings so the getters never return null.
        this.respondentName = name != null ? name : "";
        this.respondentCode = code != null ? code : "";
    }

    /** The folder the material's data (and reports) go to: the one set, else the material's folder. */
    public Path getDataDirectory() {
        // A set data folder takes precedence; setting it back to null returns to the material's
        // folder.
        if (dataDirectory != null) {
            return dataDirectory;
        }
        File dir = getDirectory();
        return dir != null ? dir.toPath() : null;
    }

    public void setDataDirectory(Path dataDirectory) {
        this.dataDirectory = dataDirectory;
    }

    /** The material's value in the column (the survey date...), null when it has none. */
    public Object getValue(ItemColumn column) {
        return column == null ? null : columnValues.get(column);
    }

    /** Sets the material's value in the column; null removes it. */
    public void setValue(ItemColumn column, Object value) {
        if (column == null) {
            return;
        }
        // ConcurrentHashMap rejects null keys and values. That is why a null column is ignored and
        // a null value removes the entry instead of being stored.
        if (value == null) {
            columnValues.remove(column);
        } else {
            columnValues.put(column, value);
        }
    }
}
