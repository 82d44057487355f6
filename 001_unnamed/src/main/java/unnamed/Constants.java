package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;
import java.util.function.LongSupplier;

/**
 * A point-cloud data set on disk: the folder it is kept in, the type of the node that reads it and,
 * once opened, that node. A data set being converted also keeps the conversion's options, its bounds,
 * the levels walked so far, its progress and the index it writes: a header, the entries' headers and
 * the entries' data.
 *
 * @param <T> the type of the node reading the data set
 */
public class Constants<T extends Palette2> {

    /** The header of an index that holds entry headers followed by the entries' data. */
    public static final int DEFAULT_HEADER = 1;

    /** The type of the node reading the data set. */
    public final Class<T> elementClass;
    private final Path path;
    private T node;
    private String label;

    /** The options of the conversion that writes the data set, null for a data set that is only read. */
    public ConversionOptions options;
    /** The bounds of the data set, null until known. */
    public BoundingBox2 bounds;
    /** The kind of header of the data set's index, 0 before it is set. */
    public int header;
    /** The number of entries of the index. */
    public int entryCount;
    /** The headers of the index's entries, written before their data. */
    public ByteArrayOutputStream entries;
    /** The number of bytes of the entries' data. */
    public long dataSize;
    /** Writes the entries' data and returns how many bytes it wrote. */
    public LongSupplier dataWriter;
    /** The number of levels of the data set's tree. */
    public int levelCount;
    /** The level being worked on; while the tree is walked, the deepest level found. */
    public int currentLevel;

    private FormatType format = FormatType.FORMAT_POINT_CLOUD_DEFAULT;
    private DataNode2 root;
    private Geometry2 layer;
    private FormatHeader layout;
    private byte[] headerBytes;
    /**
     * volatile, so a thread polling getProgressValue sees the latest value.
     */
    private volatile float progress;
    private long timestamp;
    private boolean complete;

    public Constants(Class<T> nodeType, Path path) {
        this.elementClass = nodeType;
        this.path = path;
    }

    /**
     * A data set that a conversion writes.
     *
     * @param node    the node reading the data set, null to make it when the data set is loaded
     * @param options the options of the conversion; the data set's folder is their output folder
     */
    public Constants(Class<T> nodeType, T node, ConversionOptions options) {
        // The folder is the output folder of the options; without options the data set has no
        // folder.
        this(nodeType, options != null ? options.outputPath : null);
        this.options = options;
        this.node = node;
    }

    /**
     * A data set derived from another one: it takes the source's options, unless it has none.
     *
     * @param node   the node reading the data set, null to make it when the data set is loaded
     * @param format the format the data set is written in
     * @param path   the data set's folder
     * @param source the data set this one is derived from, may be null
     */
    public Constants(Class<T> nodeType, T node, FormatType format, Path path, Constants<T> source) {
        this(nodeType, path);
        this.node = node;
        // A null format keeps the default point-cloud format.
        if (format != null) {
            this.format = format;
        }
        if (source != null) {
            // The source's options object is shared, not copied.
            this.options = source.options;
            this.label = source.label;
        }
    }

    public Class<T> getNodeType() {
        return elementClass;
    }

    public Path getPath() {
        return path;
    }

    public FormatType getFormat() {
        return format;
    }

    /** @return the node reading the data set, or null while it is not opened */
    public T getNode() {
        return node;
    }

    public void setNode(T node) {
        // Throws ClassCastException if the node isn't of the node type.
        this.node = elementClass.cast(node);
    }

    /** The node reading the data set (the palette of its points), null while it is not opened. */
    public T getPalette() {
        return node;
    }

    public boolean isOpen() {
        return node != null;
    }

    /**
     * Opens the data set: makes its node, if it has none, by the node type's constructor without arguments.
     *
     * @return true if the data set has a node afterwards
     * @throws IllegalStateException if the type has no such constructor or it fails
     */
    public boolean load() {
        if (node != null) {
            return true;
        }
        // An abstract class or interface can't be made, so this returns false instead of throwing.
        if (elementClass == null || Modifier.isAbstract(elementClass.getModifiers())) {
            return false;
        }
        try {
            Constructor<T> constructor = elementClass.getDeclaredConstructor();
            // Allows a constructor that isn't public.
            constructor.setAccessible(true);
            node = constructor.newInstance();
            return true;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot make a node of " + elementClass.getName(), e);
        }
    }

    /** Makes the data set's folder if it has one and it is missing. */
    public void prepare() {
        if (path == null) {
            return;
        }
        try {
            Files.createDirectories(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Ends the set-up of the data set: its folder is made and its node loaded; its walk starts anew. */
    public void finish() {
        // Order: the folder is made, then the node, then the walk is reset. reset keeps the header
        // and the timestamp.
        prepare();
        load();
        reset();
    }

    /** The root of the data set's tree: the one it took over, else its node's. */
    public DataNode2 getRoot() {
        // A root taken over from another data set wins over the node's own root.
        if (root != null) {
            return root;
        }
        return node != null ? node.getRootNode() : null;
    }

    /** The kind of header of the data set's index. */
    public int getHeader() {
        return header;
    }

    /** Takes over the kind of header of another data set's index. */
    public void inherit(int header) {
        this.header = header;
    }

    /** Takes over the root of another data set's tree. */
    public void inherit(DataNode2 root) {
        this.root = root;
    }

    /**
     * Puts the tree's root on the layer, with the given record layout: the data set's node shows its points there.
     */
    public void attach(DataNode2 root, Geometry2 layer, FormatHeader layout) {
        this.root = root;
        this.layer = layer;
        this.layout = layout;
        // Without a node, the root, layer and layout are only kept. A null root leaves the node's
        // own root in place.
        if (node != null) {
            if (root != null) {
                node.setRoot(root);
            }
            node.setLayer(layer);
        }
    }

    public Geometry2 getLayer() {
        return layer;
    }

    public FormatHeader getLayout() {
        return layout;
    }

    /** The data set has nothing of its own to walk: no node, or a node without a tree. */
    public boolean isStale() {
        return node == null || node.getRootNode() == null;
    }

    /** Whether the walk of the tree found levels below the root. */
    public boolean hasLevels() {
        // Level 0 is the root, so a tree of one node has no levels.
        return currentLevel > 0;
    }

    /** Starts the walk of the levels anew: no level known, progress 0, not complete. */
    public void reset() {
        levelCount = 0;
        currentLevel = 0;
        complete = false;
        setProgress(0f);
    }

    /** The size of a record at the given level: the bytes of one point of the tree's records. */
    public LevelInfo getLevelInfo(int level) {
        DataNode2 tree = getRoot();
        // The record size comes from the tree, else from the conversion's reader, else it is 0.
        int weight = tree != null ? tree.getFormatStride()
                : options != null && options.reader != null ? options.reader.getRecordSize() : 0;
        return new LevelInfo(level, weight);
    }

    /** Takes the fraction done (0 to 1) that a walk of the tree reports as the progress. */
    public void apply(float fraction) {
        // Clamped to 0..1 and given in percent: 0.25 gives 25, and 1.7 gives 100.
        setProgress(100f * Math.max(0f, Math.min(1f, fraction)));
    }

    /** Progress in percent. */
    public float getProgressValue() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    /** Marks every level as done: the data set stands at its last level, its progress at 100. */
    public void complete() {
        complete = true;
        // hasLevels is true after this only when levelCount is above 0.
        currentLevel = levelCount;
        setProgress(100f);
    }

    public boolean isComplete() {
        return complete;
    }

    /** When the data set was made, in milliseconds since the epoch. */
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * The file the data set's index goes to: the index file of the format read, in the data set's folder.
     *
     * @throws IllegalStateException if the data set has no folder
     */
    public File getIndexFile() {
        // The folder is the data set's own, else the output folder of its options.
        Path folder = path != null ? path : options != null ? options.outputPath : null;
        if (folder == null) {
            throw new IllegalStateException("the data set has no folder");
        }
        String name = options != null && options.reader != null ? options.reader.indexFormat().fileName()
                : format.getFileName();
        return folder.resolve(name).toFile();
    }

    /**
     * Builds the header of the index: its kind, the number of entries and the bytes of their data.
     *
     * @throws IllegalStateException if the index has no kind of header or no entries
     */
    public void buildHeader() {
        // A header of 0 means its kind was never set.
        if (header == 0 || entries == null) {
            throw new IllegalStateException("the data set has no index to write");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            // Big-endian: a 4-byte kind, a 4-byte entry count and an 8-byte data size, 16 bytes in
            // all.
            out.writeInt(header);
            out.writeInt(entryCount);
            out.writeLong(dataSize);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        headerBytes = bytes.toByteArray();
    }

    /**
     * Writes the index: its header, the entries' headers, then the entries' data (by the data writer); the progress
     * goes to the listener (50 after the headers, 100 at the end).
     *
     * @return the number of bytes written
     */
    public long writeTo(OutputStream out, Consumer<Float> listener) throws IOException {
        long written = 0;
        // If no header was built, the index starts with the entries' headers.
        if (headerBytes != null) {
            out.write(headerBytes);
            written += headerBytes.length;
        }
        if (entries != null) {
            entries.writeTo(out);
            written += entries.size();
        }
        if (listener != null) {
            listener.accept(50f);
        }
        if (dataWriter != null) {
            // The data's byte count is whatever the writer returns.
            written += dataWriter.getAsLong();
        }
        // Flushed before reporting 100, so the listener hears of completion only after the bytes
        // are passed on.
        out.flush();
        if (listener != null) {
            listener.accept(100f);
        }
        return written;
    }

    /** As {@link #writeTo}, the header built first if it has not been. */
    public long write(OutputStream out, Consumer<Float> listener) throws IOException {
        // A header already built is reused, even if entryCount or dataSize changed since.
        if (headerBytes == null && header != 0 && entries != null) {
            buildHeader();
        }
        return writeTo(out, listener);
    }

    /** Lets go of what the index was built from: its entries and data writer; the header stays. */
    public void flush() {
        // The built header stays, so a later write sends only the header.
        entries = null;
        dataWriter = null;
    }

    /** Closes the data set: its index is let go of and its node's tree unloaded. */
    public void close() {
        flush();
        // After close, write sends nothing: the header is gone, and with no entries it isn't
        // rebuilt.
        headerBytes = null;
        DataNode2 tree = getRoot();
        if (tree != null) {
            // Unloads a taken-over root as well as the node's own.
            tree.unload();
        }
    }

    /** @return the label set for the data set, else the name of its folder */
    public String getLabel() {
        if (label != null) {
            return label;
        }
        if (path == null || path.getFileName() == null) {
            // A path like "/" has no file name, so the node type's simple name is used.
            return elementClass.getSimpleName();
        }
        return path.getFileName().toString();
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Writes the shape of the data set's tree, indent spaces in: its label, then per level of the tree the number
     * of nodes and of points. Only the label without a tree.
     */
    public void print(java.io.PrintWriter out, int indent) {
        // A negative indent counts as 0.
        String pad = " ".repeat(Math.max(0, indent));
        out.println(getLabel());
        DataNode2 tree = getRoot();
        if (tree == null) {
            out.flush();
            return;
        }
        java.util.TreeMap<Integer, long[]> levels = new java.util.TreeMap<>();
        java.util.Deque<BaseNode2> pending = new java.util.ArrayDeque<>();
        pending.add(tree);
        while (!pending.isEmpty()) {
            // The visiting order doesn't matter, because the totals are grouped by level and the
            // TreeMap sorts the levels.
            BaseNode2 node = pending.pollLast();
            long[] totals = levels.computeIfAbsent(node.getLevel(), k -> new long[2]);
            totals[0]++;
            // Every node counts toward its level's node total, but only data nodes add points.
            if (node instanceof DataNode2 data) {
                totals[1] += data.getPointCount();
            }
            for (BaseNode2 child : node.getChildren()) {
                if (child != null) {
                    pending.add(child);
                }
            }
        }
        for (java.util.Map.Entry<Integer, long[]> level : levels.entrySet()) {
            // A line reads, for example, "level 2: 8 nodes, 12000 points".
            out.println(pad + "level " + level.getKey() + ": " + level.getValue()[0] + " nodes, "
                    + level.getValue()[1] + " points");
        }
        out.flush();
    }

    @Override
    public String toString() {
        return getLabel();
    }

    /** The size of a record at one level of a data set's tree. */
    public static final class LevelInfo {

        private final int level;
        private final int weight;

        public LevelInfo(int level, int weight) {
            this.level = level;
            this.weight = weight;
        }

        public int getLevel() {
            return level;
        }

        /** Bytes of one record. */
        public int getWeight() {
            return weight;
        }
    }
}
