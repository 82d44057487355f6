package unnamed;

import geometry.Point3fExt;

import java.awt.Polygon;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

public class RasterZone implements Surface {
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
