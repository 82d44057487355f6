/*
 * Holds a pair of OpenCL float buffers for one data node. The read-only input has four floats per
 * point (x, y, z and the ARGB bits) and the write-only output has one float per point.
 * Construction uploads the points and then allocates the output. release hands both buffers back
 * to ClUtil, and tryAllocate refills them only once both fields are null. Both buffers are sized
 * by the node's level, which must equal the number of points its iterator yields.
 */
package app.graphics;

import com.jogamp.opencl.CLMemory;

import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.Getter;
import lombok.val;
import app.bench.ClBufferView;
import app.bench.ClType;
import app.bench.ClUtil;
import unnamed.DataNode2;
import unnamed.Log;
import unnamed.PositionedColor;

@Getter
public class PointBuffers {

    /** Will contain buffer with points */
    protected ClBufferView<FloatBuffer> readBuffer;

    /** Will contain the output, one float per point */
    protected ClBufferView<FloatBuffer> writeBuffer;

    /**
     * Index 0 is logged on a point-count mismatch, and index 1 prefixes allocation errors.
     */
    private static final String[] messages;

    // Decodes the obfuscated message table
    static {
        String[] decoded = new String[2];
        int count = 0;
        String blob = "";
        int blobLength = ""
                .length();
        char chunkLength = 'O';
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 70;
                        break;
                    case 1:
                        mask = 55;
                        break;
                    case 2:
                        mask = 73;
                        break;
                    case 3:
                        mask = 31;
                        break;
                    case 4:
                        mask = 83;
                        break;
                    case 5:
                        mask = 40;
                        break;
                    default:
                        mask = 15;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (116 ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            // The char after each chunk gives the next chunk's length; decoding stops once the
            // position reaches the end of the blob.
            pos += chunkLength;
            if (pos >= blobLength) {
                break;
            }
            chunkLength = blob.charAt(pos);
        }
        messages = decoded;
    }

    public PointBuffers(DataNode2 points) {
        allocate(points);
    }

    /**
     * Input first, then output. Either field may end up null when the level is zero or allocation
     * fails, and the other is still attempted.
     */
    protected void allocate(DataNode2 points) {
        uploadInput(points);
        allocateWriteBuffer(points);
    }

    /**
     * Returns false without changes while either buffer is still held. A node with level 0 leaves
     * both fields null, so a later call proceeds again.
     */
    public boolean tryAllocate(DataNode2 points) {
        if (!isReleased()) {
            return false;
        }

        allocate(points);
        return true;
    }

    /**
     * Allocates level × 4 floats and fills them from the node's iterator. On a count mismatch it
     * returns null, but the field keeps the partly filled buffer, so isReleased stays false.
     */
    public ClBufferView<FloatBuffer> uploadInput(DataNode2 data) {
        readBuffer = createBuffer(data, 4, CLMemory.Mem.READ_ONLY);

        if (readBuffer == null) {
            return null;
        }

        FloatBuffer floatBuffer = readBuffer.getBuffer();
        AtomicInteger i = new AtomicInteger(0);

        // The method reference adapts iterator2 into an Iterable so the for-each loop can walk it.
        for (PositionedColor tup : (Iterable<PositionedColor>) data::iterator2) {
            floatBuffer.put(tup.getFloatX())
                    .put(tup.getFloatY())
                    .put(tup.getFloatZ())
                    .put(Float.intBitsToFloat(tup.getArgb()))
            ;

            i.incrementAndGet();
        }

        // Resets the position to 0 so readers start at the first point rather than after the last
        // put.
        floatBuffer.rewind();

        // Example: a level of 3 with only 2 points yields fills 8 of 12 floats, logs message 0 and
        // returns null.
        if (i.get() != data.getLevel()) {
            Log.Logs.error(messages[0]);
            return null;
        }

        return readBuffer;
    }

    /**
     * One float per point, level floats in total. The result is null when the level is zero or
     * allocation failed.
     */
    public ClBufferView<FloatBuffer> allocateWriteBuffer(DataNode2 data) {
        writeBuffer = createBuffer(data, 1, CLMemory.Mem.WRITE_ONLY);

        if (writeBuffer == null) {
            return null;
        }

        return writeBuffer;
    }

    /**
     * isReleased becomes true only if ClUtil.release returns null for both buffers.
     */
    public void release() {

        ClUtil util = ClUtil.getInstance();
        readBuffer = util.release(readBuffer);
        writeBuffer = util.release(writeBuffer);
    }

    /**
     * Returns null without logging when the level is 0 or less or no ClUtil instance exists. Any
     * exception from allocation is logged with its stack trace and also yields null.
     */
    private ClBufferView<FloatBuffer> createBuffer(DataNode2 data, int components, CLMemory.Mem kernelAccess) {

        if (data.getLevel() <= 0) {
            return null;
        }

        ClUtil util = ClUtil.getInstance();

        if (util == null) {
            return null;
        }

        try {
            return util.allocateBuffer(data.getLevel(), ClType.CL_FLOAT, components, kernelAccess);
        } catch (Exception ex) {
            Log.Logs.error(new StringBuilder(messages[1]).append(ex.getMessage()).append("\n").append(Log.stackTraceOf(ex)).toString());
            return null;
        }
    }

    /**
     * Both buffers must be allocated. dataPointsOnly is ignored, and each buffer adds its capacity
     * times its byte size.
     */
    public long sizeInBytes(boolean dataPointsOnly) {
        return ((long) readBuffer.getCapacity()) * readBuffer.getByteSize() + writeBuffer.getCapacity() * writeBuffer.getByteSize();
    }

    public boolean isReleased() {
        return readBuffer == null && writeBuffer == null;
    }

    /** The buffer holding the points (x, y, z and colour per point) last uploaded; null before any upload. */
    public ClBufferView<FloatBuffer> getBuffer() {
        return readBuffer;
    }
}
