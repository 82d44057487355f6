/*
 * Reads one frame of raw point records from a region of a file, holds the bytes, and serves them
 * as decoded PositionedColor points through iterators, streams and filtered queries. Each instance
 * is the content of a SessionHolder tree node and passes most lookups (source, key, index, bounds,
 * children) to that holder, so many operations also recurse into child FrameSequences. Loading
 * goes through fetchData and readData, which share the data buffer and the ready flag. While one
 * thread reads, another thread waits for the buffer instead of reading it again. A CRC32 check of
 * the buffer against resultCode decides the status, and a failed frame is unloaded. A codec must
 * be set before any call that uses the stride, since setFrame, setByteOffset and getCount all
 * divide or multiply by it.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable;
import filter.FrameFilter;
import geometry.Matrix4dExt;
import geometry.GridIndex;
import geometry.Point3dExt;
import geometry.Point4Ext;
import geometry.Vector3Ext;
import app.graphics.CacheEvent;
import app.graphics.Filter;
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
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import org.apache.poi.ss.formula.eval.NotImplementedException;
import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.LineAttributes;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;

/**
 * Acts as the point content of one tree node, serves its points as a Queryable, and answers cache
 * requests as a Filter by handing them to its Timeout pool.
 */
public class FrameSequence implements ContentProvider, Queryable, Filter<PointBuffers> {
    //region CONST
    private static final String[] CB = decodeStrings();
    /**
     * Upper bound applied by getMinRatio: the source's first ratio is returned only if it is
     * smaller than 0.05.
     */
    static final float MIN_RATIO = 0.05f;
    private static final boolean DEBUG = false;
    /**
     * Used by getPool both as the capacity of a new Timeout and as the amount by which an existing
     * one's deadline is extended.
     */
    protected static int poolCapacity = 5000;
    /**
     * setResultCode puts status back to this value, which is the state in which getStatus runs the
     * checksum test.
     */
    public static final ResultState defaultStatus = ResultState.UNTESTED;
    private static final boolean SHOW_ALL = true;
    private static final boolean USE_CACHE = true;
    public static final boolean VERBOSE_FLAG = false;
    public static final byte[] EMPTY_BYTES = new byte[0];
    public static final float[] EMPTY_FLOATS = new float[0];
    private static final boolean STRICT_MODE = true;
    private static final int DEFAULT_LEVEL = 1;
    private static final ConfigMap strings = new ConfigMap();

    static {
        strings.put(CB[7], Integer.valueOf(1));
    }

    /**
     * Keys 0 to 11 map to a unit-box geometry in the same color order as PALETTE; createWireFrame
     * looks a node up here by its index.
     */
    private static final ConfigMap colorMap = new ConfigMap();

    static {
        int index = 0;
        // The post-increment gives consecutive keys, so the order of these lines fixes which index
        // gets which color.
        colorMap.put(Integer.valueOf(index++), Nodes.createGeometry(1.0, Color.WHITE));
        colorMap.put(Integer.valueOf(index++), Nodes.createGeometry(1.0, Color.RED));
        colorMap.put(Integer.valueOf(index++), Nodes.createGeometry(1.0, Color.BLUE));
        colorMap.put(Integer.valueOf(index++), Nodes.createGeometry(1.0, Color.ORANGE));
        colorMap.put(Integer.valueOf(index++), Nodes.createGeometry(1.0, Color.CYAN));
        colorMap.put(Integer.valueOf(index++), Nodes.createGeometry(1.0, Color.GREEN));
        colorMap.put(Integer.valueOf(index++), Nodes.createGeometry(1.0, Color.LIGHT_GRAY));
        colorMap.put(Integer.valueOf(index++), Nodes.createGeometry(1.0, Color.MAGENTA));
        colorMap.put(Integer.valueOf(index++), Nodes.createGeometry(1.0, Color.DARK_GRAY));
        colorMap.put(Integer.valueOf(index++), Nodes.createGeometry(1.0, Color.PINK));
        colorMap.put(Integer.valueOf(index++), Nodes.createGeometry(1.0, Color.YELLOW));
        colorMap.put(Integer.valueOf(index++), Nodes.createGeometry(1.0, Color.GRAY));
    }

    /**
     * A single LineAttributes instance that every wire-frame Appearance built by createWireFrame
     * refers to.
     */
    private static final LineAttributes lineAttributes = new LineAttributes();

    static {
        lineAttributes.setLineAntialiasingEnable(true);
        lineAttributes.setLineWidth(1.0F);
    }

    /**
     * maxSize is computed once during class initialization, so it is 5 and does not follow later
     * changes to baseSize.
     */
    private static double baseSize = 2, maxSize = baseSize + 3;
    /**
     * Changed only through setRadiusScale, which widens its float argument to double.
     */
    private static double radiusScale = 2;
    public static String NAME = FrameSequence.class.getSimpleName();
    /**
     * Collects read timings: readData opens a slot weighted by the frame number around each file
     * read.
     */
    private static LatencyTracker sizeStats = LatencyTracker.create(CB[3], 1000, true);
    private static LatencyTracker depthStats = LatencyTracker.create(CB[12], 1000, true);
    /**
     * Substituted for a null buffer in iterator(int), so the codec decodes an empty buffer instead
     * of receiving null.
     */
    static final byte[] NO_DATA = new byte[0];
    /**
     * Same order as the colorMap keys; colorOf wraps indices around its twelve entries.
     */
    protected static final Color[] PALETTE = new Color[]{Color.WHITE, Color.RED, Color.BLUE, Color.ORANGE, Color.CYAN,
            Color.GREEN, Color.LIGHT_GRAY, Color.MAGENTA, Color.DARK_GRAY,
            Color.PINK, Color.YELLOW, Color.GRAY};

    private static final int FLAG_NONE = 0x00;
    private static final int FLAG_SET = 0x01;
    private static final int FLAG_CLEAR = 0x02;
    public static final int KIND_ONE = 0x1;
    public static final int KIND_TWO = 0x2;
    public static final int KIND_FOUR = 0x4;

    public static final int OPT_ZERO = 0x00;
    public static final int OPT_A = 0x00;
    public static final int OPT_B = 0x00;
    public static final int OPT_C = 0x00;

    /**
     * query(mapFunction, readPosition) passes OPT_ONE as the level and OPT_ZERO as the step.
     */
    public static final int OPT_FOUR = 0x04;
    public static final int OPT_ONE = 0x01;
    public static final int OPT_FIVE = 0x05;
    public static final int OPT_TWO = 0x02;
    public static final int OPT_SIX = 0x06;
    public static final int OPT_THREE = 0x03;
    public static final int OPT_SEVEN = 0x07;
    //endregion

    //region FIELD
    @Deprecated @NonNull protected SessionHolder wrapped;

    /**
     * Created on demand by getPool; test() calls it directly, so getPool must run before the first
     * test.
     */
    @Nullable
    protected Timeout<PointBuffers> transform;

    /**
     * Returned by getBounds(), and through getBoundingBox also used by distanceTo and intersects.
     */
    @Nullable private BoundingBox2 locked;

    /**
     * Pin flag: unload(false) will not clear data while it is set, and load sets it for nodes
     * whose index is at most firstIndex.
     */
    private boolean busy = false;
    /**
     * True only while readData is reading from the file; fetchData polls it so that a second
     * caller waits for that read instead of starting its own.
     */
    private AtomicBoolean ready = new AtomicBoolean(false);
    /**
     * Breaks ties in compare when two spatially ordered nodes have equal keys.
     */
    double rank = -1;
    /**
     * loaded data buffer
     */
    private byte[] data;
    /**
     * Size of the node's bounds along X divided by the maximum points per chunk; for example 400 /
     * 200 gives 2 when the source is not a PointCloudRef.
     */
    private double stamp;
    boolean flipped = false;
    /**
     * Kept in step with byteOffset through the setters: byteOffset = frame * stride.
     */
    protected int frame = 0;
    private int byteOffset = 0;
    protected long totalSize = 0;
    @Nullable
    private Path path;
    /**
     * -1 marks a position that is not set; setPosition stores -1 for any negative input.
     */
    private long position = -1;
    protected PointFormat codec;
    private FormatHeader reader;
    private int firstIndex = -1;
    private int lastIndex = -1;
    /**
     * compare orders nodes only in SPATIALLY mode and returns -1 in every other mode.
     */
    private FormatMode mode = FormatMode.SPATIALLY;
    /**
     * NONE until setResultCode runs; after that it is UNTESTED, and then PASSED or FAILED once
     * getStatus has checked the loaded bytes.
     */
    ResultState status = ResultState.NONE;
    private boolean ignoreSize = false;
    /**
     * Synchronized list; hasEntry and findEntry match entries by reference equality on parent and
     * layer, not by equals.
     */
    private List<SceneEntry2> entries = Collections.synchronizedList(new LinkedList<>());
    private float[] values = EMPTY_FLOATS;
    /**
     * Expected CRC32 of the frame bytes, compared by getStatus with checksum(data).
     */
    private int resultCode;
    //endregion

    // decodes the packed string table
    private static String[] decodeStrings() {
        String[] decoded = new String[17];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 5;
        int key = 5;
        int offset = -1;
        boolean lastSegment = false;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                chars[index] = (char) (chars[index] ^ (key ^ keyAt(index)));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (lastSegment) {
                return decoded;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = 12;
            key = 2;
            offset = -1;
            lastSegment = true;
        }
    }

    private static int keyAt(int index) {
        switch (index % 7) {
            case 0:
                return 33;
            case 1:
                return 108;
            case 2:
                return 123;
            case 3:
                return 127;
            case 4:
                return 81;
            case 5:
                return 70;
            default:
                return 11;
        }
    }

    //region OVERRIDE
    public FrameSequence newInstance() {
        // Builds an instance with no session; copyFrom receives null, so the fields keep their
        // defaults and the missing-path diagnostic fires.
        return new FrameSequence((SessionHolder) null);
    }

    @Deprecated
    protected SessionHolder getWrapped() {
        return wrapped;
    }
    //endregion

    @Deprecated
    public void setWrapped(@NonNull SessionHolder session2) {
        this.wrapped = session2;
    }

    @Deprecated
    SceneSource getSource() {
        // Throws NullPointerException when no session has been set, and so does each delegating
        // accessor below.
        return getWrapped().getSource();
    }

    @Deprecated
    long getKey() {
        return getWrapped().getKey();
    }

    @Deprecated
    public String getName() {
        return getWrapped().getName();
    }

    @Deprecated
    int getIndex() {
        return getWrapped().getIndex();
    }

    @Deprecated
    ContextFrame getContext() {
        return getWrapped().getContext();
    }

    @Deprecated
    public BoundingBox2 getBounds(boolean create) {
        return getWrapped().getBounds(create);
    }

    @Deprecated
    private boolean isActive() {
        return getWrapped().isActive();
    }

    @Deprecated
    protected void forEachChild(@NonNull Consumer<FrameSequence> action) {
        // Children with a null session, or whose content is not a FrameSequence, are skipped
        // without notice.
        getWrapped().forEachChild(session -> {
            if(session != null) {
                final Node3 node = session.getContent();

                if(node instanceof FrameSequence)  {
                    action.accept((FrameSequence) node);
                }
            }
        });
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    private boolean isLoaded() {
        return data != null;
    }

    public boolean isReady() {
        return ready.get();
    }

    public static DoubleSummaryStatistics getSizeStats() {
        return sizeStats.getStatistics();
    }

    public static DoubleSummaryStatistics getDepthStats() {
        return depthStats.getStatistics();
    }

    public double getStamp() {
        return stamp;
    }

    @Override
    public BoundingBox2 getBounds() {
        return locked;
    }

    public BoundingBox2 getBoundingBox() {
        return getBounds();
    }

    //region GET/SET
    public void setFrame(int frame) {
        // Requires a codec; with stride 16, frame 3 gives byteOffset 48.
        this.frame = frame;
        this.byteOffset = frame * getStride();
    }

    public int getFrame() {
        return frame;
    }

    public long getFrameId() {
        return frame;
    }

    public void setByteOffset(int byteOffset) {
        this.byteOffset = byteOffset;
        // Integer division: an offset of 50 at stride 16 gives frame 3 while byteOffset keeps 50,
        // so the two setters are not exact inverses for unaligned offsets.
        this.frame = byteOffset / getStride();
    }

    public int getByteOffset() {
        return byteOffset;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public Path getPath() {
        return path;
    }

    public boolean setPosition(long position) {
        // A rejected position is not simply ignored: the stored position is reset to -1, and false
        // tells reset to skip applying the byte offset.
        if (position < 0L) {
            this.position = -1L;
            Log.logger.error(CB[10]);
            return false;
        }
        this.position = position;
        return true;
    }

    public long getPosition() {
        return position;
    }

    public void setCodec(PointFormat codec) {
        this.codec = codec;
    }

    public PointFormat getCodec() {
        return codec;
    }

    public FormatHeader getReader() {
        return reader;
    }

    public int getStride() {
        // Throws NullPointerException while codec is null; getCount and isSeekable check codec
        // first for that reason.
        return codec.getStride();
    }

    public void setFirstIndex(int firstIndex) {
        this.firstIndex = firstIndex;
    }

    public int getSourceFrameCount() {
        // Throws ClassCastException if the session's source is not a PointCloudRef.
        return ((PointCloudRef) getSource()).getFrameCount();
    }

    public void setLastIndex(int lastIndex) {
        this.lastIndex = lastIndex;
    }

    public int getLastIndex() {
        return lastIndex;
    }

    public void setMode(FormatMode mode) {
        this.mode = mode;
    }

    public FormatMode getMode() {
        return mode;
    }

    public boolean isValuesSet() {
        // values starts as the shared empty array, so this is false until a non-empty array is
        // stored.
        return !CollectionUtil.isEmpty(values);
    }

    @Deprecated
    public synchronized float[] getValues() {
        return values;
    }
    //endregion

    public FrameSequence(@Nullable SessionHolder session) {
        // The new instance copies the state of the session's current content and is then bound to
        // the same session, replacing the holder taken from that content.
        this(session == null ? null : of(session));
        this.wrapped = session;
    }

    protected FrameSequence(BoundingBox2 bb, @NonNull SessionHolder session) {
        stamp = bb.getSizeX() / getMaxPointCountInChunk();
        FrameSequence sh = of(session);
        this.copyFrom(sh);
        if (path == null) {
            Diagnostics.missingPath();
        }
        // The holder is taken from the session's current content rather than from the session
        // argument itself.
        this.wrapped = sh.getWrapped();
    }

    public FrameSequence(@Nullable FrameSequence sh) {
        // The copy shares the source's holder until a caller rebinds it, as copy(SessionHolder)
        // does with setWrapped.
        this.copyFrom(sh);
        if(sh != null) {
            this.wrapped = sh.getWrapped();
        }
        if (path == null) {
            Diagnostics.missingPath();
        }
    }

    /**
     * Copies only the location and format state: path, position, codec, lastIndex, mode, stamp and
     * flipped. data, frame, byteOffset, firstIndex, status, resultCode and entries keep their own
     * values. A null argument changes nothing and returns false.
     */
    public boolean copyFrom(@Nullable FrameSequence o) {
        if(o == null) { return false; }
        path = o.getPath();
        position = o.position;
        codec = o.codec;
        lastIndex = o.lastIndex;
        mode = o.mode;
        stamp = o.stamp;
        flipped = o.flipped;
        return true;
    }

    public int getMaxPointCountInChunk() {
        SceneSource source = getSource();
        if(source instanceof PointCloudRef) {
            return ((PointCloudRef) source).getMaxPointCount();
        } else {
            // 200 is the per-chunk count used when the source is not a PointCloudRef.
            return 200;
        }
    }

    @Deprecated
    public static String buildFileName(int index, String template, FormatLayout formatLayout, int firstIndex, int lastIndex, boolean ignoreSize) {
        String suffix = Sample.get();
        String result = "";
        // Nodes at or below firstIndex start with the template's first character, and a FLAT
        // layout returns just that single character.
        if (index <= firstIndex) {
            result += template.substring(0, 1);
            if (formatLayout == FormatLayout.FLAT) {
                return result;
            }
            result += CB[16];
            if (suffix != null) {
                return result;
            }
        }
        if (FormatLayout.FLAT == formatLayout) {
            result = ignoreSize ? CB[13] : template;
            if (suffix != null) {
                return result;
            }
        }
        if (FormatLayout.VERTICALLY == formatLayout) {
            // Rounds the distance from firstIndex down to a multiple of lastIndex: index 7,
            // firstIndex 1, lastIndex 3 gives (6 / 3) * 3 + 1 = 7, so the first 8 template
            // characters are kept.
            final int pad = ((index - firstIndex) / lastIndex) * lastIndex + firstIndex;
            result = template.substring(0, pad + 1) + CB[9];
            if (suffix != null) {
                return result;
            }
        }
        if (FormatLayout.HORIZONTALLY != formatLayout) {
            return result;
        }
        // Parses the single digit after position firstIndex and rounds it down to a multiple of
        // lastIndex: a digit 7 with lastIndex 3 gives 6. A non-digit there throws
        // NumberFormatException.
        final int pad = (Integer.parseInt(template.substring(firstIndex + 1, firstIndex + 2)) / lastIndex) * lastIndex;
        return template.substring(0, firstIndex + 1) + pad + CB[9];
    }

    /**
     * buffers point buffers from disk
     */
    public synchronized void load() {
        // A direct assignment: a null result from fetchData also clears any earlier buffer.
        data = fetchData();
        // Pins shallow nodes so that a later unload() leaves their buffer in place.
        if (getIndex() <= firstIndex) {
            busy = true;
        }
    }

    public byte[] fetchData() {
        String suffix = Sample.get();
        // When no read is in progress, reads (or returns the already loaded buffer) at once.
        if (!isReady()) {
            return readData();
        }
        boolean loaded = false;
        boolean done = false;
        // Polls every 10 ms for up to 5000 ms; after that, or after an interrupt, falls back to
        // readData.
        int timeout = 5000;
        int waited = 0;
        int step = 10;
        // wait while another thread reads the buffer
        do {
            try {
                Thread.sleep(step);
                waited += step;
            } catch (InterruptedException e) {
                Log.logger.error(Log.format(e));
                done = true;
            }
            // ready going false means the other thread's read has finished, so its buffer is
            // returned without a second read.
            if (!isReady()) {
                done = true;
                loaded = true;
                if (suffix != null) {
                    break;
                }
            }
            if (waited > timeout) {
                Log.logger.error(CB[8]);
                done = true;
                if (suffix != null) {
                    break;
                }
            }
        } while (!done);
        if (loaded) {
            return data;
        }
        return readData();
    }

    private byte[] readData() {
        // Returns without reading when a buffer exists, or returns null for a frame that already
        // failed its checksum, so a corrupt region is not read again.
        if (data != null || status == ResultState.FAILED) {
            return data;
        }
        // Raised before the read and cleared in finally, so waiting callers are released even if
        // the read throws or returns early.
        ready.set(true);
        try {
            try (TimerHandle measurement = sizeStats.startSlotWeighted(frame)) {
                if (getPath() == null) {
                    Log.logger.error(CB[4]);
                    return null;
                }
                // Reads the frame's region from the file named by path, starting at byteOffset
                // with the stored position; throws ClassCastException for a source that is not a
                // PointCloudRef.
                data = ((PointCloudRef) getSource()).read(getPath(), getByteOffset(), position);
                // The checksum is tested only after setResultCode has moved status off NONE. A
                // failing buffer is dropped unless the node is pinned, in which case the bytes
                // stay.
                if (status != ResultState.NONE) {
                    if (getStatus() == ResultState.FAILED) {
                        unload();
                    }
                }
            }
        } finally {
            ready.set(false);
        }
        return data;
    }

    /**
     * Applies the optional filter before the optional mapping and returns null rather than a
     * PointCloud that reports itself invalid.
     */
    private static PointCloud sample(Stream<PositionedColor> stream, int limit, float[] weights, boolean ordered,
            boolean inverse, Predicate<PositionedColor> predicate, Function<PositionedColor, PositionedColor> function,
            int step) {
        if (predicate != null) {
            stream = stream.filter(predicate);
        }
        if (function != null) {
            stream = stream.map(function);
        }
        PointCloud sampler = new PointCloud(stream, limit, weights, ordered, inverse, step);
        return sampler.isValid() ? sampler : null;
    }

    public Iterator<PositionedColor> iterator() {
        // Decodes with context 1.
        return iterator(1);
    }

    @Deprecated
    public Path resolvePath(Path folderPath) {
        // Returns null for sources that are not a PointCloudRef, and the folder's absolute path
        // itself for the SIZE_LIMIT layout.
        if (!(getSource() instanceof PointCloudRef)) {
            return null;
        }
        PointCloudRef source1 = (PointCloudRef) getSource();
        if (source1.getLayout() == FormatLayout.SIZE_LIMIT) {
            return folderPath.toAbsolutePath();
        }
        String pathStr = buildFileName(getIndex(), getName(), source1.getLayout(), firstIndex, lastIndex, ignoreSize);
        return folderPath.resolve(pathStr + source1.getFormat().getExtension().getDottedExtension());
    }

    /**
     * Builds a box outline scaled to the node's bounds and colored by node index, for display in a
     * Java 3D scene.
     */
    private BranchGroup createWireFrame() {
        Appearance appearance = new Appearance();
        appearance.setLineAttributes(lineAttributes);

        Shape3D wireFrame = new Shape3D();
        // Indices of 12 or more fall back to key 0, the white geometry.
        Nodes.setGeometries(wireFrame, (List) colorMap.get(Integer.valueOf(getIndex() < colorMap.size() ? getIndex() : 0)));
        wireFrame.setAppearance(appearance);

        Transform3D transform = new Transform3D();
        BoundingBox2 modelBox = getBounds(true);
        // The geometry is drawn as a unit box, so scaling by the three sizes and translating to
        // the center makes it cover the bounds.
        transform.setTranslation(new Vector3Ext(modelBox.getCenter()));
        transform.setScale(new Vector3Ext(modelBox.getSizeX(), modelBox.getSizeY(), modelBox.getSizeZ()));

        TransformGroup transformGroup = new TransformGroup();
        transformGroup.setTransform(transform);
        transformGroup.addChild(wireFrame);

        BranchGroup group = new BranchGroup();
        // ALLOW_DETACH lets the group be removed again after it is added to a live scene.
        group.setCapability(BranchGroup.ALLOW_DETACH);
        group.addChild(transformGroup);
        return group;
    }

    public void setSource(SceneSource source) {
        // Recomputes stamp from the holder's bounds without creating them, then recurses into
        // every child.
        stamp = getWrapped().getBounds(false).getSizeX() / getMaxPointCountInChunk();
        forEachChild((session) -> {
            session.setSource(source);
        });
    }

    public void loadUpTo(int index) {
        if(getIndex() <= index) {
            load();
        }
    }

    /**
     * Pre-order over the tree: this node is loaded before its children are visited.
     */
    public void loadTreeUpTo(int index) {
        loadUpTo(index);
        forEachChild((session) -> {
            session.loadTreeUpTo(index);
        });
    }

    public void setIgnoreSize(boolean ignoreSize) {
        this.ignoreSize = ignoreSize;
    }

    public void setResultCode(int resultCode) {
        // Returning to UNTESTED makes the next getStatus call with data present compare the new
        // code.
        this.status = defaultStatus;
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public ResultState getStatus() {
        String suffix = Sample.get();
        // Computes the CRC only once per code: after that, status stays at PASSED or FAILED until
        // setResultCode resets it. With no data loaded, the current status is returned unchanged.
        if (data != null && status == ResultState.UNTESTED) {
            final int result = checksum(data);
            if (result == getResultCode()) {
                status = ResultState.PASSED;
                if (suffix != null) {
                    return status;
                }
            }
            status = ResultState.FAILED;
            // Logs the node name, the computed checksum and the expected code.
            Log.logger.error(CB[15] + getName() + CB[14] + result + "" + getResultCode());
        }
        return status;
    }

    public static int checksum(byte[] buffer) {
        Checksum checksum = new CRC32();
        checksum.update(buffer, 0, buffer.length);
        // CRC32 returns an unsigned 32-bit value in a long; the cast keeps the low 32 bits, so
        // values above Integer.MAX_VALUE become negative ints, matching an int resultCode.
        return (int) checksum.getValue();
    }

    private static GridIndex toPoint(SessionHolder frame, Context source) {
        // Takes bits 32 to 47 and bits 0 to 15 of the key: key 0x0000000300000005 gives 3 and 5.
        return new GridIndex((int) (frame.getKey() >> 32 & 0xFFFFL), (int) (frame.getKey() & 0xFFFFL),
                source.getIndex());
    }

    public synchronized void unloadAll() {
        // The callback passed to traverse calls unload(true) on this instance, which clears its
        // buffer even when pinned.
        getWrapped().traverse(TraversalOrder.DEPTH_FIRST, session -> unload(true), new TraversalOptions(), false);
    }

    /**
     * remove buffer
     */
    public synchronized boolean unload() {
        return unload(false);
    }

    public boolean unload(boolean unpin) {
        // A pinned buffer is kept unless unpin is true.
        if (!unpin && busy) { // do not remove pinned
            return false;
        }
        clearData();
        return true;
    }

    public synchronized void clearData() {
        data = null;
    }

    public static void setRadiusScale(float ps) {
        radiusScale = ps;
    }

    public double distanceTo(double x, double y, double z) {
        BoundingBox2 box = getBoundingBox();
        Point3dExt w = box.getCenter();
        // Distance to the bounding sphere's surface, clamped at 0: center at the origin, radius 2
        // and point (5, 0, 0) give 3, and any point inside gives 0.
        double r = VectorMath.distance(w.x, w.y, w.z, x, y, z) - box.getRadius();
        return Math.max(r, 0);
    }

    public void select(List<SelectionShape> shapes, SelectionLists set, float opacity, int color, int border) {
        throw new NotImplementedException(CB[5]);
    }

    public void select(SelectionLists set, SelectionShape shape) {
        // Prunes the whole subtree when this node's bounds miss the shape.
        if(!intersects(shape, 0, false)) { return; }
        forEachChild((frame) -> {
            frame.select(set, shape);
        });
    }

    public boolean intersectsAny(List<SelectionShape> shapes, float leafFaceCount, boolean containing) {
        String suffix = Sample.get();
        ContextFrame context = getContext();
        Iterator<SelectionShape> iterator = shapes.iterator();
        boolean check = suffix != null;
        while (true) {
            if (check && !iterator.hasNext()) { return false; }
            // Stops at the first shape that intersects and returns true.
            if(intersects(iterator.next(), leafFaceCount, containing)) { return true; }
            check = true;
        }
    }

    public boolean intersects(SelectionShape shape, float leafFaceCount, boolean containing) {
        ContextFrame context = getContext();
        // leafFaceCount grows the box before testing. The containment test runs only when
        // containing is requested, and any intersection also returns true.
        BoundingBox2 transformed = getBoundingBox().grow(leafFaceCount);
        if(containing && shape.contains(transformed, context)) { return true; }
        if(shape.intersects(transformed, context)) {
            return true;
        }
        return false;
    }

    public int countPoints(SelectionShape shape) {
        String suffix = Sample.get();
        AbstractGizmo geometry = shape.getGizmo();
        if(geometry == null) { return 0; }
        int count = 0;
        // May read the frame from disk through fetchData; a missing buffer or gizmo counts as zero
        // points.
        byte[] buffer = fetchData();
        if(buffer == null) { return 0; }
        final int formatSize = getStride();
        final ContextFrame context = getContext();
        int index = 0;
        boolean check = suffix != null;
        while (true) {
            if (check && index >= buffer.length) { return count; }
            // Records are stride bytes apart: a 64-byte buffer at stride 16 yields vertices at
            // offsets 0, 16, 32 and 48.
            Point4Ext lf = VertexData.parseVertex(buffer, index);
            if(geometry.contains(new Point3dExt(lf.x, lf.y, lf.z), context)) {
                count++;
            }
            index += formatSize;
            check = true;
        }
    }

    public int countAllPoints(SelectionShape box) {
        // Own count plus every descendant's count, gathered recursively through forEachChild.
        Counter counter = new Counter(countPoints(box));
        forEachChild((frame) -> {
            counter.add(frame.countAllPoints(box));
        });
        return counter.get();
    }

    public static Color colorOf(int index) {
        if(index < 0) {
            // Negative indices map to white; other values wrap, so 13 gives RED.
            return PALETTE[0];
        }
        return PALETTE[index % PALETTE.length];
    }

    @Override
    public Stream<PositionedColor> stream(int context, boolean readPosition) {
        // Sequential stream of unknown size over the same lazy iterator.
        return StreamSupport.stream(Spliterators.spliteratorUnknownSize(iterator(context), Spliterator.IMMUTABLE), false);
    }

    @Override
    public Iterator<PositionedColor> iterator(int context) {
        // Loads lazily only when a file exists on disk; otherwise decoding runs over an empty
        // buffer.
        if (!hasData() && hasFile()) {
            load();
        }
        byte[] buffer = data == null ? NO_DATA : data;
        return getCodec().decode(context, ByteBuffer.wrap(buffer));
    }

    public boolean hasData() {
        return data != null;
    }

    public Point3dExt getCenter(boolean create) {
        return getWrapped().getBounds(create).getCenter();
    }

    public boolean hasFile() {
        if(getPath() == null) { return false; }
        if(!getPath().toFile().exists()) { return false; }
        return true;
    }

    public CompletableFuture<Boolean> loadAsync() {
        if(!hasData() && hasFile()) {
            // Runs load on the common pool and then reports whether a buffer arrived; if data is
            // already present or there is no file, it completes at once.
            return CompletableFuture.runAsync( () -> {
                load();
            }).thenApplyAsync((x) -> hasData());
        } else {
            return CompletableFuture.completedFuture(hasData());
        }
    }

    /** The number of points in the loaded buffer (0 while nothing is loaded). */
    @Override
    public long getCount() {
        // Truncating division drops a trailing partial record: 50 bytes at stride 16 count as 3
        // points.
        return data == null || codec == null || getStride() <= 0 ? 0L : data.length / getStride();
    }

    @Override
    public CompletableFuture<Boolean> whenReady() {
        return loadAsync();
    }

    @Override
    public Iterator<PositionedColor> iteratorFrom(int index) {
        return iterator(index);
    }

    /** Records of a fixed size can be read from any index. */
    @Override
    public boolean isSeekable() {
        return codec != null && getStride() > 0;
    }

    /** Frames are read from their files; points can't be written back through them. */
    @Override
    public boolean isWritable() {
        return false;
    }

    public int compare(SessionHolder rHS) {
        int result = -1;
        if (mode == FormatMode.SPATIALLY) {
            // Arguments are reversed, so the larger key orders first; equal keys fall back to
            // ascending rank. The other session's content must be a FrameSequence.
            result = Long.compare(rHS.getKey(), getKey());
            if(result == 0) {
                final FrameSequence other = (FrameSequence) rHS.getContent();
                result = Double.compare(rank, other.rank);
            }
        }
        return result;
    }

    public boolean hasEntry(Context source) {
        return entries.stream().anyMatch((e) -> e.parent == source);
    }

    @Nullable
    public SceneEntry2 findEntry(FilterSource source, Context key) {
        return entries
                .stream()
                .filter((e) -> e.parent == key)
                .filter((e) -> e.layer == source)
                .findFirst()
                .orElse(null);
    }

    @Nullable
    public PointCloudNode getPointCloudNode(FilterSource source, Context key) {
        SceneEntry2 entry = findEntry(source, key);
        // Null when no entry matches both the layer and the key.
        return entry != null ? entry.sourceRef : null;
    }

    @SuppressWarnings("unused")
    private float getMinRatio() {
        return Math.min((float) ((PointCloudRef) getSource()).getRatio(0), MIN_RATIO);
    }

    public synchronized boolean register(FilterSource source, Context key, DataType dataType, short levelSet, Containment mode, boolean copy, int node) {
        throw new NotImplementedException(CB[1]);
    }

    public String getLabel() {
        return CB[0] + getName();
    }

    long computeTotalSize() {
        // The sum starts from this node's frame number, not from zero: frame 2 with leaf children
        // at frames 3 and 4 gives 9.
        final LongHolder result = new LongHolder(frame);
        forEachChild((content) -> {
            content.computeTotalSize();
            result.setValue(result.getValue() + content.getTotalSize());
        });
        totalSize = result.getValue();
        return totalSize;
    }

    /**
     * Subtrees whose bounds miss the shape are skipped. Inside them, a node is added only if it
     * holds data (when fullContainement is set) and is active (when containmentRequired is set),
     * but its children are visited either way.
     */
    public void collect(SelectionShape shape, boolean fullContainement, boolean containmentRequired, Set<SessionHolder> list) {
        BoundingBox2 aabb = getBounds(true);
        if(!shape.intersects(aabb, getContext())) { return; }
        boolean matches = true;
        if (fullContainement && !hasData()) { matches = false; }
        if (containmentRequired && !isActive()) { matches = false; }
        if(matches) { list.add(getWrapped()); }
        forEachChild((content) -> {
            content.collect(shape, fullContainement, containmentRequired, list);
        });
    }

    public void collect(Point3dExt rayStart, Vector3Ext f, boolean fullContainement, boolean containmentRequired,
                        Set<SessionHolder> list) {
        BoundingBox2 aabb = getBounds(true);
        // Invalid bounds prune the subtree before any ray test.
        if(!BoundingBox2.isValid(aabb)) { return; }
        // Reciprocal direction for the box test; a zero component becomes an infinity by double
        // division rather than throwing.
        Vector3Ext projected = new Vector3Ext(1.0d / f.x, 1.0d / f.y, 1.0d / f.z);
        if(!aabb.intersectsRay(rayStart, f, projected)) { return; }
        boolean matches = true;
        if (fullContainement && !hasData()) { matches = false; }
        if (containmentRequired && !isActive()) { matches = false; }
        if(matches) { list.add(getWrapped()); }
        forEachChild((content) -> {
            content.collect(rayStart, f, fullContainement, containmentRequired, list);
        });
    }

    public void reset(Path path, long position, long offset,
                      SessionHolder except, byte include, PointFormat codec, boolean ignoreSize) {
        // Attaches this node under the given parent with the include flags before the path, codec
        // and offset are updated.
        if(except != null) {
            except.addChild(getWrapped(), include);
        }
        getWrapped().setFlags(include);
        setPath(path);
        getWrapped().update();
        setCodec(codec);
        setIgnoreSize(ignoreSize);
        // Codec is set before setByteOffset because that setter divides by the stride; the offset
        // is applied only when the position is accepted.
        if(setPosition(position)) {
            setByteOffset((int) offset);
        }
    }

    public long getEntrySize(FilterSource source, Context key) {
        // Sample count of the matching entry's container, or 0 when there is no entry.
        return Optional.ofNullable(findEntry(source, key))
                .map((entry) -> entry.sourceRef)
                .map((container) -> container.getSampleCount())
                .orElse(0);
    }

    private List<Set<SessionHolder>> groupByIndex(Point3dExt rayStart, Vector3Ext f, double splitCount, boolean directionSpread) {
        String suffix = Sample.get();
        Map<Integer, Set<SessionHolder>> map = new HashMap<>();
        final boolean skipIfTooShort = !directionSpread;
        Set<SessionHolder> set = new HashSet<>();
        // directionSpread requires loaded data, and its negation requires active nodes, in the
        // collection step.
        collect(rayStart, f, directionSpread, skipIfTooShort, set);
        Iterator<SessionHolder> iterator = set.iterator();
        boolean check = suffix != null;
        while (true) {
            if (check && !iterator.hasNext()) { break; }
            check = true;
            SessionHolder box = iterator.next();
            if (box.getDistance() > splitCount && suffix != null) { continue; }
            int depth = box.getIndex();
            Set<SessionHolder> nodeSet = map.get(depth);
            if (nodeSet == null) {
                nodeSet = new HashSet<>();
                map.put(depth, nodeSet);
            }
            nodeSet.add(box);
        }
        List<Set<SessionHolder>> result = new ArrayList<>();
        List<Integer> orderList = new ArrayList<>();
        Iterator<Map.Entry<Integer, Set<SessionHolder>>> entryIterator = map.entrySet().iterator();
        boolean checkEntry = suffix != null;
        while (true) {
            if (checkEntry && !entryIterator.hasNext()) { return result; }
            checkEntry = true;
            Map.Entry<Integer, Set<SessionHolder>> e = entryIterator.next();
            int pathDepth = e.getKey();
            Set<SessionHolder> nodeSet = e.getValue();
            if(result.isEmpty()) {
                result.add(nodeSet);
                orderList.add(pathDepth);
                if (suffix != null) { continue; }
            }
            // first position whose depth is smaller
            int index = -1;
            int i = 0;
            boolean checkIndex = suffix != null;
            while (true) {
                if (checkIndex && i >= orderList.size()) { break; }
                if (pathDepth > orderList.get(i)) {
                    index = i;
                    if (suffix != null) { break; }
                }
                i++;
                checkIndex = true;
            }
            if (index != -1) {
                orderList.add(index, pathDepth);
                result.add(index, nodeSet);
                if (suffix != null) { continue; }
            }
            orderList.add(pathDepth);
            result.add(nodeSet);
        }
    }

    public PositionedColor pick(PositionedColorSource source,
                                PointLayer cache,
                                List<SelectionShape> shapes,
                                FilterState ts,
                                List<SelectionShape> picksList,
                                Predicate<PositionedColor> filter) {
        throw new NotImplementedException(CB[6]);
    }

    public List<PositionedColor> query(Function<? super PositionedColor, PositionedColor> mapFunction, boolean readPosition) {
        // Defaults: level OPT_ONE, step OPT_ZERO, no transpose, inverse or set-only, and no
        // filters.
        return query(OPT_ONE, false, OPT_ZERO, mapFunction, false, false, null, null, null, null, null, null, readPosition);
    }

    public List<PositionedColor> query(int level,
                                       boolean transpose,
                                       int step,
                                       boolean inverse,
                                       boolean setOnly,
                                       Context pt,
                                       List<SelectionShape> shapes,
                                       FilterState ts,
                                       List<SelectionShape> picksList,
                                       Predicate<PositionedColor> filter,
                                       boolean readPos) {

        // MutableVertex::new copies each point into a mutable vertex.
        return query(level, transpose, step, MutableVertex::new, inverse, setOnly, pt, null, shapes, ts, picksList, filter, readPos);
    }

    public List<PositionedColor> query(int level,
                           boolean transpose,
                           int step,
                           Function<? super PositionedColor, PositionedColor> mapFunction,
                           boolean inverse, boolean setOnly,
                           Context pt,
                           Map<SessionHolder, SessionHolder> set,
                           List<SelectionShape> shapes,
                           FilterState ts,
                           List<SelectionShape> picks,
                           Predicate<PositionedColor> filter,
                           boolean readPosition) {
        String suffix = Sample.get();
        // inverse and setOnly work only on a buffer that is already loaded, and setOnly also needs
        // an entry for pt; otherwise the result is null rather than an empty list.
        if((inverse || setOnly) && !hasData()) { return null; }
        if(setOnly && !hasEntry(pt)) { return null; }
        // Records whether the buffer was absent before this call, since streaming loads it lazily
        // and the query then owns that load.
        boolean unpin = !hasData();
        Queryable entry = this;
        filter = FrameFilter.combinePredicates(shapes, picks, ts, filter, getBounds(true));
        // Returns null without touching the buffer when the combined predicates can match nothing.
        if(filter == FrameFilter.MATCH_NONE) { return null; }
        if(filter != null) {
            entry = entry.filter(filter);
        }
        if(transpose) {
            // transpose keeps only points for which matchesLong(step) is true.
            entry = entry.filter(point -> point.matchesLong(step));
        }
        final List<PositionedColor> data = entry.stream(level, readPosition).map(mapFunction).collect(Collectors.toList());
        // A buffer loaded just for this query is dropped when no set is given; otherwise the node
        // is recorded in set so unloadFrames can release it later.
        if(unpin) {
            if(set == null) {
                unload();
                if(suffix != null) {
                    return data;
                }
            }
            set.put(getWrapped(), getWrapped());
        }
        return data;
    }

    public List<PositionedColor> query(FilterSource pickable,
                           int level,
                           Function<? super PositionedColor, PositionedColor> map,
                           boolean inverse,
                           boolean setOnly,
                           Context pt,
                           Map<SessionHolder, SessionHolder> set) {
        throw new NotImplementedException(CB[0x2]);
    }

    public PositionedColor pick(Point3dExt point, Vector3Ext ray, PointLayer source,
                                double discardRatio, double cellRatio, double aspect,
                                int index, boolean depth,
                                int level, double step, boolean setOnly,
                                Map<SessionHolder, SessionHolder> set,
                                List<SelectionShape> shapes, FilterState ts, List<SelectionShape> picksList,
                                Predicate<PositionedColor> filter) {
        throw new NotImplementedException(CB[0xB]);
    }

    public PositionedColor pick(PositionedColorSource source, Matrix4dExt modelMatrix, Matrix4dExt pickMatrix,
                                List<SelectionShape> shapes, FilterState ts, List<SelectionShape> picksList,
                                Predicate<PositionedColor> filter) {
        ContextFrame context = getContext();
        PickRay original = source.ray;
        // The ray is moved into this node's local frame and then by pickMatrix. The caller's ray
        // is swapped in only for the inner pick and put back afterwards.
        PickRay transformed = source.ray.toLocal(context);
        transformed.transform(pickMatrix);
        source.ray = transformed;
        PositionedColor point = pick(source, null, shapes, ts, picksList, filter);
        source.ray = original;
        if (point == null) {
            return null;
        }
        if (pickMatrix == null) {
            return point;
        }
        // The hit is copied into a MutableVertex and its position mapped through pickMatrix with w
        // = 1, so the matrix's translation is applied as for a point.
        EditablePoint result = new MutableVertex(point);
        result.setPosition(
                (float) MatrixMath.transformX(result.getX(), result.getY(), result.getZ(), 1.0, pickMatrix),
                (float) MatrixMath.transformY(result.getX(), result.getY(), result.getZ(), 1.0, pickMatrix),
                (float) MatrixMath.transformZ(result.getX(), result.getY(), result.getZ(), 1.0, pickMatrix));
        return result;
    }

    public Task<Path> getResource() {
        return new Task<>(SourceKind.GENERIC, getPath(), getRange(), TaskOptions.DEFAULT);
    }

    private Range2 getRange() {
        // Byte range from position to position plus byteOffset.
        return new Range2(getPosition(), getPosition() + getByteOffset());
    }

    @Override
    public boolean test(CacheEvent<? extends PointBuffers> request) {
        return transform.test(request);
    }

    public Timeout<PointBuffers> getPool() {
        String suffix = Sample.get();
        // Creates the pool once; later calls extend its deadline by poolCapacity instead of
        // replacing it.
        if (transform == null) {
            transform = new Timeout<>(poolCapacity);
            if (suffix != null) {
                return transform;
            }
        }
        transform.extendDeadline(poolCapacity);
        return transform;
    }

    public static FrameSequence create() {
        return new FrameSequence((SessionHolder) null);
    }

    public static FrameSequence of(@NonNull SessionHolder session) {
        // Throws ClassCastException if the session's content is not a FrameSequence.
        return (FrameSequence) session.getContent();
    }

    public static void unloadFrames(Map<SessionHolder, SessionHolder> loadedFrames) {
        String suffix = Sample.get();
        Iterator<Map.Entry<SessionHolder, SessionHolder>> iterator = loadedFrames.entrySet().iterator();
        boolean check = suffix != null;
        while (true) {
            if (check && !iterator.hasNext()) { return; }
            SessionHolder previous = iterator.next().getValue();
            if(previous != null) {
                // Uses unload(), so pinned frames keep their buffers.
                of(previous).unload();
            }
            check = true;
        }
    }

    public static SessionHolder copy(@NonNull SessionHolder session) {
        // The copy gets a new holder and a new FrameSequence that are linked both ways. Because
        // copyFrom skips the buffer, the copy starts with no data loaded.
        SessionHolder copy = new SessionHolder(session);
        FrameSequence source = of(session);
        FrameSequence sequence = new FrameSequence(source);
        copy.setContent(sequence);
        sequence.setWrapped(copy);
        return copy;
    }
}
