package unnamed;

import annotations.NonNull;
import annotations.Nullable2;
import app.graphics.ImageRef;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.Stream;

/**
 * The locator database of a scan's media: a file that names the folder the media lie in (a LOCATOR node) and lists
 * its texture images (a RAW_IMAGE node each: the texture format and the image's path). Each node is its type code, its
 * length and its data. {@link #isValid()} reads the file into a tree of nodes; {@link #initialize(List)} writes it
 * anew from the images of the source folder, named as the cache owner names the texture formats.
 */
public class LocatorDatabase {

    /** The texture formats an image of a media folder may stand for. */
    private static final TextureFormat[] FORMATS = {
            TextureFormat.COLOR_ORIG, TextureFormat.COLOR_ORIG_FLAG1, TextureFormat.COLOR_Z, TextureFormat.COLOR_Z_FLAG1,
            TextureFormat.GRAY_ORIG, TextureFormat.GRAY_ORIG_FLAG1, TextureFormat.GRAY_Z, TextureFormat.GRAY_Z_FLAG1,
            TextureFormat.DEPTH_ORIG, TextureFormat.DEPTH_Z, TextureFormat.DEPTH_Z2};

    @NonNull
    private final Path root;
    @Nullable2
    private final Path source;
    @Nullable2
    private CacheOwner cache;
    private final boolean copy;
    @NonNull
    private final FormatType version;
    @NonNull
    private ContainerNode tree;

    /**
     * @param root    the database file
     * @param source  the folder whose images {@link #initialize} lists; null for the database file's folder
     * @param cache   where the textures of the database are kept; null for a cache in the source folder
     * @param copy    whether the database is written as a copy of another (its images are taken over by their path)
     * @param version the format of the database file
     */
    public LocatorDatabase(@NonNull Path root, @Nullable2 Path source, @Nullable2 CacheOwner cache, boolean copy,
            @NonNull FormatType version) {
        this.root = Objects.requireNonNull(root);
        this.source = source;
        this.cache = cache;
        this.copy = copy;
        this.version = Objects.requireNonNull(version);
        // The cache may still be null here. getCache sets the owner on the tree's root once it
        // makes one.
        this.tree = newTree();
    }

    private ContainerNode newTree() {
        RootNode node = new RootNode();
        node.setOwner(cache);
        return new ContainerNode(null, node);
    }

    /** Whether the file is a locator database of the current format. */
    public static boolean accepts(@Nullable2 File file) {
        // This checks only against LOCATOR_V1, whatever version a database was built with.
        return file != null && file.isFile() && FormatType.LOCATOR_V1.pathType().matches(file);
    }

    /** Whether the location lies in the folder (or is it). */
    public static boolean isLocatedIn(@Nullable2 Locator.Location location, @Nullable2 Path folder) {
        Path path = location == null ? null : location.getPath();
        // Both paths are normalized, so "a/b/../c" compares as "a/c". Path.startsWith compares
        // whole name elements, so /data/scans2 does not lie in /data/scans.
        return path != null && folder != null
                && path.toAbsolutePath().normalize().startsWith(folder.toAbsolutePath().normalize());
    }

    /**
     * A database that lists the other's images in target: a database file, or a folder to put one in (named after
     * the source folder); target's folder is made when missing.
     */
    @NonNull
    public static LocatorDatabase open(@NonNull LocatorDatabase database, @NonNull Path target) {
        Path file = target;
        // An existing folder gets a file named after the source folder: source /x/scan1 and target
        // /out give /out/scan1 plus the format's extension. Any other target is taken as the file
        // itself.
        if (Files.isDirectory(target)) {
            Path name = database.getSourceFolder().getFileName();
            // A root folder has no file name, so the database file's name is used instead.
            file = target.resolve((name != null ? name.toString() : String.valueOf(database.root.getFileName()))
                    + database.version.pathType().getDottedExtension());
        }
        // Only the parent folders are made here; the file itself is written by initialize.
        FileUtils2.createParentDirs(file);
        return new LocatorDatabase(file, database.getSourceFolder(), database.cache, database.copy, database.version);
    }

    /** The folder whose images are listed: the source folder, or that of the source (database) file. */
    @NonNull
    public Path getSourceFolder() {
        if (source != null) {
            Path parent = source.toAbsolutePath().getParent();
            // A source that names a file stands for its folder. A path that is not a regular file,
            // including a missing one, is taken as the folder itself.
            return Files.isRegularFile(source) && parent != null ? parent : source;
        }
        Path parent = root.toAbsolutePath().getParent();
        return parent != null ? parent : root;
    }

    /** The cache of the database's textures: the one given, else one in the source folder. */
    @NonNull
    public synchronized CacheOwner getCache() {
        // The cache is made lazily under the lock, so two threads can't each make one. The current
        // root is given the new owner, and later trees take it from the field.
        if (cache == null) {
            cache = new CacheOwner(new Entity(), getSourceFolder(), false);
            ((RootNode) tree.getContent()).setOwner(cache);
        }
        return cache;
    }

    /** The tree read by {@link #isValid()} or written by {@link #initialize}: a child per node of the file. */
    @NonNull
    public ContainerNode getTree() {
        return tree;
    }

    /**
     * Reads the database file into the tree: a locator per LOCATOR node, naming the media folder, and an image layer
     * per RAW_IMAGE node; nodes of other types are skipped. False when the file can't be read.
     */
    public boolean isValid() {
        File file = root.toFile();
        if (!file.isFile()) {
            return false;
        }
        CacheOwner owner = getCache();
        // The file is read into a fresh tree, so a failed read keeps the previous tree.
        ContainerNode loaded = newTree();
        final long length = file.length();
        try (CountingDataInput in = CollectionUtil.fileInput(file)) {
            // The length is taken once before reading. A node cut short at the end throws
            // IOException and makes the result false.
            while (in.getPosition() < length) {
                NodeType2 type = BlockFile.readNodeType(in);
                // dataLength is used only to skip node types that are not known. Known nodes are
                // parsed field by field, so a length that disagrees with the fields misaligns
                // every node after it.
                int dataLength = in.readInt();
                if (type == NodeType2.LOCATOR) {
                    Locator locator = new Locator(owner);
                    String location = in.readUTF();
                    // An empty path means no location.
                    locator.getSource().setPath(location.isEmpty() ? null : Path.of(location));
                    new ContainerNode(loaded, locator);
                } else if (type == NodeType2.RAW_IMAGE) {
                    TextureFormat format = TextureFormat.read(in);
                    String path = in.readUTF();
                    // An empty path gives a layer without an image.
                    ImageRef image = path.isEmpty() ? null : ImageRef.open(Path.of(path), null);
                    new ContainerNode(loaded, new RawImageLayer(format, image, 0, 0));
                } else if (in.skip(dataLength) != dataLength) {
                    return false;
                }
            }
        } catch (IOException | RuntimeException e) {
            Logs.LOGGER.error("cannot read " + root + ": " + e.getMessage());
            return false;
        }
        tree = loaded;
        return true;
    }

    /**
     * Writes the database file: a LOCATOR node naming the source folder, then an image node for each image of the
     * source folder, or of the given files, whose name is that of a texture format in the cache's naming.
     *
     * @param files the images to list; null for those of the source folder
     * @return whether the file was written
     */
    public boolean initialize(@Nullable2 List<Path> files) {
        // Null lists the source folder. An empty list writes only the locator node.
        List<Path> images = files != null ? files : listImages();
        CacheOwner owner = getCache();
        ContainerNode written = newTree();
        Locator locator = new Locator(owner);
        // Absolute paths are stored, so the database reads the same from any working directory.
        locator.getSource().setPath(getSourceFolder().toAbsolutePath());
        new ContainerNode(written, locator);
        // FileOutputStream truncates an existing file. A write that fails midway leaves a partial
        // file, and the tree stays as it was.
        try (DataOutputStream out = new DataOutputStream(
                new BufferedOutputStream(new FileOutputStream(root.toFile())))) {
            // Each node's data is buffered first, because its byte length must be written before
            // it.
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            new DataOutputStream(data).writeUTF(getSourceFolder().toAbsolutePath().toString());
            writeNode(out, NodeType2.LOCATOR, data);
            for (Path image : images) {
                TextureFormat format = formatOf(owner, image);
                // Files not named after a texture format are skipped without notice.
                if (format == null) {
                    continue;
                }
                data = new ByteArrayOutputStream();
                DataOutputStream dataOut = new DataOutputStream(data);
                format.write(dataOut);
                dataOut.writeUTF(image.toAbsolutePath().toString());
                writeNode(out, NodeType2.RAW_IMAGE, data);
                new ContainerNode(written, new RawImageLayer(format, ImageRef.open(image, null), 0, 0));
            }
        } catch (IOException e) {
            Logs.LOGGER.error("cannot write " + root + ": " + e.getMessage());
            return false;
        }
        tree = written;
        return true;
    }

    private static void writeNode(DataOutputStream out, NodeType2 type, ByteArrayOutputStream data) throws IOException {
        BlockFile.writeNodeType(out, type);
        // The length counts only the data bytes: writeUTF("abc") gives 2 + 3 = 5.
        out.writeInt(data.size());
        data.writeTo(out);
    }

    /** The texture format whose file name (without its extension) the image has in the owner's naming, or null. */
    @Nullable2
    private static TextureFormat formatOf(CacheOwner owner, Path image) {
        String name = stem(image.getFileName().toString());
        for (TextureFormat format : FORMATS) {
            // Stems are compared in lower case with the extension dropped, so "Color.PNG" matches
            // a scheme name "color.jpg".
            if (stem(owner.getNamingScheme().fileNameFor(format)).equals(name)) {
                return format;
            }
        }
        return null;
    }

    private static String stem(String fileName) {
        // Only the last extension is dropped: "a.b.png" gives "a.b", a name without a dot stays
        // whole, and ".png" gives "".
        int dot = fileName.lastIndexOf('.');
        return (dot < 0 ? fileName : fileName.substring(0, dot)).toLowerCase(Locale.ROOT);
    }

    private List<Path> listImages() {
        try (Stream<Path> s = Files.list(getSourceFolder())) {
            // Only the top level of the folder is listed. Sorting makes the same folder always
            // give the same node order.
            return s.filter(Files::isRegularFile).sorted().toList();
        } catch (IOException e) {
            Logs.LOGGER.error("cannot list " + getSourceFolder() + ": " + e.getMessage());
            // A failed listing gives no images, so initialize still writes the locator node and
            // returns true.
            return new ArrayList<>();
        }
    }

    @Override
    public String toString() {
        return root.toString();
    }
}
