package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.DoubleSummaryStatistics;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * A tile of a point cloud tree: a cubic cell holding the points (items) that fall in it, sampled on a grid of
 * {@link #getCapacity()} cells per axis. A tile that is not in use can be invalidated: its points go to its cache file
 * and are read back when they are asked for. The times of these reads and writes are kept for all tiles.
 */
public class TileNode extends Node4 implements Iterable<Item> {

    /** User data that marks the scene nodes drawing tiles. */
    public static final String label = "TileNode";

    /** Grid cells per axis of a tile, unless set otherwise. */
    public static final int DEFAULT_CAPACITY = 128;
    /** Bytes of one point in the tile files: three float coordinates and a packed colour. */
    public static final int POINT_BYTES = 16;

    private static final DoubleSummaryStatistics readStats = new DoubleSummaryStatistics();
    private static final DoubleSummaryStatistics writeStats = new DoubleSummaryStatistics();
    private static final AtomicLong nextSortKey = new AtomicLong();

    /**
     * The folder is read on every getCacheFile call, so changing it also changes where the files
     * of invalidated tiles are looked for.
     */
    private static Path cacheDirectory = Paths.get(System.getProperty("java.io.tmpdir"), "tiles");

    /**
     * The key is unique among all tiles made in the process. It also names the cache file, so no
     * two tiles share one.
     */
    private final long sortKey = nextSortKey.getAndIncrement();
    private final List<Item> points = new ArrayList<>();
    private int capacity = DEFAULT_CAPACITY;
    /**
     * This count is meaningful only while the tile is invalidated. Loading resets it to 0.
     */
    private int storedCount = 0;
    private boolean loaded = true;

    public TileNode(BoundingBox2 bounds) {
        super(bounds);
    }

    private BaseTask task;

    /** The task whose tree the tile is in: the one set on the tile or, if none, its parent's. */
    public BaseTask getTask() {
        // The lookup climbs the parents until one has a task set, and gives null if none has.
        if (task == null && getParent() instanceof TileNode parent) {
            return parent.getTask();
        }
        return task;
    }

    public void setTask(BaseTask task) {
        this.task = task;
    }

    /**
     * Whether the tile is shown in the render context: the context draws a scene and the tile is loaded and
     * visible. Samplers give shown tiles a little more weight, so that they don't flicker in and out.
     */
    public boolean applyTo(RenderContext context) {
        return context != null && context.hasSceneGraph() && loaded && isVisible();
    }

    // ---------------------------------------------------------------- statics

    /**
     * Whether a shown tile may move to another level of detail between the two states: only while it is shown
     * before and after (neither excluded nor unknown).
     */
    public static boolean canTransition(InclusionMode from, InclusionMode to) {
        // A null state on either side counts as not shown.
        return from != null && to != null
                && from != InclusionMode.EXCLUDED && from != InclusionMode.UNKNOWN
                && to != InclusionMode.EXCLUDED && to != InclusionMode.UNKNOWN;
    }

    /** Seconds taken by the reads of tile files. */
    public static DoubleSummaryStatistics getReadStats() {
        // The copy is taken under the same lock the writers use, so the caller gets a consistent
        // summary that later timings don't change.
        synchronized (readStats) {
            DoubleSummaryStatistics copy = new DoubleSummaryStatistics();
            copy.combine(readStats);
            return copy;
        }
    }

    /** Seconds taken by the writes of tile files. */
    public static DoubleSummaryStatistics getWriteStats() {
        synchronized (writeStats) {
            DoubleSummaryStatistics copy = new DoubleSummaryStatistics();
            copy.combine(writeStats);
            return copy;
        }
    }

    public static void setCacheDirectory(Path directory) {
        cacheDirectory = directory;
    }

    // ---------------------------------------------------------------- points

    public synchronized void addPoint(Item item) {
        // An invalidated tile is read back first, so the new point joins the stored ones.
        ensureLoaded();
        points.add(item);
    }

    /** Points held: in memory, or in the cache file while the tile is invalidated. */
    public synchronized int getLevel() {
        // The count never loads the tile, so counting a whole tree reads no files.
        return loaded ? points.size() : storedCount;
    }

    /** Points of the tile and of all tiles below it. */
    public long getCount() {
        // A one-element array lets the lambda add to a count that a captured local could not
        // change.
        long[] count = {0L};
        traverse(node -> {
            if (node instanceof TileNode tile) {
                count[0] += tile.getLevel();
            }
        });
        return count[0];
    }

    /** Bytes one point takes in the tile files. */
    public long getItemSize() {
        return POINT_BYTES;
    }

    /** How long the tile's cached data is kept after its last use, in milliseconds. */
    private static final long CACHE_HOLD_MILLIS = 10000L;
    private volatile long cacheDeadline;
    private app.core.ClCounter<Object> spatialCache;

    /**
     * The holder that keeps the tile's cached data (its buffers) for a while after its last use: it holds them until
     * CACHE_HOLD_MILLIS after the last call of this method.
     */
    public synchronized app.core.ClCounter<Object> getSpatialCache() {
        // Every call pushes the deadline forward. Calls at 0 ms and 4000 ms keep the data until
        // 14000 ms.
        cacheDeadline = System.currentTimeMillis() + CACHE_HOLD_MILLIS;
        if (spatialCache == null) {
            // The holder reads the volatile field rather than a copy, so later calls extend the
            // hold of the same holder, whatever thread makes them.
            spatialCache = resource -> System.currentTimeMillis() < cacheDeadline;
        }
        return spatialCache;
    }

    /** The tile's points, each through the function. */
    public List mapEntries(Function function) {
        List<Object> list = new ArrayList<>();
        // Loads an invalidated tile from its file.
        for (Item item : snapshot()) {
            list.add(function.apply(item));
        }
        return list;
    }

    /** The points of the tile and the tiles below it, each through the function. */
    public List<Item> collectPoints(Function<Item, Item> function) {
        return streamItems(1, true).map(function).collect(java.util.stream.Collectors.toList());
    }

    /** Every step-th point of the tile, and of the tiles below it when asked. */
    public Stream<Item> streamItems(int step, boolean withChildren) {
        // A step of 0 or less counts as 1. A step of 3 over 10 points takes the points at indices
        // 0, 3, 6 and 9.
        int stride = Math.max(1, step);
        List<Item> own = snapshot();
        List<Item> picked = new ArrayList<>();
        for (int i = 0; i < own.size(); i += stride) {
            picked.add(own.get(i));
        }
        Stream<Item> stream = picked.stream();
        if (withChildren) {
            for (Node4 child : getChildren()) {
                if (child instanceof TileNode tile) {
                    // Each child's points are loaded and copied when this method is called, not
                    // when the stream is read.
                    stream = Stream.concat(stream, tile.streamItems(step, true));
                }
            }
        }
        return stream;
    }

    /** The tile's own points (a copy: the tile may change while they are read). */
    @Override
    public Iterator<Item> iterator() {
        return snapshot().iterator();
    }

    /**
     * The copy is taken under the tile's lock, so callers can iterate over it while other threads
     * add points.
     */
    private synchronized List<Item> snapshot() {
        ensureLoaded();
        return new ArrayList<>(points);
    }

    // ---------------------------------------------------------------- geometry

    /** The box of the points (tight) when asked and there are points, else the tile's cell. */
    public TileBox getBoundingBox(boolean tight) {
        if (tight) {
            BoundingBox2 box = new BoundingBox2();
            // Loads an invalidated tile from its file.
            for (Item item : snapshot()) {
                box.include(item.getX(), item.getY(), item.getZ());
            }
            // A tile without points gives an invalid box, so its cell is used instead.
            if (box.isValid()) {
                return new TileBox(box);
            }
        }
        return new TileBox(getBounds());
    }

    /** Grid cells per axis. */
    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        // Values below 1 become 1, so getUnitSize never divides by zero.
        this.capacity = Math.max(1, capacity);
    }

    /** Edge of one grid cell: the tile's largest extent over its capacity. */
    public double getUnitSize() {
        // A largest extent of 64 with 128 cells gives 0.5.
        return getBounds().getMaxExtent() / capacity;
    }

    /** Orders tiles of equal weight: the order they were made in. */
    public long getSortKey() {
        return sortKey;
    }

    /** The material of the tree the tile is in. */
    public Material3 getMaterial() {
        // The material is null for a tile that is in no tree.
        return getTree() != null ? getTree().getMaterial() : null;
    }

    // ---------------------------------------------------------------- cache file

    public Path getCacheFile() {
        // A sort key of 42 gives the file "tile-42.bin".
        return cacheDirectory.resolve("tile-" + sortKey + ".bin");
    }

    /** The key the tile's data is cached under: the read of its cache file. */
    public app.core.DockTitle toRequest() {
        return new app.core.DockTitle(app.core.FileKind.GENERIC, getCacheFile());
    }

    /**
     * Moves the points to the cache file and frees them; a tile without points, or already invalidated, stays as
     * it is.
     *
     * @return whether the points were written out
     */
    public synchronized boolean tryInvalidate() {
        // A tile with no points writes no file and stays loaded.
        if (!loaded || points.isEmpty()) {
            return false;
        }
        long start = System.nanoTime();
        Path file = getCacheFile();
        try {
            Files.createDirectories(file.getParent());
            // The file holds an int count, then per point three floats and an int colour: 16
            // bytes, matching POINT_BYTES. For 1000 points that is 4 + 16000 bytes. ensureLoaded
            // reads the fields in the same order, so both must change together.
            try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(file)))) {
                out.writeInt(points.size());
                for (Item item : points) {
                    // Coordinates are narrowed to float, so a reload gives back only float
                    // precision.
                    out.writeFloat((float) item.getX());
                    out.writeFloat((float) item.getY());
                    out.writeFloat((float) item.getZ());
                    out.writeInt(item.getColor());
                }
            }
        } catch (IOException e) {
            // On failure the points stay in memory and the tile stays loaded.
            Log.logger.error("tile " + sortKey + ": " + e.getMessage());
            return false;
        }
        // The state changes only after the file has been written and closed without error.
        storedCount = points.size();
        points.clear();
        loaded = false;
        synchronized (writeStats) {
            writeStats.accept((System.nanoTime() - start) / 1e9);
        }
        return true;
    }

    private void ensureLoaded() {
        if (loaded) {
            return;
        }
        // Callers hold the tile's lock, so a file is never read twice at once.
        long start = System.nanoTime();
        Path file = getCacheFile();
        List<Item> read = new ArrayList<>();
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(file)))) {
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                Item item = new Item();
                item.setPosition(in.readFloat(), in.readFloat(), in.readFloat());
                item.setColor(in.readInt());
                // After a reload, indices are the positions in the file, 0 to n-1.
                item.setIndex(i);
                read.add(item);
            }
        } catch (IOException e) {
            Log.logger.error("tile " + sortKey + ": " + e.getMessage());
            // On a failed read the tile stays invalidated with no points in memory, and the next
            // access tries the file again.
            return;
        }
        // Points are gathered in a separate list first, so a read that fails halfway adds none.
        points.addAll(read);
        loaded = true;
        storedCount = 0;
        synchronized (readStats) {
            readStats.accept((System.nanoTime() - start) / 1e9);
        }
    }

    // ---------------------------------------------------------------- queries

    /**
     * The tiles of this tile's tree, down to {@code maxLevels} levels below this one (this one being level 0),
     * whose cells meet the bounds (all of them for null bounds), parents first.
     */
    public java.util.Set<Node4> query(BoundingBox2 bounds, int maxLevels) {
        java.util.Set<Node4> found = new java.util.LinkedHashSet<>();
        // Depths count from this tile. A maxLevels of 0 keeps at most this tile, and a negative
        // value keeps none.
        int depth = getDepth();
        // Breadth-first order in a LinkedHashSet keeps parents before their children in the
        // result.
        traverse(TraversalOrder.BREADTH_FIRST, node -> {
            if (node instanceof TileNode tile && tile.getDepth() - depth <= maxLevels
                    && (bounds == null || bounds.intersects(tile.getBounds()))) {
                found.add(tile);
            }
            return true;
        });
        return found;
    }

    /**
     * Every step-th point of the tile (and of the tiles below it when asked) that the rule (if any) and the filter
     * (if any) accept, each through the mapper. A tile already in {@code processed} is skipped unless
     * {@code again}; each tile read is put there.
     */
    public List<Item> collect(ClipRule rule, int step, Function<? super Item, Item> mapper, boolean withChildren,
                              boolean again, java.util.function.Predicate<? super Item> filter,
                              java.util.Map<TileNode, TileNode> processed) {
        List<Item> found = new ArrayList<>();
        List<TileNode> tiles = new ArrayList<>();
        if (withChildren) {
            traverse(node -> {
                if (node instanceof TileNode tile) {
                    tiles.add(tile);
                }
            });
        } else {
            tiles.add(this);
        }
        for (TileNode tile : tiles) {
            // A tile is put in the map even when it is read again. A null map skips nothing.
            if (processed != null && processed.putIfAbsent(tile, tile) != null && !again) {
                continue;
            }
            // Children are already in the tile list, so each tile is read without its children, or
            // they would be read twice.
            for (Item item : (Iterable<Item>) tile.streamItems(step, false)::iterator) {
                if (rule != null && !rule.accepts(item.getX(), item.getY(), item.getZ())) {
                    continue;
                }
                if (filter != null && !filter.test(item)) {
                    continue;
                }
                Item out = mapper != null ? mapper.apply(item) : item;
                // A mapper that returns null drops the point.
                if (out != null) {
                    found.add(out);
                }
            }
        }
        return found;
    }
}
