package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.function.Function;

/**
 * A point-cloud data set stored as a tree of cells (chunks of points on disk). It creates the cell nodes, knows the
 * bounds, the number of levels and the spacing of the points on each level, and reads the bytes of a chunk.
 */
public class Palette2 implements CellHost, Bindable {

    /** View flags: draw the points, draw the cell bounds. */
    public static final int SHOW_POINTS = 1;
    /**
     * The flags are distinct bits so they can be combined with |.
     */
    public static final int SHOW_BOUNDS = 2;

    /** Status flags of a loaded cell. */
    public static final int BASIC_FLAG = 1;
    /**
     * These status flags reuse the values of the view flags but form a separate set.
     */
    public static final int EXTENDED_FLAG = 2;

    private static final int DEFAULT_TILE_SIZE = 200;

    protected final Function<BoundingBox2, ? extends DataNode2> factory;
    /**
     * chunkCount is the number of point spacings across the root at level 0; it is used by
     * getPointSize and levelFor.
     */
    protected int chunkCount = 200;
    protected PointFormat reader;
    protected IndexType indexType = IndexType.UNDEFINED;
    protected IndexLayout indexLayout = IndexLayout.UNDEFINED;

    private DataNode2 root;
    private BoundingBox2 bounds;
    private Geometry2 layer;
    private FilterSource filterSource;
    private int levelCount;
    private int pageCount = 1;
    private int tileSize = DEFAULT_TILE_SIZE;
    private String pageExtension = "";
    /**
     * setPointMapper turns null back into the identity, so the mapper is never null.
     */
    private Function<PositionedColor, PositionedColor> pointMapper = Function.identity();

    public Palette2(Function<BoundingBox2, ? extends DataNode2> factory) {
        this.factory = factory;
    }

    /**
     * Readers of point records of the given layouts, in their order: the records of each hold the layout's attributes
     * and, when {@code sourceIdBytes} is above 0, a source id of that many bytes.
     */
    public static PointFormat[] createReaders(FormatHeader layout, int sourceIdBytes, FormatHeader... more) {
        // The first reader comes from layout and the rest follow from more, in order.
        PointFormat[] readers = new PointFormat[1 + more.length];
        for (int i = 0; i < readers.length; i++) {
            FormatHeader header = new FormatHeader((i == 0 ? layout : more[i - 1]).getAttributes());
            // With sourceIdBytes of 0 or less, the records hold only the layout's attributes.
            if (sourceIdBytes > 0) {
                header.add(new AttributeRecord(AttributeKind.SOURCE_ID, sourceIdBytes, DataFormat.UNSIGNED));
            }
            readers[i] = new OctreeV1Format(header);
        }
        return readers;
    }

    /** Marks every cell of the tree as complete: the tree is final. */
    public void commit() {
        // Without a tree, commit does nothing. Only DataNode2 cells are marked.
        if (root == null) {
            return;
        }
        root.traverse(TraversalOrder.DEPTH_FIRST, cell -> {
            if (cell instanceof DataNode2 data) {
                data.setComplete(true);
            }
        });
    }

    /** A data set is stored as a folder of chunk files. */
    public static boolean isPaletteFile(Path file) {
        return file != null && Files.isDirectory(file);
    }

    /** Sets the bounds and creates the root cell. */
    public void initialize(BoundingBox2 box) throws IOException {
        // An invalid box is rejected before any field changes, so bounds and root keep their old
        // values.
        if (!BoundingBox2.isValid(box)) {
            throw new IOException(String.valueOf(box));
        }
        bounds = new BoundingBox2(box);
        setRoot(createTask(bounds));
        // An initialized data set has at least one level; a larger level count set earlier is
        // kept.
        levelCount = Math.max(levelCount, 1);
    }

    /** Creates the cell node for the given octant, owned by this data set. */
    public DataNode2 createTask(BoundingBox2 octantBox) {
        DataNode2 node = factory.apply(octantBox);
        // The host is set on every node created here, including the root and opened child cells.
        node.setHost(this);
        return node;
    }

    /** The node for the given bounds (a child cell being opened). */
    public DataNode2 nodeFor(BoundingBox2 box) {
        return createTask(box);
    }

    @Override
    public BaseNode2 createNode(BoundingBox2 box) {
        return createTask(box);
    }

    @Override
    public BaseNode2 getRoot() {
        return root;
    }

    @Override
    public BaseNode2 setRoot(BaseNode2 node) {
        // A node that is not a DataNode2 fails the cast with ClassCastException.
        root = (DataNode2) node;
        return root;
    }

    /**
     * Walks the tree from start (the root when null): the predicate is asked about each node whose depth lies in
     * the range, and the children of a node are visited only while the predicate accepts it and the range goes
     * deeper. Depth first, or breadth first with breadthFirst.
     */
    public void traverse(BaseNode2 start, java.util.function.Predicate<? super BaseNode2> predicate, IntRange range,
            boolean breadthFirst) {
        BaseNode2 first = start != null ? start : getRoot();
        if (first == null) {
            return;
        }
        java.util.Deque<BaseNode2> pending = new java.util.ArrayDeque<>();
        pending.add(first);
        while (!pending.isEmpty()) {
            // pollFirst makes the deque a queue (breadth first). pollLast makes it a stack (depth
            // first), so siblings are visited last-added first.
            BaseNode2 node = breadthFirst ? pending.pollFirst() : pending.pollLast();
            int depth = node.getTreeDepth();
            // This only triggers for a start node deeper than the range, because children are
            // queued only above the maximum depth.
            if (depth > range.getMax()) {
                continue;
            }
            // Nodes above the minimum depth are not asked but still expanded. A rejection prunes
            // the node's whole subtree.
            if (depth >= range.getMin() && !predicate.test(node)) {
                continue;
            }
            if (depth < range.getMax()) {
                for (BaseNode2 child : node.getChildren()) {
                    // Empty child slots are skipped.
                    if (child != null) {
                        pending.add(child);
                    }
                }
            }
        }
    }

    public DataNode2 getDataNode() {
        return root;
    }

    /**
     * The cells of the data set, from the root down to {@code depth} levels below it, that meet the region: all
     * cells for a null region, else those meeting a box or the target of a scene element. A region that cannot be
     * tested against cells (a transform, a point test) takes every cell; its points are tested one by one.
     */
    public java.util.Set<BaseNode2> query(Object region, int depth) {
        java.util.Set<BaseNode2> found = new java.util.LinkedHashSet<>();
        if (root != null) {
            // The depth limit is counted from the root's own depth. A negative depth acts as 0, so
            // only the root is tested.
            collect(root, region, root.getDepth() + Math.max(0, depth), found);
        }
        return found;
    }

    private static void collect(BaseNode2 node, Object region, int maxDepth, java.util.Set<BaseNode2> found) {
        // A cell that misses the region prunes its subtree. The LinkedHashSet keeps parents before
        // their children.
        if (node.getDepth() > maxDepth || !meets(region, node.getBounds())) {
            return;
        }
        found.add(node);
        node.forEachChild(child -> collect(child, region, maxDepth, found));
    }

    private static boolean meets(Object region, BoundingBox2 box) {
        // A null region, or a cell without a valid box, always counts as meeting.
        if (region == null || !BoundingBox2.isValid(box)) {
            return true;
        }
        if (region instanceof BoundingBox2 bounds) {
            return bounds.intersects(box);
        }
        SceneTarget target = region instanceof SceneElement element ? element.getTarget()
                : region instanceof SceneTarget t ? t : null;
        // Any other kind of region has no target and takes every cell. Only EXCLUDED drops a cell;
        // partial containment keeps it.
        return target == null || target.getContainment(box) != Containment.EXCLUDED;
    }

    public DataNode2 getRootNode() {
        return root;
    }

    public boolean isReady() {
        return root != null;
    }

    /** The filtered view of the data set that groups isolate their items in; null if it has none. */
    public FilterSource getFilterSource() {
        return filterSource;
    }

    public void setFilterSource(FilterSource filterSource) {
        this.filterSource = filterSource;
    }

    @Override
    public Geometry2 getLayer() {
        return layer;
    }

    @Override
    public void setLayer(Geometry2 layer) {
        this.layer = layer;
    }

    public Geometry2 getGeometry() {
        return layer;
    }

    /** The bounds of the data set; aligned to whole cells of the finest level when asked. */
    public BoundingBox2D getBounds(boolean aligned) {
        if (bounds == null) {
            return null;
        }
        // When alignBounds returns null, the unaligned bounds are used. Each call returns a new
        // BoundingBox2D.
        BoundingBox2 box = aligned ? CellHost.alignBounds(bounds, getCellSize()) : bounds;
        return new BoundingBox2D(box != null ? box : bounds);
    }

    public int getLevelCount() {
        return levelCount;
    }

    public void setLevelCount(int levelCount) {
        this.levelCount = levelCount;
    }

    /** The finest level whose point spacing is not smaller than the given precision. */
    public int levelFor(double precision) {
        if (bounds == null || levelCount <= 0) {
            return 0;
        }
        // The precision is scaled by chunkCount to compare it with the root size, and the result
        // is capped at the last level. Without bounds or levels, this returns 0.
        return Math.min(levelCount - 1, CellHost.levelFor(precision * chunkCount, bounds.getSize()));
    }

    /** Spacing of the points on a level: the root's size over the chunk resolution, halved per level. */
    public double getPointSize(int level) {
        if (bounds == null || chunkCount <= 0) {
            return 0;
        }
        // For a root of size 400 and chunkCount 200, level 0 spacing is 2 and level 3 spacing is
        // 0.25. Negative levels act as level 0.
        return bounds.getSize() / chunkCount / Math.pow(2, Math.max(0, level));
    }

    /** The level whose spacing is used for labels and point sizes: the finest one. */
    public int getLabelPoint() {
        // A level count of 0 still gives level 0.
        return Math.max(0, levelCount - 1);
    }

    @Override
    public double getCellSize() {
        return getPointSize(getLabelPoint());
    }

    public Function<PositionedColor, PositionedColor> getPointMapper() {
        return pointMapper;
    }

    public void setPointMapper(Function<PositionedColor, PositionedColor> pointMapper) {
        this.pointMapper = pointMapper == null ? Function.identity() : pointMapper;
    }

    /** The extension, with its dot, of the page files of the data set's folder; empty if they have none. */
    public String getPageExtension() {
        return pageExtension;
    }

    public void setPageExtension(String pageExtension) {
        this.pageExtension = pageExtension == null ? "" : pageExtension;
    }

    public IndexLayout getIndexLayout() {
        return indexLayout;
    }

    public IndexType getIndexType() {
        return indexType;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getTileSize() {
        return tileSize;
    }

    public void setTileSize(int tileSize) {
        this.tileSize = tileSize;
    }

    /** Reads {@code size} bytes of a chunk file from the given offset. */
    public byte[] readData(Path path, int size, long offset) throws IOException {
        // A negative size reads nothing, and a negative offset reads from the start.
        byte[] data = new byte[Math.max(0, size)];
        try (FileChannel channel = FileChannel.open(path, StandardOpenOption.READ)) {
            ByteBuffer buffer = ByteBuffer.wrap(data);
            long position = Math.max(0L, offset);
            // FileChannel.read may fill only part of the buffer, so reading repeats until the
            // buffer is full.
            while (buffer.hasRemaining()) {
                int read = channel.read(buffer, position);
                // Reaching end of file before size bytes have been read throws with the path. The
                // channel is closed either way.
                if (read < 0) {
                    throw new IOException(path.toString());
                }
                position += read;
            }
        }
        return data;
    }
}
