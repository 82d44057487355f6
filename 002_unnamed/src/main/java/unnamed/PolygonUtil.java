/*
 * Encodes a planar 3D polygon into a flat float array or byte buffer and reads values back from
 * it, and also measures and tests polygons in 2D. encode projects the polygon into its own plane
 * and lays out, in order, a vertex count, an optional 2D outline (or an AWT Polygon held beside
 * the data), unit side directions, side lengths, 2D min/max bounds and an optional vertex index
 * block, recording where each block starts in an offsets array. The get and read methods locate
 * values through those offsets, so callers must pass the offsets and the binaryArray flag used at
 * encode time. The other methods test containment by counting ray crossings, compute distance,
 * convexity and area, and mark the grid cells that lie inside a polygon.
 */
package unnamed;

import annotations.NonNull;

import geometry.Point22;
import geometry.Vector2dExt;
import geometry.Vector3dExt;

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

/**
 * 
 * Utility methods for encoding planar polygons and testing points against them.
 * 
 *
 */
public class PolygonUtil
{
    /**
     * Projected coordinates are multiplied by this and truncated to int when stored in an AWT
     * Polygon, and divided by it when read back, so about four decimal places survive: u = 1.23456
     * becomes 12345 and reads back as 1.2345.
     */
    public static final float SCALE = 10000;
    
    public static final short TYPE_0 = 0;
    public static final short TYPE_1 = 1;
    public static final short TYPE_2 = 2;
    public static final short TYPE_3 = 3;
    public static final short TYPE_4 = 4;

    /**
     * Assigned from KEYS in the static block below; encode and computeLabelPoint also index KEYS
     * directly for other map keys.
     */
    public static final String KEY_4;
    public static final String KEY_1;
    public static final String KEY_3;
    public static final String KEY_12;
    public static final String KEY_15;
    public static final String KEY_POLYGON;
    /**
     * Filled once at class initialization with the 18 strings decoded below, each interned.
     */
    private static final String[] KEYS;
    
    static
    {
        // n is the length of the next chunk, j sits one position before it, key is the key for the
        // current source string, and second marks that the second source is being read.
        String[] array = new String[18];
        int index = 0;
        String string = "";
        int length = string.length();
        int n = 10;
        int j = -1;
        int key = 117;
        boolean second = false;

        while (true)
        {
            // j is incremented before j + n is evaluated, so the chunk is the n characters that
            // start right after the cursor; with j = -1 and n = 10 this takes characters 0 to 9.
            char[] ch = string.substring(++j, j + n).toCharArray();
            int i = 0;

            // Each chunk is masked with the key and a repeating table of seven values
            do
            {
                int k;
                // The mask for each character depends on its position modulo 7, so the eighth
                // character of a chunk uses the same table value as the first.
                switch (i % 7)
                {
                    case 0:
                        k = 112;
                        break;
                    case 1:
                        k = 12;
                        break;
                    case 2:
                        k = 26;
                        break;
                    case 3:
                        k = 117;
                        break;
                    case 4:
                        k = 63;
                        break;
                    case 5:
                        k = 93;
                        break;
                    default:
                        k = 81;
                        break;

                }
                // XOR with key ^ k; applying the same value a second time restores the original
                // character.
                ch[i] = (char) (ch[i] ^ (key ^ k));
                i++;
            }
            while (i < ch.length);

            array[index++] = new String(ch).intern();
            // j now points at the character just after the chunk, whose char code gives the length
            // of the following chunk; the next ++j steps past it.
            j += n;

            if (j < length)
            {
                n = string.charAt(j);
                continue;
            }

            // Once the first source string runs out, decoding switches to a second source with its
            // own starting chunk length and key, and it stops when that one runs out as well.
            if (second)
            {
                break;
            }

            string = "";
            length = string.length();
            n = 9;
            j = -1;
            key = 16;
            second = true;
        }

        KEYS = array;
        KEY_12 = KEYS[12];
        KEY_1 = KEYS[1];
        KEY_3 = KEYS[3];
        KEY_15 = KEYS[15];
        KEY_POLYGON = KEYS[5];
        KEY_4 = KEYS[4];
    }

    /**
     * Encode a polygon into a compact representation using conventional Java objects.
     * Includes the 2D projection, the bounds and the direction and length of each side.
     * 
     * @param coordinates The polygon's vertices (required)
     * @param binaryArray Whether to make a byte array instead of a typed array
     * @param withPolygon Whether to include an AWT polygon for very fast searches
     * @return A map with the encoded information, or null if the polygon cannot be encoded
     */
    public static Map<String, Object> encode(final @NonNull List<?> coordinates, boolean binaryArray, boolean withPolygon)
    	
    {
    	// Checked exceptions from the helper calls below are rethrown as unchecked exceptions
    	// through unwrapException.
    	Counter2[] counters = PolygonUtil2.getScratch();
    	
        // Turns the input into a flat x, y, z array of doubles; a null result means the input
        // cannot be encoded, and null is returned.
        double[] vertices = CoordArrays.toCoordinates(coordinates);

        if (vertices == null)
        {
            return null;
        }

        List <Integer> indices;
        int count;
        try
        {
        	// The index list picks the vertices to keep; fewer than three kept vertices cannot
        	// form a polygon, so null is returned.
        	indices = CoordArrays.toIndexList(vertices);
        	count = indices != null ? indices.size() : 0;
        	
        	if (count < 3)
        	{        		
        		return null;
        	}
        }
        catch (Exception ex)
        {
        	throw unwrapException(ex);
        }
        
        // Gathers the kept vertices into a packed array, three doubles each, in the order the
        // index list gives.
        double[] remapped = new double[count * 3];
        boolean repack = false;
        
        for (int i = 0; i < count; i++)
        {
            int target = indices.get(i);
            
            // Repacking is needed when the kept vertices do not map one to one onto the input: for
            // indices [0, 1, 3, 4] the entry at position 2 is 3, so the index block is written out
            // and getIndexList can map positions back to input vertices.
            if (target != i)
            {
                repack = true;
            }

            remapped[i * 3] = vertices[target * 3];
            remapped[i * 3 + 1] = vertices[target * 3 + 1];
            remapped[i * 3 + 2] = vertices[target * 3 + 2];
        }

        if (count != coordinates.size())
        {
            repack = true;
        }

        Vector3dExt normal;
        
        try
        {
        	// The plane normal is computed from the packed vertices; without a normal no
        	// projection frame can be built and null is returned.
        	normal = PolygonUtil2.computeNormalFromCoords(remapped);
        	
        	if (normal == null)
        	{        		
        		return null;
        	}
        }
        catch (Exception ex)
        {
        	throw unwrapException(ex);
        }
        
        // The 2D frame has its origin at vertex 0, its first axis along the direction from vertex
        // 0 to vertex 1, and its second axis from normal crossed with that first axis, so both
        // axes lie in the polygon's plane.
        double[] o = new double[3];
        double[] p1 = new double[3];
        double[] p2 = new double[3];
        CoordArrays.getPoint(remapped, 0, o);
        CoordArrays.getPoint(remapped, 1, p1);
        CoordArrays.getPoint(remapped, 2, p2);
        Material2 projection = new Material2();
        projection.setOrigin(o);

        Vector3dExt x = Geometry2.direction(o, p1);
        Vector3dExt y = Geometry2.crossProduct(normal, x);
        projection.setFrame(x, y, false, false);

        // bounds collects the 3D extent and extent the 2D extent of the projected points; the
        // three lists hold one entry per vertex or per side.
        BoundingBox2 bounds = new BoundingBox2();
        List<Point22> boundary = new ArrayList<Point22>();
        List<Vector2dExt> normals = new ArrayList<Vector2dExt>();
        List<Double> lengths = new ArrayList<Double>();
        Bounds extent = new Bounds();

        // current starts as the same array object as o and is refilled in place with each
        // following vertex.
        double[] current = o;
        bounds.addPoint(current);
        double u0 = projection.projectU(current);
        double v0 = projection.projectV(current);

        boundary.add(new Point22(u0, v0));
        extent.include(u0, v0);

        // Side i runs from vertex i to vertex (i + 1) % count, so the last pass closes the outline
        // back to vertex 0.
        for (int i = 0; i < count; i++)
        {
        	try
        	{
	            CoordArrays.getPoint(remapped, (i + 1) % count, current);
	            bounds.addPoint(current);
	            
	            double u1 = projection.projectU(current);
	            double v1 = projection.projectV(current);
	
	            // On the last pass the point read is vertex 0 again, which is already in boundary,
	            // so boundary ends up holding exactly count points.
	            if (i != count - 1)
	            {
	                boundary.add(new Point22(u1, v1));
	            }
	
	            extent.include(u1, v1);
	
	            Vector2dExt side = new Vector2dExt(u1 - u0, v1 - v0);
	            double length = side.length();
	
	            // A zero-length side keeps its zero vector and a length of 0 rather than being
	            // normalized.
	            if (length != 0)
	            {            	
	                side.normalize();
	            }
	            
	            normals.add(side);
	            lengths.add(length);
	
	            u0 = u1;
	            v0 = v1;
        	}
            catch (Exception ex)
            {
            	throw unwrapException(ex);
            }
        }

        Map<String, Object> map = new HashMap<String, Object>();
        // Block starts: [0] outline (-1 when an AWT Polygon is used instead), [1] side directions,
        // [2] side lengths, [3] min/max bounds, [4] index block (-1 when not repacked); they are
        // byte offsets in the binary form and element indices in the float form.
        int[] offsets = new int[5];
        
        if (binaryArray)
        {
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            final ExportWriter writer = new ExportWriter(baos);
            
            try
            {
                // Each value, the count and the indices included, is written as a 4-byte
                // big-endian float, which is why the readers step through the buffer four bytes
                // per value.
                writer.write(floatToBytes(count));

				// With an AWT Polygon the outline is kept as scaled integer points in that polygon
				// and not written to the buffer.
				if (withPolygon)
				{
				    offsets[0] = -1;
				    Polygon polygon = new Polygon();
				
				    for (Point22 point : boundary)
				    {
				        polygon.addPoint((int) (point.x * SCALE), (int) (point.y * SCALE));
				    }
				
				    map.put(KEYS[0], polygon);
				}				
				else
				{
				    offsets[0] = (int) writer.position();
					
				    for (Point22 point : boundary)
					{
						writer.write(floatToBytes((float) point.x));
						writer.write(floatToBytes((float) point.y));
					}
				}

				offsets[1] = (int) writer.position();
				
			    for (Vector2dExt normal2d : normals)
			    {
			        writer.write(floatToBytes((float) normal2d.x));
			        writer.write(floatToBytes((float) normal2d.y));
			    }
			
			    offsets[2] = (int) writer.position();
			    for (double sideLength : lengths)
			    {
			        writer.write(floatToBytes((float) sideLength));
			    }
			
			    offsets[3] = (int) writer.position();
			    Point22 min = extent.getMin();
			    Point22 max = extent.getMax();
			    writer.write(floatToBytes(min.floatX()));
			    writer.write(floatToBytes(min.floatY()));
			    writer.write(floatToBytes(max.floatX()));
			    writer.write(floatToBytes(max.floatY()));
			
			    // The index block holds the number of indices followed by the indices themselves.
			    offsets[4] = repack ? (int) writer.position() : -1;
			    
			    if (repack)
			    {
			        writer.write(floatToBytes(indices.size()));
			        for (int index : indices)
			        {
			            writer.write(floatToBytes(index));
			        }
			    }
            }
            catch (Exception ex)
            {
            	// A failure while writing is only logged, so the buffer below keeps whatever bytes
            	// had reached the stream before it.
            	Log.logger.debug(Log.describe(ex));
            }

            byte[] buffer = baos.toByteArray();
            map.put(KEYS[9], buffer);
        }
        else
        {
            int arraySize = 1; /* count */  

            try
            {
            	// Element count for the float layout: the count, 2 per outline point unless an AWT
            	// Polygon is used, 2 per side direction, 1 per side length and 4 bounds values,
            	// plus the index block when repacking.
            	arraySize += (withPolygon ? 0 : 2 * count) /* outline */ + 2 * count /* normals */ + count /* lengths */ + 4 /* bounds */;
	            arraySize += 1; /* repack */
	
	            if (repack)
	            {
	                arraySize += 1 /* indexCount */ + count;
	            }
            }
            catch (Exception ex)
            {
            	throw unwrapException(ex);
            }

            float[] array = new float[arraySize];
            int index = 0;
            array[index++] = count;

            if (withPolygon)
            {
                offsets[0] = -1;
                Polygon polygon = new Polygon();

			    for (Point22 point : boundary)
                {
                    polygon.addPoint((int) (point.x * SCALE), (int) (point.y * SCALE));
                }
                
                map.put(KEY_POLYGON, polygon);
            }
            else
            {
                // Worked float layout for count = 4 without an AWT Polygon: count at 0, outline at
                // 1 to 8, offsets[1] = 9, directions at 9 to 16, offsets[2] = 17, lengths at 17 to
                // 20, offsets[3] = 21, bounds at 21 to 24, and offsets[4] = 25 if repacked.
                offsets[0] = 1;
                for (Point22 point : boundary)
                {
					array[index++] = (float) point.x;
					array[index++] = (float) point.y;
                }
            }

            offsets[1] = index;
            for (Vector2dExt side : normals)
            {
                array[index++] = (float) side.x;
                array[index++] = (float) side.y;
            }

            offsets[2] = index;
            for (double sideLength : lengths)
            {
                array[index++] = (float) sideLength;
            }

            offsets[3] = index;
            try
            {
	            Point22 min = extent.getMin();
	            Point22 max = extent.getMax();
	            array[index++] = min.floatX();
	            array[index++] = min.floatY();
	            array[index++] = max.floatX();
	            array[index++] = max.floatY();
	            
	            map.put(KEYS[14], array);
	
	            offsets[4] = repack ? index : -1;
            }
            catch (Exception ex)
            {
            	throw unwrapException(ex);
            }

            if (repack)
            {
                array[index++] = indices.size();
                for (int i1 : indices)
                {
                    array[index++] = i1;
                }
            }
        }
        
        // Beside the data, the map holds the projection frame, the 3D bounds and the offsets that
        // every reader needs.
        map.put(KEYS[17], projection);
        map.put(KEYS[10], bounds);
        map.put(KEYS[2], offsets);
        return map;
    }
    
    /**
     * Big-endian decode of four bytes; the low three bytes are masked with 0xFF so sign extension
     * cannot spill into the higher bits, and bytes 3F 80 00 00 give 1.0f.
     */
    private static float readFloat(byte[] buf, int pos)
    {
        return Float.intBitsToFloat(buf[pos] << 24 | (buf[pos + 1] & 0xFF) << 16 | (buf[pos + 2] & 0xFF) << 8 | buf[pos + 3] & 0xFF);
    }
    
    /**
     * Inverse of readFloat: the IEEE bits of v, most significant byte first.
     */
    private static byte[] floatToBytes(float v)
    {
        int iv = Float.floatToIntBits(v);
        byte[] ab = new byte[4];
        ab[0] = (byte) (iv >> 24);
        ab[1] = (byte) (iv >> 16);
        ab[2] = (byte) (iv >> 8);
        ab[3] = (byte) iv;
        return ab;
    }
    
    /**
     * The count is the first value of both layouts, stored as a float and truncated back to int.
     */
    public static int readCount(Object data, boolean binaryArray)
    {
        return binaryArray ?
            (int) readFloat((byte[]) data, 0) :
            (int) ((float[]) data)[0];
    }
    
    /**
     * With an AWT Polygon the value comes from its scaled integer points; otherwise each outline
     * point takes 8 bytes or 2 floats, so in the float layout with offsets[0] = 1 vertex 2 has x
     * at index 5 and y at index 6.
     */
    public static float getVertexX(int i, Object data, int[] offsets, boolean binaryArray, Polygon polygon)
    {
    	final float x;

    	if (polygon != null)
    	{
    	    x = (float) polygon.xpoints[i] / SCALE;
    	}
    	else
    	{
    	    x = binaryArray ?
    	        readFloat((byte[]) data, offsets[0] + i * 8) :
    	        ((float[]) data)[offsets[0] + i * 2];
    	}
    	
        return x;
    }
    
    public static float getVertexY(int i, Object data, int[] offsets, boolean binaryArray, Polygon polygon)
    {
    	final float y;

    	if (polygon != null)
    	{
    	    y = (float) polygon.ypoints[i] / SCALE;
    	}
    	else
    	{
    	    y = binaryArray ?
    	        readFloat((byte[]) data, offsets[0] + i * 8 + 4) :
    	        ((float[]) data)[offsets[0] + i * 2 + 1];

    	}
    	
        return y;
    }
    
    /**
     * Reads the x component of side i's unit direction from the block at offsets[1], laid out as
     * two values per side like the outline.
     */
    public static float getPointX(int i, Object data, int[] offsets, boolean binaryArray)
    {
        return binaryArray ?
            readFloat((byte[]) data, offsets[1] + i * 8) :
            ((float[]) data)[offsets[1] + i * 2];
    }
    
    public static float getPointY(int i, Object data, int[] offsets, boolean binaryArray)
    {
        return binaryArray ?
            readFloat((byte[]) data, offsets[1] + i * 8 + 4) :
            ((float[]) data)[offsets[1] + i * 2 + 1];
    }
    
    /**
     * One value per side: 4 bytes, or one float.
     */
    public static float getSegmentLength(int i, Object data, int[] offsets, boolean binaryArray)
    {
        return binaryArray ?
            readFloat((byte[]) data, offsets[2] + i * 4) :
            ((float[]) data)[offsets[2] + i];
    }
    
    /**
     * The bounds block holds min x, min y, max x, max y in that order at offsets[3] plus 0, 4, 8,
     * 12 bytes or plus 0 to 3 floats.
     */
    public static float getBoundsX0(Object data, int[] offsets, boolean binaryArray)
    {
        return binaryArray ?
            readFloat((byte[]) data, offsets[3]) :
            ((float[]) data)[offsets[3]];
    }
    
    public static float getBoundsY0(Object data, int[] offsets, boolean binaryArray)
    {
        return binaryArray ?
            readFloat((byte[]) data, offsets[3] + 4) :
            ((float[]) data)[offsets[3] + 1];
    }
    
    public static float getBoundsX1(Object data, int[] offsets, boolean binaryArray)
    {
        return binaryArray ?
            readFloat((byte[]) data, offsets[3] + 8) :
            ((float[]) data)[offsets[3] + 2];
    }
    
    public static float getBoundsY1(Object data, int[] offsets, boolean binaryArray)
    {
        return binaryArray ?
            readFloat((byte[]) data, offsets[3] + 12) :
            ((float[]) data)[offsets[3] + 3];
    }
    
    /**
     * Without an index block the mapping is the identity 0 to count - 1, and a count of zero or
     * less gives null; otherwise the stored size is read first and then that many indices, so a
     * block [3, 0, 2, 3] yields [0, 2, 3].
     */
    public static List<Integer> getIndexList(Object data, int[] offsets, boolean binaryArray)
    {
        Counter2[] counters = PolygonUtil2.getScratch();

        List<Integer> indices = new ArrayList<Integer>();

        int bufferSize;
        if (offsets[4] == -1)
        {
            int count = readCount(data, binaryArray);

            if (count <= 0)
            {
                return null;
            }

            for (int i = 0; i < count; i++)
            {
                indices.add(i);
            }
            
            return indices;
        }
        
        bufferSize = binaryArray ?
            (int) readFloat((byte[]) data, offsets[4]) :
                (int) ((float[]) data)[offsets[4]];
        
        for (int i = 0; i < bufferSize; i++)
        {
            int index = binaryArray ?
                (int) readFloat((byte[]) data, offsets[4] + 4 + 4 * i) :
                (int) ((float[]) data)[offsets[4] + 1 + i];
            
            indices.add(index);
        }
        
        return indices;
    }

    /**
     * Even-odd test: casts a ray from (x, y) in the +x direction and counts the sides it crosses,
     * where normals and lengths must hold the direction and length of side i from points i to i +
     * 1; one crossing means inside, two mean outside.
     */
    private static boolean containsPoint(double x, double y, List<Point22> points, 
        List<Vector2dExt> normals, List<Double> lengths, Bounds bounds, double tolerance)
    {
    	Counter2[] counters = PolygonUtil2.getScratch();

    	if (points.size() < 3)
    	{    		
    		return false;
    	}
    	
        // A point outside the bounds cannot be inside, so the crossing count is skipped.
        if (bounds != null)
        {
            if (!bounds.contains(x, y))
            {
                return false;
            }
        }
        
        int numCrossings = 0;
        Point22 p0 = new Point22();
        Point22 p1 = new Point22();
        Vector2dExt direction = new Vector2dExt(1, 0);

        for (int i = 0; i < points.size(); i++)
        {
        	boolean cross;
        	try
        	{
	        	cross = SegmentMath.rayCrossesSegment(x, y, direction, points.get(i), points.get((i + 1) % points.size()), normals.get(i), lengths.get(i), false, tolerance);
        	}
        	catch (Exception ex)
        	{
        		throw unwrapException(ex);
        	}
        	
			if (cross)
            {
                numCrossings++;
            }
        }

        return numCrossings % 2 != 0;
    }

    /**
     * Compute the distance from a point to a polygon.
     * 
     * @param x The x coordinate
     * @param y The y coordinate
     * @param polygon The polygon
     * @param precision The tolerance used when testing whether the point is inside
     * @return The distance, zero inside the polygon, or positive infinity without a polygon
     */
    public static double distanceFromPolygon(final double x, final double y, 
    	List<Point22> polygon, double precision)
    {
    	// The square root of the value from squaredDistanceFromPolygon; inside the polygon this is
    	// 0 and without a polygon it is positive infinity.
    	return Math.sqrt(squaredDistanceFromPolygon(x, y, polygon, precision));
    }
    
    @SuppressWarnings("unused")
    private static double squaredDistanceFromPolygon(final double x, final double y, 
            List<Point22> polygon, double precision)
        {
        	Counter2[] counters = PolygonUtil2.getScratch();

        	if (polygon == null)
    		{
    			return Double.POSITIVE_INFINITY;
    		}
        	
        	// Builds the per-side unit directions, lengths and bounds that squaredDistance needs,
        	// with side i running from vertex i to vertex (i + 1) % size.
        	List<Vector2dExt> normals = new ArrayList<Vector2dExt>();
        	List<Double> lengths = new ArrayList<Double>();
        	Bounds bounds = new Bounds();
        	bounds.includeAll(polygon);
        	
        	for (int i = 0; i < polygon.size(); i++)
			{
				Point22 p1 = polygon.get(i);
				Point22 p2 = polygon.get((i + 1) % polygon.size());
				Vector2dExt direction2d = new Vector2dExt(p2.x - p1.x, p2.y - p1.y);
				
				double length = direction2d.length();
				
				if (length != 0)
				{					
					direction2d.normalize();
				}
				
				normals.add(direction2d);
				lengths.add(length);
			}
        	
        	return squaredDistance(x, y, polygon, normals, lengths, bounds, precision);
        }
    
    @Deprecated
    public static double distance(double x, double y, List<Point22> polygon,
    	List<Vector2dExt> normals, List<Double> lengths, Bounds bounds, double precision)
    {
    	return Math.sqrt(squaredDistance(x, y, polygon, normals, lengths, bounds, precision));
    }

    @Deprecated
    private static double squaredDistance(double x, double y, List<Point22> polygon,
    	List<Vector2dExt> normals, List<Double> lengths, Bounds bounds, double precision)
    {
    	Counter2[] counters = PolygonUtil2.getScratch();

    	// A null or empty polygon, direction list or length list gives positive infinity rather
    	// than an error.
    	if (polygon == null || polygon.size() == 0)
		{
			return Double.POSITIVE_INFINITY;
		}
		
		if (normals == null || normals.size() == 0)
		{
			return Double.POSITIVE_INFINITY;
		}
		
		if (lengths == null || lengths.size() == 0)
		{
			return Double.POSITIVE_INFINITY;
		}
    	
		boolean contains;
		
		try
		{
			contains = containsPoint(x, y, polygon, normals, lengths, bounds, precision);
		}
		catch (Exception ex)
		{
			throw unwrapException(ex);
		}
		
    	// A point inside counts as distance 0; otherwise the result is the smallest value
    	// SegmentMath.segmentDistance returns over all sides, the closing side included.
    	if (contains)
    	{
            return 0;
    	}
    	else
    	{
            double result = Double.POSITIVE_INFINITY;
	    	
	        for (int i = 0; i < polygon.size(); i++)
	        {
	            final Point22 p1 = polygon.get(i);
	            final Point22 p2 = polygon.get((i + 1)%polygon.size());
	            
	            double candidate = SegmentMath.segmentDistance(x, y, p1.x, p1.y, p2.x, p2.y);
	            
	            if (candidate < result)
	            {
	                result = candidate;
	            }
	        }
	        
	        return result;
    	}
    }

    @Deprecated
    public static boolean intersects(List<?> a, List<?> b)
    {
    	Counter2[] counters = PolygonUtil2.getScratch();

    	// Each predicate copies an item's coordinates into the shared array; a null predicate or
    	// any item that fails to convert makes the result false.
    	BiPredicate<Object, double[]> c = CollectionUtil.compilePredicate(a);
    	
    	if (c == null)
    	{    		
    		return false;
    	}
    	
    	BiPredicate<Object, double[]> d = CollectionUtil.compilePredicate(b);
    	
    	if (d == null)
    	{    		
    		return false;
    	}

    	double[] coordinates = new double[3];
    	Polygon p1 = new Polygon();
    	
        for (Object item : a)
        {
        	if (!c.test(item, coordinates))
        	{        		
        		return false;
        	}
        	
            // Coordinates are multiplied by 1000 and truncated to int, so 0.0015 becomes 1, and
            // outlines that only touch or overlap by less than that step can come out as not
            // intersecting.
            p1.addPoint((int) (coordinates[0] * 1000), (int) (coordinates[1] * 1000));
        }

        Polygon p2 = new Polygon();
        
        for (Object item : b)
		{
        	if (!d.test(item, coordinates))
        	{
        		return false;
        	}
            p2.addPoint((int) (coordinates[0] * 1000),(int) (coordinates[1] * 1000));
		}
        
        // The AWT Area intersection of the two outlines is non-empty exactly when they share some
        // area after rounding.
        Area area = new Area(p1);
        area.intersect(new Area(p2));
        return !area.isEmpty();
    	
    } 
    
    /**
     * Test if points in a 2D list are arranged in a convex fashion.
     * 
     * @param points
     *            A list of 2D points
     * @return True only if the polygon described by the points is convex and has at least one side of non-zero length
     */
    public static boolean isConvex(List<Point22> points)
    {
    	Counter2[] counters = PolygonUtil2.getScratch();

        // An empty list is not convex; get(i) below needs at least one point.
        if (points.size() == 0)
        {
            return false;
        }
        
        List<Vector3dExt> normals = new ArrayList<Vector3dExt>();
        int indexWithDistance = -1;

        for (int i = 0; i < points.size(); i++)
        {
            Point22 p0 = points.get(i);
            Point22 p1 = points.get((i + 1) % points.size());
            final Vector3dExt tangent;
            
            try
            {
	            // tangent and normal are the same object, so normalizing one normalizes the edge
	            // vector stored in the list.
	            Vector3dExt normal = tangent = new Vector3dExt(p1.x - p0.x, p1.y - p0.y, 0);
	            
	            if (normal.length() != 0)
	            {
	                normal.normalize();
	                // Records the first side with non-zero length; if all sides have zero length
	                // the points are not a polygon and false is returned.
	                if (indexWithDistance == -1)
	                {
	                    indexWithDistance = i;
	                }
	            }
        	}
            catch (Exception ex)
            {
            	throw unwrapException(ex);
            }
            
            normals.add(tangent);
        }
        
        if (indexWithDistance == -1)
        {
            return false;
        }

        int previousDotSign = 0;

        // The z of the cross product of consecutive edges gives the turn direction at each vertex;
        // the first non-zero turn fixes the expected sign, and any turn of opposite sign means a
        // reflex vertex, so a square with four left turns passes and an arrow shape with one right
        // turn fails.
        for (int i = 0; i < normals.size(); i++)
        {
        	double sign;
        	
            try
            {
				Vector3dExt n0 = normals.get(i);
				Vector3dExt n1 = normals.get((i + 1) % normals.size());
				
	            final Vector3dExt cross = Geometry2.crossProduct(n0, n1);
	            sign = cross.z;            	
            }
            catch (Exception ex)	
            {
            	throw unwrapException(ex);
            }
            
            // Turns with z = 0 (collinear or zero-length edges) are ignored and never break
            // convexity.
            if (sign != 0)
            {
                if (previousDotSign == 0)
                {
                    previousDotSign = sign > 0 ? 1 : -1;
                }
                
                if (sign * previousDotSign < 0)
                {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Compute the area of a polygon
     * 
     * @param coordinates The polygon coordinates
     * @return The area (never negative, even if the input polygon is negatively oriented)
     */
    public static double area(final List<Point22> coordinates)
    {
        double area = 0;
        Counter2[] counters = PolygonUtil2.getScratch();
        
        // Starting p1 at the last vertex makes the loop include the closing edge; for the unit
        // square (0,0), (1,0), (1,1), (0,1) the terms sum to -2, halving gives -1 and abs gives 1;
        // an empty list makes get(-1) throw.
        int j = coordinates.size() - 1;
        Point22 p1 = coordinates.get(j);
        
        for (Point22 p2 : coordinates)
        {
			area += (p1.x + p2.x) * (p1.y - p2.y);
			p1 = p2;
        }
        
        area /= 2f;
        return Math.abs(area);
    }
    
    public static Map<String, Object> computeLabelPoint(List<Point22> coordinates, double resolution)
	{
    	Counter2[] counters = PolygonUtil2.getScratch();

    	// Fewer than three points, or bounds judged invalid, give null.
    	if (CollectionUtil.isEmptyOrNull((Collection) coordinates) || coordinates.size() < 3)
    	{    		
    		return null;
    	}
    	
    	Bounds bounds = new Bounds();
    	bounds.includeAll(coordinates);
    	
    	if (!Bounds.isValid(bounds))
    	{
    		return null;
    	}
    	
    	List<Point22> adjustedCoordinates = coordinates;
    	
    	// Find three successive distinct vertices to determine the orientation
    	Point22 a = null, b = null, c = null;
    	int i = coordinates.size() - 1;
    	 	
		// b is the first vertex after a that lies more than EPSILON away in squared distance, and
		// c the first vertex after b that lies that far from b; without both there is no turn to
		// measure and null is returned.
		a = coordinates.get(0);
		i = 1;
		
    	for (i = 1; i < coordinates.size(); i++)
		{
    		Point22 p = coordinates.get(i);
    		
    		if (Geometry2.distanceSquared(a, p) > Constants2.EPSILON)
    		{
    			b = p;
    			break;
    		}
		}
    	
    	if (b == null)
    	{
    		return null;
    	}
    	
    	for (i = i + 1; i < coordinates.size(); i++)
		{
    		Point22 p = coordinates.get(i);
    		
    		if (Geometry2.distanceSquared(b, p) > Constants2.EPSILON)
    		{
    			c = p;
    			break;
    		}
		}
    	
    	if (c == null)
    	{
    		return null;
    	}
    	
    	Vector3dExt va = new Vector3dExt(b.x - a.x, b.y - a.y, 0);
    	Vector3dExt vb = new Vector3dExt(c.x - b.x, c.y - b.y, 0);
    	
    	Vector3dExt crossProduct = Geometry2.crossProduct(va, vb);
    	
    	// A positive z means the first turn is counter-clockwise, so the list is reversed; for
    	// (0,0), (1,0), (1,1) the z is 1 and the order flips. This orientation makes interior
    	// points give non-negative values in isInsideConvex.
    	if (crossProduct.z > 0)
    	{
			adjustedCoordinates = new ArrayList<Point22>();
			for (i = coordinates.size() - 1; i >= 0; i--)
			{
				adjustedCoordinates.add(coordinates.get(i));
			}
    	}
    	
    	// Prepare the edge arrays
    	int numCoordinates = adjustedCoordinates.size();
    	
    	// For each edge from p to the next vertex np: xa and ya hold np, and ix and iy the edge
    	// vector np - p.
    	double[] xa = new double[numCoordinates];
    	double[] ya = new double[numCoordinates];
    	double[] ix = new double[numCoordinates];
    	double[] iy = new double[numCoordinates];
    	
    	for (i = 0; i < adjustedCoordinates.size(); i++)
		{
			Point22 p = adjustedCoordinates.get(i);
			Point22 np = adjustedCoordinates.get((i + 1) % adjustedCoordinates.size());
			
			xa[i] = np.x;
			ya[i] = np.y;
			ix[i] = np.x - p.x;
			iy[i] = np.y - p.y;
		} 

    	// Pad the search area
    	bounds.expand(2.0 * resolution);
    	
    	// Discretize to a grid
    	Point22 pmin = bounds.getMin();
    	
    	// Bounds were padded by expand so cells beyond the outline are included; a padded width of
    	// 10.5 with resolution 1 gives 11 columns, at startX + 0 to startX + 10.
    	int gw = (int) (bounds.getWidth() / resolution) + 1;
    	int gh = (int) (bounds.getHeight() / resolution) + 1;
    	
    	boolean[] grid = new boolean[gw * gh];
    	
    	double startX = bounds.getMin().x;
    	double startY = bounds.getMin().y;

    	// Scan line
    	int startCol = -1;
    	// The first cell found inside, scanning rows from the minimum y upward and columns left to
    	// right within each row.
    	int startRow = -1;

    	xloop:
    	for (int cy = 0; cy < gh; cy++)
    	{
    		double y = startY + cy * resolution;
    		
    		for (int cx = 0; cx < gw; cx++)
    		{
    			// Just pick the first valid point
    			if (isInsideConvex(startX + cx * resolution, y, xa, ya, ix, iy))
    			{
    				startCol = cx;
    				startRow = cy;
    				break xloop;
    			}
    		}
    	}
    	
    	if (startCol == -1 || startRow == -1)
    	{    		
    		return null;
    	}
    	
    	// Fill row by row, starting each row from the middle of the previous row's span
    	grid[startRow * gw + startCol] = true;
    	// cx is the column tested first in each row; it starts at the seed column and then follows
    	// the middle of the previous row's filled run.
    	int cx = startCol;

    	for (int cy = startRow; cy < gh; cy++)
		{
    		double y = startY + cy * resolution;
    		int ix0 = -1;

			if (isInsideConvex(startX + cx * resolution, y, xa, ya, ix, iy))
			{
				ix0 = cx;
			}
			else
			{
				// Search outwards on both sides of the previous column
				for (i = 1; ; i++)
				{
					// Tests columns cx + i and then cx - i for growing i, stopping when both lie
					// outside the grid.
					if ((cx + i) >= gw && (cx - i) < 0)
					{
						break;
					}
					
					int[] xo = { cx + i, (cx - i) };
					
					boolean hit = false;
					
					for (int j = 0; j < xo.length; j++)
					{
						int candidate = xo[j];
						
						if (candidate >= 0 && candidate < gw
							&& isInsideConvex(startX + candidate * resolution, y, xa, ya, ix, iy))
						{
							hit = true;
							ix0 = candidate;
							break;
						}
					}
					
					if (hit)
					{		
						break;
					}
				}
			}
			
			// A row with no inside cell ends the fill, and rows above it stay unmarked.
			if (ix0 == -1)
			{
				break;
			}
			
			grid[cy * gw + ix0] = true;
			
			int minX = ix0;
			int maxX = ix0;
			
			// Extends the run right and then left from ix0 until a cell falls outside, so only the
			// contiguous run through ix0 is marked in each row.
			for (int gx = ix0 + 1; gx < gw; gx++)
    		{
				double x = startX + gx * resolution;
				if (!isInsideConvex(x, y, xa, ya, ix, iy))
				{
					break;
				}
				grid[cy * gw + gx] = true;
				maxX = gx;
    		}
			
			for (int gx = ix0 - 1; gx >= 0; gx--)
    		{
				double x = startX + gx * resolution;
				if (!isInsideConvex(x, y, xa, ya, ix, iy))
				{
					break;
				}
				grid[cy * gw + gx] = true;
				minX = gx;
    		}
			
			// The next row starts from the middle of this run: minX = 3 and maxX = 8 give cx = 5.
			cx = (int) (0.5 * (minX + maxX));
		}

    	// Everything has been filled
    	Map<String, Object> outputs = new HashMap<String, Object>();
    	// Returns the resolution, grid width and height, the world position of cell (0, 0) and the
    	// row-major grid, where cell (cx, cy) is at cy * gw + cx.
    	outputs.put(KEYS[16], resolution);
    	outputs.put(KEYS[13], gw);
    	outputs.put(KEYS[7], gh);
    	outputs.put(KEYS[8], startX);
    	outputs.put(KEYS[6], startY);
    	outputs.put(KEYS[11], grid);
		return outputs;
	}
    
    /**
     * Half-plane test against every edge: a point is inside only if it lies on the non-negative
     * side of all edges, so points exactly on an edge count as inside; it is only correct for
     * convex outlines in the orientation computeLabelPoint sets up.
     */
    private static boolean isInsideConvex(double x, double y, double[] xa, double[] ya, double[] ix, double[] iy)
	{
    	Counter2[] counters = PolygonUtil2.getScratch();

    	for (int i = 0, l = xa.length; i < l; i++)
		{
			double dot = (x - xa[i]) * iy[i] - (y - ya[i]) * ix[i]; // Dot with the perpendicular to the line - direction of the normal
			
			if (dot < 0)
			{				
				return false;
			}
		}
		
		return true;
	}

    /**
     * Returns a RuntimeException as it is and wraps any checked exception, so callers can write
     * throw unwrapException(ex) without declaring checked exceptions.
     */
    private static RuntimeException unwrapException(Exception ex)
    {
    	return ex instanceof RuntimeException ? (RuntimeException) ex : new RuntimeException(ex);
    }
}
