/*
 * Holds one vertex (a float position, a packed ARGB color and an integer layer) and converts
 * vertices to and from several fixed-size byte record layouts. Instances are filled through the
 * PrimitiveSink setters, where setMode and the color setters all write the same color field. The
 * static helpers write and read a 20-byte record of x, z, y in thousandths with x negated, then
 * color and layer. encodeAt and decodeInto handle further layouts, chosen by comparing a format
 * name with entries of keyTable; some of these store the position quantized to 16 bits relative to
 * an origin and scale. An all-zero position marks an empty record: writeTo, putInto and encodeAt
 * skip it, and the readers return null or leave their target unchanged.
 */
package unnamed;

import geometry.GridIndex;
import geometry.Point3fExt;
import geometry.Point4Ext;
import app.graphics.FilterMode;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

@Deprecated
public class VertexData implements PrimitiveSink {
	/**
	 * The mode value is stored as the color itself, so setMode, setColor and setColorBytes all
	 * overwrite the same field and the last call wins.
	 */
	@Override
	public void setMode(int mode) {
		this.color = mode;
	}

	@Override
	public void setColor(int r, int g, int b, int a) {
		this.color = ColorConverter.packArgb(r, g, b, a);
	}

	@Override
	public void setColorBytes(byte r, byte g, byte b, byte a) {
		this.color = ColorConverter.packArgbBytes(r, g, b, a);
	}

	/**
	 * Set the layer/level index.
	 */
	@Override
	public void setLevel(int level) {
		this.extra = level;
	}

	/**
	 * Sets the position of the vertex represented by this instance.
	 */
	@Override
	public void setPosition(float x, float y, float z) {
		this.position.x=x;
		this.position.y=y;
		this.position.z=z;
	}

	/**
	 * Sets all three parts at once; mode reaches the color field through setMode, and level goes
	 * straight into the layer field, which has the same effect as setLevel.
	 */
	@Override
	public void setVertex(float x, float y, float z, int mode, int level) {
		setPosition(x, y, z);
		setMode(mode);
		this.extra=level;
	}

	/**
	 * No index is stored: getIndex always reports 0 and setIndex throws.
	 */
	@Override
	public int getIndex() {
		return 0;
	}

	@Override
	public void setIndex(int id) {
		throw new UnsupportedOperationException();
	}

	@Override
	public double getX() {return position.x; }
	@Override
	public double getY() {return position.y; }
	@Override
	public double getZ() {return position.z;	}

	/**
	 * Get the packed ARGB color for this vertex.
	 */
	@Override
	public int getArgb() {return color; }

	/** Get alpha as 0-255. */
	@Override
	public int getAlphaByte() {
		// The arithmetic shift copies the sign bit, so the mask is what keeps the result in
		// 0..255; e.g. color 0x80FF0000 is negative, shifts to 0xFFFFFF80 and masks to 128.
		return (color >> 24) & 0xFF;
	}

	/** Get alpha as 0.0-1.0. */
	@Override
	public float getAlpha() {
		// e.g. an alpha byte of 128 gives 128/255, about 0.502.
		return getAlphaByte() / 255f;
	}

	/**
	 * Get the layer/level index.
	 */
	@Override
	public int getLayer() {
		return extra;
	}

	/** Packed ARGB color. */
	private int color = 0;
	/**
	 * In the 11-byte quantized layout this travels as two bytes, so only layers 0..65535 come back
	 * unchanged from that layout.
	 */
	private int extra = 0; // Layer/level index

	/**
	 * The field is never reassigned; copyFromVertex copies values into this point with set rather
	 * than taking the other instance's point.
	 */
	private Point3fExt position = new Point3fExt();

	public VertexData(){}

	/**
	 * cowSpriteNum is stored as the layer.
	 */
	public VertexData(float x, float y, float z, int mode, int cowSpriteNum){
		setVertex(x,y,z, mode, cowSpriteNum);
	}

	public VertexData(PositionedColor vd){
		copyFrom(vd);
	}

	@Override
	public void copyFrom(PositionedColor vd){
		// Another VertexData is copied field by field; any other PositionedColor goes through the
		// interface's default copy.
		if (vd instanceof VertexData) {
			copyFromVertex((VertexData)vd);
		}else {
			PrimitiveSink.super.copyFrom(vd);
		}
	}
	public void copyFromVertex(VertexData vd){
		position.set(vd.position);
		this.color = vd.color;
		this.extra = vd.extra;
	}


	/**
	 * Lookup strings built once at class load. formatSize, encodeAt and decodeInto pick a record
	 * layout by comparing a format name with fixed entries, and iterate takes its two exception
	 * messages from entries 11 and 12.
	 */
	private static final String[] keyTable;
	static {
		String[] table = new String[16];
		int count = 0;
		String source = "";
		int sourceLength = source.length();
		int chunkLength = 5;
		int pos = -1;
		int key = 1;
		boolean secondPass = false;
		// Each chunk is XORed character by character with the pass key and a mask that cycles
		// through seven values, then interned. The character right after a chunk gives the next
		// chunk's length, and a pass ends when no characters remain.
		while (true) {
			String chunk = source.substring(++pos, pos + chunkLength);
			char[] chars = chunk.toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0: mask = 31; break;
				case 1: mask = 7; break;
				case 2: mask = 13; break;
				case 3: mask = 49; break;
				case 4: mask = 29; break;
				case 5: mask = 61; break;
				default: mask = 97; break;
				}
				chars[j] ^= key ^ mask;
				j++;
			} while (j < chars.length);
			table[count++] = new String(chars).intern();
			if ((pos += chunkLength) < sourceLength) {
				chunkLength = source.charAt(pos);
				continue;
			}
			if (secondPass) {
				break;
			}
			// the second source uses its own key and first chunk length
			source = "";
			sourceLength = source.length();
			chunkLength = 3;
			pos = -1;
			key = 52;
			secondPass = true;
		}
		keyTable = table;
	}
	/**
	 * Shared zero-length array returned by getLongs, so no call allocates.
	 */
	private static final long[] emptyLongs = new long[0];

	/**
	 * Returns the record size in bytes that decodeInto reads for each format name it knows.
	 * Callers use this as the stride between records.
	 */
	public static int formatSize(String fmt) {
		if (fmt.equals(keyTable[0])) {
			return 11;
		}
		if (fmt.equals(keyTable[7])) {
			return 20;
		}
		if (fmt.equals(keyTable[8])) {
			return 20;
		}
		if (fmt.equals(keyTable[13])) {
			return 9;
		}
		if (fmt.equals(keyTable[2])) {
			return 16;
		}
		if (fmt.equals(keyTable[5])) {
			return 7;
		}
		if (fmt.equals(keyTable[4])) {
			return 13;
		}
		// Unknown names get 0, so encodeAll would reserve no space for them.
		return 0;
	}


	/**
	 * Encodes the given vertex as 20 bytes: -x, z, y, color and layer.
	 */
	public static byte [] toBytes(PositionedColor v){
		// Unlike writeTo and putInto, this writes an all-zero position as well, and readInto then
		// returns null for that record.
		byte [] ret = {};
		ret = new byte[5*4]; int k=0;

		byte [] arr= null;

		// x is negated here and negated again on every read path, so its sign round-trips. For
		// example, x = 1.2345 stores -(int)1234.5 = -1234, which reads back as 1.234. Coordinates
		// beyond about ±2147483.647 saturate in the int cast.
		int packedPos = -(int)(v.getFloatX()*1000);
		arr = CollectionUtil.intToBytes(packedPos);
		for (int i=0;i<arr.length;i++)ret[k++]=arr[i];

		// z is written before y; every reader in this class expects the order x, z, y.
		int packedZ = (int)(v.getFloatZ()*1000);
		arr = CollectionUtil.intToBytes(packedZ);
		for (int i=0;i<arr.length;i++)ret[k++]=arr[i];


		int packedY = (int)(v.getFloatY()*1000);
		arr = CollectionUtil.intToBytes(packedY);
		for (int i=0;i<arr.length;i++)ret[k++]=arr[i];
		// The full ARGB value is stored, alpha included.
		int cellColor = v.getArgb();
		arr = CollectionUtil.intToBytes(cellColor);
		for (int i=0;i<arr.length;i++)ret[k++]=arr[i];

		int cellIndex = v.getLayer();
		arr = CollectionUtil.intToBytes(cellIndex);
		for (int i=0;i<arr.length;i++)ret[k++]=arr[i];

		return ret;
	}

	/**
	 * Create an instance from bytes
	 */
	public static PrimitiveSink fromBytes(byte [] bytes, int offset){
		// Returns null instead of a vertex when the record's position is all zero.
		return readInto(bytes, offset, new VertexData());
	}

	/**
	 * Reads five 4-byte ints starting at offset: x, z, y, color and layer. bytes must reach offset
	 * + 20, or indexing throws ArrayIndexOutOfBoundsException. The stored color, alpha included,
	 * goes to setMode, which in VertexData sets the color.
	 */
	public static PrimitiveSink readInto(byte [] bytes, int offset, PrimitiveSink target){
		byte [] temp = {};
		temp = new byte[4];
		for (int i=0;i<temp.length;i++)temp[i]=bytes[offset+i];
		 offset+=temp.length;
		int i = CollectionUtil.bytesToInt(temp);
		float x = -((float)i/1000);

		temp = new byte[4];
		for (int i1=0;i1<temp.length;i1++)temp[i1]=bytes[offset+i1];
		 offset+=temp.length;
		i = CollectionUtil.bytesToInt(temp);
		float z = ((float)i/1000);
		temp = new byte[4];
		for (int i1=0;i1<temp.length;i1++)temp[i1]=bytes[offset+i1];
		 offset+=temp.length;
		i = CollectionUtil.bytesToInt(temp);
		float y =((float)i/1000);

		temp = new byte[4];
		for (int i1=0;i1<temp.length;i1++)temp[i1]=bytes[offset+i1];
		 offset+=temp.length;
		i = CollectionUtil.bytesToInt(temp);
		int mat = i;

		temp = new byte[4];
		for (int i1=0;i1<temp.length;i1++)temp[i1]=bytes[offset+i1];
		 offset+=temp.length;
		i = CollectionUtil.bytesToInt(temp);


		int level = i;

		// The target is touched only after this test, so for an empty record it stays exactly as
		// it was and the null return lets callers tell the two cases apart.
		if (x == 0 && y==0 && z == 0){
			return null;
		}

		target.setPosition( x,y,z);
		target.setMode(mat);
		target.setLevel(level);
		return target;
	}

	/**
	 * Read this vertex data directly into a VertexConsumer.
	 */
	public static void readIntoConsumer(byte [] bytes, int offset, VertexConsumer target) {
		// Same 20-byte layout as readInto, delivered through one setVertex call. For an all-zero
		// position the method returns without calling the consumer, so the caller receives no
		// signal for skipped records.
		byte [] temp = new byte[4];
		for (int i=0;i<temp.length;i++) temp[i]=bytes[offset+i];
		offset+=temp.length;
		int xInt = CollectionUtil.bytesToInt(temp);
		float x = -((float)xInt/1000);

		temp = new byte[4];
		for (int i=0;i<temp.length;i++) temp[i]=bytes[offset+i];
		offset+=temp.length;
		int zInt = CollectionUtil.bytesToInt(temp);
		float z = ((float)zInt/1000);

		temp = new byte[4];
		for (int i=0;i<temp.length;i++) temp[i]=bytes[offset+i];
		offset+=temp.length;
		int yInt = CollectionUtil.bytesToInt(temp);
		float y = ((float)yInt/1000);

		temp = new byte[4];
		for (int i=0;i<temp.length;i++) temp[i]=bytes[offset+i];
		offset+=temp.length;
		int mat = CollectionUtil.bytesToInt(temp);

		temp = new byte[4];
		for (int i=0;i<temp.length;i++) temp[i]=bytes[offset+i];
		offset+=temp.length;
		int level = CollectionUtil.bytesToInt(temp);

		if (x == 0 && y == 0 && z == 0) return;

		target.setVertex(x, y, z, mat, level);
	}

	/**
	 * Read a vertex as a Point4Ext (x, y, z, color).
	 * Returns null if all coordinates are 0.
	 */
	public static Point4Ext parseVertex(byte[] bytes, int offset) {
		byte[] temp = new byte[4];
		for (int i = 0; i < temp.length; i++) temp[i] = bytes[offset + i];
		offset += temp.length;
		float x = -((float) CollectionUtil.bytesToInt(temp) / 1000);

		temp = new byte[4];
		for (int i = 0; i < temp.length; i++) temp[i] = bytes[offset + i];
		offset += temp.length;
		float z = ((float) CollectionUtil.bytesToInt(temp) / 1000);

		temp = new byte[4];
		for (int i = 0; i < temp.length; i++) temp[i] = bytes[offset + i];
		offset += temp.length;
		float y = ((float) CollectionUtil.bytesToInt(temp) / 1000);

		temp = new byte[4];
		for (int i = 0; i < temp.length; i++) temp[i] = bytes[offset + i];
		offset += temp.length;
		int mat = CollectionUtil.bytesToInt(temp);

		temp = new byte[4];
		for (int i = 0; i < temp.length; i++) temp[i] = bytes[offset + i];
		offset += temp.length;
		// The layer field is read to step over it, but its value is discarded; the result carries
		// only position and color.
		CollectionUtil.bytesToInt(temp);

		if (x == 0 && y == 0 && z == 0) return null;

		// The stored color int becomes the fourth component.
		return new Point4Ext(x, y, z, mat);
	}


	/**
	 * Encode all vertices into a byte array.
	 */
	public static byte[] encodeAll(ArrayList<VertexData> all, String encoding,
			GridIndex origin, int scale) {
		// Null or empty input gives null, not an empty array.
		if (all == null || all.size() == 0)return null;
		// The array is sized before encoding, but encodeAt writes nothing for a zero position, so
		// each such vertex leaves unused zero bytes at the end. start carries each record's end
		// offset into the next call.
		byte [] temp = new byte[all.size()*formatSize(encoding)];
		int start = 0;
		for (VertexData p : all) {
			start = p.encodeAt(temp, encoding, origin, scale, start);
		}
		return temp;
	}

	/**
	 * Writes the 20-byte layout only for a nonzero position and reports whether anything was
	 * written. An IOException partway through can leave part of a record on the stream.
	 */
	public static boolean writeTo(OutputStream out, PositionedColor vd) throws IOException {
		Point3fExt pos = vd.getFloatPosition();
		if (pos.x != 0 || pos.y != 0 || pos.z != 0) {
			byte[] tmp;
			tmp = CollectionUtil.intToBytes(-(int)(pos.x * 1000));
			out.write(tmp);
			tmp = CollectionUtil.intToBytes((int)(pos.z * 1000));
			out.write(tmp);
			tmp = CollectionUtil.intToBytes((int)(pos.y * 1000));
			out.write(tmp);
			tmp = CollectionUtil.intToBytes(vd.getArgb());
			out.write(tmp);
			tmp = CollectionUtil.intToBytes(vd.getLayer());
			out.write(tmp);
			return true;
		}
		return false;
	}


	/**
	 * Needs a non-null buffer with at least 20 bytes remaining. Otherwise, or for a zero position,
	 * it writes nothing and returns false. Each put advances the buffer's position past the bytes
	 * written.
	 */
	public static boolean putInto(ByteBuffer buf, PositionedColor vd) {
		Point3fExt pos = vd.getFloatPosition();
		if (pos.x != 0 || pos.y != 0 || pos.z != 0) {
			if (buf != null && buf.remaining() >= 20) {
				byte[] tmp;
				tmp = CollectionUtil.intToBytes(-(int)(pos.x * 1000));
				buf.put(tmp);
				tmp = CollectionUtil.intToBytes((int)(pos.z * 1000));
				buf.put(tmp);
				tmp = CollectionUtil.intToBytes((int)(pos.y * 1000));
				buf.put(tmp);
				tmp = CollectionUtil.intToBytes(vd.getArgb());
				buf.put(tmp);
				tmp = CollectionUtil.intToBytes(vd.getLayer());
				buf.put(tmp);
			} else {
				return false;
			}
			return true;
		}
		return false;
	}


	/** Instance method - encode into a byte buffer. */
	public boolean put(ByteBuffer buf) {
		// False when the buffer is null or too short, or when this vertex sits at the zero
		// position.
		return putInto(buf, this);
	}

	/**
	 * Writes this vertex at buf[index] in the layout named by encoding and returns the offset just
	 * past what it wrote; encodeAll feeds that offset into the next call. A zero position, or an
	 * encoding that no branch matches, writes nothing and returns index unchanged. The branches
	 * write 11 bytes (quantized position, RGB, two-byte layer), 20 bytes (x, z, y, ARGB, layer),
	 * 16 bytes (no layer), 9 bytes (quantized position and RGB), 13 bytes (x, z, y and one color
	 * byte) or 7 bytes (quantized position and one color byte).
	 */
	public int encodeAt(byte[] buf, String encoding,
			GridIndex origin, int scale, int index) {
		if (this.position.x == 0 ){
			if (this.position.y == 0 ){
				if (this.position.z == 0 ){
					return index;
				}
			}
		}

		// The position becomes an offset from the origin, scaled so that a distance of scale maps
		// to 65536, split into a high and a low byte, and each byte is lowered by 128 to fit a
		// signed byte. Worked example: origin 0, x = -2, scale 256 gives normX 2, fboX 512, high 2
		// and low 0, stored as -126 and -128. decodeInto adds 128 back, forms 512, multiplies by
		// 256/65536 to get distance 2, and computes x = -0 - 2 = -2.
		if (encoding.equals(keyTable[3])){
			// An exception here, such as buf being too short, is logged rather than thrown.
			// Control then runs through the later checks to the final return, with index partly
			// advanced.
			try {

				float originX = -origin.x;
				float originZ= origin.z;
				float originY = origin.y;

				float normX= (position.x-originX);
				normX = -normX;
				// the origin's y and z are swapped relative to the position
				float normZ = (position.z-originY);
				float normY = (position.y-originZ);

				float fboX = normX* 256*256/(float)scale;
				float fboY = normY* 256*256/(float)scale;
				float fboZ = normZ* 256*256/(float)scale;

				int xOffset = (int)fboX;
				int yOffset = (int)fboY;
				int zOffset= (int)fboZ;

				// A distance exactly equal to scale gives offset 65536, and its high byte of 256
				// would wrap to 0 in a byte. Clamping to 255 leaves a low part of 256, stored as
				// -128 and read back as 0, so decodeInto sees 65280.
				int cbeX= xOffset/256; if (cbeX == 256)cbeX = 255;
				int sboX = xOffset - cbeX*256;

				int cbeY= yOffset/256; if (cbeY == 256)cbeY = 255;
				int sboY = yOffset - cbeY*256;

				int cbeZ= zOffset/256; if (cbeZ == 256)cbeZ = 255;
				int sboZ = zOffset - cbeZ*256;

				byte cX = (byte) (cbeX-128);
				byte sX = (byte) (sboX-128); //two bytes
				byte cY = (byte) (cbeY-128);
				byte sY = (byte) (sboY-128); //two bytes
				byte cZ = (byte) (cbeZ-128);
				byte sZ = (byte) (sboZ-128); //two bytes

				// Order is x, z, y, matching decodeInto, which reads z before y.
				buf[index++] = cX;
				buf[index++] = sX;
				buf[index++] = cZ;
				buf[index++] = sZ;
				buf[index++] = cY;
				buf[index++] = sY;

				int color = getArgb();

				// Alpha is dropped; only R, G and B are stored, each lowered by 128.
				int R = (color >> 16) & 0xff;
				int G = (color >> 8) & 0xff;
				int B = (color) & 0xff;

				byte cR = (byte) (R - 128);
				byte cGreen = (byte) (G - 128);
				byte cB = (byte) (B - 128);
				buf[index++] = cR;
				buf[index++] = cGreen;
				buf[index++] = cB;

				// e.g. layer 300 gives high 1 and low 44, stored as -127 and -84.
				int cbeLayer = extra/256;
				int sboLayer = extra - cbeLayer*256;

				byte cBLayer = (byte) (cbeLayer - 128);
				byte sBLayer = (byte) (sboLayer - 128);
				buf[index++] = cBLayer;
				buf[index++] = sBLayer;
				return index;
			}catch (java.lang.ArrayIndexOutOfBoundsException ex){Log.Logs.error(Log.describe(ex));}
			catch(Exception ex){Log.Logs.debug(Log.describe(ex));}
		}
		// Same 20-byte layout as toBytes, written in place. buf must have 20 bytes free from
		// index, or ArrayIndexOutOfBoundsException propagates.
		if (encoding.equals(keyTable[9])) {
				byte[] tmp;
				tmp = CollectionUtil.intToBytes(-(int)(position.x * 1000));
				for (int i = 0; i < 4; i++) {
					buf[index + i] = tmp[i];
				}
				index += 4;
				tmp = CollectionUtil.intToBytes((int)(position.z * 1000));
				for (int i = 0; i < 4; i++) {
					buf[index + i] = tmp[i];
				}
				index += 4;
				tmp = CollectionUtil.intToBytes((int)(position.y * 1000));
				for (int i = 0; i < 4; i++) {
					buf[index + i] = tmp[i];
				}
				index += 4;
				tmp = CollectionUtil.intToBytes(getArgb());
				for (int i = 0; i < 4; i++) {
					buf[index + i] = tmp[i];
				}
				index += 4;
				tmp = CollectionUtil.intToBytes(extra);
				for (int i = 0; i < 4; i++) {
					buf[index + i] = tmp[i];
				}
				index += 4;
				return index;
		}
		// Produces output identical to the previous branch under a second format name.
		if (encoding.equals(keyTable[14])) {
				byte[] tmp;
				tmp = CollectionUtil.intToBytes(-(int)(position.x * 1000));
				for (int i = 0; i < 4; i++) {
					buf[index + i] = tmp[i];
				}
				index += 4;
				tmp = CollectionUtil.intToBytes((int)(position.z * 1000));
				for (int i = 0; i < 4; i++) {
					buf[index + i] = tmp[i];
				}
				index += 4;
				tmp = CollectionUtil.intToBytes((int)(position.y * 1000));
				for (int i = 0; i < 4; i++) {
					buf[index + i] = tmp[i];
				}
				index += 4;
				tmp = CollectionUtil.intToBytes(getArgb());
				for (int i = 0; i < 4; i++) {
					buf[index + i] = tmp[i];
				}
				index += 4;
				tmp = CollectionUtil.intToBytes(extra);
				for (int i = 0; i < 4; i++) {
					buf[index + i] = tmp[i];
				}
				index += 4;
				return index;
		}
	// 16-byte layout without the layer. This branch does not return, so control passes the
	// remaining checks and reaches the final return.
	if (encoding.equals(keyTable[1])){
		byte [] temp = {};
		temp = CollectionUtil.intToBytes(-(int)(position.x * 1000));
		for (int i=0;i<4;i++){
			buf[index+i]=temp[i];
		}
		index+=4;
		temp = CollectionUtil.intToBytes((int)(position.z * 1000));
		for (int i=0;i<4;i++){
			buf[index+i]=temp[i];
		}
		index+=4;
		temp = CollectionUtil.intToBytes((int)(position.y * 1000));
		for (int i=0;i<4;i++){
			buf[index+i]=temp[i];
		}
		index+=4;
		temp = CollectionUtil.intToBytes(getArgb());
		for (int i=0;i<4;i++){
			buf[index+i]=temp[i];
		}
		index+=4;
		}

		// 9-byte layout with the same position and RGB bytes as the 11-byte branch, but no layer
		// and no exception handling.
		if (encoding.equals(keyTable[10])){

				float originX = -origin.x;
				float originZ= origin.z;
				float originY = origin.y;

				float normX= (position.x-originX);
				normX = -normX;
				// the origin's y and z are swapped relative to the position
				float normZ = (position.z-originY);
				float normY = (position.y-originZ);

				float fboX = normX* 256*256/(float)scale;
				float fboY = normY* 256*256/(float)scale;
				float fboZ = normZ* 256*256/(float)scale;

				int xOffset = (int)fboX;
				int yOffset = (int)fboY;
				int zOffset= (int)fboZ;

				int cbeX= xOffset/256; if (cbeX == 256)cbeX = 255;
				int sboX = xOffset - cbeX*256;

				int cbeY= yOffset/256; if (cbeY == 256)cbeY = 255;
				int sboY = yOffset - cbeY*256;

				int cbeZ= zOffset/256; if (cbeZ == 256)cbeZ = 255;
				int sboZ = zOffset - cbeZ*256;

				byte cX = (byte) (cbeX-128);
				byte sX = (byte) (sboX-128); //two bytes
				byte cY = (byte) (cbeY-128);
				byte sY = (byte) (sboY-128); //two bytes
				byte cZ = (byte) (cbeZ-128);
				byte sZ = (byte) (sboZ-128); //two bytes

				buf[index++] = cX;
				buf[index++] = sX;
				buf[index++] = cZ;
				buf[index++] = sZ;
				buf[index++] = cY;
				buf[index++] = sY;

				int color = getArgb();

				int R = (color >> 16) & 0xff;
				int G = (color >> 8) & 0xff;
				int B = (color) & 0xff;

				byte cR = (byte) (R - 128);
				byte cGreen = (byte) (G - 128);
				byte cB = (byte) (B - 128);

				buf[index++] = cR;
				buf[index++] = cGreen;
				buf[index++] = cB;

				return index;
			}

// 13-byte layout: x, z, y as in the 20-byte form plus one color byte. The byte cast keeps only the
// low 8 bits of packRgb's result minus 128.
if (encoding.equals(keyTable[15])){
	byte [] temp = {};
	temp = CollectionUtil.intToBytes(-(int)(position.x * 1000));
	for (int i=0;i<4;i++){
		buf[index+i]=temp[i];
	}
	index+=4;
	temp = CollectionUtil.intToBytes((int)(position.z * 1000));
	for (int i=0;i<4;i++){
		buf[index+i]=temp[i];
	}
	index+=4;
	temp = CollectionUtil.intToBytes((int)(position.y * 1000));
	for (int i=0;i<4;i++){
		buf[index+i]=temp[i];
	}
	index+=4;
	// Pack RGB into one value, apply offset
	int rgb = ColorConverter.packRgb((getArgb() >> 16) & 0xFF,
	                                  (getArgb() >> 8) & 0xFF,
	                                  (getArgb()) & 0xFF);
	byte data = (byte) (rgb - 128);
	buf[index++] = data;
	}
// 7-byte layout: the quantized position as above plus the single color byte.
if (encoding.equals(keyTable[6])) {

	float originX = -origin.x;
	float originZ = origin.z;
	float originY = origin.y;
	float normX = (position.x - originX);
	normX = -normX;
	// the origin's y and z are swapped relative to the position
	float normZ = (position.z - originY);
	float normY = (position.y - originZ);
	float fboX = normX * 256 * 256 / (float) scale;
	float fboY = normY * 256 * 256 / (float) scale;
	float fboZ = normZ * 256 * 256 / (float) scale;
	int xOffset = (int) fboX;
	int yOffset = (int) fboY;
	int zOffset = (int) fboZ;
	int cbeX = xOffset / 256;
	if (cbeX == 256) cbeX = 255;
	int sboX = xOffset - cbeX * 256;
	int cbeY = yOffset / 256;
	if (cbeY == 256) cbeY = 255;
	int sboY = yOffset - cbeY * 256;
	int cbeZ = zOffset / 256;
	if (cbeZ == 256) cbeZ = 255;
	int sboZ = zOffset - cbeZ * 256;
	byte cX = (byte) (cbeX - 128);
	byte sX = (byte) (sboX - 128);
	byte cY = (byte) (cbeY - 128);
	byte sY = (byte) (sboY - 128);
	byte cZ = (byte) (cbeZ - 128);
	byte sZ = (byte) (sboZ - 128);
	buf[index++] = cX;
	buf[index++] = sX;
	buf[index++] = cZ;
	buf[index++] = sZ;
	buf[index++] = cY;
	buf[index++] = sY;
	int color = getArgb();
	// Pack RGB into one value, apply offset
	int rgb = ColorConverter.packRgb((color >> 16) & 0xFF,
	                                  (color >> 8) & 0xFF,
	                                  (color) & 0xFF);
	byte data = (byte) (rgb - 128);
	buf[index++] = data;
}
// Reached after the 16-, 13- and 7-byte branches, after a caught exception in the 11-byte branch,
// and with index unchanged when no format matched.
return index;
	}

	public static Iterator<PositionedColor> iterate(
			int t, ByteBuffer buf, String format) {
		// Only a nonzero count t and the format at keyTable[8] are accepted.
		if (t == 0)
			throw new IllegalArgumentException(keyTable[12]);
		if (!(keyTable[8]).equals(format))
			throw new UnsupportedOperationException(keyTable[11]);
		VertexData template = new VertexData();
		final int stride = formatSize(format);
		// Byte length covered by t records at the 20-byte stride; e.g. t = 5 gives 100.
		final int total = t * stride;
		final byte[] buffer = new byte[stride];
		// The duplicate shares the bytes but has its own position and limit, so iterating moves
		// neither for the caller.
		final ByteBuffer b = buf.duplicate();
		return new RawChunkIterator(b, buffer, stride, template, t, total);
	}

	/** Parse into a new VertexData. Returns null if no record could be read. */
	public static VertexData decodeAt(
			byte[] st, String format,
			GridIndex offset, int scale, int mode, int[] cursor) {
		// A vertex is returned whenever a record was consumed. If that record's position was zero,
		// the vertex keeps its defaults: zero position, color 0 and layer 0.
		VertexData v = new VertexData();
		return decodeInto(st, format, offset, scale, mode, cursor, v) ? v : null;
	}

	/**
	 * Parse into the provided sink. Returns true if a record was consumed;
	 * records with an all-zero position leave the sink unchanged.
	 */
	public static boolean decodeInto(
			byte[] st, String format,
			GridIndex offset, int scale, int mode, int[] cursor, PrimitiveSink out) {
		// cursor is a one-element in/out array holding the byte offset of the next record, and it
		// advances by stride for each record skipped or read. Only every mode-th record by
		// absolute record number is decoded; with mode 3 and stride 11, the records at bytes 0, 33
		// and 66 are read. mode must be nonzero because it is used as a divisor.
		final int stride = formatSize(format);

		// Returns false without moving cursor when a full record no longer fits.
		if (cursor[0] + stride > st.length)
			return false;

		byte[] temp = new byte[4];
		int c = cursor[0];

		float distX=0, distZ=0, distY =0, value=0;
		int material=0;
	if (format.equals((keyTable[0]))){
		float originX = -offset.x;
		float originZ = offset.z;
		float originY = offset.y;
		for (int i=c;i<st.length;){
			// Skipped records move cursor[0] and the local read offset c forward together, so the
			// two stay equal.
			if (i/stride % mode !=0 ){
				cursor[0]+=stride;
				c+=stride;
				i+=stride;
				continue;
			}
			i+=stride;

			//read the next 11 bytes sequentially, undoing the 128 offset
			int cbeX= st[c++]; int sboX= st[c++]; int cbeZ= st[c++]; int sboZ= st[c++]; int cbeY= st[c++]; int sboY= st[c++];
			cbeX+=128;sboX+=128; cbeY+=128;sboY+=128; cbeZ+=128;sboZ+=128; int cR= st[c++]; int cG= st[c++]; int cB= st[c++];
			cR+=128;cG+=128;cB+=128;			int cbeLayer= st[c++]; int sboLayer= st[c++];

			cbeLayer+=128;sboLayer+=128;
			cbeX = ((cbeX & 0xFF) << 8) | (sboX & 0xFF);
			cbeY= ((cbeY & 0xFF) << 8) | (sboY & 0xFF);
			cbeZ = ((cbeZ & 0xFF) << 8) | (sboZ & 0xFF);
			// Color comes back as RGB with alpha 0; e.g. stored bytes -128, 0, 127 become
			// 0x0080FF.
			value = ((cR & 0xFF) << 16) | ((cG & 0xFF) << 8) | (cB & 0xFF);
			material = ((cbeLayer & 0xFF) << 8) | (sboLayer & 0xFF);
			// The test is on the decoded offsets, so a point lying exactly at the origin reads as
			// empty: the record counts as consumed, but out is left unchanged.
			if (cbeX != 0 || cbeZ != 0 || cbeY != 0){
				float scale1 = (float)scale /(256*256);
				distX = cbeX * scale1;  distZ = cbeZ*scale1;distY = cbeY*scale1;
				float x = originX -distX;
				float y = originZ +distY;
				// y is built from offset.z and z from offset.y, which undoes the swap made in
				// encodeAt.
				float z = originY +distZ;
				out.setPosition(x, y, z);
				out.setMode((int)value);
				out.setLevel(material);
			}
			cursor[0] += stride;
			return true;
		}
		return false;
	}
// 9-byte layout: same as the 11-byte branch without the layer bytes, and the layer is set to 0.
if (format.equals((keyTable[13]))){


	float originX = -offset.x;
	float originZ= offset.z;
	float originY = offset.y;
	for (int i=c;i<st.length;){
		if (i/stride % mode !=0 ){
			cursor[0]+=stride;
			c+=stride;
			i+=stride;
			continue;
		}
		i+=stride;

		//read the next 9 bytes sequentially, undoing the 128 offset
		int cbeX= st[c++]; int sboX= st[c++]; int cbeZ= st[c++]; int sboZ= st[c++]; int cbeY= st[c++]; int sboY= st[c++];
		cbeX+=128;sboX+=128; cbeY+=128;sboY+=128; cbeZ+=128;sboZ+=128; int cR= st[c++]; int cG= st[c++]; int cB= st[c++];
		cR+=128;cG+=128;cB+=128;
		cbeX = ((cbeX & 0xFF) << 8) | (sboX & 0xFF);
		cbeY= ((cbeY & 0xFF) << 8) | (sboY & 0xFF);
		cbeZ = ((cbeZ & 0xFF) << 8) | (sboZ & 0xFF);

		value = ((cR & 0xFF) << 16) | ((cG & 0xFF) << 8) | (cB & 0xFF);

		if (cbeX != 0 || cbeZ != 0 || cbeY != 0){
			float scale1 = (float)scale /(256*256);

			distX = cbeX * scale1;  distZ = cbeZ*scale1;distY = cbeY*scale1;
			float x = originX -distX;
			float y = originZ +distY;
			float z = originY +distZ;
			out.setPosition(x, y, z);
			out.setMode((int)value);
			out.setLevel(0);
		}
		cursor[0] += stride;
		return true;
	}
	return false;
}
// 16-byte layout: x, z, y in thousandths and the full color int, alpha included. cursor advances
// before the zero check, so an empty record still counts as consumed.
if (format.equals((keyTable[2]))){
	for (int i=c;i<st.length;){

		if (i/stride % mode ==0 ){
			i+=stride;
			int in =0;
			for (int m=0;m<4;m++){
				in = m;
				temp[in] = st[c++];
			}
			distX = -((float)CollectionUtil.bytesToInt(temp)/1000);
			for (int m=0;m<4;m++){
				in = m;
				temp[in] = st[c++];
			}
			distZ = ((float)CollectionUtil.bytesToInt(temp)/1000);
			for (int m=0;m<4;m++){
				in = m;
				temp[in] = st[c++];
			}
			distY = ((float)CollectionUtil.bytesToInt(temp)/1000);
			for (int m=0;m<4;m++){
				in = m;
				temp[in] = st[c++];
			}
			value = CollectionUtil.bytesToInt(temp);
			cursor[0] += stride;
			if (distX == 0 && distZ == 0 && distY == 0){
				return true;
			}

			float x = distX;
			float z = distZ;
			float y = distY;
			out.setPosition(x, y, z);
			out.setMode((int)value);
			out.setLevel(0);
			return true;
		}
		cursor[0]+=stride;
		i+=stride;
		c+=stride;
	}
	return false;
}
// 7-byte layout: the single color byte is masked and copied into R, G and B, giving a grey; e.g.
// byte -64 becomes 0xC0C0C0. The layer is 0.
if (format.equals((keyTable[5]))){
	float originX = -offset.x;
	float originZ = offset.z;
	float originY = offset.y;
	for (int i=c;i<st.length;){
		if (i/stride % mode !=0 ){
			cursor[0]+=stride;
			c+=stride;
			i+=stride;
			continue;
		}
		i+=stride;

		//read the next 7 bytes sequentially; the position bytes carry the 128 offset
		int cbeX= st[c++]; int sboX= st[c++]; int cbeZ= st[c++]; int sboZ= st[c++]; int cbeY= st[c++]; int sboY= st[c++];
		cbeX+=128;sboX+=128; cbeY+=128;sboY+=128; cbeZ+=128;sboZ+=128; int cR= st[c++];
		cbeX = ((cbeX & 0xFF) << 8) | (sboX & 0xFF);
		cbeY= ((cbeY & 0xFF) << 8) | (sboY & 0xFF);
		cbeZ = ((cbeZ & 0xFF) << 8) | (sboZ & 0xFF);
		value = ((cR & 0xFF) << 16) | ((cR & 0xFF) << 8) | (cR & 0xFF);
		if (cbeX != 0 || cbeZ != 0 || cbeY != 0){
			float scale1 = (float)scale /(256*256);
			distX = cbeX * scale1; distZ = cbeZ*scale1;distY = cbeY*scale1;
			float x = originX -distX;
			float y = originZ +distY;
			float z = originY +distZ;
			out.setPosition(x, y, z);
			out.setMode((int)value);
			out.setLevel(0);
		}
		cursor[0] += stride;
		return true;
	}
	return false;
}
// 13-byte layout: position in thousandths as in the 20-byte form, then one color byte expanded to
// grey as in the 7-byte branch. The layer is 0.
if (format.equals((keyTable[4]))){
	for (int i=c;i<st.length;){

		if (i/stride % mode ==0 ){
			i+=stride;
			int in =0;
			for (int m=0;m<4;m++){
				in = m;
				temp[in] = st[c++];
			}
			distX = -((float)CollectionUtil.bytesToInt(temp)/1000);
			for (int m=0;m<4;m++){
				in = m;
				temp[in] = st[c++];
			}
			distZ = ((float)CollectionUtil.bytesToInt(temp)/1000);
			for (int m=0;m<4;m++){
				in = m;
				temp[in] = st[c++];
			}
			distY = ((float)CollectionUtil.bytesToInt(temp)/1000);
			int raw = st[c++];
			value = ((raw & 0xFF) << 16) | ((raw & 0xFF) << 8) |(raw & 0xFF);
			if (distX != 0 || distZ != 0 || distY != 0){
				float x = distX;
				float z = distZ;
				float y = distY;
				out.setPosition(x, y, z);
				out.setMode((int)value);
				out.setLevel(0);
			}
			cursor[0] += stride;
			return true;
		}
		cursor[0]+=stride;
		i+=stride;
		c+=stride;
	}
	return false;
}
		// Any other format: 20-byte records with color and layer
		for (int i=c;i<st.length;){
			if (i/stride % mode ==0 ){
				i+=stride;
				int in =0;
				for (int m=0;m<4;m++){
					in = m;
					temp[in] = st[c++];
				}
				distX = -((float)CollectionUtil.bytesToInt(temp)/1000);
				for (int m=0;m<4;m++){
					in = m;
					temp[in] = st[c++];
				}
				distZ = ((float)CollectionUtil.bytesToInt(temp)/1000);
				for (int m=0;m<4;m++){
					in = m;
					temp[in] = st[c++];
				}
				distY = ((float)CollectionUtil.bytesToInt(temp)/1000);
				for (int m=0;m<4;m++){
					in = m;
					temp[in] = st[c++];
				}
				// The mask drops alpha: a stored 0xFF112233 reaches setMode as 0x112233, so the
				// decoded color has alpha 0, unlike the color from readInto.
				value = CollectionUtil.bytesToInt(temp) & 0xFFFFFF;
				for (int m=0;m<4;m++){
					in = m;
					temp[in] = st[c++];
				}
				material = CollectionUtil.bytesToInt(temp);

				if (distX != 0 || distZ != 0 || distY != 0){
					float x = distX;
					float z = distZ;
					float y = distY;
					out.setPosition(x, y, z);
					out.setMode((int)value);
					out.setLevel(material);
				}
				cursor[0] += stride;
				return true;
			}
			cursor[0]+=stride;
			i+=stride;
			c+=stride;
		}
		return false;
	}

	/**
	 * Copy a chunk of bytes from source to target at the cursor position.
	 * Returns false if end of data reached.
	 */
	public static boolean copyChunk(byte[] src, int stride, int mode,  byte[] target, int[] cursor) {
		// Copies the next selected record into target[0..stride) by the same every-mode-th-record
		// rule as decodeInto, leaving cursor just past it. target must hold at least stride bytes.
		if(cursor[0] + stride > src.length)
			return false;
		for (int i=cursor[0];i<src.length;){
			if (i/stride % mode !=0 ){
				cursor[0]+=stride;
				i+=stride;
				continue;
			}
			for (int m=0;m<stride;m++){
				target[m] = src[i+m];
			}
			cursor[0] += stride;
			return true;
		}
		return false;
	}

	@Override
	public void setSize(float size){
		// Maps a size in 0..1 onto alpha; e.g. 0.5 gives (int)127.5 = 127.
		this.setOpacity((int)(size*255f));
	}

	@Override
	public void setOpacity(int value){
		// Replaces only the alpha channel through ColorConverter; R, G and B keep their values.
		this.color = ColorConverter.withChannel(this.color,
				ColorChannel.ALPHA, value);
	}

	/**
	 * Width is not stored, so calls have no effect.
	 */
	@Override
	public void setWidth(float width){
	}

	@Override
	public long getLongAt(int i) {
		throw new UnsupportedOperationException();
	}

	/**
	 * The long-data accessors throw, except this one, which returns the shared empty array.
	 */
	@Override
	public long[] getLongs() {
		return emptyLongs;
	}

	/**
	 * Always STANDARD; setMaterial cannot change it.
	 */
	@Override
	public FilterMode getType() {
		return FilterMode.STANDARD;
	}

	@Override
	public void setData(long [] data) {
		throw new UnsupportedOperationException();
	}
	@Override
	public void setOffset(long offset, int index) {
		throw new UnsupportedOperationException();
	}
	@Override
	public void setMaterial(FilterMode material){
		throw new UnsupportedOperationException();
	}

	@Override
	public PositionedColor copyScaled() {
		// The copy gets its own position, color and layer. Only the copy's point is passed to
		// applyFlipXFloatInverse, so this vertex is left unchanged.
		VertexData copy = new VertexData();
		copy.setVertex(this.getFloatX(), this.getFloatY(), this.getFloatZ(), this.getArgb(), this.getLayer());
		TransformUtils.applyFlipXFloatInverse(copy.position);
		return copy;
	}

	@Override
	public PositionedColor copyInverted() {
		// Same as copyScaled, except that the copy's point goes through applyFlipXFloat.
		VertexData copy = new VertexData();
		copy.setVertex(this.getFloatX(), this.getFloatY(), this.getFloatZ(), this.getArgb(), this.getLayer());
		TransformUtils.applyFlipXFloat(copy.position);
		return copy;
	}
}
