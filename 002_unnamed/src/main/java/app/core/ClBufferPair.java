/*
 * Holds a pair of OpenCL float buffers for one tile node: a read-only input buffer filled from the
 * node's items and a write-only output buffer. Construction and tryAllocate upload the input first
 * and then allocate the output. Both go through createBuffer, which sizes each buffer by the
 * node's level and takes it from the shared ClContext. release hands both buffers back to that
 * same context.
 */
package app.core;

import com.jogamp.opencl.CLMemory.Mem;

import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import app.buffers.ClBufferView;
import app.buffers.ClContext;
import app.buffers.ClType;
import unnamed.Item;
import unnamed.Log;
import unnamed.TileNode;

public class ClBufferPair {

	protected ClBufferView<FloatBuffer> readBuffer;
	protected ClBufferView<FloatBuffer> writeBuffer;

	public ClBufferView<FloatBuffer> getReadBuffer() {
		return readBuffer;
	}

	public ClBufferView<FloatBuffer> getWriteBuffer() {
		return writeBuffer;
	}

	public ClBufferPair(TileNode node) {
		allocate(node);
	}

	protected void allocate(TileNode node) {
		uploadInput(node);
		allocateOutput(node);
	}

	/**
	 * Returns false without allocating when either buffer is already set, so an existing pair is
	 * never replaced here.
	 */
	public boolean tryAllocate(TileNode node) {
		if (hasBuffers())
			return false;
		allocate(node);
		return true;
	}

	/**
	 * Packs each item as four floats: x, y, z, then the packed int passed through
	 * Float.intBitsToFloat so its bits are stored unchanged. A level-3 node with three items fills
	 * 12 floats.
	 */
	public ClBufferView<FloatBuffer> uploadInput(TileNode node) {
		readBuffer = createBuffer(node, 4, Mem.READ_ONLY);
		if (readBuffer != null) {
			FloatBuffer buffer = readBuffer.getBuffer();
			AtomicInteger counter = new AtomicInteger(0);
			for (Item item : node) {
				buffer.put((float) item.getX()).put((float) item.getY()).put((float) item.getZ());
				buffer.put(Float.intBitsToFloat(item.getPackedValue()));

				counter.incrementAndGet();
			}
			// Rewinds so whoever reads the buffer starts at its first float.
			buffer.rewind();
			// The item count must equal the level that sized the buffer; a node of level 3 holding
			// two items logs an error and returns null.
			if (counter.get() != node.getLevel()) {
				Log.logger.error(messages[0]);
				return null;
			}
			return readBuffer;
		}
		return null;
	}

	public ClBufferView<FloatBuffer> allocateOutput(TileNode node) {
		writeBuffer = createBuffer(node, 1, Mem.WRITE_ONLY);
		if (writeBuffer != null) {
			return writeBuffer;
		}
		return null;
	}

	public void release() {
		ClContext context = ClContext.getInstance();
		// Each field takes whatever releaseBuffer returns for it.
		readBuffer = context.releaseBuffer(readBuffer);
		writeBuffer = context.releaseBuffer(writeBuffer);
	}

	/**
	 * Asks for getLevel() elements of components floats each. Returns null for a level of zero or
	 * less, for a missing context, or when allocation throws, in which case the exception is
	 * logged.
	 */
	private ClBufferView<FloatBuffer> createBuffer(TileNode node, int components, Mem memoryFlag) {
		if (node.getLevel() <= 0)
			return null;
		ClContext ctx = ClContext.getInstance();
		if (ctx == null)
			return null;
		try {
			return ctx.allocateBuffer(node.getLevel(), ClType.CL_FLOAT, components, memoryFlag);
		} catch (Exception e) {
			Log.logger.error(messages[1] + e.getMessage() + "\n" + Log.getStackTrace(e));
			return null;
		}
	}

	public long byteSize(boolean includeOverhead) {
		return (long) readBuffer.getCapacity() * readBuffer.getTotalBytes()
				+ writeBuffer.getCapacity() * writeBuffer.getTotalBytes();
	}

	public boolean hasBuffers() {
		// True when at least one of the two buffers is set.
		return !(readBuffer == null && writeBuffer == null);
	}
	private static final String[] messages;
	// Decodes the message table from a block of length-prefixed encoded chunks
	static {
		String[] decoded = new String[2];
		int count = 0;
		String data = "";
		int chunkLength = 'O';
		int key = 93;
		int[] mask = { 18, 70, 36, 24, 31, 58, 44 };
		int pos = 0;
		while (true) {
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos >= data.length())
				break;
			chunkLength = data.charAt(pos);
			pos++;
		}
		messages = decoded;
	}
}
