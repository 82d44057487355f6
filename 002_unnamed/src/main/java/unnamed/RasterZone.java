package unnamed;

import geometry.Point3fExt;

import java.awt.Polygon;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

public class RasterZone implements ZoneSurface {
    public RasterZone(List<?> points, boolean inverted) {
        this(points, inverted, stringsReady);
    }

    public RasterZone(List<?> points, boolean inverted, boolean useVertices) {
        Counter2[] scratch = PolygonUtil2.getScratch();
        indices = new int[4];
        if (CollectionUtil.isEmpty(points)) {
            return;

        }
        this.inverted = inverted;
        Map<?, ?> map = PolygonUtil.encode(points, this.inverted, useVertices);
        this.header = map != null ? (Material2) map.get(strings[4]) : null;
        if (this.header == null) {
            return;
        }

        this.meta = (BoundingBox2) map.get(strings[1]);
        if (!BoundingBox2.isValid(this.meta)) {
            return;
        }
        this.indices = (int[]) map.get(strings[5]);
        if (this.inverted) {
            this.shape = (byte[]) map.get(strings[2]);
            if (scratch != null) {
                this.shape = (float[]) map.get(strings[0]);
            }
        } else {
            this.shape = (float[]) map.get(strings[0]);
        }
        this.outline = (Polygon) map.get(strings[3]);
    }

    @Override
    public Material2 getHeader() {
        return header;
    }

    @Override
    public BoundingBox2 getMeta() {
        return meta;
    }

    @Override
    public boolean isLoaded() {
        return BoundingBox2.isValid(this.meta) && this.header != null && this.shape != null;
    }

    public static boolean parseBuffer(ByteBuffer buf, List<Point3fExt> points) {
        RasterZone zone = new RasterZone(points, false);
        if (zone.isLoaded()) {
            return zone.loadFrom(buf);
        }
        return false;
    }

    @Override
    public boolean contains(double x, double y) {
        return this.outline != null ? this.outline.contains((x *= 10000.0), (y *= 10000.0)) : this.containsSample(x, y);
    }

    /**
     * Whether the point (in the space the outline was given in) lies over the zone: its place on the zone's plane is
     * inside the outline or within tolerance of it.
     */
    public boolean contains(double x, double y, double z, double tolerance) {
        if (header == null) {
            return false;
        }
        double u = header.toLocalX(x, y, z);
        double v = header.toLocalY(x, y, z);
        return contains(u, v) || sampleAt(u, v) <= tolerance;
    }

    @Override
    public double valueAt(double x, double y) {
        return this.sampleAt(x, y);
    }

    @Override
    public boolean isUsable() {
        return this.hasValidData();
    }

    @Override
    public int getCount() {
        return isLoaded() ? PolygonUtil.readCount(this.shape, this.inverted) : 0;
    }

    @Override
    public float readLevel(int index) {
        return isLoaded() ? PolygonUtil.getVertexX(index, this.shape, this.indices, this.inverted, this.outline) : 0;
    }

    @Override
    public float readMin(int index) {
        return isLoaded() ? PolygonUtil.getVertexY(index, this.shape, this.indices, this.inverted, this.outline) : 0;
    }

    @Override
    public float readMax(int index) {
        return isLoaded() ? PolygonUtil.getPointX(index, this.shape, this.indices, this.inverted) : 0;
    }

    @Override
    public float readMean(int index) {
        return isLoaded() ? PolygonUtil.getPointY(index, this.shape, this.indices, this.inverted) : 0;
    }

    @Override
    public float readDeviation(int index) {
        return isLoaded() ? PolygonUtil.getSegmentLength(index, this.shape, this.indices, this.inverted) : 0;
    }

    @Override
    public float getMinimum() {
        return isLoaded() ? PolygonUtil.getBoundsX0(this.shape, this.indices, this.inverted) : 0;
    }

    @Override
    public float getMaximum() {
        return isLoaded() ? PolygonUtil.getBoundsY0(this.shape, this.indices, this.inverted) : 0;
    }

    @Override
    public float getMedian() {
        return isLoaded() ? PolygonUtil.getBoundsX1(this.shape, this.indices, this.inverted) : 0;
    }

    @Override
    public float getSum() {
        return isLoaded() ? PolygonUtil.getBoundsY1(this.shape, this.indices, this.inverted) : 0;
    }

    @Override
    public List<Integer> getIndices() {
        return isLoaded() ? PolygonUtil.getIndexList(this.shape, this.indices, this.inverted) : null;
    }


    /** Whether the zone was read and its outline has at least three vertices. */
    private boolean hasValidData() {
        return isLoaded() && getCount() >= 3;
    }

    /** Even-odd test of the plane point against the outline's vertices. */
    private boolean containsSample(double x, double y) {
        if (!hasValidData()) {
            return false;
        }
        boolean inside = false;
        int n = getCount();
        for (int i = 0, j = n - 1; i < n; j = i++) {
            double xi = readLevel(i), yi = readMin(i), xj = readLevel(j), yj = readMin(j);
            if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
                inside = !inside;
            }
        }
        return inside;
    }

    /** Signed distance of the plane point to the outline, negative inside; infinite without an outline. */
    private double sampleAt(double x, double y) {
        if (!hasValidData()) {
            return Double.POSITIVE_INFINITY;
        }
        double best = Double.POSITIVE_INFINITY;
        int n = getCount();
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            double ax = readLevel(i), ay = readMin(i);
            double ex = readLevel(j) - ax, ey = readMin(j) - ay;
            double lengthSquared = ex * ex + ey * ey;
            double t = lengthSquared > 0.0 ? ((x - ax) * ex + (y - ay) * ey) / lengthSquared : 0.0;
            t = Math.max(0.0, Math.min(1.0, t));
            double dx = ax + t * ex - x, dy = ay + t * ey - y;
            best = Math.min(best, dx * dx + dy * dy);
        }
        double distance = Math.sqrt(best);
        return contains(x, y) ? -distance : distance;
    }

    /**
     * Writes the zone into the buffer: vertex count, the plane's origin and normal, the bounds, then each vertex's plane
     * x and y. False when the zone has no data or the buffer has no room for it.
     */
    private boolean loadFrom(ByteBuffer buf) {
        if (!hasValidData() || buf == null) {
            return false;
        }
        int n = getCount();
        if (buf.remaining() < 4 + 8 * 6 + 4 * 4 + 8 * n) {
            return false;
        }
        buf.putInt(n);
        geometry.Point3dExt origin = header.getOrigin();
        geometry.Vector3dExt normal = header.getNormal();
        buf.putDouble(origin.x).putDouble(origin.y).putDouble(origin.z);
        buf.putDouble(normal.x).putDouble(normal.y).putDouble(normal.z);
        buf.putFloat(getMinimum()).putFloat(getMaximum()).putFloat(getMedian()).putFloat(getSum());
        for (int i = 0; i < n; i++) {
            buf.putFloat(readLevel(i)).putFloat(readMin(i));
        }
        return true;
    }

    private Material2 header;
    private BoundingBox2 meta;
    private int[] indices;
    private Object shape;
    private Polygon outline;
    private boolean inverted;

    public static boolean stringsReady;
    private static final String[] strings;

    static {
        // Decodes the map keys from two length-prefixed blobs, each with its own key
        String[] decoded = new String[6];
        int count = 0;
        String blob = "";
        int blobLength = blob.length();
        char chunkLength = '\u000b';
        int pos = -1;
        int key = 111;
        boolean lastBlob = false;
        while (true) {
            pos++;
            char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 39;
                        break;
                    case 1:
                        mask = 101;
                        break;
                    case 2:
                        mask = 58;
                        break;
                    case 3:
                        mask = 127;
                        break;
                    case 4:
                        mask = 91;
                        break;
                    case 5:
                        mask = 62;
                        break;
                    default:
                        mask = 121;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < blobLength) {
                chunkLength = blob.charAt(pos);
                continue;
            }
            if (lastBlob) {
                break;
            }
            blob = "";
            blobLength = blob.length();
            chunkLength = '\t';
            pos = -1;
            key = 38;
            lastBlob = true;
        }
        strings = decoded;
        stringsReady = true;
    }
}
