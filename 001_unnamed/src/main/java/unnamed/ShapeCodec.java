/*
 * Converts a 3D point outline into a compact 2D description and offers polygon helpers that work
 * on 2D outlines. encode ear-clips the input, puts the vertices into clip order, projects them
 * onto the polygon's plane, and stores the outline, unit edge directions, edge lengths, 2D bounds
 * and, when the order changed, the index list. It writes these into either a big-endian byte blob
 * or a float array, plus an int offset table. The static get* readers use that offset table to
 * find each section again. The other helpers provide inside tests by ray casting, edge distances,
 * intersection through java.awt.geom.Area, a convexity check, a shoelace area and a scanline grid
 * fill.
 */
package unnamed;

import geometry.Point22;
import geometry.PointA;
import geometry.Vector2Ext;
import geometry.Vector3Ext;

import annotations.NonNull;

import java.awt.Polygon;
import java.awt.geom.Area;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;

public class ShapeCodec {
    /**
     * Matches the literal 10000f factor used when outline points are stored in a java.awt.Polygon
     * and read back in getX and getY.
     */
    public static final float SCALE = 10000f;

    public static final short KIND_NONE = 0;
    public static final short KIND_OUTER = 1;
    public static final short KIND_HOLE = 2;
    public static final short KIND_ARC = 3;
    public static final short KIND_LINE = 4;

    /**
     * Each public key is one slot of the decoded KEYS table, assigned at the end of the static
     * initializer.
     */
    public static final String KEY_GRID;
    public static final String KEY_BOUNDS;
    public static final String KEY_SHAPE;
    public static final String KEY_OUTLINE;
    public static final String KEY_COUNT;
    public static final String KEY_POLYGON;

    /**
     * Decoded strings in decode order; encode and rasterize use them as map keys by index.
     */
    private static final String[] KEYS;

    static {
        // Decodes the key table from two length-prefixed, XOR-masked blobs.
        String[] decoded = new String[18];
        int count = 0;
        // Each blob holds segments; the character just before each segment gives its length, and
        // the first segment's length is preset in segmentLength.
        String blob = "";
        int blobLength = "".length();
        int segmentLength = 5;
        int pos = -1;
        int key = 22;
        boolean secondBlob = false;
        while (true) {
            // pos points at the length character (or -1 at start), so the increment steps past it
            // to the segment's first character.
            pos++;
            char[] chars = blob.substring(pos, pos + segmentLength).toCharArray();
            for (int n = 0; n < chars.length; n++) {
                int mask;
                // The XOR mask for a character is the blob key XORed with one of seven constants,
                // chosen by the character's position within its segment modulo 7.
                switch (n % 7) {
                    case 0:
                        mask = 20;
                        break;
                    case 1:
                        mask = 118;
                        break;
                    case 2:
                        mask = 120;
                        break;
                    case 3:
                        mask = 115;
                        break;
                    case 4:
                        mask = 24;
                        break;
                    case 5:
                        mask = 112;
                        break;
                    default:
                        mask = 33;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
            }
            // Interning lets later code compare these keys with == as well as equals.
            decoded[count++] = new String(chars).intern();
            // pos now sits on the next length character; while it is inside the blob, that
            // character's code becomes the next segment length.
            if ((pos += segmentLength) < blobLength) {
                segmentLength = blob.charAt(pos);
                continue;
            }
            // After the second blob runs out, the loop ends; after the first, the state is reset
            // for the second blob with key 100 and a first segment of 9 characters.
            if (secondBlob) {
                break;
            }
            blob = "";
            blobLength = "".length();
            segmentLength = 9;
            pos = -1;
            key = 100;
            secondBlob = true;
        }
        KEYS = decoded;
        // The public aliases pick non-sequential slots, so the decode order of the segments
        // decides which string each alias receives.
        KEY_GRID = KEYS[16];
        KEY_BOUNDS = KEYS[11];
        KEY_SHAPE = KEYS[4];
        KEY_OUTLINE = KEYS[5];
        KEY_COUNT = KEYS[15];
        KEY_POLYGON = KEYS[7];
    }

    // ---- Encode ----
    // Packs the projected outline, edge directions, edge lengths, bounds and (when the
    // vertex order changed) the index list into either a byte blob or a float array.

    public static Map<String, Object> encode(@NonNull List<?> pts, boolean binary, boolean asPolygon) {
        int[] marker = PathGeometry.getMarker();
        double[] flat = Contour.toDoubleArray3(pts);
        if (flat == null)
        {
            return null;
        }
        // Each list entry is the index of an input vertex; fewer than three entries means no
        // triangle was found, and encode returns null.
        List idx = Contour.earClip(flat);
        int cnt = idx != null ? idx.size() : 0;
        if (cnt < 3)
        {
            return null;
        }

        // remap records whether the stored order differs from the input order; only then is the
        // index section written.
        boolean remap = false;

        double[] reordered = new double[3 * cnt];
        // Position w takes the coordinates of input vertex idx[w].
        for (int w = 0; w < cnt; w++)
        {
            int srcIdx = ((Integer) idx.get(w)).intValue();
            if (srcIdx != w)
            {
                remap = true;
            }
            reordered[3 * w] = flat[3 * srcIdx];
            reordered[3 * w + 1] = flat[3 * srcIdx + 1];
            reordered[3 * w + 2] = flat[3 * srcIdx + 2];
        }
        // Ear clipping can drop vertices, so a length change also forces the index section, even
        // when every kept index matches its position.
        if (cnt != pts.size())
        {
            remap = true;
        }

        // Build normal + transform using reordered array
        Vector3Ext normalFromCoords = PathGeometry.computeNormalFromCoords(reordered);
        if (normalFromCoords == null)
        {
            return null;
        }

        double[] BufferConsumer = new double[3];
        double[] slipBuffer = new double[3];
        double[] fromBuffer = new double[3];
        // Reordered vertices 0 and 1 set the frame: vertex 0 is the origin and the direction from
        // 0 to 1 is the u axis.
        Contour.readPoint3(reordered, 0, BufferConsumer);
        Contour.readPoint3(reordered, 1, slipBuffer);
        Contour.readPoint3(reordered, 2, fromBuffer);
        Projector projector = new Projector();
        projector.setOrigin(BufferConsumer);
        Vector3Ext computed = VectorMath.direction(BufferConsumer, slipBuffer);
        // The v axis is normal × u, so u, v and the normal form the plane frame used by projectU
        // and projectV.
        projector.setAxes(computed, VectorMath.cross(normalFromCoords, computed), false, false);

        // bounds, outline and edges in the projected plane
        BoundingBox2 bounds = new BoundingBox2();
        List outerLine = new ArrayList();
        List pFloats = new ArrayList();
        List pLens = new ArrayList();
        Pivot base = new Pivot();
        double prevU;
        double prevV;

        // Vertex 0 is handled before the loop so that each loop step has a previous projected
        // point for its edge.
        bounds.include(BufferConsumer);
        prevU = projector.projectU(BufferConsumer);
        prevV = projector.projectV(BufferConsumer);
        outerLine.add(new Point22(prevU, prevV));
        base.include(prevU, prevV);
        // prevU/prevV = LOCAL PROJECTED position of vertex
        for (int j = 0; j < cnt; j++)
        {
            // Step j reads vertex (j+1) % cnt, so the last step returns to vertex 0 and closes the
            // ring; for cnt = 4 the edges are 0→1, 1→2, 2→3 and 3→0.
            Contour.readPoint3(reordered, (j + 1) % cnt, BufferConsumer);
            bounds.include(BufferConsumer);
            double curU = projector.projectU(BufferConsumer);
            double curV = projector.projectV(BufferConsumer);
            // The wrap-around point is vertex 0, which was already added, so the outline keeps
            // exactly cnt points while there are cnt edges.
            if (j != cnt - 1)
            {
                outerLine.add(new Point22(curU, curV));
            }
            base.include(curU, curV);
            Vector2Ext edge = new Vector2Ext(curU - prevU, curV - prevV);
            double len = edge.length();
            // A zero-length edge is kept as a zero vector with length 0, so the direction and
            // length lists stay index-aligned with the outline.
            if (len != 0.0)
            {
                edge.normalize();
            }
            pFloats.add(edge);
            pLens.add(Double.valueOf(len));
            prevU = curU;
            prevV = curV;
        }

        Map result = new HashMap();
        // Offsets of the five sections: outline, directions, lengths, bounds and indices. They are
        // byte offsets in binary mode and float indices otherwise, and -1 marks a section that was
        // not written.
        int[] soupCount = new int[5];

        if (binary)
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            CountingDataOutput dos = new CountingDataOutput(bos);
            try
            {
                // The count goes through toBytes(float), so it takes four bytes and outline data
                // begins at byte offset 4.
                dos.write(toBytes(cnt));

                // In polygon mode the outline is not serialized; it is kept as integer Polygon
                // coordinates scaled by 10000, which keeps four decimal places, and getX/getY read
                // it back through their cache argument.
                if (asPolygon)
                {
                    soupCount[0] = -1;
                    Polygon poly = new Polygon();
                    Iterator it = outerLine.iterator();
                    while (it.hasNext())
                    {
                        Point22 pi = (Point22) it.next();
                        poly.addPoint((int) (10000f * pi.x), (int) (10000f * pi.y));
                    }

                    result.put(ShapeCodec.KEYS[8], poly);
                }
                else
                {
                    // Worked layout for cnt = 3 and no polygon: outline at 4, directions at 28,
                    // lengths at 52, bounds at 64 and indices at 80, since points and directions
                    // take 8 bytes each and lengths 4.
                    soupCount[0] = (int) dos.getByteCount();
                    Iterator it = outerLine.iterator();
                    while (it.hasNext())
                    {
                        Point22 pi = (Point22) it.next();
                        dos.write(toBytes((float) pi.x));
                        dos.write(toBytes((float) pi.y));
                    }

                }
                soupCount[1] = (int) dos.getByteCount();
                Iterator it = pFloats.iterator();

                while (it.hasNext())
                {
                    Vector2Ext e = (Vector2Ext) it.next();
                    dos.write(toBytes((float) e.x));
                    dos.write(toBytes((float) e.y));
                }

                soupCount[2] = (int) dos.getByteCount();
                Iterator lenIt = pLens.iterator();
                while (lenIt.hasNext())
                {
                    float l = (float) ((Double) lenIt.next()).doubleValue();
                    dos.write(toBytes(l));
                }

                soupCount[3] = (int) dos.getByteCount();
                // The bounds are written as min x, min y, max x, max y; getFourthX through
                // getFourthW read them back in that order.
                Point22 bc = base.getMin();
                Point22 tc = base.getMax();
                // wrapException returns the exception unchanged, so a failure here ends up in the
                // outer catch, like any other write failure.
                try
                {
                    dos.write(toBytes(bc.floatX()));
                    dos.write(toBytes(bc.floatY()));
                    dos.write(toBytes(tc.floatX()));
                    dos.write(toBytes(tc.floatY()));
                }
                catch (Exception ex)
                {
                    throw wrapException(ex);
                }
                // Indices are stored as floats (a count followed by the entries), which is exact
                // for values up to 2^24.
                if (remap)
                {
                    soupCount[4] = (int) dos.getByteCount();
                    dos.write(toBytes(idx.size()));
                    Iterator iIt = idx.iterator();
                    while (iIt.hasNext())
                    {
                        int iVal = ((Integer) iIt.next()).intValue();
                        dos.write(toBytes(iVal));
                    }
                }
                else
                {
                    soupCount[4] = -1;
                }
            }
            catch (Exception e)
            {
                // A write failure is logged at debug level only; the blob below then holds
                // whatever bytes were written before the failure.
                Log.Logs.debug(Log.stackTrace(e));
            }
            byte[] blob = bos.toByteArray();
            result.put(ShapeCodec.KEYS[0], blob);
        }
        else
        {
            // Float mode uses array indices as offsets: slot 0 holds the count, and the outline
            // starts at 1.
            int offset = 0;
            int pointFloats = !asPolygon ? 2 * cnt : 0;
            // The slots are the count, outline (2*cnt unless polygon mode), directions (2*cnt),
            // lengths (cnt) and bounds (4). For cnt = 4 without polygon mode this is 1+8+8+4+4 =
            // 25, then one more makes 26.
            int floatCount = 1 + pointFloats + 2 * cnt + cnt + 4;
            floatCount++;
            if (remap)
            {
                floatCount += 1 + cnt;
            }
            float[] floats = new float[floatCount];
            floats[offset++] = cnt;
            if (asPolygon)
            {
                soupCount[0] = -1;
                Polygon poly = new Polygon();
                Iterator it = outerLine.iterator();
                while (it.hasNext())
                {
                    Point22 pi = (Point22) it.next();
                    poly.addPoint((int) (10000f * pi.x), (int) (10000f * pi.y));
                }

                // Float mode stores this Polygon under KEYS[7]; binary mode uses KEYS[8].
                result.put(ShapeCodec.KEYS[7], poly);
            }
            else
            {
                soupCount[0] = 1;
                Iterator it = outerLine.iterator();
                while (it.hasNext())
                {
                    Point22 pi = (Point22) it.next();
                    floats[offset++] = (float) pi.x;
                    floats[offset++] = (float) pi.y;
                }

            }
            // soupCount[1] follows directly after the last written value, so polygon mode moves
            // the directions down to index 1.
            soupCount[1] = offset;
            Iterator it = pFloats.iterator();

            while (it.hasNext())
            {
                Vector2Ext e = (Vector2Ext) it.next();
                floats[offset++] = (float) e.x;
                floats[offset++] = (float) e.y;
            }

            soupCount[2] = offset;
            for (Iterator iterator = pLens.iterator(); iterator.hasNext();)
            {
                double l = ((Double) iterator.next()).doubleValue();
                floats[offset++] = (float) l;
            }

            soupCount[3] = offset;
            Point22 bc = base.getMin();
            Point22 tc = base.getMax();

            floats[offset++] = bc.floatX();
            floats[offset++] = bc.floatY();
            floats[offset++] = tc.floatX();
            floats[offset++] = tc.floatY();
            // The map keeps a reference to the array, so the index section written after this line
            // is still part of the stored array.
            result.put(ShapeCodec.KEYS[2], floats);
            if (remap)
            {
                soupCount[4] = offset;
                floats[offset++] = idx.size();
                Iterator iIt = idx.iterator();
                while (iIt.hasNext())
                {
                    int iVal = ((Integer) iIt.next()).intValue();
                    floats[offset++] = iVal;
                }

            }
            else
            {
                soupCount[4] = -1;
            }
        }
        // The projector and the 3D bounds are returned so that callers can map between the plane
        // and 3D space.
        result.put(KEYS[10], projector);
        result.put(KEYS[14], bounds);
        result.put(KEYS[9], soupCount);
        return result;
    }

    /**
     * Reads four big-endian bytes as IEEE float bits; the first byte needs no mask because it is
     * shifted into the top eight bits.
     */
    private static float readFloat(byte[] buf, int off)
    {
        return Float.intBitsToFloat(buf[off] << 24 | (buf[off + 1] & 0xFF) << 16
                | (buf[off + 2] & 0xFF) << 8 | buf[off + 3] & 0xFF);
    }

    /**
     * Writes the float's bits most significant byte first, which is the order readFloat expects.
     */
    private static byte[] toBytes(float f)
    {
        int bits = Float.floatToIntBits(f);
        return new byte[]{(byte) (bits >> 24), (byte) (bits >> 16), (byte) (bits >> 8), (byte) bits};
    }

    /**
     * Both encodings store the vertex count as the first float, at byte 0 or array index 0.
     */
    public static int readCount(Object sh, boolean binary)
    {
        return binary ? (int) readFloat((byte[]) sh, 0) : (int) ((float[]) sh)[0];
    }

    /**
     * i is an outline vertex index; soup is the offset table from encode, and a non-null Polygon
     * cache takes priority over the stored data.
     */
    public static float getX(int i, Object sh, int[] soup, boolean binary, Polygon cache)
    {
        if (cache != null)
        {
            // Dividing by 10000 undoes the scaling used in encode; the value was truncated, so it
            // is exact only to 1/10000.
            return cache.xpoints[i] / 10000f;
        }
        return binary ? readFloat((byte[]) sh, soup[0] + i * 8) : ((float[]) sh)[soup[0] + i * 2];
    }

    public static float getY(int i, Object sh, int[] soup, boolean binary, Polygon cache)
    {
        if (cache != null)
        {
            return cache.ypoints[i] / 10000f;
        }
        return binary ? readFloat((byte[]) sh, soup[0] + i * 8 + 4) : ((float[]) sh)[soup[0] + i * 2 + 1];
    }

    /**
     * Reads the unit edge direction that starts at vertex i (edge i→i+1), 8 bytes or 2 floats per
     * edge.
     */
    public static float getSecondX(int i, Object sh, int[] soup, boolean binary)
    {
        return binary ? readFloat((byte[]) sh, soup[1] + i * 8) : ((float[]) sh)[soup[1] + i * 2];
    }

    public static float getSecondY(int i, Object sh, int[] soup, boolean binary)
    {
        return binary ? readFloat((byte[]) sh, soup[1] + i * 8 + 4) : ((float[]) sh)[soup[1] + i * 2 + 1];
    }

    /**
     * Reads the length of edge i, 4 bytes or 1 float per edge.
     */
    public static float getThirdValue(int i, Object sh, int[] soup, boolean binary)
    {
        return binary ? readFloat((byte[]) sh, soup[2] + i * 4) : ((float[]) sh)[soup[2] + i];
    }

    /**
     * The four bounds values come from soup[3] at fixed steps: 0, 4, 8 and 12 bytes, or 0 to 3
     * floats.
     */
    public static float getFourthX(Object sh, int[] soup, boolean binary)
    {
        return binary ? readFloat((byte[]) sh, soup[3]) : ((float[]) sh)[soup[3]];
    }

    public static float getFourthY(Object sh, int[] soup, boolean binary)
    {
        return binary ? readFloat((byte[]) sh, soup[3] + 4) : ((float[]) sh)[soup[3] + 1];
    }

    public static float getFourthZ(Object sh, int[] soup, boolean binary)
    {
        return binary ? readFloat((byte[]) sh, soup[3] + 8) : ((float[]) sh)[soup[3] + 2];
    }

    public static float getFourthW(Object sh, int[] soup, boolean binary)
    {
        return binary ? readFloat((byte[]) sh, soup[3] + 12) : ((float[]) sh)[soup[3] + 3];
    }

    /**
     * Returns the vertex order used by encode. Without an index section this is the identity
     * 0..count-1, or null when the count is not positive.
     */
    public static List<Integer> getIndices(Object sh, int[] soup, boolean binary)
    {
        int[] marker = PathGeometry.getMarker();
        List r;
        int i;
        int count;
        // A -1 index offset means encode found no reordering, so the identity list is rebuilt from
        // the stored count.
        if (soup[4] == -1)
        {
            count = readCount(sh, binary);
            if (count <= 0)
            {
                return null;
            }
            r = new ArrayList();
            for (i = 0; i < count; i++)
            {
                r.add(Integer.valueOf(i));
            }

            return r;
        }
        // The stored index count is read separately from the vertex count at offset 0, because ear
        // clipping may have kept fewer vertices than the input had.
        count = binary ? (int) readFloat((byte[]) sh, soup[4]) : (int) ((float[]) sh)[soup[4]];
        r = new ArrayList();
        for (i = 0; i < count; i++)
        {
            r.add(Integer.valueOf(binary ? (int) readFloat((byte[]) sh, soup[4] + 4 + 4 * i)
                    : (int) ((float[]) sh)[soup[4] + 1 + i]));
        }

        return r;
    }

    // ---- Inside test (ray casting, 2D only) ----

    private static boolean isInside(double px, double py, List<Point22> line,
                                    List<Vector2Ext> pFloats, List<Double> pLens,
                                    Pivot bb, double scale)
    {
        int[] soup = PathGeometry.getMarker();

        // Ray-casting test: the point is inside when an odd number of edges cross a ray from it.
        // Fewer than three points always count as outside.
        if (line.size() < 3) return false;

        // The bounding box is optional; when given, it rejects far points before any edge is
        // tested.
        if (bb != null && !bb.contains(px, py)) return false;
        Point22 xProj = new Point22();
        Point22 start = new Point22();
        int crossings = 0;
        // The ray runs along +x; each edge is tested with its precomputed direction and length,
        // and scale is passed to the segment test as its tolerance.
        Vector2Ext dirE = new Vector2Ext(1.0, 0.0);
        for (int nc = 0; nc < line.size(); nc++) {
            boolean a = SegmentMath.rayCrossesSegment(px, py, dirE, line.get(nc),
                    line.get((nc + 1) % line.size()), pFloats.get(nc),
                    pLens.get(nc).doubleValue(), false, scale);
            if (a) {
                crossings++;
            }
        }

        // An even count, including zero, means outside: a point left of a simple ring crosses it
        // twice, once going in and once going out.
        return crossings % 2 != 0;
    }

    /**
     * Returns 0 for a point inside the ring, the distance to the nearest edge otherwise, and
     * infinity for a null or empty ring.
     */
    public static double distanceToPolygon(double px, double py, List<Point22> line, double tolerance) {
        double sq = minDistanceToEdges(px, py, line, tolerance);
        return Math.sqrt(sq);
    }

    // ---- Squared distance to the polygon, building edge directions and lengths first ----
    private static double minDistanceToEdges(double px, double py, List<Point22> line, double tolerance) {
        int[] soup = PathGeometry.getMarker();

        // Builds the same per-edge data as encode (unit direction and length, with zero-length
        // edges kept as zero vectors) from a plain 2D ring.
        if (line == null)
            return Double.POSITIVE_INFINITY;
        List pFloats = new ArrayList();
        List pLens = new ArrayList();
        Pivot bb = new Pivot();
        // The bounding box of the ring is passed on for the early reject in isInside.
        bb.includeAll(line);
        for (int nc = 0; nc < line.size(); nc++) {
            Point22 pi = line.get(nc);
            Point22 pj = line.get((nc + 1) % line.size());
            Vector2Ext edge = new Vector2Ext(pj.x - pi.x, pj.y - pi.y);
            double len = edge.length();
            boolean a = len != 0.0;
            if (a)
                edge.normalize();

            pFloats.add(edge);
            pLens.add(Double.valueOf(len));
        }

        return minEdgeDistance(px, py, line, pFloats, pLens, bb, tolerance);
    }

    /**
     * Takes caller-supplied edge data, which must be index-aligned with line; entry i describes
     * the edge from point i to point i+1.
     */
    @Deprecated
    public static double edgeDistance(double px, double py, List<Point22> line,
                                      List<Vector2Ext> pFloats, List<Double> pLens, Pivot bb, double tolerance) {
        double bb2 = minEdgeDistance(px, py, line, pFloats, pLens, bb, tolerance);
        return Math.sqrt(bb2);
    }

    // Squared distance to the nearest edge; 0 when the point is inside.
    @Deprecated
    private static double minEdgeDistance(double px, double py, List<Point22> line,
                                          List<Vector2Ext> pFloats, List<Double> pLens, Pivot bb, double tolerance) {
        int[] soup = PathGeometry.getMarker();

        // An empty or missing ring, direction list or length list makes the distance infinite
        // rather than zero.
        if (line == null || line.size() == 0)
            return Double.POSITIVE_INFINITY;
        if (pFloats == null || pFloats.size() == 0)
            return Double.POSITIVE_INFINITY;
        if (pLens == null || pLens.size() == 0)
            return Double.POSITIVE_INFINITY;

        // An inside point gets distance zero, so the edge loop measures only points outside the
        // ring.
        if (ShapeCodec.isInside(px, py, line, pFloats, pLens, bb, tolerance)) {
            return 0.0;
        }

        double minDist = Double.POSITIVE_INFINITY;
        for (int nc = 0; nc < line.size(); nc++)
        {
            Point22 p0 = line.get(nc);
            Point22 p1 = line.get((nc + 1) % line.size());
            // The 2D points are passed with z = 0, so the 3D squared segment distance equals the
            // planar one.
            double dist = SegmentMath.segmentDistanceSquared(px, py, 0.0, p0.x, p0.y, 0.0, p1.x, p1.y, 0.0);
            if (dist < minDist)
            {
                minDist = dist;
            }
        }

        return minDist;
    }

    // ---- Intersection test ----

    @Deprecated
    public static boolean intersects(List<?> pts, List<?> lines) {
        int[] soup = PathGeometry.getMarker();

        // A null reader for either collection also gives false.
        BiPredicate readerA = CollectionUtil.coordinateReader(pts);
        if (readerA == null)
        {
            return false;
        }
        BiPredicate readerB = CollectionUtil.coordinateReader(lines);
        if (readerB == null)
        {
            return false;
        }
        double[] tmp = new double[3];
        Polygon pa = new Polygon();
        for (Iterator it = pts.iterator(); it.hasNext();) {
            if (!readerA.test(it.next(), tmp)) {
                return false;
            }
            // Coordinates are scaled by 1000 and truncated to ints before use, so overlaps smaller
            // than 0.001 units can be lost; z is ignored.
            pa.addPoint((int) (1000.0 * tmp[0]), (int) (1000.0 * tmp[1]));
        }
        Polygon pb = new Polygon();
        for (Iterator it = lines.iterator(); it.hasNext();) {
            if (!readerB.test(it.next(), tmp)) return false;
            pb.addPoint((int) (1000.0 * tmp[0]), (int) (1000.0 * tmp[1]));
        }
        // Area works on the filled polygon regions, so the result is true when the interiors
        // overlap, including when one lies fully inside the other.
        Area aa = new Area(pa);
        aa.intersect(new Area(pb));
        return !aa.isEmpty();
    }

    /**
     * A ring counts as convex when all its non-zero turns have the same sign. Collinear turns and
     * repeated points are ignored, and an empty list or one with no non-zero edge gives false.
     */
    public static boolean isConvex(List<Point22> polygon2D) {
        int[] soup = PathGeometry.getMarker();

        if (polygon2D.size() == 0) {
            return false;
        }
        List edges = new ArrayList();
        int nonZeroIdx = -1;
        for (int nc = 0; nc < polygon2D.size(); nc++) {
            Point22 pi = polygon2D.get(nc);
            Point22 pj = polygon2D.get((nc + 1) % polygon2D.size());
            // Edges are unit vectors, so the z of each cross product is the sine of the turn angle
            // between consecutive edges.
            Vector3Ext edge = new Vector3Ext(pj.x - pi.x, pj.y - pi.y, 0.0);
            if (edge.length() != 0.0) {
                edge.normalize();
                if (nonZeroIdx == -1) nonZeroIdx = nc;
            }
            edges.add(edge);
        }
        if (nonZeroIdx == -1) return false;
        // The sign of the first non-zero turn is kept, and any later turn of the opposite sign
        // returns false. For the square (0,0),(1,0),(1,1),(0,1) every turn is +1, so the result is
        // true.
        int lastCross = 0;
        for (int nc = 0; nc < edges.size(); nc++) {
            Vector3Ext n0 = (Vector3Ext) edges.get(nc);
            Vector3Ext n1 = (Vector3Ext) edges.get((nc + 1) % edges.size());
            double cross = VectorMath.cross(n0, n1).z;
            // Turns with a zero cross product, from straight runs or zero-length edges, do not
            // affect the result.
            if (cross != 0.0)
            {
                if (lastCross == 0) {
                    lastCross = (cross > 0.0) ? 1 : -1;
                }
                else if (cross * lastCross < 0.0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Shoelace area in trapezoid form. For the unit square (0,0),(1,0),(1,1),(0,1) the terms are
     * 0, 0, -2 and 0, giving |−2/2| = 1. The list must not be empty, because the first prev is its
     * last point.
     */
    public static double polygonArea(List<Point22> polygon2D) {
        double sum = 0;
        int[] soup = PathGeometry.getMarker();
        int last = polygon2D.size() - 1;
        Point22 prev = polygon2D.get(last);
        for (Iterator it = polygon2D.iterator(); it.hasNext();)
        {
            Point22 pi = (Point22) it.next();
            // Each term is twice the signed trapezoid area under the edge from prev to pi; the
            // sign depends on winding, so abs makes the result independent of orientation.
            sum += (prev.x + pi.x) * (prev.y - pi.y);
            prev = pi;
        }
        return Math.abs(sum / 2.0);
    }

    // ---- Rasterize (scanline fill from the first inside cell) ----
    // Returns a Map describing the cell grid, or null.

    public static Map<String, Object> rasterize(List<Point22> polygon2D, double cellSize) {
        int[] soup = PathGeometry.getMarker();

        // Null, empty and rings with fewer than three points give null, as does an invalid
        // bounding box.
        if (CollectionUtil.isEmpty((Collection) polygon2D) || polygon2D.size() < 3) return null;

        Pivot bb = new Pivot();
        bb.includeAll(polygon2D);

        if (!Pivot.isValid(bb))
        {
            return null;
        }

        // The winding is judged from the first turn: v0 is the first point, v1 is the first later
        // point more than EPSILON from v0, and v2 is the first point after v1 more than EPSILON
        // from v1.
        List ring = polygon2D;
        int k = ring.size();
        Point22 v0 = (Point22) ring.get(0);
        Point22 v1 = null;
        int j = 1;
        for (; j < k; j++) {
            Point22 pi = (Point22) ring.get(j);
            if (VectorMath.distance((PointA) v0, (PointA) pi) > Tolerances.EPSILON)
            {
                v1 = pi;
                break;
            }
        }
        if (v1 == null) {
            return null;
        }

        Point22 v2 = null;
        for (int nc2 = j + 1; nc2 < k; nc2++) {
            Point22 pi2 = (Point22) ring.get(nc2);
            if (VectorMath.distance((PointA) v1, (PointA) pi2) > Tolerances.EPSILON)
            {
                v2 = pi2;
                break;
            }
        }
        if (v2 == null) {
            return null;
        }
        Vector3Ext e01 = new Vector3Ext(v1.x - v0.x, v1.y - v0.y, 0.0);
        Vector3Ext e12 = new Vector3Ext(v2.x - v1.x, v2.y - v1.y, 0.0);
        Vector3Ext cross = VectorMath.cross(e01, e12);
        // A positive z means the first turn goes counter-clockwise, so the ring is reversed and
        // the first turn becomes clockwise.
        if (cross.z > 0.0)
        {
            List rev = new ArrayList();
            for (int nc2 = ring.size() - 1; nc2 >= 0; nc2--)
            {
                rev.add(ring.get(nc2));
            }

            ring = rev;
        }

        // For each edge, ex0/ey0 hold its end point and dex/dey its direction; isInsideAllEdges
        // tests every sample against these arrays.
        double[] ex0 = new double[k];
        double[] ey0 = new double[k];
        double[] dex = new double[k];
        double[] dey = new double[k];
        for (int nc2 = 0; nc2 < k; nc2++) {
            Point22 pa = (Point22) ring.get(nc2);
            Point22 pb = (Point22) ring.get((nc2 + 1) % k);
            ex0[nc2] = pb.x;
            ey0[nc2] = pb.y;
            dex[nc2] = pb.x - pa.x;
            dey[nc2] = pb.y - pa.y;
        }
        // Growing the box by 2*cellSize leaves a margin of outside samples around the ring.
        bb.expand(2.0 * cellSize);
        Point22 origin = bb.getMin();
        // For example, a width of 14 with cellSize 1 gives 15 columns. Samples lie at origin +
        // index*cellSize, so they are grid corners, not cell centres.
        int cols = (int) (bb.getWidth() / cellSize) + 1;
        int rows = (int) (bb.getHeight() / cellSize) + 1;
        boolean[] grid = new boolean[cols * rows];
        double ox = origin.x;
        double oy = origin.y;
        int cx = -1;
        int cy = -1;
        // Row-major search for the first inside sample. Finding none returns null, for example
        // when cellSize is larger than the ring.
        for (int nc = 0; nc < rows; nc++) {
            double py = oy + nc * cellSize;
            boolean a = false;
            for (int col = 0; col < cols; col++) {
                double px = ox + col * cellSize;
                if (isInsideAllEdges(px, py, ex0, ey0, dex, dey)) {
                    cx = col;
                    cy = nc;
                    a = true;
                    break;
                }
            }
            if (a)
            {
                break;
            }
        }
        if (cx == -1 || cy == -1)
        {
            return null;
        }

        grid[cy * cols + cx] = true;
        int gx = cx;
        int gy = cy;
        // The fill goes one row at a time from the first inside row, starting each row near the
        // middle of the run filled in the row above.
        while (gy < rows) {
            double py = oy + gy * cellSize;
            int anchor = -1;
            boolean a = false;
            if (isInsideAllEdges(ox + gx * cellSize, py, ex0, ey0, dex, dey)) {
                anchor = gx;
                a = true;
            }
            // When the start column is outside, columns at growing distances are checked, right
            // before left, until both directions leave the grid.
            for (int nc = 1; !a; nc++) {
                if (gx + nc >= cols && gx - nc < 0) {
                    a = true;
                    break;
                }
                for (int c2 : new int[]{gx + nc, gx - nc}) {
                    if (c2 >= 0 && c2 < cols && isInsideAllEdges(ox + c2 * cellSize, py, ex0, ey0, dex, dey))
                    {
                        anchor = c2;
                        a = true;
                        break;
                    }
                }
                if (a) {
                    break;
                }
            }
            // The fill stops at the first row with no inside sample, so rows beyond a gap stay
            // empty.
            if (anchor == -1) {
                break;
            }
            grid[gy * cols + anchor] = true;
            int right = anchor;
            // The run grows right and then left from the anchor until a sample fails, so each row
            // holds one contiguous run around the anchor.
            for (int scanX = anchor + 1; scanX < cols; scanX++) {
                if (!isInsideAllEdges(ox + scanX * cellSize, py, ex0, ey0, dex, dey)) {
                    break;
                }
                grid[gy * cols + scanX] = true;
                right = scanX;
            }
            int left = anchor;
            for (int scanX = anchor - 1; scanX >= 0; scanX--) {
                if (!isInsideAllEdges(ox + scanX * cellSize, py, ex0, ey0, dex, dey)) {
                    break;
                }
                grid[gy * cols + scanX] = true;
                left = scanX;
            }
            // The midpoint of this row's run becomes the start column for the next row; for a run
            // from 3 to 8, the next row starts at column 5.
            gx = (int) (0.5 * (left + right));
            gy++;
        }

        // grid description as a Map
        Map result = new HashMap();
        // The result holds the cell size, column and row counts, the origin x and y, and the grid
        // array, indexed row*cols + col.
        String[] keys = ShapeCodec.KEYS;
        result.put(keys[12], Double.valueOf(cellSize));
        result.put(keys[17], Integer.valueOf(cols));
        result.put(keys[6], Integer.valueOf(rows));
        result.put(keys[13], Double.valueOf(ox));
        result.put(keys[3], Double.valueOf(oy));
        result.put(keys[1], grid);
        return result;
    }

    // True if the point lies on the inner side of every edge.
    private static boolean isInsideAllEdges(double px, double py,
                                            double[] ax, double[] ay, double[] dx, double[] dy) {
        int[] soup = PathGeometry.getMarker();

        // This is a one-sided test against every edge, so for a convex ring it matches the
        // interior. A point exactly on an edge gives 0 and counts as inside.
        int n = ax.length;
        for (int e = 0; e < n; e++) {
            // The expression is the negated cross product of the edge direction with (p − edge
            // end). It is negative when the point lies left of the edge, which is the outer side
            // of a clockwise ring.
            if ((px - ax[e]) * dy[e] - (py - ay[e]) * dx[e] < 0.0)
                return false;
        }

        return true;
    }

    /**
     * Returns the given exception as it is, so the caller throws the original exception.
     */
    private static Exception wrapException(Exception ex) {
        return ex;
    }
}
