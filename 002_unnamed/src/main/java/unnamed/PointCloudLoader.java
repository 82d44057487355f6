/*
 * Turns a stream of items into a Java3D PointArray whose vertices carry coordinates, RGB colour
 * bytes and four one-float vertex attributes (distance, offset, intensity, RGB float). The
 * constructor fills arrays borrowed from two static pools through NIO buffers, then builds the
 * geometry only when more than minCount items arrived. applyVertexData later overwrites attribute
 * slot 1 with per-point values taken from a NodeColorInfo. A static message table, filled once at
 * class load, supplies the log texts, the tag and the default name.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import geometry.Color3f2;
import org.jogamp.java3d.Geometry;
import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.PointArray;

public class PointCloudLoader {
    private static final String defaultName;
    private static final int MAX_POINTS = 3000;
    private static final int DEFAULT_FLAGS = 0;
    /**
     * Set only by the constructor; stays null when too few points arrived or FlowGuard.flags()
     * returned null.
     */
    public Geometry geometry = null;
    public Color3f2[] vertexAttributes = null;

    /**
     * Reflects whether an offsets array was passed in, not whether any item had colour data.
     */
    public Boolean hasColors = false;
    public Integer lastVertexCount = -1;

    public int pointCount = 0;
    public BoundingBox bounds = new BoundingBox();
    public boolean ready = true;

    private String name;

    public boolean hasGeometry() {
        return this.geometry != null;
    }

    /**
     * Static and concurrent, so every loader on any thread borrows from and returns to the same
     * queues.
     */
    static final Queue<float[]> floatPool = new ConcurrentLinkedQueue<>();
    static final Queue<byte[]> bytePool = new ConcurrentLinkedQueue<>();
    private static final int MODE_IDLE = 0,  MODE_ACTIVE = 1,  MODE_PAUSED = 2,  MODE_DONE = 3,  MODE_ERROR = 4;
    private static boolean poolingEnabled = true, recycleArrays = true;
    /**
     * Caps how many too-small arrays one borrow call may skip before it allocates a new array.
     */
    private static int poolLimit = 20;

    /**
     * Polls the pool until it finds an array of at least size elements. A larger array may come
     * back, so callers use only the first size entries.
     */
    static float[] borrowFloats(int size) {
        int[] flags = FlowGuard.flags();
        int attempts = 0;
        // without flags the first pooled array is taken before the limits are checked
        boolean checkLimits = flags != null;
        while (true) {
            if (checkLimits && !(poolingEnabled && attempts < poolLimit)) {
                break;
            }
            float[] arr = floatPool.poll();
            if (arr == null) {
                break;
            }
            if (arr.length >= size) {
                return arr;
            }

            // A too-small array goes back to the tail, so the loop can meet it again; the attempts
            // limit is what ends the search then.
            if (recycleArrays) {
                floatPool.offer(arr);
            }
            attempts++;
            checkLimits = true;
        }
        // The new capacity is the next power of two above size: 3000 gives 2048 << 1 = 4096, and
        // an exact 4096 gives 8192.
        int capacity = Integer.highestOneBit(size) << 1;
        return new float[capacity];
    }
    /**
     * Same search and allocation rule as borrowFloats, over the byte pool.
     */
    static byte[] borrowBytes(int size) {
        int[] flags = FlowGuard.flags();
        int attempts = 0;
        // without flags the first pooled array is taken before the limits are checked
        boolean checkLimits = flags != null;
        while (true) {
            if (checkLimits && !(poolingEnabled && attempts < poolLimit)) {
                break;
            }
            byte[] arr = bytePool.poll();
            if (arr == null) {
                break;
            }
            if (arr.length >= size) {
                return arr;
            }

            if (recycleArrays) {
                bytePool.offer(arr);
            }
            attempts++;
            checkLimits = true;
        }
        int capacity = Integer.highestOneBit(size) << 1;
        return new byte[capacity];
    }

    /**
     * Turning pooling off empties both pools. Borrow calls still poll once before checking the
     * limits when FlowGuard.flags() is null.
     */
    public static void configurePool(boolean poolingEnabled, int poolLimit, 
                                            boolean recycleArrays, boolean enableTracking) {
        PointCloudLoader.poolingEnabled = poolingEnabled;
        PointCloudLoader.poolLimit = poolLimit;
        PointCloudLoader.recycleArrays = recycleArrays;

        if (!poolingEnabled) {
            bytePool.clear();
            floatPool.clear();
        }
    }

    public PointCloudLoader(Stream<Item> items, int count, float[] offsets, 
                      boolean useIntensity, boolean useRGB, int minCount) {
        int[] flags = FlowGuard.flags();
        AtomicInteger counter = new AtomicInteger(0);

        // Each item needs three coordinates, three colour bytes and one distance. The intensity
        // and RGB arrays have exactly count entries, so the stream must not yield more than count
        // items.
        float[] coords = borrowFloats(3 * count);
        byte[] colors = borrowBytes(3 * count);
        float[] distances = borrowFloats(count);
        float[] intensity = useIntensity ? new float[count] : null;
        float[] rgb = useRGB ? new float[count] : null;

        FloatBuffer coordBuffer = FloatBuffer.wrap(coords);
        FloatBuffer intensityBuffer = useIntensity ? FloatBuffer.wrap(intensity) : null;
        FloatBuffer rgbBuffer = useRGB ? FloatBuffer.wrap(rgb) : null;
        ByteBuffer colorBuffer = ByteBuffer.wrap(colors);
        FloatBuffer distanceBuffer = FloatBuffer.wrap(distances);

        // Sequential order keeps index i in every buffer tied to the same item. The peek counter
        // gives the number of points actually written.
        items
            .sequential()
            .peek(item -> counter.incrementAndGet())
            .forEach(item -> {
                this.bounds.add(item);

                // The packed colour is split into bytes: 0x00FF8040 gives R 255, G 128, B 64,
                // stored as signed bytes -1, -128, 64.
                int rgbValue = item.getColor();
                colorBuffer
                    .put((byte)((rgbValue >> 16) & 0xFF))  // R
                    .put((byte)((rgbValue >> 8) & 0xFF))   // G
                    .put((byte)((rgbValue >> 0) & 0xFF));  // B

                coordBuffer
                    .put((float) item.getX())
                    .put((float) item.getY())
                    .put((float) item.getZ());

                distanceBuffer.put(item.getDistance());

                if (useIntensity) {
                    // The raw bits are reinterpreted as a float, not converted numerically.
                    intensityBuffer.put(Float.intBitsToFloat(item.getIntensityBits()));
                }
                if (useRGB) {
                    rgbBuffer.put(Float.intBitsToFloat((int)item.getAttribute(0)));
                }
            });

        final int pointsAdded = counter.get();
        // The comparison is strict, so exactly minCount items leave the geometry null.
        if (pointsAdded > minCount) {
            this.pointCount = pointsAdded;
            this.geometry = this.buildPointArray(coords, colors, distances, offsets, intensity, rgb, pointsAdded);

            // The PointArray is built without BY_REFERENCE, so setCoordinates and setColors copied
            // the values and these arrays can be reused.
            bytePool.offer(colors);
            floatPool.offer(coords);
            // A null result from FlowGuard.flags() bumps the shared Counter and throws the built
            // geometry away.
            if (flags == null) {
                Counter.setCount(Counter.getCount() + 1);
                this.geometry = null;
            }

        } else {
            this.geometry = null;
        }
        this.lastVertexCount = -1;
        this.hasColors = (offsets != null);
    }

    /**
     * Slot 0 holds distances, slot 1 offsets, slot 2 intensity and slot 3 RGB. Slots whose array
     * is absent keep the PointArray's initial values.
     */
    private PointArray buildPointArray(float[] coords, byte[] colors, float[] distances, 
    float [] offsets, float[] intensity, float[] rgb, int pointsAdded) {
        PointArray pa = PointCloudLoader.createPointArray(pointsAdded, distances != null, offsets != null, false);
        boolean keepIntensity = (intensity != null);
        // Offsets are written only when there is exactly one per point; any other length leaves
        // slot 1 untouched.
        boolean keepOffsets = (offsets != null && offsets.length == pointsAdded);
        boolean keepDistances = (distances != null);
        boolean keepRGB = (rgb != null);

        pa.setCoordinates(0, coords, 0, pointsAdded);
        pa.setColors(0, colors, 0, pointsAdded);

        if (keepDistances) {
            pa.setVertexAttrs(0, 0, distances, 0, pointsAdded);
        }
        if (keepOffsets) {
            pa.setVertexAttrs(1, 0, offsets, 0, pointsAdded);
        }
        if (keepIntensity) {
            pa.setVertexAttrs(2, 0, intensity, 0, pointsAdded);
        }
        if (keepRGB) {
            pa.setVertexAttrs(3, 0, rgb, 0, pointsAdded);
        }
        
        return pa;
    }

    private static PointArray createPointArray(int fixedSize, boolean hasDistances, boolean hasOffsets, boolean byReference) {
        // 5 is COORDINATES | COLOR_3, 0x80 is BY_REFERENCE and 0x1000 is VERTEX_ATTRIBUTES, so
        // colours are three components per vertex.
        int vertexFormat = 5;
        if (byReference) {
            vertexFormat |= 0x80;
        }

        // four vertex attributes of size 1 each
        int me = 4;
        int[] attrSizes = new int[me];
        for (int i = 0; i < me; ++i) {
            attrSizes[i] = 1;
        }
        // Arguments are vertex count, format, no texture coordinate sets, no texture map, and the
        // attribute count with their sizes.
        PointArray pa = new PointArray(
            fixedSize, vertexFormat | 0x1000,
            0, 
            null,
            me, 
            attrSizes 
        );
        // Lets applyVertexData rewrite an attribute after construction.
        pa.setCapability(GeometryArray.ALLOW_VERTEX_ATTR_WRITE);
        return pa;
    }

    /**
     * Writes one value per point into attribute slot 1 and reports whether nc has exactly as many
     * points as this loader.
     */
    public boolean applyVertexData(NodeColorInfo nc) {
        int[] flags = FlowGuard.flags();
        float sortingAxis[] = null;
        if (this.pointCount <= 0) {
            AppLog.logger.error(messages[0]);
            return false;
        }
        final int dataAmount = this.pointCount;

        if (nc.countPoints() != this.pointCount) {
            sortingAxis = borrowFloats(Math.max(1, dataAmount));
            // Only the first dataAmount entries are cleared, because a pooled array may be longer
            // and hold old values past that point.
            Arrays.fill(sortingAxis, 0, dataAmount, 0.0f);
        } else {
            sortingAxis = borrowFloats(dataAmount);
            final float[] sourceAxis = nc.getDistances();
            for (int me = 0; me < dataAmount; me++) {
                sortingAxis[me] = sourceAxis[me];
            }
            // without flags the copied values are replaced by zeros
            if (flags == null) {
                sortingAxis = borrowFloats(Math.max(1, dataAmount));
                Arrays.fill(sortingAxis, 0, dataAmount, 0.0f);
            }
        }

        if (this.geometry != null && this.geometry instanceof PointArray) {
            final PointArray pa = (PointArray) this.geometry;
            final int attrCount = pa.getVertexAttrCount();
            final int[] attrSizes = new int[attrCount];
            pa.getVertexAttrSizes(attrSizes);
            // only arrays with four attributes whose second one has size 1 take the values
            if (attrCount == 4 && attrSizes[1] == 1) {
                try {
                    pa.setVertexAttrs(1, 0, sortingAxis, 0, this.pointCount);
                } catch (Exception e) {
                    AppLog.logger.error(messages[3]);
                }
            }
        }

        if (sortingAxis != null) {
            // The array goes back to the pool after setVertexAttrs, so the next borrower may
            // receive it.
            floatPool.offer(sortingAxis);
        }

        // A mismatch still returns false after slot 1 has been filled with zeros.
        return nc.countPoints() == this.pointCount;
    }

    // getters and setters
    public String getName() {
        // Falls back to the message-table entry chosen at class load when no name was set.
        return name == null ? defaultName : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public static String getTag() {
        return messages[2];
    }

    private static final String[] messages;
    static {
        // Builds the message table by cutting each source string into chunks and XOR-ing every
        // char with the key combined with one of seven values picked by index % 7.
        String[] decoded = new String[4];
        int count = 0;
        String source = "";
        int sourceLength = source.length();
        int chunkLength = 29;
        int position = -1;
        int key = 119;
        boolean secondSource = false;

        while (true) {
            position++;
            char[] chunk = source.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                chunk[index] = (char)(chunk[index] ^ (key ^ (index % 7 == 0 ? 4 : index % 7 == 1 ? 103 : index % 7 == 2 ? 125 : index % 7 == 3 ? 40 : index % 7 == 4 ? 26 : index % 7 == 5 ? 48 : 86)));
                index++;
            } while (index < chunk.length);
            decoded[count++] = new String(chunk).intern();

            position += chunkLength;
            if (position < sourceLength) {
                // The char after each chunk holds the next chunk's length; position then steps
                // past it through the increment at the top of the loop.
                chunkLength = source.charAt(position);
                continue;
            }
            if (secondSource) {
                break;
            }
            // After the first source is used up, the same loop runs once over a second source with
            // its own key and first chunk length, then stops.
            source = "";
            sourceLength = source.length();
            chunkLength = 20;
            position = -1;
            key = 52;
            secondSource = true;
        }
        messages = decoded;
        defaultName = messages[1];
    }
}
