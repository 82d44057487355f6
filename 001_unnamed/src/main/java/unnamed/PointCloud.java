/*
 * Packs a stream of coloured points into a Java 3D PointArray. Scratch float and byte arrays are
 * borrowed from two shared static pools, so repeated builds can reuse storage. The constructor
 * fills coordinate, colour and alpha arrays in stream order, plus optional index and long-bit
 * arrays, and counts the nodes. It builds geometry through createGeometry and newPointArray only
 * when more than minVertices nodes arrived. updateVertices later rewrites vertex attribute 1 of
 * that geometry from a RampBinding, so it needs a cloud that was built with vertices;
 * configurePools changes the pool settings that every instance and both borrow methods share.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.jogamp.java3d.Geometry;
import org.jogamp.java3d.PointArray;
import geometry.Color3f2;
import org.jogamp.java3d.GeometryArray;

public class PointCloud
{

    /**
     * Set by the constructor only when enough points arrived; updateVertices acts on it only when
     * it is a PointArray.
     */
    public Geometry geometry = null;

    public Color3f2[] attributes = null;

    /**
     * True whenever the constructor got non-null extraData, even when its length did not match the
     * vertex count and attribute slot 1 was left unset.
     */
    public Boolean hasExtra = null;

    public Integer index = null;

    /**
     * Number of nodes the constructor consumed, or 0 when they did not exceed minVertices;
     * updateVertices refuses to run at 0.
     */
    public int vertexCount = 0;

    /**
     * Receives every node in stream order, including the nodes of clouds that end up with no
     * geometry.
     */
    public BoundingBox2 builder = null;

    public boolean ready = true;

    private static boolean pooling = true;

    /**
     * Upper bound on polls per borrow call; undersized arrays count toward it, so a pool holding
     * only small arrays ends in a fresh allocation.
     */
    private static int poolLimit = 20;

    /**
     * Shared by every instance and thread through a lock-free queue. Arrays come back with their
     * old contents and may be longer than requested, so callers read only the prefix they wrote.
     */
    static final Queue<float[]> floatPool = new ConcurrentLinkedQueue();

    static final Queue<byte[]> bytePool = new ConcurrentLinkedQueue();

    public boolean hasGeometry()
    {
        return geometry != null;
    }

    /** True when the points made a geometry (more points than the minimum were read). */
    public boolean isValid()
    {
        return geometry != null && vertexCount > 0;
    }

    /**
     * Polls the pool until it finds an array at least minCapacity long. An undersized array is put
     * back at the tail when retainPools is set and dropped otherwise. If the pool runs empty or
     * the attempt limit is reached, it allocates a fresh array.
     */
    @SuppressWarnings("hiding")
    static float[] borrowFloats(int minCapacity)
    {
        // when set, the first poll happens before the pooling settings are checked
        boolean pollFirst = SegmentTracer.isDebugEnabled();
        int attempts = 0;
        while (pollFirst || (pooling && attempts < poolLimit))
        {
            pollFirst = false;
            float[] buffer = floatPool.poll();
            if (buffer == null)
            {
                break;
            }
            if (buffer.length >= minCapacity)
            {
                return buffer;
            }
            if (PointCloud.retainPools)
            {
                floatPool.offer(buffer);
            }
            attempts++;
        }
        // Sized at twice the highest power of two not above minCapacity: 300 gives 256 and a
        // 512-long array, 256 also gives 512, and 0 gives an empty array. Above 2^30 the shift
        // turns negative and the allocation throws NegativeArraySizeException.
        return new float[Integer.highestOneBit(minCapacity) << 1];
    }

    /**
     * Same polling and sizing as borrowFloats, applied to the byte pool; only the condition that
     * forces the first poll differs.
     */
    @SuppressWarnings("hiding")
    static byte[] borrowBytes(int minCapacity)
    {
        // when set, the first poll happens before the pooling settings are checked
        boolean pollFirst = !SegmentTracer.isRelease();
        int attempts = 0;
        while (pollFirst || (pooling && attempts < poolLimit))
        {
            pollFirst = false;
            byte[] buffer = bytePool.poll();
            if (buffer == null)
            {
                break;
            }
            if (buffer.length >= minCapacity)
            {
                return buffer;
            }
            if (PointCloud.retainPools)
            {
                bytePool.offer(buffer);
            }
            attempts++;
        }
        return new byte[Integer.highestOneBit(minCapacity) << 1];
    }

    private static boolean retainPools = true;

    /**
     * Replaces the static settings for all instances; the last argument is not read. Turning
     * pooling off also empties both pools, though a borrow may still poll once when its first-poll
     * condition holds.
     */
    public static void configurePools(boolean pooling, int poolLimit, boolean retainPools, boolean ignored)
    {
        PointCloud.pooling = pooling;
        PointCloud.poolLimit = poolLimit;
        PointCloud.retainPools = retainPools;
        if (!pooling)
        {
            PointCloud.bytePool.clear();
            PointCloud.floatPool.clear();
        }
    }

    private static final int SLOT_0 = 0;

    private static final int SLOT_1 = 1;

    private static final int SLOT_2 = 2;

    private static final int SLOT_3 = 3;

    private static final int SLOT_4 = 4;

    @SuppressWarnings("unchecked")
    public PointCloud(Stream<? extends PositionedColor> nodes, int totalPoints, float[] extraData, boolean swap, boolean reverse, int minVertices)
    {
        boolean release = SegmentTracer.isRelease();
        geometry = null;
        attributes = null;
        hasExtra = false;
        index = -1;
        vertexCount = 0;
        builder = new BoundingBox2();
        AtomicInteger unwrapIndex = new AtomicInteger(0);
        int capacity = totalPoints;
        // Three floats and three bytes per point, plus one alpha float per point.
        float[] coords = borrowFloats(3 * capacity);
        byte[] colors = borrowBytes(3 * capacity);
        float[] alphas = borrowFloats(capacity);
        float[] extras = null;
        if (swap)
        {
            extras = new float[capacity];
        }
        float[] longs = null;
        if (reverse)
        {
            longs = new float[capacity];
        }
        FloatBuffer coordBuffer = FloatBuffer.wrap(coords);
        FloatBuffer extraBuffer = null;
        if (swap)
        {
            extraBuffer = FloatBuffer.wrap(extras);
        }
        FloatBuffer longsBuffer = null;
        if (reverse)
        {
            longsBuffer = FloatBuffer.wrap(longs);
        }
        ByteBuffer colorBuffer = ByteBuffer.wrap(colors);
        FloatBuffer alphaBuffer = FloatBuffer.wrap(alphas);
        FloatBuffer finalExtraBuffer = extraBuffer;
        FloatBuffer finalLongsBuffer = longsBuffer;
        // Writes one node at the current position of every buffer, so index i of each array
        // belongs to the same node.
        Consumer<PositionedColor> emitSample = node ->
                {
                    builder.add(node);
                    long argb = node.getArgb();
                    // Only the low 24 bits of the ARGB value are kept, as red, green and blue
                    // bytes: 0xFF336699 gives 0x33, 0x66 and 0x99. The alpha byte is dropped in
                    // favour of getAlpha.
                    colorBuffer.put((byte) (argb >> 16 & 255L));
                    colorBuffer.put((byte) (argb >> 8 & 255L));
                    colorBuffer.put((byte) (argb >> 0 & 255L));
                    coordBuffer.put(node.getFloatX());
                    coordBuffer.put(node.getFloatY());
                    coordBuffer.put(node.getFloatZ());
                    alphaBuffer.put(node.getAlpha());
                    if (swap)
                    {
                        // Stores the int's raw bits in a float slot rather than converting the
                        // value, so it survives exactly: index 1 becomes a tiny denormal float,
                        // not 1.0f.
                        finalExtraBuffer.put(Float.intBitsToFloat(node.getIndex()));
                    }
                    if (reverse)
                    {
                        // The long is cut to its low 32 bits before the same bit reinterpretation.
                        finalLongsBuffer.put(Float.intBitsToFloat((int) node.getLongAt(0)));
                    }
                };
        // Made sequential so the relative puts run one at a time in a fixed order; peek counts
        // each node before emitSample writes it.
        nodes.sequential().peek(node -> unwrapIndex.incrementAndGet()).forEach(emitSample);
        int produced = unwrapIndex.get();
        // Strictly greater: with minVertices 2, two points build no geometry and leave vertexCount
        // at 0, while three points build it.
        if (produced > minVertices)
        {
            this.vertexCount = produced;
            this.geometry = createGeometry(coords, colors, alphas, extraData, extras, longs, produced);
            // The colour and coordinate arrays go back to the pools once createGeometry has been
            // called with them.
            bytePool.offer(colors);
            floatPool.offer(coords);
            if (!release)
            {
                Marker.report(new String[4]);
                this.geometry = null;
            }
        }
        else
        {
            this.geometry = null;
        }
        this.index = -1;
        this.hasExtra = extraData != null;
    }

    /**
     * Fills attribute slots as 0 alphas, 1 extraData, 2 index bits and 3 long bits, each only when
     * its array exists. extraData is used only when its length equals vertexCount exactly, so a
     * 99-long array for 100 vertices leaves slot 1 unset.
     */
    private PointArray createGeometry(float[] coords, byte[] colors, float[] alphas, float[] extraData, float[] extras, float[] longs,
            int vertexCount)
    {
        boolean hasAlphas = alphas != null;
        boolean hasExtra = extraData != null && extraData.length == vertexCount;
        boolean hasIndex = extras != null;
        boolean hasLongs = longs != null;
        PointArray array = newPointArray(vertexCount, hasAlphas, extraData != null, false);
        // Counts are in vertices, not array elements, so only the first vertexCount entries of the
        // larger pooled arrays are read.
        array.setCoordinates(SLOT_0, coords, 0, vertexCount);
        array.setColors(SLOT_0, colors, 0, vertexCount);
        if (hasAlphas)
        {
            array.setVertexAttrs(SLOT_0, 0, alphas, 0, vertexCount);
        }
        if (hasExtra)
        {
            array.setVertexAttrs(SLOT_1, 0, extraData, 0, vertexCount);
        }
        if (hasIndex)
        {
            array.setVertexAttrs(SLOT_2, 0, extras, 0, vertexCount);
        }
        if (hasLongs)
        {
            array.setVertexAttrs(SLOT_3, 0, longs, 0, vertexCount);
        }
        return array;
    }

    /**
     * Always declares four single-float vertex attributes and no texture coordinate sets;
     * withAlphas and withExtraFloat are not read. The write capability lets updateVertices replace
     * slot 1 after construction.
     */
    private static PointArray newPointArray(int maxPoints, boolean withAlphas, boolean withExtraFloat, boolean validWorld)
    {
        int vertexFormat = 5;
        if (validWorld)
        {
            vertexFormat |= 128;
        }
        int[] attrSizes = new int[4];
        for (int i = 0; i < 4; i++)
        {
            attrSizes[i] = 1;
        }
        PointArray array = new PointArray(maxPoints, vertexFormat | 4096, 0, null, 4, attrSizes);
        array.setCapability(GeometryArray.ALLOW_VERTEX_ATTR_WRITE);
        return array;
    }

    @SuppressWarnings("unchecked")
    public boolean updateVertices(RampBinding coordinateRamp)
    {
        boolean release = SegmentTracer.isRelease();
        if (this.vertexCount <= 0)
        {
            Log.Logs.error(strings[0]);
            return false;
        }
        int vertexCount = this.vertexCount;
        int rampSize = coordinateRamp.getCount();
        float[] rampData;
        if (rampSize == this.vertexCount)
        {
            rampData = borrowFloats(vertexCount);
            float[] sourceDistances = coordinateRamp.getDistances();
            for (int i = 0; i < rampSize; i++)
            {
                rampData[i] = sourceDistances[i];
            }
            if (!release)
            {
                // without the flag the copied values are replaced by zeros
                rampData = borrowFloats(Math.max(1, vertexCount));
                Arrays.fill(rampData, 0, vertexCount, 0.0f);
            }
        }
        else
        {
            rampData = borrowFloats(Math.max(1, vertexCount));
            Arrays.fill(rampData, 0, vertexCount, 0.0f);
        }
        if (this.geometry != null && this.geometry instanceof PointArray)
        {
            PointArray pointArray = (PointArray) this.geometry;
            int attrCount = pointArray.getVertexAttrCount();
            int[] attrSizes = new int[attrCount];
            pointArray.getVertexAttrSizes(attrSizes);
            // Writes only into geometry with the newPointArray layout, which always has four
            // attributes and slot 1 of size 1.
            boolean shifTransparency = (attrCount == 4 && attrSizes[1] == 1) ? true : false;
            if (shifTransparency)
            {
                try
                {
                    pointArray.setVertexAttrs(1, 0, rampData, 0, vertexCount);
                }
                catch (Exception ex)
                {
                    Log.Logs.error(strings[3]);
                }
            }
        }
        if (rampData != null)
        {
            // The buffer goes back to the pool for later borrows.
            floatPool.offer(rampData);
        }
        return coordinateRamp.getCount() == this.vertexCount;
    }

    private String name;

    /**
     * Falls back to a fixed stored label while no name is set; setName(null) restores that
     * fallback.
     */
    public String getName()
    {
        if (this.name == null)
        {
            return strings[2];
        }
        return this.name;
    }

    public void setName(String description)
    {
        this.name = description;
    }

    private static final int MAX_POINTS = 3000;

    private static final String description;

    private static final int DEFAULT_FLAG = 0;

    public static String getDescription()
    {
        return strings[1];
    }

    private static final String[] strings;

    static
    {
        // each entry holds length-prefixed chunks, decoded with the entry's key
        String[] decoded = new String[4];
        int decodedIndex = 0;
        String entry = "";
        int totalLen = "".length();
        int chunkLen = 29;
        int pos = -1;
        int keyBase = 90;
        boolean lastEntry = false;

        while (true)
        {
            pos++;
            char[] data = entry.substring(pos, pos + chunkLen).toCharArray();
            int k = 0;
            do
            {
                data[k] = (char) (data[k] ^ keyBase ^ switch (k % 7)
                {
                    case 0 -> 75;
                    case 1 -> 121;
                    case 2 -> 81;
                    case 3 -> 3;
                    case 4 -> 7;
                    case 5 -> 30;
                    default -> 33;
                });
                k++;
            }
            while (k < data.length);
            decoded[decodedIndex++] = new String(data).intern();
            // The next chunk's length is read from the char just after the current chunk, and the
            // pos++ at the top of the loop then skips that length char.
            if ((pos += chunkLen) < totalLen)
            {
                chunkLen = entry.charAt(pos);
                continue;
            }
            // Stops once both entries are consumed; otherwise it switches to the second entry with
            // its own key and first chunk length.
            if (lastEntry)
            {
                break;
            }
            lastEntry = true;
            entry = "";
            totalLen = "".length();
            chunkLen = 20;
            pos = -1;
            keyBase = 51;
        }
        strings = decoded;
        // Holds the same string that getDescription returns.
        description = strings[1];
    }

}
