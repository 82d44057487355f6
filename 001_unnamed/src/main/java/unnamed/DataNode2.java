/*
 * Holds one node of a tree of point pages: a byte array of fixed-stride point records, read lazily
 * from a region of a page file, checked against an expected CRC32 and released through the memory
 * budget cache. Scene code calls attach, updateEntry and detach for each (layer, parent context)
 * pair, and each pair maps to one scene entry whose point cloud and box outline are built from the
 * loaded bytes. Selection and picking walk the node and its up to eight children, pruning by
 * bounding-box tests, and ray picking buckets hit nodes by depth to find the nearest point. load
 * has to run before any read, because it sets the path, format, offset and size that reading
 * depends on.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import app.effect.SelectionFilter;

import geometry.GridIndex;
import geometry.Matrix4dExt;
import geometry.Point3dExt;
import geometry.Point4Ext;
import geometry.Vector3Ext;

import app.graphics.CacheEvent;
import app.graphics.PointBuffers;
import app.graphics.SourceKind;
import app.graphics.Task;
import app.graphics.Timeout;

import java.awt.Color;
import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.DoubleSummaryStatistics;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.Spliterator;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import lombok.SneakyThrows;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Geometry;
import org.jogamp.java3d.LineAttributes;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;

public class DataNode2 extends BaseNode2 implements Comparable<DataNode2>, Queryable, app.graphics.Filter<PointBuffers> {
    /**
     * Upper cap for the minimum point scale. computeMinScale returns the smaller of the host's
     * point size at index 0 and this value, so a host size of 0.2 gives 0.05 and a size of 0.01
     * gives 0.01.
     */
    static final float MIN_SCALE = 0.05F;
    private static final boolean ENABLE_CHECKS = false;
    /**
     * Created on the first call to getSpatialIndex. test dereferences it directly, so
     * getSpatialIndex has to run before any cache event is tested.
     */
    @Nullable2
    protected Timeout<PointBuffers> spatialIndex;
    /**
     * Capacity given to a new spatial index, and the amount its deadline is extended by on each
     * later getSpatialIndex call; the static block sets it to 5000.
     */
    protected static int INDEX_CAPACITY;
    /**
     * The status that setExpectedChecksum assigns, UNTESTED. It is the only status under which
     * verifyChecksum actually computes a CRC.
     */
    public static final LoadState INITIAL_STATE;
    private static final boolean CACHE_ENABLED = true;
    private static final boolean LOG_ENABLED = true;
    public static final boolean STRICT_MODE = false;
    public static final byte[] EMPTY_BYTES;
    /**
     * Box outline geometries keyed 0 to 11, in the same color order as PALETTE. buildBranchGroup
     * picks the entry for the node's depth and falls back to key 0 for depth 12 and deeper.
     */
    private static final Map<Integer, Geometry> geometryCache;
    private static final LineAttributes lineAttributes;
    private static double minRadius;
    private static double maxRadius;
    /**
     * Static, so setScale on any node changes the value that every node sees.
     */
    private static double rangeScale;
    public static String NAME;
    /**
     * Point spacing: the base width divided by the tile size. A width of 100 with the default tile
     * size of 200 gives 0.5. groupByDistance drops nodes whose spacing exceeds its maximum
     * distance.
     */
    private double size;
    boolean dirty = false;
    /**
     * Number of points in the node. getCount returns it, and setLevel and setByteSize keep it
     * equal to byteSize divided by the record stride.
     */
    protected int levelIndex = 0;
    private int byteSize = 0;
    protected long totalWeight = 0L;
    private Path filePath;
    /**
     * Start of the node's bytes in its page file; -1 marks that no valid offset was given.
     */
    private long offset = -1L;
    protected PointFormat format;
    private FormatHeader meta;
    /**
     * Depth up to which ensureData marks nodes complete. It is also the base level passed to
     * buildPageLabel, where maxLevel is used as the grouping depth.
     */
    private int minLevel = -1;
    private int maxLevel = -1;
    private SortMode sortMode = SortMode.SPATIALLY;
    @NonNull
    private RampBinding bounds = new RampBinding(this);
    private BoundingBox2 aabbCache;
    /**
     * Once true, unload and any non-forced clearIfUnlocked leave the data in place.
     */
    private boolean complete = false;
    /**
     * Read only by compareTo, to order nodes whose ids are equal.
     */
    double priority = -1.0;
    private byte[] data;
    /**
     * True while loadDataInternal reads from the file. loadData polls it so that a second caller
     * waits for that read instead of starting another.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * NONE means no checksum was given, so loads skip verification. FAILED sticks and stops
     * loadDataInternal from ever reading again.
     */
    LoadState status = LoadState.NONE;
    private static LatencyTracker loadStats;
    private static LatencyTracker saveStats;
    static final byte[] NO_DATA;
    protected static final Color[] PALETTE;
    private boolean highlighted = false;
    /**
     * One scene entry per (parent, layer) pair, matched by identity. replaceEntry swaps the first
     * match in place, so entries added through it stay unique per pair. replaceEntry still locks
     * the list while iterating, because iterators of a synchronized list are not covered by the
     * wrapper.
     */
    private List<SceneEntry2> entries = Collections.synchronizedList(new LinkedList<>());
    /**
     * CRC32 that the loaded bytes must match, held as the signed int that crc32 returns.
     */
    private int expectedChecksum;
    private static final String[] STRINGS;

    static {
        // the string table is stored in two xor-encoded parts of length-prefixed chunks
        String[] decoded = new String[29];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 9;
        int position = -1;
        int seed = 105;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 72;
                        break;
                    case 1:
                        mask = 84;
                        break;
                    case 2:
                        mask = 75;
                        break;
                    case 3:
                        mask = 80;
                        break;
                    case 4:
                        mask = 15;
                        break;
                    case 5:
                        mask = 112;
                        break;
                    default:
                        mask = 71;
                        break;
                }
                // Each char is xored with the part's seed combined with a mask that cycles every
                // seven characters.
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
                index++;
            } while (index < chars.length);
            // Each decoded chunk takes the next slot of the 29-entry table, so the two parts
            // together can hold at most 29 chunks.
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength) {
                // The character after a chunk is read as the length of the next chunk, so chunk
                // lengths sit inline between the chunks.
                chunkLength = packed.charAt(position);
                continue;
            }
            // When the first part runs out, decoding switches to the second part with its own seed
            // and starting chunk length; when the second runs out, decoding ends.
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = 29;
            position = -1;
            seed = 80;
            secondPart = true;
        }
        STRINGS = decoded;
        INDEX_CAPACITY = 5000;
        INITIAL_STATE = LoadState.UNTESTED;
        EMPTY_BYTES = new byte[0];
        geometryCache = new HashMap<>();
        // Keys follow PALETTE's order, so for depths 0 to 11 the outline at depth d has the color
        // colorFor(d).
        int geometryIndex = 0;
        geometryCache.put(geometryIndex++, Builder.createGeometry(1.0, Color.WHITE));
        geometryCache.put(geometryIndex++, Builder.createGeometry(1.0, Color.RED));
        geometryCache.put(geometryIndex++, Builder.createGeometry(1.0, Color.BLUE));
        geometryCache.put(geometryIndex++, Builder.createGeometry(1.0, Color.ORANGE));
        geometryCache.put(geometryIndex++, Builder.createGeometry(1.0, Color.CYAN));
        geometryCache.put(geometryIndex++, Builder.createGeometry(1.0, Color.GREEN));
        geometryCache.put(geometryIndex++, Builder.createGeometry(1.0, Color.LIGHT_GRAY));
        geometryCache.put(geometryIndex++, Builder.createGeometry(1.0, Color.MAGENTA));
        geometryCache.put(geometryIndex++, Builder.createGeometry(1.0, Color.DARK_GRAY));
        geometryCache.put(geometryIndex++, Builder.createGeometry(1.0, Color.PINK));
        geometryCache.put(geometryIndex++, Builder.createGeometry(1.0, Color.YELLOW));
        geometryCache.put(geometryIndex++, Builder.createGeometry(1.0, Color.GRAY));
        lineAttributes = new LineAttributes();
        lineAttributes.setLineAntialiasingEnable(true);
        lineAttributes.setLineWidth(1.0F);
        minRadius = 2.0;
        // The maximum radius is kept three units above the minimum, which gives 5.0 here.
        maxRadius = minRadius + 3.0;
        rangeScale = 2.0;
        NAME = DataNode2.class.getSimpleName();
        // Timing trackers: loadStats measures file reads in loadDataInternal and saveStats
        // measures point-cloud building in loadPoints. Both are weighted by the node's point
        // count.
        loadStats = LatencyTracker.create(STRINGS[6], 1000, true);
        saveStats = LatencyTracker.create(STRINGS[19], 1000, true);
        NO_DATA = new byte[0];
        PALETTE = new Color[]{Color.WHITE, Color.RED, Color.BLUE, Color.ORANGE, Color.CYAN, Color.GREEN, Color.LIGHT_GRAY, Color.MAGENTA, Color.DARK_GRAY, Color.PINK, Color.YELLOW, Color.GRAY};
    }

    @Override
    public double getSpacing() {
        return size;
    }

    /**
     * With applyHosting set, returns the tight box that loadPoints builds from the actual points,
     * once that box is valid. Before the first point load, or with applyHosting false, it returns
     * the base bounds.
     */
    @Override
    public BoundingBox2 getBounds(boolean applyHosting) {
        if (applyHosting && BoundingBox2.isValid(aabbCache)) {
            return aabbCache;
        }
        return super.getBaseBounds();
    }

    public void setLevel(int i) {
        // Needs a format, since the byte size comes from its stride: 1000 points with a 16-byte
        // stride gives 16000 bytes.
        levelIndex = i;
        byteSize = i * getFormatStride();
    }

    public int getLevel() {
        return levelIndex;
    }

    public void setByteSize(int i) {
        // Integer division drops a trailing partial record, so 16010 bytes with a 16-byte stride
        // gives 1000 points. The format has to be set first or the stride lookup fails.
        byteSize = i;
        levelIndex = i / getFormatStride();
    }

    public int getByteSize() {
        return byteSize;
    }

    /** The number of points the node holds (as {@link #getCount()}). */
    public long getPointCount() {
        return getCount();
    }

    public long getTotalWeight() {
        return totalWeight;
    }

    public void setFilePath(Path path) {
        this.filePath = path;
    }

    public Path getFilePath() {
        return filePath;
    }

    public boolean setOffset(long offset) {
        // A negative offset is stored as -1 and logged. The false result lets load skip setting
        // the byte size for a node that can't be read.
        if (offset < 0L) {
            this.offset = -1L;
            Log.Logs.error(STRINGS[26] + getName() + STRINGS[28]);
            return false;
        }
        this.offset = offset;
        return true;
    }

    public long getOffset() {
        return offset;
    }

    public void setFormat(PointFormat format) {
        this.format = format;
    }

    public PointFormat getFormat() {
        return format;
    }

    public FormatHeader getMeta() {
        return meta;
    }

    public int getFormatStride() {
        return format.getStride();
    }

    public void setMinLevel(int minLevel) {
        this.minLevel = minLevel;
    }

    public int getPageCount() {
        // Assumes the host is a Palette2; with any other host the cast throws.
        return ((Palette2) getHost()).getPageCount();
    }

    public void setMaxLevel(int maxLevel) {
        this.maxLevel = maxLevel;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public void setSortMode(SortMode sortMode) {
        this.sortMode = sortMode;
    }

    public SortMode getSortMode() {
        return sortMode;
    }

    public boolean hasBounds() {
        // Reports whether the ramp binding is enabled, not whether it holds any values.
        if (!bounds.isEnabled()) {
            return false;
        }
        return true;
    }

    @Deprecated
    public synchronized float[] getBoundsValues() {
        return bounds.getDistances();
    }

    public int getTileSize() {
        // Hosts other than Palette2 get a tile size of 200. This includes a null host before
        // setHost, because instanceof is false for null.
        return getHost() instanceof Palette2 ? ((Palette2) getHost()).getTileSize() : 200;
    }

    public void setBoundsFromArray(float[] distances, ColorRamp config) {
        setBounds(new RampBinding(this, distances, config));
    }

    public synchronized void setBounds(RampBinding bounds) {
        // Listeners hear about every change except one from an empty binding to another empty
        // binding. A null argument is replaced by an empty binding, so the field never becomes
        // null.
        int previousCount = this.bounds.getCount();
        if (bounds == null) {
            bounds = new RampBinding(this, null, null);
        }
        this.bounds = bounds;
        if (this.bounds.getCount() == 0 && previousCount == 0) {
            return;
        }
        notifyListeners(bounds);
    }

    private void notifyListeners(RampBinding bounds) {
        for (SceneEntry2 entry : entries) {
            notifyListener(entry, bounds);
        }
    }

    /**
     * The renderable is restyled from the binding passed in. The point cloud instead takes this
     * node's current binding when it is enabled, and a fresh default binding otherwise.
     * replaceEntry calls this with whatever binding it was given.
     */
    private void notifyListener(SceneEntry2 entry, RampBinding bounds) {
        if (entry.sourceRef != null) {
            entry.sourceRef.applyStyle(!bounds.isEmpty(), bounds.getConfig());
        }
        if (entry.transform != null) {
            entry.transform.updateVertices(hasBounds() ? this.bounds : new RampBinding(this));
        }
    }

    public void setComplete(boolean isComplete) {
        this.complete = isComplete;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    private boolean hasData() {
        if (data != null) {
            return true;
        }
        return false;
    }

    public boolean isLoading() {
        return loading.get();
    }

    protected DataNode2(BoundingBox2 bounds) {
        // The host is usually not set yet, so the spacing uses the default tile size of 200;
        // setHost recomputes it once the host is known.
        super(bounds);
        size = getBaseBounds().getWidth() / getTileSize();
    }

    public DataNode2(DataNode2 original) {
        // Apart from what the base copy takes, only spacing and sort mode carry over. Data, scene
        // entries, offset and checksum state start from their initial values.
        super(original);
        size = original.size;
        sortMode = original.sortMode;
    }

    @Override
    public DataNode2 copy() {
        return (DataNode2) super.copy();
    }

    @Override
    public DataNode2 getChild(int index) {
        return (DataNode2) super.getChild(index);
    }

    /**
     * Builds the name of the page file a node lives in. Nodes at or above the base level use the
     * first character of their id. Flat layouts use the id, or a fixed name for highlighted nodes.
     * Vertical layouts cut the id after a depth rounded down to a multiple of maxDepth above the
     * base level. Horizontal layouts round the digit after the base level down to such a multiple.
     * Any other layout yields an empty string, and a maxDepth of 0 throws ArithmeticException in
     * the last two cases.
     */
    @Deprecated
    public static String buildPageLabel(int depth, String shortId, IndexLayout pageLayout, int baseLevel, int maxDepth, boolean highlighted) {
        String result = "";
        if (depth <= baseLevel) {
            result += shortId.substring(0, 1);
            if (pageLayout == IndexLayout.FLAT) {
                return result;
            }
            result += STRINGS[10];
            return result;
        }
        if (IndexLayout.FLAT == pageLayout) {
            result = highlighted ? STRINGS[8] : shortId;
            return result;
        }
        if (IndexLayout.VERTICALLY == pageLayout) {
            // With depth 7, base 2 and maxDepth 3: (5 / 3) * 3 + 2 = 5, so the first six
            // characters of the id are kept.
            int offset = (depth - baseLevel) / maxDepth * maxDepth + baseLevel;
            result = shortId.substring(0, offset + 1) + STRINGS[4];
            return result;
        }
        if (IndexLayout.HORIZONTALLY == pageLayout) {
            // With base 2, maxDepth 3 and id r0152: the digit at index 3 is 5, 5 / 3 * 3 = 3, and
            // the label starts with r013.
            int quotient = Integer.parseInt(shortId.substring(baseLevel + 1, baseLevel + 2)) / maxDepth * maxDepth;
            String prefix = shortId.substring(0, baseLevel + 1);
            result = prefix + quotient + STRINGS[4];
        }
        return result;
    }

    public static DoubleSummaryStatistics getLoadStats() {
        return loadStats.elapsedStatistics();
    }

    public static DoubleSummaryStatistics getSaveStats() {
        return saveStats.elapsedStatistics();
    }

    public synchronized void ensureData() {
        // loadData reuses data that is already present, so repeated calls don't reread the file.
        data = loadData();
        // Nodes at or above minLevel are marked complete, which stops non-forced unloads from
        // dropping their data. With the default minLevel of -1, no node qualifies.
        if (getDepth() <= minLevel) {
            complete = true;
        }
    }

    @SneakyThrows
    public byte[] loadData() {
        // Reads at once when no load is running.
        if (!isLoading()) {
            return loadDataInternal();
        }
        // another thread is loading: wait for it, at most about five seconds
        boolean finished = false;
        boolean interrupted = false;
        int waitedMs = 0;
        int maxWaitMs = 5000;
        int stepMs = 10;
        // Polls every 10 ms. The wait ends on the first poll past 5000 ms, which is about 501
        // sleeps, or after one more check following an interrupt; in either case the node then
        // reads the data itself.
        while (!interrupted) {
            try {
                Thread.sleep(stepMs);
                waitedMs += stepMs;
            } catch (InterruptedException e) {
                Log.Logs.error(Log.describe(e));
                interrupted = true;
            }
            if (!isLoading()) {
                finished = true;
                break;
            }
            if (waitedMs > maxWaitMs) {
                Log.Logs.error(STRINGS[13]);
                break;
            }
        }
        // When the other load finished, its result comes from the field. That field is null if the
        // other load cleared the data after a failed checksum.
        if (finished) {
            return data;
        }
        return loadDataInternal();
    }

    @SneakyThrows
    private byte[] loadDataInternal() {
        // Reads only when the node has no data and its checksum has not failed; otherwise the
        // field is returned as it is. A FAILED node therefore keeps returning null.
        if (data == null && status != LoadState.FAILED) {
            loading.set(true);
            try (TimerHandle timer = loadStats.startSlotWeighted(levelIndex)) {
                Stopwatch watch = null;
                if (DebugFlags.ENABLED) {
                    watch = new Stopwatch();
                }
                // Reads getByteSize bytes from the page file, starting at offset, through the
                // host, which must be a Palette2.
                data = ((Palette2) getHost()).readData(getFilePath(), getByteSize(), offset);
                if (DebugFlags.ENABLED && watch != null) {
                    int limit = 100;
                    if (watch.elapsed() > limit) {
                        Log.Logs.debug(STRINGS[25] + getName() + STRINGS[5] + watch.elapsed() + STRINGS[18] + limit + "");
                    }
                }
                // When a memory budget cache exists, the freshly loaded node is registered with
                // it.
                MemoryBudgetCache cache = MemoryBudgetCache.getInstance();
                if (cache != null) {
                    cache.add(this);
                }
            }
            // Verification runs only when a checksum was set. A mismatch unloads at once, and the
            // method returns whatever the field holds afterwards.
            if (status != LoadState.NONE && verifyChecksum() == LoadState.FAILED) {
                unload();
            }
            // The flag is cleared only after verification, so callers waiting in loadData don't
            // see bytes that are still unchecked.
            loading.set(false);
            return data;
        }
        return data;
    }

    /**
     * Synchronized on the node, as ensureData is, so loading and cloud building don't interleave
     * for one node.
     */
    @SneakyThrows
    private synchronized PointCloud loadPoints(Predicate<PositionedColor> filter, Function<PositionedColor, PositionedColor> mapper, int scaleFactor) {
        if (!hasData()) {
            ensureData();
        }
        try (TimerHandle timer = saveStats.startSlotWeighted(levelIndex)) {
            boolean hasAlpha = getFormat().hasNormal();
            boolean hasColor = getFormat().hasFlag();
            Stream<PositionedColor> stream = stream(1, false);
            // The tight box is built only on the first call. peek adds each point as
            // loadPointsFrom consumes the stream, and later calls skip this step.
            if (aabbCache == null) {
                aabbCache = new BoundingBox2();
                stream = stream.peek(aabbCache::include);
            }
            PointCloud cloud = loadPointsFrom(stream, (int) getLevelIndex(), new float[0], hasAlpha, hasColor, filter, mapper, scaleFactor);
            // The spacing is set on the tight box only when that box is valid.
            if (BoundingBox2.isValid(aabbCache)) {
                aabbCache.setSpacing(size);
            }
            // An empty or invalid cloud yields null, which attach and updateEntry treat as nothing
            // to show.
            if (cloud == null || cloud.vertexCount == 0) {
                return null;
            }
            // Re-applying the current binding makes setBounds notify each scene entry again,
            // unless the binding was empty both before and after.
            setBounds(bounds);
            cloud.setName(NAME);
            return cloud;
        }
    }

    private static PointCloud loadPointsFrom(Stream<PositionedColor> records, int size, float[] color, boolean hasAlpha, boolean hasColor, Predicate<PositionedColor> filter, Function<PositionedColor, PositionedColor> mapper, int scaleFactor) {
        // The filter runs before the mapper, so it sees the stored points rather than mapped ones.
        // The size argument receives the node's point count.
        if (filter != null) {
            records = records.filter(filter);
        }
        if (mapper != null) {
            records = records.map(mapper);
        }
        PointCloud cloud = new PointCloud(records, size, color, hasAlpha, hasColor, scaleFactor);
        return cloud.isValid() ? cloud : null;
    }

    public Iterator<PositionedColor> iterator2() {
        return iterateLevel(1);
    }

    /**
     * Returns null for a node outside a Palette2. A SIZE_LIMIT layout returns the palette path
     * made absolute. Other layouts resolve a page name plus the page extension against that path.
     */
    @Deprecated
    public Path resolvePath(Path palettePath) {
        if (!(getHost() instanceof Palette2)) {
            return null;
        }
        Palette2 palette = (Palette2) getHost();
        if (palette.getIndexLayout() == IndexLayout.SIZE_LIMIT) {
            return palettePath.toAbsolutePath();
        }
        String pageName = buildPageLabel(getDepth(), getName(), palette.getIndexLayout(), minLevel, maxLevel, highlighted);
        return palettePath.resolve(pageName + palette.getPageExtension());
    }

    private BranchGroup buildBranchGroup() {
        Appearance appearance = new Appearance();
        appearance.setLineAttributes(lineAttributes);
        Shape3D lineNode = new Shape3D();
        // The unit outline is colored by depth, and reuses the white outline for depths beyond the
        // cache.
        Builder.attachGeometry(lineNode, geometryCache.get(getDepth() < geometryCache.size() ? getDepth() : 0));
        lineNode.setAppearance(appearance);
        Transform3D transform = new Transform3D();
        BoundingBox2 box = getBounds(true);
        transform.setTranslation(new Vector3Ext(box.getOrigin()));
        // Scaling by the box's width, height and depth and translating to its origin stretches the
        // unit outline over the node's box. The tight box is used when one exists.
        transform.setScale(new Vector3Ext(box.getWidth(), box.getHeight(), box.getDepth()));
        TransformGroup group = new TransformGroup();
        group.setTransform(transform);
        group.addChild(lineNode);
        BranchGroup nodeGroup = new BranchGroup();
        // ALLOW_DETACH lets detach remove this group from a live scene later.
        nodeGroup.setCapability(BranchGroup.ALLOW_DETACH);
        nodeGroup.addChild(group);
        return nodeGroup;
    }

    @Override
    public void setHost(CellHost host) {
        // The spacing is recomputed from the base bounds with the new host's tile size, and the
        // host is passed on to each existing child recursively.
        this.host = host;
        size = getBounds(false).getWidth() / getTileSize();
        for (int i = 0; i < 8; i++) {
            if (getChild(i) != null) {
                getChild(i).setHost(getHost());
            }
        }
    }

    public void setSubLevel(int until) {
        // Loads only nodes whose depth is at most the given one.
        if (getDepth() <= until) {
            ensureData();
        }
    }

    /**
     * Visits the whole subtree, because the recursion doesn't stop past the depth limit; only
     * nodes at depth until or shallower load.
     */
    public void ensureLoadedUpTo(int until) {
        setSubLevel(until);
        for (int i = 0; i < 8; i++) {
            if (getChild(i) != null) {
                getChild(i).ensureLoadedUpTo(until);
            }
        }
    }

    /**
     * Builds the node's render objects under the node lock, then swaps them in for the pair
     * outside that lock. Returns the number of items added: the cloud's vertices plus 8 for a box
     * outline, so 1200 points with bounds shown gives 1208. If points are requested but no data
     * could be loaded, it logs and returns 0 without touching the entries.
     */
    protected long attach(FilterSource layer, Context parent, StatusObservable state, Containment newStatus, short flags, boolean lit, int scaleFactor) {
        long added = 0L;
        int viewFlags = state.getFlags();
        boolean hasPoints = (viewFlags & Palette2.SHOW_POINTS) != 0;
        boolean hasGeometry = (viewFlags & Palette2.SHOW_BOUNDS) != 0;
        PointCloudNode destination = null;
        BranchGroup group = null;
        // Only a partially contained node is filtered point by point; included nodes show all
        // their points.
        Predicate<PositionedColor> filter = newStatus == Containment.PARTIALLY ? layer.predicateFor(this) : null;
        PointCloud cloud = null;
        synchronized (this) {
            ensureData();
            if (hasPoints) {
                if (!hasData()) {
                    Log.Logs.error(STRINGS[24] + getKey());
                    return added;
                }
                cloud = loadPoints(filter, ((Palette2) getHost()).getPointMapper(), scaleFactor);
                if (cloud != null) {
                    Palette2 palette = (Palette2) getHost();
                    destination = new PointCloudNode(cloud, parent.isActive());
                    destination.setUserData(this);
                    destination.applyStyle(hasBounds(), bounds.getConfig());
                    destination.setScale(state.getRatio());
                    float minScale = computeMinScale();
                    destination.setProperties(parent.getRenderState(), (float) parent.getViewX(), (float) parent.getViewY(), (float) palette.getPointSize(palette.getLabelPoint()), minScale, state.getCount());
                    added += (long) cloud.vertexCount;
                }
            }
            if (hasGeometry) {
                group = buildBranchGroup();
                group.setUserData(getName());
                added += 8L;
            }
        }
        boolean hasFlagA = getFormat().hasNormal();
        if (destination != null) {
            // Enabling and lighting both require that the format has normals and that lighting was
            // requested.
            destination.setEnabled(hasFlagA && lit);
            destination.setLit(hasFlagA && lit);
        }
        SceneEntry2 current = new SceneEntry2(this, parent, layer, cloud, destination, group, newStatus, flags);
        // The old entry for the same pair is detached from the container and the new one attached,
        // so each pair shows one entry at a time.
        SceneEntry2 old = replaceEntry(layer, parent, current, bounds);
        ManagedBranchGroup container = parent.createGroup(layer, getFrame());
        if (old != null) {
            old.detach(container);
        }
        current.attach(container);
        return added;
    }

    /**
     * Matches entries by identity on parent and layer. With a new entry, the first match is
     * replaced in place, or the new entry is appended when nothing matches; with null, the match
     * is removed. Returns the match, or null. The new entry is notified of the binding while the
     * list lock is held.
     */
    private SceneEntry2 replaceEntry(FilterSource layer, Context parent, SceneEntry2 newEntry, RampBinding bindings) {
        SceneEntry2 result = null;
        synchronized (entries) {
            ListIterator<SceneEntry2> iterator = entries.listIterator();
            while (iterator.hasNext()) {
                SceneEntry2 entry = iterator.next();
                if (entry.parent != parent || entry.layer != layer) {
                    continue;
                }
                result = entry;
                if (newEntry != null) {
                    iterator.set(newEntry);
                    break;
                }
                iterator.remove();
                break;
            }
            if (result == null && newEntry != null) {
                entries.add(newEntry);
            }
            if (newEntry != null && bindings != null) {
                notifyListener(newEntry, bindings);
            }
            return result;
        }
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setExpectedChecksum(int checksum) {
        // Moves the status to UNTESTED so the next load checks the bytes. Call it before loading,
        // because loads without it skip verification.
        status = INITIAL_STATE;
        expectedChecksum = checksum;
    }

    public int getExpectedChecksum() {
        return expectedChecksum;
    }

    public LoadState verifyChecksum() {
        // Runs the CRC once. PASSED and FAILED stay until setExpectedChecksum is called again, and
        // with no data the status is returned unchanged.
        if (data != null && status == LoadState.UNTESTED) {
            int crc = crc32(data);
            if (crc == getExpectedChecksum()) {
                status = LoadState.PASSED;
                return status;
            }
            status = LoadState.FAILED;
            Log.Logs.error(STRINGS[7] + getName() + STRINGS[23] + crc + "" + getExpectedChecksum());
            return status;
        }
        return status;
    }

    public static int crc32(byte[] data) {
        Checksum checksum = new CRC32();
        checksum.update(data, 0, data.length);
        // A CRC32 value fits in 32 bits, so the cast keeps every bit but reads values above
        // 0x7FFFFFFF as negative. For example, 0xFFFFFFFF becomes -1, which matches expected
        // checksums stored as int.
        return (int) checksum.getValue();
    }

    private static GridIndex computeKey(DataNode2 node, Context parent) {
        // Takes bits 32 to 47 and the low 16 bits of the id, so id 0x0003_0000_0005 gives 3 and 5.
        // Bits 16 to 31 and bits above 47 are dropped.
        return new GridIndex((int) (node.getId() >> 32 & 0xffffL), (int) (node.getId() & 0xffffL), parent.getIndex());
    }

    public synchronized void applyDepthFirst() {
        traverse(TraversalOrder.DEPTH_FIRST, node -> clearIfUnlocked(true), new IntRange(), false);
    }

    public synchronized boolean unload() {
        // Not forced, so a complete node keeps its data.
        return clearIfUnlocked(false);
    }

    public boolean clearIfUnlocked(boolean forced) {
        // Returns false only for a complete node when not forced. If a memory budget cache exists,
        // the node is handed to it with the flag and the data is not cleared here; only without a
        // cache is the data dropped at once.
        if (!forced && complete) {
            return false;
        }
        MemoryBudgetCache cache = MemoryBudgetCache.getInstance();
        if (cache != null) {
            cache.add(this, forced);
            return true;
        }
        clearData();
        return true;
    }

    public synchronized void clearData() {
        data = null;
    }

    /**
     * Returns the number of items removed: the renderable's sample count plus 8 for a box outline.
     * Once no entry remains for any pair, the node unloads, even when this call found nothing to
     * remove.
     */
    public long detach(FilterSource layer, Context parent) {
        long removed = 0L;
        SceneEntry2 entry = replaceEntry(layer, parent, null, null);
        if (entry != null) {
            if (entry.sourceRef != null) {
                entry.sourceRef.detach();
                entry.sourceRef.reset();
                removed += (long) entry.sourceRef.getSampleCount();
            }
            if (entry.group != null) {
                entry.group.detach();
                removed += 8L;
            }
        }
        if (entries.isEmpty()) {
            unload();
        }
        return removed;
    }

    public void setScale(float scale) {
        rangeScale = scale;
        for (int i = 0; i < 8; i++) {
            if (getChild(i) != null) {
                getChild(i).setScale(scale);
            }
        }
    }

    public double distanceTo(double x, double y, double z) {
        // Measures the distance to the node's bounding sphere rather than its box. A center at
        // (0,0,0) with radius 5 and the point (10,0,0) gives 5, and any point inside the sphere
        // gives 0.
        BoundingBox2 box = getBounds(true);
        Point3dExt center = box.getOrigin();
        return Math.max(VectorMath.distance(center.x, center.y, center.z, x, y, z) - box.getRadius(), 0.0);
    }

    /**
     * Stops below maxDepth, and at nodes that no query touches once the box is dilated by
     * probeRadius. Nodes shallower than minDepth are not added but still lead on to their
     * children.
     */
    public void collectWithin(List<SceneElement> queries, SelectionLists result, float probeRadius, int maxDepth, int minDepth) {
        if (getDepth() > maxDepth) {
            return;
        }
        if (!intersectsAny(queries, probeRadius, true)) {
            return;
        }
        if (getDepth() >= minDepth) {
            result.getSelected().add(this);
        }
        for (int i = 0; i < 8; i++) {
            if (getChild(i) != null) {
                getChild(i).collectWithin(queries, result, probeRadius, maxDepth, minDepth);
            }
        }
    }

    public void collectIntersecting(SelectionLists record, SceneElement query) {
        if (!intersects(query, 0.0F, false)) {
            return;
        }
        for (int i = 0; i < 8; i++) {
            if (getChild(i) != null) {
                getChild(i).collectIntersecting(record, query);
            }
        }
    }

    public boolean intersectsAny(List<SceneElement> queries, float probeRadius, boolean bbOnly) {
        for (SceneElement query : queries) {
            if (intersects(query, probeRadius, bbOnly)) {
                return true;
            }
        }
        return false;
    }

    public boolean intersects(SceneElement query, float dilationRadius, boolean bbOnly) {
        Projector3 viewFrame = getFrame();
        BoundingBox2 box = getBounds(true).expand(dilationRadius);
        // && binds tighter than ||, so with bbOnly either the box test or the hit test can
        // succeed; without it, only the hit test counts.
        if (bbOnly && query.intersects(box, viewFrame) || query.hitTest(box, viewFrame)) {
            return true;
        }
        return false;
    }

    /**
     * Loads the node's data if needed and walks it one record stride at a time, counting the
     * points the context view contains. A query with no context view, or a node without data,
     * counts 0.
     */
    public int countHits(SceneElement query) {
        EntityModel contextView = query.asContextView();
        if (contextView == null) {
            return 0;
        }
        int total = 0;
        byte[] bytes = loadData();
        if (bytes == null) {
            return 0;
        }
        int stride = getFormatStride();
        Projector3 frame = getFrame();
        for (int i = 0; i < bytes.length; i += stride) {
            Point4Ext vertex = VertexData.parseVertex(bytes, i);
            if (contextView.containsPoint(new Point3dExt(vertex.x, vertex.y, vertex.z), frame)) {
                total++;
            }
        }
        return total;
    }

    /**
     * Sums the counts over the whole subtree, loading every node it visits.
     */
    public int countHitsRecursive(SceneElement query) {
        int hits = countHits(query);
        for (int i = 0; i < 8; i++) {
            if (getChild(i) != null) {
                hits += getChild(i).countHitsRecursive(query);
            }
        }
        return hits;
    }

    public static Color colorFor(int layerIndex) {
        // Negative indices get white; others wrap every 12 colors, so 13 gives red.
        if (layerIndex < 0) {
            return PALETTE[0];
        }
        return PALETTE[layerIndex % PALETTE.length];
    }

    @Override
    public Iterator<PositionedColor> iterateLevel(int index) {
        // Loads on demand when the page file exists. A node with no data iterates over an empty
        // array rather than failing.
        if (!isLoaded() && fileExists()) {
            ensureData();
        }
        byte[] rawData = data == null ? NO_DATA : data;
        return getFormat().iterate(index, ByteBuffer.wrap(rawData));
    }

    @Override
    public Spliterator<PositionedColor> spliterator() {
        // Uses the same lazy load as iterateLevel, but asks the format for a spliterator over the
        // bytes.
        if (!isLoaded() && fileExists()) {
            ensureData();
        }
        byte[] rawData = data == null ? NO_DATA : data;
        return getFormat().spliterator(ByteBuffer.wrap(rawData));
    }

    @Override
    public long getLevelIndex() {
        return levelIndex;
    }

    @Override
    public boolean isLoaded() {
        if (data != null) {
            return true;
        }
        return false;
    }

    public Point3dExt getCenter(boolean includeHost) {
        return getBounds(includeHost).getOrigin();
    }

    @Override
    public boolean fileExists() {
        if (filePath != null && filePath.toFile().exists()) {
            return true;
        }
        return false;
    }

    /**
     * Loads on the common pool, then reports whether data arrived; that is false after a failed
     * checksum. A loaded node, or one whose file is missing, completes at once.
     */
    @Override
    public CompletableFuture<Boolean> loadAsync() {
        if (!isLoaded() && fileExists()) {
            return CompletableFuture.runAsync(this::ensureData).thenApplyAsync(ignored -> isLoaded());
        }
        return CompletableFuture.completedFuture(isLoaded());
    }

    /**
     * In SPATIALLY mode, orders by descending id (other compared to this), then by ascending
     * priority when the ids are equal. In any other mode it returns -1 for every pair.
     */
    @Override
    public int compareTo(DataNode2 other) {
        int result = -1;
        if (sortMode == SortMode.SPATIALLY) {
            result = Long.compare(other.getId(), getId());
            if (result == 0) {
                return Double.compare(priority, other.priority);
            }
        }
        return result;
    }

    public void collectInto(SceneElement query, int minLevel, int maxLevel, Set<BaseNode2> result) {
        // A maxLevel of -1 removes the depth limit. Nodes shallower than minLevel are not added,
        // but their children are still visited.
        if (maxLevel != -1 && getDepth() > maxLevel) {
            return;
        }
        if (!query.hitTest(getBounds(true), getFrame())) {
            return;
        }
        if (getDepth() >= minLevel) {
            result.add(this);
        }
        for (int i = 0; i < 8; i++) {
            if (getChild(i) != null) {
                getChild(i).collectInto(query, minLevel, maxLevel, result);
            }
        }
    }

    public void collectAllInto(List<SceneElement> queries, int minLevel, int maxLevel, Set<BaseNode2> result) {
        if (maxLevel != -1 && getDepth() > maxLevel) {
            return;
        }
        // An empty query list collects nothing; otherwise a node is included if any query hits its
        // box.
        if (CollectionUtil.isEmpty(queries)) {
            return;
        }
        boolean intersect = false;
        for (SceneElement query : queries) {
            if (query.hitTest(getBounds(true), getFrame())) {
                intersect = true;
                break;
            }
        }
        if (!intersect) {
            return;
        }
        if (getDepth() >= minLevel) {
            result.add(this);
        }
        for (int i = 0; i < 8; i++) {
            if (getChild(i) != null) {
                getChild(i).collectAllInto(queries, minLevel, maxLevel, result);
            }
        }
    }

    public boolean containsPart(Context tracer) {
        // Matches the context by identity.
        return entries.stream().anyMatch(entry -> entry.parent == tracer);
    }

    @Nullable2
    public SceneEntry2 findEntry(FilterSource layer, Context parent) {
        return entries.stream().filter(entry -> entry != null && entry.parent == parent && entry.layer == layer).findFirst().orElse(null);
    }

    @Nullable2
    public PointCloudNode findRenderable(FilterSource layer, Context parent) {
        SceneEntry2 entry = findEntry(layer, parent);
        return entry != null ? entry.sourceRef : null;
    }

    private float computeMinScale() {
        return Math.min((float) ((Palette2) getHost()).getPointSize(0), MIN_SCALE);
    }

    /**
     * Recomputes the cloud when there is no entry yet, or when matchesState accepts the new state
     * and flags. Excluded clears it, partial filters it by the layer, included loads all points,
     * and UNKNOWN keeps the previous cloud. An existing renderable is then updated in place,
     * receiving new data only when the cloud was rebuilt, or detached when no cloud remains.
     * Without a renderable, exclusion detaches and returns false; otherwise attach loads the
     * points again itself, and the result says whether it added anything.
     */
    public synchronized boolean updateEntry(FilterSource layer, Context parent, StatusObservable state, short flags, Containment newStatus, boolean lit, int scaleFactor) {
        Palette2 host = (Palette2) getHost();
        SceneEntry2 old = findEntry(layer, parent);
        PointCloud cloud = old != null ? old.transform : null;
        boolean stateChanged = false;
        if (old == null || old.matchesState(newStatus, flags)) {
            if (newStatus == Containment.EXCLUDED) {
                cloud = null;
            } else if (newStatus == Containment.PARTIALLY) {
                cloud = loadPoints(layer.predicateFor(this), host.getPointMapper(), scaleFactor);
            } else if (newStatus == Containment.INCLUDED) {
                cloud = loadPoints(null, host.getPointMapper(), scaleFactor);
            }
            stateChanged = true;
        }
        if (old != null && old.sourceRef != null) {
            if (cloud != null) {
                if (stateChanged) {
                    old.sourceRef.applyData(cloud);
                }
                float minScale = computeMinScale();
                old.sourceRef.setProperties(parent.getRenderState(), (float) parent.getViewX(), (float) parent.getViewY(), (float) host.getPointSize(host.getLabelPoint()), minScale, state.getCount());
                old.sourceRef.setScale(state.getRatio());
                // The entry keeps the cloud, state and flags, so the next call compares against
                // them.
                old.transform = cloud;
                old.setState(newStatus);
                old.index = flags;
                return true;
            }
            detach(layer, parent);
            return true;
        }
        if (newStatus == Containment.EXCLUDED) {
            detach(layer, parent);
            return false;
        }
        if (attach(layer, parent, state, newStatus, flags, lit, scaleFactor) > 0L) {
            return true;
        }
        return false;
    }

    @Override
    public String describe() {
        return STRINGS[21] + getName();
    }

    /** The document the node's data set belongs to; null when the node has no data set. */
    public Geometry2 getGeometry() {
        return getHost() instanceof Palette2 ? ((Palette2) getHost()).getLayer() : null;
    }

    /**
     * Whether a node attached in the first state can stay attached as it is for the second: the states are the
     * same, or either is not known yet.
     */
    public static boolean isCompatible(Containment attached, Containment wanted) {
        return attached == wanted || attached == Containment.UNKNOWN || wanted == Containment.UNKNOWN;
    }

    public static Function<BoundingBox2, DataNode2> factory() {
        // Uses the protected bounds constructor, so new nodes take their spacing from the default
        // tile size until a host is set.
        return DataNode2::new;
    }

    /**
     * Sums point counts over the subtree in post-order and stores each node's total on the way. A
     * node of 100 points with leaf children of 40 and 60 gets 200. Children that aren't DataNode2
     * add nothing.
     */
    long computeTotalWeight() {
        LongHolder total = new LongHolder(levelIndex);
        forEachChild(child -> {
            if (child instanceof DataNode2 node) {
                node.computeTotalWeight();
                total.setValue(total.getValue() + node.getTotalWeight());
            }
        });
        totalWeight = total.getValue();
        return totalWeight;
    }

    public void forEachLevel(Consumer<PositionedColor> action, int level, boolean sorted) {
        // A null action is ignored rather than failing inside the stream.
        if (action == null) {
            return;
        }
        stream(level, sorted).forEach(action);
    }

    public void forEachNode(Consumer<PositionedColor> action, boolean sorted) {
        forEachLevel(action, 1, sorted);
    }

    public void collectSelected(SceneElement query, Set<BaseNode2> result) {
        if (!query.hitTest(getBounds(true), getFrame())) {
            return;
        }
        // Only leaves are added, but every node the query hits is descended into.
        if (isLeaf()) {
            result.add(this);
        }
        for (int i = 0; i < 8; i++) {
            if (getChild(i) != null) {
                getChild(i).collectSelected(query, result);
            }
        }
    }

    public void collectFiltered(SceneElement query, boolean loadedOnly, boolean leafOnly, Set<DataNode2> result) {
        BoundingBox2 box = getBounds(true);
        if (!query.hitTest(box, getFrame())) {
            return;
        }
        // Both conditions must hold for the node to be added, and its children are visited whether
        // or not it was.
        boolean ok = true;
        if (loadedOnly && !isLoaded()) {
            ok = false;
        }
        if (leafOnly && !isLeaf()) {
            ok = false;
        }
        if (ok) {
            result.add(this);
        }
        for (int i = 0; i < 8; i++) {
            if (getChild(i) != null) {
                getChild(i).collectFiltered(query, loadedOnly, leafOnly, result);
            }
        }
    }

    /**
     * Order matters: the format is set before setByteSize, which divides by its stride, and a
     * rejected offset leaves the size unset. 3200 bytes with a 32-byte stride gives 100 points.
     * The length is cast to int, so it must stay below 2^31.
     */
    public void load(Path path, long offsetBytes, long lengthBytes, BaseNode2 parent, byte octant, PointFormat format, boolean highlighted) {
        if (parent != null) {
            parent.setChild(octant, this);
        }
        setIndex(octant);
        setFilePath(path);
        resetState();
        setFormat(format);
        setHighlighted(highlighted);
        if (setOffset(offsetBytes)) {
            setByteSize((int) lengthBytes);
        }
    }

    public long getCount(FilterSource layer, Context parent) {
        // Returns 0 when the pair has no entry or the entry has no renderable.
        return Optional.ofNullable(findEntry(layer, parent)).map(entry -> entry.sourceRef).map(node -> node.getSampleCount()).orElse(0).intValue();
    }

    /**
     * Buckets the nodes along the ray by depth, after dropping those whose spacing exceeds
     * maxDist, and returns the buckets deepest first. Keys met as 2, 5, 3 give [2], then 5 goes in
     * before 2, then 3 before 2, ending as [5, 3, 2]. Returns an empty list when no node is found.
     */
    public List<Set<DataNode2>> groupByDistance(Point3dExt from, Vector3Ext dir, double maxDist, Predicate<BaseNode2> filter) {
        Map<Integer, Set<DataNode2>> groups = new HashMap<>();
        Set<BaseNode2> nodes = new HashSet<>();
        collectAlongRay(from, dir, filter, nodes);
        for (BaseNode2 node : nodes) {
            if (node.getSpacing() > maxDist) {
                continue;
            }
            int depth = node.getDepth();
            Set<DataNode2> group = groups.get(depth);
            if (group == null) {
                group = new HashSet<>();
                groups.put(depth, group);
            }
            group.add((DataNode2) node);
        }
        // deepest groups first
        List<Set<DataNode2>> sortedGroups = new ArrayList<>();
        List<Integer> sortedKeys = new ArrayList<>();
        for (Map.Entry<Integer, Set<DataNode2>> entry : groups.entrySet()) {
            int key = entry.getKey();
            Set<DataNode2> group = entry.getValue();
            if (sortedGroups.isEmpty()) {
                sortedGroups.add(group);
                sortedKeys.add(key);
                continue;
            }
            int insertPos = -1;
            for (int i = 0; i < sortedKeys.size(); i++) {
                if (key > sortedKeys.get(i)) {
                    insertPos = i;
                    break;
                }
            }
            if (insertPos != -1) {
                sortedKeys.add(insertPos, key);
                sortedGroups.add(insertPos, group);
            } else {
                sortedKeys.add(key);
                sortedGroups.add(group);
            }
        }
        return sortedGroups;
    }

    public PositionedColor findNearest(SnapRay ray, Predicate<BaseNode2> filter, PointLayer layerSource, List<SceneElement> queries, Filter visibility, List<SceneElement> probes, Predicate<PositionedColor> pickingFilter) {
        PositionedColor nearest;
        // The mode is fixed, and OPTIM falls to the default branch, so findNearestSearch handles
        // every call.
        SearchStrategy mode = SearchStrategy.OPTIM;
        switch (mode) {
            case LEGACY_V183:
                nearest = findNearestSorted(ray, layerSource, queries, visibility, probes, pickingFilter);
                break;
            case IMPROVEMENT_CLOSE_PICKING:
                nearest = findNearestRay(ray, filter, layerSource, queries, visibility, probes, pickingFilter);
                break;
            default:
                nearest = findNearestSearch(ray, filter, layerSource, queries, visibility, probes, pickingFilter);
                break;
        }
        return nearest;
    }

    /**
     * Groups arrive deepest first, and nearest first within each group. The groups run in
     * parallel, and within a group the first node whose hit the tracker accepts ends that group.
     * Nodes loaded only for picking are unloaded after every group is done. Returns null when no
     * node lies along the ray.
     */
    @SneakyThrows
    public PositionedColor findNearestSearch(SnapRay ray, Predicate<BaseNode2> filter, PointLayer layerSource, List<SceneElement> queries, Filter visibility, List<SceneElement> probes, Predicate<PositionedColor> pickingFilter) {
        Stopwatch watch = new Stopwatch();
        AtomicInteger evaluations = new AtomicInteger(0);
        try (SectionTimer timer = new SectionTimer(STRINGS[15], 5)) {
            timer.setThreshold(500L);
            double maxDist = Double.POSITIVE_INFINITY;
            // Projection mode 2 marks a perspective ray, for which distances from the ray are
            // divided by depth.
            boolean perspective = ray.projectionMode == 2;
            Point3dExt origin = ray.axis.origin;
            Vector3Ext direction = ray.axis.direction;
            List<List<DataNode2>> groups = buildCandidateGroups(origin, direction, maxDist, filter);
            timer.markLabel(STRINGS[14]);
            if (CollectionUtil.isEmpty(groups)) {
                return null;
            }
            // Synchronized and atomic, because parallel evaluations add to these concurrently.
            Map<DataNode2, DataNode2> unloadCandidates = Collections.synchronizedMap(new HashMap<>());
            BestTracker<Candidate> tracker = BestTracker.create();
            Function<DataNode2, Candidate> evaluator = node -> {
                // skip nodes that cannot hold anything closer than the best hit so far
                if (tracker.anyMatch(best -> {
                    double radius = node.getBaseBounds().getRadius();
                    // No point of the node can be nearer than the distance to its center minus its
                    // radius. If the best hit so far is closer than that, the node is skipped.
                    double nearestPossible = VectorMath.distanceBetween(origin, node.getCenter(false)) - radius;
                    if (VectorMath.distanceBetween(origin, best.hit.getPosition()) < nearestPossible) {
                        return true;
                    }
                    return false;
                })) {
                    return null;
                }
                PositionedColor hit = node.pickPoint(origin, direction, layerSource, ray.minDepth, ray.maxDepth, PickSupport.angle, 1, ray.sceneSearch, ray.pixelSize, perspective, unloadCandidates, queries, visibility, probes, pickingFilter);
                evaluations.incrementAndGet();
                if (hit == null) {
                    return null;
                }
                // Computes the perpendicular distance from the ray. A hit offset of (4, 3, 0)
                // along the unit direction (1, 0, 0) has length squared 25 and depth 4, so the
                // distance is sqrt(25 - 16) = 3; a perspective ray divides this by the depth,
                // giving 0.75.
                double ox = hit.getX() - origin.x;
                double oy = hit.getY() - origin.y;
                double oz = hit.getZ() - origin.z;
                double oxSquare = ox * ox + oy * oy + oz * oz;
                double norm = ox * direction.x + oy * direction.y + oz * direction.z;
                double value = Math.sqrt(oxSquare - norm * norm);
                double scale = perspective ? norm : 1.0;
                Candidate candidate = new Candidate(hit, node, value / scale);
                // Offers are ordered by straight-line distance from the ray origin, not by the
                // perpendicular distance stored in the candidate.
                return tracker.offer(candidate, (first, second) -> {
                    double d1 = VectorMath.distanceBetween(origin, first.hit.getPosition());
                    double d2 = VectorMath.distanceBetween(origin, second.hit.getPosition());
                    return d1 < d2 ? -1 : d1 > d2 ? 1 : 0;
                }) ? candidate : null;
            };
            // The collected list is discarded; the stream runs only for the evaluator's effect on
            // the tracker and on the unload map.
            groups.parallelStream()
                    .map(group -> group.stream().map(evaluator).filter(Objects::nonNull).findFirst().orElse(null))
                    .filter(Objects::nonNull).toList();
            Candidate best = tracker.getBest();
            timer.markLabel(STRINGS[11]);
            // Nodes recorded as loaded only for picking are unloaded here, after every group has
            // been searched.
            for (Map.Entry<DataNode2, DataNode2> entry : unloadCandidates.entrySet()) {
                DataNode2 unloadNode = entry.getValue();
                if (unloadNode != null) {
                    Log.Logs.debug(STRINGS[16] + unloadNode.getKey() + STRINGS[1] + unloadNode.getDepth() + "");
                    unloadNode.unload();
                }
            }
            timer.markLabel(STRINGS[22]);
            // Searches slower than 100 ms are logged with the elapsed time and the number of nodes
            // evaluated.
            if (watch.elapsed() > 100L) {
                Log.Logs.error(STRINGS[20] + watch.elapsed() + STRINGS[9] + evaluations.get() + "");
            }
            return best != null ? best.getHit() : null;
        }
    }

    /**
     * Returns null, not an empty list, when no node lies along the ray. Each depth bucket is
     * insertion-sorted by distanceTo with a strict comparison, so equal distances keep their
     * order: 4, 1, 4, 0 comes out as 0, 1, 4, 4.
     */
    private List<List<DataNode2>> buildCandidateGroups(@NonNull Point3dExt origin, @NonNull Vector3Ext direction, double maxDist, Predicate<BaseNode2> filter) {
        List<Set<DataNode2>> groups = groupByDistance(origin, direction, maxDist, filter);
        if (CollectionUtil.isEmpty(groups)) {
            return null;
        }
        List<List<DataNode2>> candidates = new ArrayList<>();
        List<List<Double>> distances = new ArrayList<>();
        for (Set<DataNode2> group : groups) {
            if (CollectionUtil.isEmpty(group)) {
                continue;
            }
            // nearest nodes first within each depth group
            List<DataNode2> sortedGroup = new ArrayList<>();
            List<Double> sortedGroupDistances = new ArrayList<>();
            for (DataNode2 node : group) {
                double distNode = node.distanceTo(origin.x, origin.y, origin.z);
                if (sortedGroup.isEmpty()) {
                    sortedGroup.add(node);
                    sortedGroupDistances.add(distNode);
                    continue;
                }
                int insertPos = -1;
                for (int i = 0; i < sortedGroupDistances.size(); i++) {
                    if (distNode < sortedGroupDistances.get(i)) {
                        insertPos = i;
                        break;
                    }
                }
                if (insertPos != -1) {
                    sortedGroupDistances.add(insertPos, distNode);
                    sortedGroup.add(insertPos, node);
                } else {
                    sortedGroupDistances.add(distNode);
                    sortedGroup.add(node);
                }
            }
            if (!CollectionUtil.isEmpty(sortedGroup)) {
                candidates.add(sortedGroup);
                distances.add(sortedGroupDistances);
            }
        }
        return candidates;
    }

    /**
     * Walks the depth groups deepest first and nearest first, and stops at the first node with a
     * fine hit. Each node first gets a cheap pass at level 2 with ten times the angular tolerance,
     * and only nodes that pass it get the full level-1 pick.
     */
    public PositionedColor findNearestRay(SnapRay ray, Predicate<BaseNode2> filter, PointLayer layerSource, List<SceneElement> queries, Filter visibility, List<SceneElement> probes, Predicate<PositionedColor> pickingFilter) {
        boolean perspective = ray.projectionMode == 2;
        Point3dExt origin = ray.axis.origin;
        Vector3Ext direction = ray.axis.direction;
        List<Set<DataNode2>> groups = groupByDistance(origin, direction, Double.POSITIVE_INFINITY, filter);
        if (CollectionUtil.isEmpty(groups)) {
            return null;
        }
        Projector projector = new Projector();
        projector.setOrigin(origin);
        projector.setDirection(direction, false);
        List<List<DataNode2>> candidates = new ArrayList<>();
        List<List<Double>> distances = new ArrayList<>();
        for (Set<DataNode2> group : groups) {
            if (CollectionUtil.isEmpty(group)) {
                continue;
            }
            List<DataNode2> sortedGroup = new ArrayList<>();
            List<Double> sortedGroupDistances = new ArrayList<>();
            for (DataNode2 node : group) {
                double distNode = node.distanceTo(origin.x, origin.y, origin.z);
                if (sortedGroup.isEmpty()) {
                    sortedGroup.add(node);
                    sortedGroupDistances.add(distNode);
                    continue;
                }
                int insertPos = -1;
                for (int i = 0; i < sortedGroupDistances.size(); i++) {
                    if (distNode < sortedGroupDistances.get(i)) {
                        insertPos = i;
                        break;
                    }
                }
                if (insertPos != -1) {
                    sortedGroupDistances.add(insertPos, distNode);
                    sortedGroup.add(insertPos, node);
                } else {
                    sortedGroupDistances.add(distNode);
                    sortedGroup.add(node);
                }
            }
            if (!CollectionUtil.isEmpty(sortedGroup)) {
                candidates.add(sortedGroup);
                distances.add(sortedGroupDistances);
            }
        }
        PositionedColor result = null;
        double bestVal = Double.POSITIVE_INFINITY;
        DataNode2 bestNode = null;
        Map<DataNode2, DataNode2> unloadCandidates = new HashMap<>();
        Stopwatch watch = new Stopwatch();
        // the first node with a hit, in depth and distance order, ends the search
        search:
        for (int i = 0; i < candidates.size(); i++) {
            List<DataNode2> group = candidates.get(i);
            if (CollectionUtil.isEmpty(group)) {
                continue;
            }
            for (DataNode2 node : group) {
                int coarseLevel = 2;
                double coarseTolerance = 10.0 * PickSupport.angle;
                if (node.pickPoint(origin, direction, layerSource, ray.minDepth, ray.maxDepth, coarseTolerance, coarseLevel, ray.sceneSearch, ray.pixelSize, perspective, unloadCandidates, queries, visibility, probes, pickingFilter) == null) {
                    continue;
                }
                result = node.pickPoint(origin, direction, layerSource, ray.minDepth, ray.maxDepth, PickSupport.angle, 1, ray.sceneSearch, ray.pixelSize, perspective, unloadCandidates, queries, visibility, probes, pickingFilter);
                if (result == null) {
                    continue;
                }
                bestNode = node;
                double ox = result.getX() - origin.x;
                double oy = result.getY() - origin.y;
                double oz = result.getZ() - origin.z;
                double oxSquare = ox * ox + oy * oy + oz * oz;
                double norm = ox * direction.x + oy * direction.y + oz * direction.z;
                // Uses the same perpendicular measure as findNearestSearch, divided by depth for
                // perspective rays, so the loop below can compare hits.
                bestVal = Math.sqrt(oxSquare - norm * norm) / (perspective ? norm : 1.0);
                break search;
            }
        }
        if (DebugFlags.ENABLED && watch != null) {
            Log.Logs.debug(STRINGS[27] + watch.elapsed() + STRINGS[0]);
        }
        if (bestNode != null) {
            Stopwatch watch2 = new Stopwatch();
            // Picks again on copies of the best node, at most four times or until copy returns
            // null. A hit is kept only when its perpendicular measure beats the current one.
            DataNode2 bestNodeExtended = bestNode.copy();
            int currentLevel = 0;
            // also try up to four enclosing nodes
            while (bestNodeExtended != null) {
                PositionedColor hit = bestNodeExtended.pickPoint(origin, direction, layerSource, ray.minDepth, ray.maxDepth, PickSupport.angle, 1, ray.sceneSearch, ray.pixelSize, perspective, unloadCandidates, queries, visibility, probes, pickingFilter);
                if (hit != null) {
                    double ox = hit.getX() - origin.x;
                    double oy = hit.getY() - origin.y;
                    double oz = hit.getZ() - origin.z;
                    double oxSquare = ox * ox + oy * oy + oz * oz;
                    double norm = ox * direction.x + oy * direction.y + oz * direction.z;
                    double val = Math.sqrt(oxSquare - norm * norm) / (perspective ? norm : 1.0);
                    if (result == null || val < bestVal) {
                        result = hit;
                        bestVal = val;
                    }
                }
                bestNodeExtended = bestNodeExtended.copy();
                currentLevel++;
                if (currentLevel > 3) {
                    break;
                }
            }
            if (DebugFlags.ENABLED && watch2 != null) {
                Log.Logs.debug(STRINGS[3] + watch2.elapsed() + STRINGS[17]);
            }
        }
        // Every node loaded just for this search is unloaded before the method returns.
        for (Map.Entry<DataNode2, DataNode2> entry : unloadCandidates.entrySet()) {
            DataNode2 unloadNode = entry.getValue();
            if (unloadNode != null) {
                unloadNode.unload();
            }
        }
        return result;
    }

    public void collectInDirection(Point3dExt origin, Vector3Ext direction, boolean loadedOnly, boolean leafOnly, Set<DataNode2> result) {
        BoundingBox2 box = getBounds(true);
        if (!BoundingBox2.isValid(box)) {
            return;
        }
        // Under Java double division, a zero direction component gives an infinite inverse rather
        // than an exception.
        if (!box.intersectsRay(origin, direction, new Vector3Ext(1.0 / direction.x, 1.0 / direction.y, 1.0 / direction.z))) {
            return;
        }
        boolean ok = true;
        // Same rules as collectFiltered: both conditions must hold to add the node, and children
        // are visited either way.
        if (loadedOnly && !isLoaded()) {
            ok = false;
        }
        if (leafOnly && !isLeaf()) {
            ok = false;
        }
        if (ok) {
            result.add(this);
        }
        for (int i = 0; i < 8; i++) {
            if (getChild(i) != null) {
                getChild(i).collectInDirection(origin, direction, loadedOnly, leafOnly, result);
            }
        }
    }

    private List<Set<DataNode2>> groupInDirection(Point3dExt from, Vector3Ext dir, double maxDist, boolean loadedOnly) {
        Map<Integer, Set<DataNode2>> groups = new HashMap<>();
        // Collects either loaded nodes at any depth or, when loaded nodes aren't required, leaves
        // only. The buckets come back deepest first, as in groupByDistance.
        boolean leafOnly = !loadedOnly;
        Set<DataNode2> nodes = new HashSet<>();
        collectInDirection(from, dir, loadedOnly, leafOnly, nodes);
        for (DataNode2 node : nodes) {
            if (node.getSpacing() > maxDist) {
                continue;
            }
            int depth = node.getDepth();
            Set<DataNode2> group = groups.get(depth);
            if (group == null) {
                group = new HashSet<>();
                groups.put(depth, group);
            }
            group.add(node);
        }
        List<Set<DataNode2>> sortedGroups = new ArrayList<>();
        List<Integer> sortedKeys = new ArrayList<>();
        for (Map.Entry<Integer, Set<DataNode2>> entry : groups.entrySet()) {
            int key = entry.getKey();
            Set<DataNode2> group = entry.getValue();
            if (sortedGroups.isEmpty()) {
                sortedGroups.add(group);
                sortedKeys.add(key);
                continue;
            }
            int insertPos = -1;
            for (int i = 0; i < sortedKeys.size(); i++) {
                if (key > sortedKeys.get(i)) {
                    insertPos = i;
                    break;
                }
            }
            if (insertPos != -1) {
                sortedKeys.add(insertPos, key);
                sortedGroups.add(insertPos, group);
            } else {
                sortedKeys.add(key);
                sortedGroups.add(group);
            }
        }
        return sortedGroups;
    }

    /**
     * Probes every node along the ray at a sampling level taken from its apparent size, skipping
     * nodes farther away than the best hit so far. It then re-picks the best node at level 1, and
     * returns whatever that final pick gives, even null. Probe counts and the elapsed time are
     * logged.
     */
    public PositionedColor findNearestSorted(SnapRay ray, PointLayer layerSource, List<SceneElement> queries, Filter visibility, List<SceneElement> probes, Predicate<PositionedColor> pickingFilter) {
        boolean perspective = ray.projectionMode == 2;
        Point3dExt origin = ray.axis.origin;
        Vector3Ext direction = ray.axis.direction;
        List<Set<DataNode2>> groups = groupInDirection(origin, direction, Double.POSITIVE_INFINITY, ray.loadedOnly);
        if (CollectionUtil.isEmpty(groups)) {
            return null;
        }
        long start = System.currentTimeMillis();
        Projector projector = new Projector();
        projector.setOrigin(origin);
        projector.setDirection(direction, false);
        int nodeCount = 0;
        int probeCount = 0;
        int refineCount = 0;
        List<List<DataNode2>> candidates = new ArrayList<>();
        List<List<Double>> distances = new ArrayList<>();
        for (Set<DataNode2> group : groups) {
            if (CollectionUtil.isEmpty(group)) {
                continue;
            }
            List<DataNode2> sortedGroup = new ArrayList<>();
            List<Double> sortedGroupDistances = new ArrayList<>();
            nodeCount += group.size();
            for (DataNode2 node : group) {
                double distNode = node.distanceTo(origin.x, origin.y, origin.z);
                if (sortedGroup.isEmpty()) {
                    sortedGroup.add(node);
                    sortedGroupDistances.add(distNode);
                    continue;
                }
                int insertPos = -1;
                for (int i = 0; i < sortedGroupDistances.size(); i++) {
                    if (distNode < sortedGroupDistances.get(i)) {
                        insertPos = i;
                        break;
                    }
                }
                if (insertPos != -1) {
                    sortedGroupDistances.add(insertPos, distNode);
                    sortedGroup.add(insertPos, node);
                } else {
                    sortedGroupDistances.add(distNode);
                    sortedGroup.add(node);
                }
            }
            if (!CollectionUtil.isEmpty(sortedGroup)) {
                candidates.add(sortedGroup);
                distances.add(sortedGroupDistances);
            }
        }
        PositionedColor result = null;
        double bestVal = Double.POSITIVE_INFINITY;
        DataNode2 bestNode = null;
        int maxLevel = 1000;
        int minLevel = 5;
        Map<DataNode2, DataNode2> unloadCandidates = new HashMap<>();
        for (int i = 0; i < candidates.size(); i++) {
            List<DataNode2> group = candidates.get(i);
            List<Double> groupDistances = distances.get(i);
            if (CollectionUtil.isEmpty(group)) {
                continue;
            }
            for (int j = 0; j < group.size(); j++) {
                DataNode2 node = group.get(j);
                double nodeDist = groupDistances.get(j);
                if (nodeDist > bestVal) {
                    continue;
                }
                // sampling level from the node's apparent size
                int level = 10;
                if (perspective && nodeDist != 0.0) {
                    // Computes the node's apparent size. A box size of 10 at distance 100 with a
                    // pixel angle of 0.001 gives 100 / 10000 / 0.002 = 5. Results below 5 are
                    // raised to 5, and orthographic rays or a zero distance keep 10.
                    level = (int) (node.getBounds(true).getAabbSize() * node.getBounds(true).getAabbSize() / (nodeDist * nodeDist) / (2.0 * ray.pixelAngle));
                    if (level == 0) {
                        level = 1;
                    }
                    if (level < minLevel) {
                        level = minLevel;
                    }
                }
                // Levels above 1000 skip the node.
                if (level > maxLevel) {
                    continue;
                }
                PositionedColor hit = node.pickWithBias(origin, direction, layerSource, ray.minDepth, ray.maxDepth, PickSupport.bias, level, ray.sceneSearch, ray.pixelSize, 0.005, perspective, unloadCandidates, queries, visibility, probes, pickingFilter);
                probeCount++;
                if (hit != null) {
                    // Ranks hits by straight-line distance from the origin, which is also the
                    // bound used above to skip farther nodes.
                    double distance = VectorMath.distanceBetween(hit.getPosition(), origin);
                    if (result == null || distance < bestVal) {
                        result = hit;
                        bestVal = distance;
                        bestNode = node;
                    }
                }
            }
        }
        if (bestNode != null) {
            result = bestNode.pickWithBias(origin, direction, layerSource, ray.minDepth, ray.maxDepth, PickSupport.bias, 1, ray.sceneSearch, ray.pixelSize, 0.005, perspective, unloadCandidates, queries, visibility, probes, pickingFilter);
            refineCount++;
        }
        for (Map.Entry<DataNode2, DataNode2> entry : unloadCandidates.entrySet()) {
            DataNode2 unloadNode = entry.getValue();
            if (unloadNode != null) {
                unloadNode.unload();
            }
        }
        Log.Logs.debug(STRINGS[12], probeCount, refineCount, nodeCount, result != null, System.currentTimeMillis() - start);
        return result;
    }

    /**
     * Streams the node's points at the given level and reduces them to the one nearest along the
     * ray that falls inside the tolerance once a bias proportional to depth is subtracted. Returns
     * null when the combined predicate matches nothing, when no point qualifies, or when the final
     * recheck fails. A node that was not loaded on entry is unloaded afterwards, or recorded in
     * unloadCandidates for the caller to unload later.
     */
    public PositionedColor pickWithBias(Point3dExt origin, Vector3Ext direction, PointLayer layerSource, double minDepth, double maxDepth, double tolerance, int level, boolean sceneSearch, int pixelSize, double bias, boolean perspective, Map<DataNode2, DataNode2> unloadCandidates, List<SceneElement> queries, Filter visibility, List<SceneElement> probes, Predicate<PositionedColor> pickingFilter) {
        boolean unloadCache = !isLoaded();
        Queryable queryable = this;
        if (layerSource != null) {
            int layerIndex = layerSource.getBoundsIndex();
            queryable = queryable.filter(point -> point.getLayer() == layerIndex);
        }
        Predicate<PositionedColor> combinedPredicate = SelectionFilter.combinePredicates(queries, probes, visibility, pickingFilter, getBounds(true));
        // MATCH_NONE is compared by identity, which lets the pick end before any point is read.
        if (combinedPredicate == SelectionFilter.MATCH_NONE) {
            return null;
        }
        if (combinedPredicate != null) {
            queryable = queryable.filter(combinedPredicate);
        }
        // keep the point nearest along the ray that lies within the tolerance cone
        Optional<ProjectionRecord> nearest = queryable.stream(level, false).map(point -> {
            ProjectionRecord record = new ProjectionRecord(this);
            record.bounds = new PayloadEntity(point, this);
            return record;
        }).reduce((p1, p2) -> {
            double px = p2.bounds.getX();
            double py = p2.bounds.getY();
            double pz = p2.bounds.getZ();
            double dx = px - origin.x;
            double dy = py - origin.y;
            double dz = pz - origin.z;
            double depth = dx * direction.x + dy * direction.y + dz * direction.z;
            if (depth < minDepth) {
                return p1;
            }
            // A later point replaces the kept one only when it lies past minDepth, is nearer along
            // the ray than the kept one's recorded depth, and has a biased off-axis distance
            // within the tolerance, scaled by depth for perspective rays.
            if (depth < p1.minDistance) {
                // Stores the squared off-axis distance in maxDistance and the biased distance in
                // screenX; screenY, depth and weight take the point's x, y and z.
                p2.maxDistance = dx * dx + dy * dy + dz * dz - depth * depth;
                p2.screenX = Math.sqrt(p2.maxDistance) - 0.5 * bias * (perspective ? depth : 1.0);
                if (p2.screenX < tolerance * (perspective ? depth : 1.0)) {
                    p2.minDistance = depth;
                    p2.screenY = p2.bounds.getX();
                    p2.depth = p2.bounds.getY();
                    p2.weight = p2.bounds.getZ();
                    return p2;
                }
            }
            return p1;
        });
        if (unloadCache) {
            if (unloadCandidates == null) {
                unload();
            } else {
                unloadCandidates.put(this, this);
            }
        }
        // The reduce keeps the first streamed point without testing it, so the winner is checked
        // again below: it must be resolved, lie past minDepth and be within the biased tolerance.
        ProjectionRecord best = nearest.orElse(new ProjectionRecord(this));
        if (best.bounds != null) {
            if (!best.isResolved()) {
                return null;
            }
            double dx = best.bounds.getX() - origin.x;
            double dy = best.bounds.getY() - origin.y;
            double dz = best.bounds.getZ() - origin.z;
            double depth = dx * direction.x + dy * direction.y + dz * direction.z;
            if (depth < minDepth) {
                return null;
            }
            if (Math.sqrt(dx * dx + dy * dy + dz * dz - depth * depth) - 0.5 * bias * depth < tolerance * (perspective ? depth : 1.0)) {
                return best.bounds;
            }
        }
        return null;
    }

    public void probePoints() {
        stream(1, false).map(point -> {
            ProbeSample sample = new ProbeSample(this);
            sample.bounds = new PayloadEntity(point, this);
            return sample;
        }).reduce((first, second) -> {
            double x = second.bounds.getX();
            double y = second.bounds.getY();
            double z = second.bounds.getZ();
            return first;
        });
    }

    /**
     * Collects every point at level 1 with no filters. A node read for the call is unloaded
     * straight afterwards, because no unload map is passed.
     */
    public List<PositionedColor> collectAll(Function<? super PositionedColor, PositionedColor> mapper) {
        return collectPoints(1, false, 0, mapper, false, false, null, null, null, null, null, null);
    }

    public List<PositionedColor> collectCopies(int level, boolean filterByClass, int classId, boolean loadedOnly, boolean attachedOnly, Context parent, List<SceneElement> queries, Filter visibility, List<SceneElement> probes, Predicate<PositionedColor> pickingFilter) {
        // Passes no unload map, so a node read only for this call is unloaded before it returns.
        return collectPoints(level, filterByClass, classId, PointRecord::new, loadedOnly, attachedOnly, parent, null, queries, visibility, probes, pickingFilter);
    }

    /**
     * Returns null, not an empty list, when loaded data is required but absent, when attachedOnly
     * is set and the context has no entry here, or when the predicates can match nothing.
     * Otherwise the points at the given level are streamed sorted, filtered and mapped. A node
     * read for the call is unloaded at once or recorded in unloadCandidates.
     */
    public List<PositionedColor> collectPoints(int level, boolean filterByClass, int classId, Function<? super PositionedColor, PositionedColor> mapper, boolean loadedOnly, boolean attachedOnly, Context parent, Map<DataNode2, DataNode2> unloadCandidates, List<SceneElement> queries, Filter visibility, List<SceneElement> probes, Predicate<PositionedColor> pickingFilter) {
        if ((loadedOnly || attachedOnly) && !isLoaded()) {
            return null;
        }
        if (attachedOnly && !containsPart(parent)) {
            return null;
        }
        boolean unloadCache = !isLoaded();
        Queryable queryable = this;
        Predicate<PositionedColor> combinedPredicate = SelectionFilter.combinePredicates(queries, probes, visibility, pickingFilter, getBounds(true));
        if (combinedPredicate == SelectionFilter.MATCH_NONE) {
            return null;
        }
        if (combinedPredicate != null) {
            queryable = queryable.filter(combinedPredicate);
        }
        if (filterByClass) {
            queryable = queryable.filter(point -> point.matchesLong(classId));
        }
        List<PositionedColor> result = queryable.stream(level, true).map(mapper).collect(Collectors.toList());
        if (unloadCache) {
            if (unloadCandidates == null) {
                unload();
                return result;
            }
            unloadCandidates.put(this, this);
        }
        return result;
    }

    public List<PositionedColor> collectLayerPoints(FilterSource layer, int level, Function<? super PositionedColor, PositionedColor> mapper, boolean loadedOnly, boolean attachedOnly, Context parent, Map<DataNode2, DataNode2> unloadCandidates) {
        if ((loadedOnly || attachedOnly) && !isLoaded()) {
            return null;
        }
        if (attachedOnly && !containsPart(parent)) {
            return null;
        }
        boolean unloadCache = !isLoaded();
        Queryable queryable = this;
        // Uses the layer's own predicate instead of combining queries, probes and visibility;
        // every other rule is the same as in collectPoints.
        Predicate<PositionedColor> combinedPredicate = layer.predicateFor(this);
        if (combinedPredicate == SelectionFilter.MATCH_NONE) {
            return null;
        }
        if (combinedPredicate != null) {
            queryable = queryable.filter(combinedPredicate);
        }
        List<PositionedColor> result = queryable.stream(level, true).map(mapper).collect(Collectors.toList());
        if (unloadCache) {
            if (unloadCandidates == null) {
                unload();
                return result;
            }
            unloadCandidates.put(this, this);
        }
        return result;
    }

    /**
     * Adds a restriction to the layer's bounds index on top of the combined predicate, then scans
     * with findClosestPoint. A node read for the call is unloaded at once or recorded in
     * unloadCandidates.
     */
    public PositionedColor pickPoint(Point3dExt origin, Vector3Ext direction, PointLayer layerSource, double minDepth, double maxDepth, double tolerance, int level, boolean sceneSearch, int pixelSize, boolean perspective, Map<DataNode2, DataNode2> unloadCandidates, List<SceneElement> queries, Filter visibility, List<SceneElement> probes, Predicate<PositionedColor> pickingFilter) {
        boolean unloadCache = !isLoaded();
        Predicate<PositionedColor> combinedPredicate = SelectionFilter.combinePredicates(queries, probes, visibility, pickingFilter, getBounds(true));
        if (combinedPredicate == SelectionFilter.MATCH_NONE) {
            return null;
        }
        if (layerSource != null) {
            int layerIndex = layerSource.getBoundsIndex();
            if (combinedPredicate != null) {
                combinedPredicate = combinedPredicate.and(point -> point.getLayer() == layerIndex);
            } else {
                combinedPredicate = point -> point.getLayer() == layerIndex;
            }
        }
        PositionedColor record = findClosestPoint(origin, direction, minDepth, maxDepth, tolerance, level, perspective, combinedPredicate);
        if (unloadCache) {
            if (unloadCandidates == null) {
                unload();
                return record;
            }
            unloadCandidates.put(this, this);
        }
        return record;
    }

    /**
     * Moves the ray into the node's frame and through the local transform, picks with no layer
     * restriction, and maps the hit back through the second transform as a point with w = 1.
     * Errors during the search are logged and give null, and a null transform returns the local
     * hit unchanged.
     */
    @SneakyThrows
    public PositionedColor findNearestRendered(SnapRay ray, Predicate<BaseNode2> filter, Matrix4dExt localTransform, Matrix4dExt transform, List<SceneElement> queries, Filter visibility, List<SceneElement> probes, Predicate<PositionedColor> pickingFilter) {
        Projector3 viewFrame = getFrame();
        RayAxis localAxis = ray.axis.toFrame(viewFrame);
        localAxis.apply(localTransform);
        SnapRay localRay = new SnapRay(localAxis, ray.minDepth, ray.maxDepth, ray.pixelAngle, ray.projectionMode, ray.sceneSearch, ray.pixelSize, ray.loadedOnly);
        PositionedColor localHit = null;
        try {
            localHit = findNearest(localRay, filter, null, queries, visibility, probes, pickingFilter);
        } catch (Exception exc) {
            Log.Logs.error(STRINGS[2]);
            Log.Logs.error(Log.describe(exc));
        }
        if (localHit == null) {
            return null;
        }
        if (transform == null) {
            return localHit;
        }
        EditablePoint result = new MutableVertex(localHit);
        result.setPosition((float) ArrayUtil.transformX(result.getRawX(), result.getRawY(), result.getRawZ(), 1.0, transform),
                (float) ArrayUtil.transformY(result.getRawX(), result.getRawY(), result.getRawZ(), 1.0, transform),
                (float) ArrayUtil.transformZ(result.getRawX(), result.getRawY(), result.getRawZ(), 1.0, transform));
        return result;
    }

    public Task<Path> createReadTask() {
        // Requests the node's byte range: an offset of 4096 with 1600 bytes gives the range 4096
        // to 5696.
        return new Task<>(SourceKind.GENERIC, getFilePath(), getByteRange(), TaskOptions.DEFAULT);
    }

    private Range2 getByteRange() {
        return new Range2(getOffset(), getOffset() + getByteSize());
    }

    @Override
    public boolean test(CacheEvent<? extends PointBuffers> event) {
        return spatialIndex.test(event);
    }

    public Timeout<PointBuffers> getSpatialIndex() {
        // The first call creates the index with capacity 5000; later calls extend its deadline by
        // the same amount and return the same index.
        if (spatialIndex == null) {
            spatialIndex = new Timeout<>(INDEX_CAPACITY);
        } else {
            spatialIndex.extendDeadline(INDEX_CAPACITY);
        }
        return spatialIndex;
    }

    /**
     * Follows the same rules as collectPoints, but streams level 1 into a consumer and honors
     * sorted. Nothing is returned, so the early exits are silent.
     */
    public void visitPoints(Consumer<PositionedColor> consumer, boolean filterByClass, int classId, boolean loadedOnly, boolean attachedOnly, Context parent, Map<DataNode2, DataNode2> unloadCandidates, List<SceneElement> queries, Filter visibility, List<SceneElement> probes, Predicate<PositionedColor> pickingFilter, boolean sorted) {
        if ((loadedOnly || attachedOnly) && !isLoaded()) {
            return;
        }
        if (attachedOnly && !containsPart(parent)) {
            return;
        }
        boolean unloadCache = !isLoaded();
        Queryable queryable = this;
        Predicate<PositionedColor> combinedPredicate = SelectionFilter.combinePredicates(queries, probes, visibility, pickingFilter, getBounds(true));
        if (combinedPredicate == SelectionFilter.MATCH_NONE) {
            return;
        }
        if (combinedPredicate != null) {
            queryable = queryable.filter(combinedPredicate);
        }
        if (filterByClass) {
            queryable = queryable.filter(point -> point.matchesLong(classId));
        }
        queryable.stream(1, sorted).forEach(consumer);
        if (unloadCache) {
            if (unloadCandidates == null) {
                unload();
                return;
            }
            unloadCandidates.put(this, this);
        }
    }

    /** The node's name: r for the root, then the octant of each node on the way down. */
    @Override
    public String getName() {
        BaseNode2 parent = getParent();
        // A node whose parent exists but is not a DataNode2 gets r followed by its own index, for
        // example r3.
        String prefix = parent instanceof DataNode2 node ? node.getName() : "r";
        return parent == null ? prefix : prefix + getIndex();
    }

    /** The number of points the node holds. */
    @Override
    public long getCount() {
        // The point count is the level field, so setLevel and setByteSize both change it.
        return levelIndex;
    }

    @Override
    public CompletableFuture<Boolean> whenReady() {
        return loadAsync();
    }

    /** Every index-th point of the node. */
    @Override
    public Iterator<PositionedColor> iteratorFrom(int index) {
        return iterateLevel(index);
    }

    /** Records of a fixed size can be read from any index. */
    @Override
    public boolean isSeekable() {
        return format != null && format.getStride() > 0;
    }

    /** Nodes are read from their page files; points can't be written back through them. */
    @Override
    public boolean isWritable() {
        return false;
    }

    /** The frame the node's points are given in: the document of its data set. */
    public Projector3 getFrame() {
        return getGeometry();
    }

    /**
     * The point accepted by the filter that lies nearest along the ray, between the two depths, within the
     * tolerance of the ray (an angle for a perspective ray, a distance otherwise); null if there is none.
     */
    private PositionedColor findClosestPoint(Point3dExt origin, Vector3Ext direction, double minDepth, double maxDepth, double tolerance, int level, boolean perspective, Predicate<PositionedColor> filter) {
        PositionedColor best = null;
        double bestDepth = Double.POSITIVE_INFINITY;
        Iterator<PositionedColor> points = iterateLevel(level);
        while (points.hasNext()) {
            PositionedColor point = points.next();
            double dx = point.getX() - origin.x;
            double dy = point.getY() - origin.y;
            double dz = point.getZ() - origin.z;
            double depth = dx * direction.x + dy * direction.y + dz * direction.z;
            // Depth is checked before the filter, so the filter runs only on points nearer than
            // the current best.
            if (depth < minDepth || depth > maxDepth || depth >= bestDepth) {
                continue;
            }
            // The max with 0 keeps rounding from making the squared term slightly negative, which
            // would give NaN.
            double offAxis = Math.sqrt(Math.max(0.0, dx * dx + dy * dy + dz * dz - depth * depth));
            // For a perspective ray from the origin along (0,0,1) with tolerance 0.01, the point
            // (0.05, 0, 10) has depth 10 and off-axis distance 0.05, which is below 0.1, so it is
            // accepted and copied.
            if (offAxis < tolerance * (perspective ? depth : 1.0) && (filter == null || filter.test(point))) {
                best = new PointRecord(point);
                bestDepth = depth;
            }
        }
        return best;
    }

    /** A point hit by a picking ray, the node it lies in and its distance from the ray. */
    private static final class Candidate {
        final PositionedColor hit;
        final DataNode2 node;
        final double distance;

        Candidate(PositionedColor hit, DataNode2 node, double distance) {
            this.hit = hit;
            this.node = node;
            this.distance = distance;
        }

        PositionedColor getHit() {
            return hit;
        }
    }

    private static final int INDEX_FIRST = 0;

    private static final int INDEX_SECOND = 1;

    private static final int INDEX_THIRD = 2;

    public static final int FLAG_ONE = 1, FLAG_TWO = 2, FLAG_FOUR = 4;

    public static final int FLAG_NONE = 0;

    public static final int FLAG_ZERO = 0;

    public static final int FLAG_EMPTY = 0;

    public static final int FLAG_CLEAR = 0;

    public static final int FLAG_QUAD = 4;

    public static final int ALT_ONE = 1, ALT_FIVE = 5;

    public static final int ALT_TWO = 2, ALT_SIX = 6;

    public static final int ALT_THREE = 3, ALT_SEVEN = 7;
}
