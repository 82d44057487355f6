package app.bench;

import com.jogamp.opencl.CLBuffer;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.nio.ShortBuffer;

import unnamed.Log;

/**
 * A view over an OpenCL buffer wrapped inside a CLBuffer, associated with the
 * Java buffer class that backs it, the OpenCL scalar type of its components,
 * the width of its elements and the number of components.
 * 
 * @param <T> the native Java buffer type containing the view
 */
public class ClBufferView<T extends Buffer>
				implements AutoCloseable {

	public static int maxDisplay;
	private static final String[] messages;
	static {
		// decodes the packed message table: each block is split into
		// length-prefixed parts that are xor-ed with the block's key
		String[] decoded = new String[19];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int partLength = 47;
		int offset = -1;
		int key = 47;
		boolean secondBlock = false;
		while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 16;
						break;
					case 1:
						mask = 115;
						break;
					case 2:
						mask = 115;
						break;
					case 3:
						mask = 88;
						break;
					case 4:
						mask = 126;
						break;
					case 5:
						mask = 23;
						break;
					default:
						mask = 20;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			offset += partLength;
			if (offset < packedLength) {
				partLength = packed.charAt(offset);
				continue;
			}
			if (secondBlock) {
				break;
			}
			secondBlock = true;
			packed = "";
			packedLength = packed.length();
			partLength = 5;
			offset = -1;
			key = 17;
		}
		messages = decoded;
		maxDisplay = 200;
	}

	public int getCount() {
		return this.count;
	}

	public int getWidth() {
		return this.width;
	}

	public int getComponentCount() {
		if (clType == BoundaryMode.CL_STRUCT) {
			return width;
		} else {
			return clType.byteSize();
		}
	}

	public int getByteSize() {
		return clBuffer.getElementSize() * width;
	}

	public CLBuffer<T> getCLBuffer() {
		return this.clBuffer;
	}

	public T getBuffer() {
		return this.clBuffer.getBuffer();
	}

	public BoundaryMode getClType() {
		return this.clType;
	}

	public int getCapacity() {
		return this.getBuffer().capacity();
	}

	public long getMemorySize() {
		return this.getCLBuffer().getCLSize();
	}

	public void release() {
		this.clBuffer.release();
	}

	public boolean isReleased() {
		return clBuffer.isReleased();
	}

	@Override
	public String toString() {
		return describe(BoundaryMode.CL_CHAR);
	}

	/**
	 * The element size of the clBuffer multiplied by the width must match the
	 * component count of the type multiplied by the count; otherwise an error
	 * is logged.
	 * 
	 * @param clBuffer_type the wrapped clbuffer instance
	 * @param width the width of the elements contained in the buffer
	 * @param clBuffer_primty the OpenCL scalar type of the components
	 * @param comps_count the number of components
	 * @param bufferClass_OfOpenclbuffer the Java <b>Buffer</b> sub-class which
	 *            backs the clBuffer
	 */
	@SuppressWarnings("boxing")
	protected ClBufferView(CLBuffer<T> clBuffer_type, int width, BoundaryMode clBuffer_primty, int comps_count,
					Class<T> bufferClass_OfOpenclbuffer) {
		super();
		this.bufferClass = bufferClass_OfOpenclbuffer;
		this.clType = clBuffer_primty;
		this.clBuffer = clBuffer_type;

		this.count = comps_count;
		this.width = width;

		// sanity check for consistency of array
		if (this.clBuffer.getElementSize() * width != this.getComponentCount()
						* comps_count) {
			Log.Logs.error(String.format(
							messages[8],
							this.clBuffer.getElementSize(), width,
							clBuffer_primty.typeName(),
							comps_count * clBuffer_primty.byteSize()));
		}
	}

	public String describe(final BoundaryMode boundary_readCast) {

		if (bufferClass == ByteBuffer.class) {
			return describeBytes((ByteBuffer) this.getBuffer(),
							boundary_readCast);
		} else if ((bufferClass == IntBuffer.class)
						|| (bufferClass == FloatBuffer.class)
						|| (bufferClass == DoubleBuffer.class)) {
			return describeNumeric();
		} else {
			String err_desc = new StringBuilder(messages[11]).append(bufferClass).toString();
			Log.Logs.error(err_desc);
			return err_desc;
		}
	}

	/**
	 * use one of the numerical get types currently available:
	 * <b>typed buffer get int, float or double</b>
	 */
	private String describeNumeric() {
		Buffer typedBuffer = this.getBuffer();
		StringBuilder descript = new StringBuilder();
		{
			int flag = ClUtil.primaryFlag();
			int initial_position = typedBuffer.position();
			typedBuffer.rewind();

			descript.append(new StringBuilder(messages[13]).append(bufferClass).append(messages[3]).append(typedBuffer.capacity())
							.append(messages[17])
							.toString());

			boolean skipCheck = flag != 0;
			while (skipCheck
							|| (typedBuffer.position() < typedBuffer.capacity())) {
				skipCheck = false;
				if (typedBuffer.position() > 0) {
					descript.append("\n");
				}

				if (bufferClass == IntBuffer.class) {
					descript.append(((IntBuffer) typedBuffer).get());
				} else if (bufferClass == FloatBuffer.class) {
					descript.append(((FloatBuffer) typedBuffer).get());
				} else if (bufferClass == DoubleBuffer.class) {
					descript.append(((DoubleBuffer) typedBuffer).get());
				}

				if (typedBuffer.position() >= maxDisplay) {
					descript.append(messages[16]);
					if (flag == 0) {
						break;
					}
				}
			}
			typedBuffer.position(initial_position);
		}

		return descript.toString();
	}

	/**
	 * describes the byte buffer, given a cast type
	 * 
	 * @param bBuffer the byte buffer to describe
	 * @param boundary_read the type the bytes are read as
	 * @return the description of the buffer contents
	 */
	private static String describeBytes(ByteBuffer bBuffer,
					final BoundaryMode boundary_read) {
		{
			int flag = ClUtil.secondaryFlag();
			StringBuilder builder = new StringBuilder();
			int initial_position = bBuffer.position();
			bBuffer.rewind();

			builder.append(new StringBuilder(messages[6]).append(boundary_read).append(messages[12])
							.append(bBuffer.capacity()).append(messages[9])
							.toString());

			if (!((boundary_read == BoundaryMode.CL_CHAR)
							|| (boundary_read == BoundaryMode.CL_INT)
							|| (boundary_read == BoundaryMode.CL_FLOAT) || (boundary_read == BoundaryMode.CL_DOUBLE))) {
				String err_desc = new StringBuilder(messages[7]).append(boundary_read).toString();
				Log.Logs.error(err_desc);
				return err_desc;
			}

			while (bBuffer.position() <= bBuffer.capacity()
							- boundary_read.byteSize()) {
				if (bBuffer.position() > 0) {
					builder.append(messages[18]);
				}
				switch (boundary_read) {
					case CL_CHAR: {
						builder.append(bBuffer.get());
						if (flag != 0) {
							break;
						}
					}
					case CL_INT: {
						builder.append(bBuffer.getInt());
						if (flag != 0) {
							break;
						}
					}
					case CL_FLOAT: {
						builder.append(bBuffer.getFloat());
						if (flag != 0) {
							break;
						}
					}
					case CL_DOUBLE: {
						builder.append(bBuffer.getDouble());
						break;
					}
					default:
						break;
				}

				if (bBuffer.position() / boundary_read.byteSize() >= maxDisplay) {
					builder.append(messages[15]);
					if (flag != 0) {
						break;
					}
				}
			}
			bBuffer.position(initial_position);

			return builder.toString();
		}
	}

	@Override
	public void close() throws IOException {
		if (this.clBuffer != null) {
			clBuffer.release();
		}
	}

	public ClBufferView<T> writeBytes(byte[] bytes)
					throws java.lang.Exception {
		int flag = ClUtil.primaryFlag();
		// if bytes are null or the bufferType is of the wrong class,
		if (bytes == null || !(this.getBuffer() instanceof ByteBuffer)) {
			throw new java.lang.Exception(messages[0]);
		}

		ByteBuffer bBuffer = (ByteBuffer) this.getBuffer();
		bBuffer.position(0);

		bBuffer.put(bytes);

		bBuffer.position(0);

		if (flag == 0) {
			return this;
		}
		throw new java.lang.Exception(messages[0]);
	}

	/**
	 * writes the characters out, each truncated to a byte.
	 * 
	 * @param chars chars to be written as bytes
	 * @return the clBufferView to be used like a pseudo-builder
	 * @throws Exception if chars is null or the buffer is not a ByteBuffer
	 */
	public ClBufferView<T> writeChars(char[] chars)
					throws java.lang.Exception {
		int flag = ClUtil.primaryFlag();
		// if chars are null or the bufferType is of the wrong class,
		if (chars == null || !(this.getBuffer() instanceof ByteBuffer)) {
			throw new java.lang.Exception(messages[14]);
		}

		ByteBuffer byteBuffer = (ByteBuffer) this.getBuffer();
		byteBuffer.position(0);

		int index = 0;
		boolean skipCheck = flag != 0;
		while (skipCheck
						|| ((index < chars.length) && (index < byteBuffer.capacity()))) {
			skipCheck = false;
			byteBuffer.put((byte) chars[index++]);
		}
		byteBuffer.position(0);
		if (flag == 0) {
			return this;
		}
		throw new java.lang.Exception(messages[14]);
	}

	public ClBufferView<T> writeShorts(short[] shorty)
					throws java.lang.Exception {
		int flag = ClUtil.secondaryFlag();
		// if shorts are null or the bufferType is of the wrong class,
		if (shorty == null || !(this.getBuffer() instanceof ShortBuffer)) {
			throw new java.lang.Exception(messages[10]);
		}

		ShortBuffer byteBuffer = (ShortBuffer) this.getBuffer();
		byteBuffer.position(0);
		byteBuffer.put(shorty);

		byteBuffer.position(0);

		if (flag != 0) {
			return this;
		}
		throw new java.lang.Exception(messages[10]);
	}

	/**
	 * @param ints the ints that should be used to write out the buffer
	 * @return the clbuffer for intuitive call chaining: like a buffer builder
	 * @throws java.lang.Exception if ints is null or the buffer is not an
	 *             IntBuffer
	 */
	public ClBufferView<T> writeInts(int[] ints) throws java.lang.Exception {
		int flag = ClUtil.primaryFlag();
		// if ints are null or the bufferType is of the wrong class,
		if (ints == null || !(this.getBuffer() instanceof IntBuffer)) {
			throw new java.lang.Exception(messages[5]);
		}

		IntBuffer intBuffer = (IntBuffer) this.getBuffer();
		intBuffer.position(0);
		intBuffer.put(ints);

		intBuffer.position(0);

		if (flag == 0) {
			return this; // make a chainable builder
		}
		throw new java.lang.Exception(messages[5]);
	}

	/**
	 * @param longs the longs to write into the buffer
	 * @return this view for call chaining
	 * @throws java.lang.Exception if longs is null or the buffer is not a
	 *             LongBuffer
	 */
	public ClBufferView<T> writeLongs(long[] longs) throws Exception {
		int flag = ClUtil.primaryFlag();
		// if longs are null or the bufferType is of the wrong class,
		if (longs == null || !(this.getBuffer() instanceof LongBuffer)) {
			throw new java.lang.Exception(messages[2]);
		}

		LongBuffer longBuffer = (LongBuffer) this.getBuffer();
		longBuffer.position(0);
		longBuffer.put(longs);

		longBuffer.position(0);

		if (flag == 0) {
			return this; // make a chainable builder
		}
		throw new java.lang.Exception(messages[2]);
	}

	public ClBufferView<T> writeFloats(float[] floats) throws Exception {
		int flag = ClUtil.primaryFlag();
		// if floats are null or the bufferType is of the wrong class,
		if (floats == null || !(this.getBuffer() instanceof FloatBuffer)) {
			throw new Exception(messages[1]);
		}

		FloatBuffer floatBuffer = (FloatBuffer) this.getBuffer();
		floatBuffer.position(0);
		floatBuffer.put(floats);

		floatBuffer.position(0);

		if (flag == 0) {
			return this; // make a chainable builder
		}
		throw new Exception(messages[1]);
	}

	public ClBufferView<T> writeDoubles(double[] dbls) throws Exception {
		int flag = ClUtil.primaryFlag();
		// if doubles are null or the bufferType is of the wrong class,
		if (dbls == null || !(this.getBuffer() instanceof DoubleBuffer)) {
			throw new Exception(messages[4]);
		}

		DoubleBuffer doubleBuffer = (DoubleBuffer) this.getBuffer();
		doubleBuffer.position(0);
		doubleBuffer.put(dbls);

		doubleBuffer.position(0);

		if (flag == 0) {
			return this; // make a chainable builder
		}
		throw new Exception(messages[4]);
	}

	private final int count;
	private final int width;

	private final BoundaryMode clType;
	private final CLBuffer<T> clBuffer;
	private final Class<T> bufferClass;

	/** The size of the buffer on the device, in bytes (for the renderers' memory reports). */
	public long getMemory() {
		return getMemorySize();
	}
}
