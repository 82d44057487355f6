/*
 * Wraps a CLBuffer with its element class, OpenCL type, element count and component count so
 * callers can fill the host-side NIO buffer from Java arrays and dump it as text. The constructor
 * compares the buffer's byte size with stride times components and only logs a mismatch. describe
 * picks a dumper from the stored element class: byte buffers are read as a chosen OpenCL type,
 * while int, float and double buffers print as their own type. Dumps and writes all move the host
 * buffer's position; dumps put back the saved position, and writes set it to zero after copying.
 * Messages come from a static table built once at class load.
 */
package app.buffers;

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
 * Wraps a CLBuffer together with its OpenCL element type and layout, with helpers to fill the host-side
 * buffer from arrays and to dump its contents as text.
 */
public class ClBufferView<T extends Buffer> implements AutoCloseable {
    /**
     * Static and shared by every view: the element count past which both dumpers append a
     * truncation marker.
     */
    public static int printLimit;
    /**
     * Kept because T is erased at runtime; describe and dumpBuffer branch on it to pick the typed
     * get call.
     */
    private final Class<T> elementClass;
    private final CLBuffer<T> clBuffer;
    private final int numComponents; /**<  The number of components per element */
    private final int numElements;
    private final ClType dataType;
    private static final String[] strings;

    /**
     * Builds the strings table from two encoded blocks. Each chunk's characters are XORed with the
     * block key combined with a mask that cycles through seven values. Once the second block is
     * used up, it stores the table and sets printLimit.
     */
    static
    {
        String[] decoded = new String[19];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = 24;
        int offset = -1;
        int key = 47;
        boolean secondBlock = false;
        while (true)
        {
            // The pre-increment skips the character at offset, which held this chunk's length, so
            // the chunk starts one past it.
            String chunk = data.substring(++offset, offset + chunkLength);
            char[] chars = chunk.toCharArray();
            int j = 0;
            do
            {
                int mask;
                switch (j % 7)
                {
                    case 0:
                        mask = 13;
                        break;
                    case 1:
                        mask = 115;
                        break;
                    case 2:
                        mask = 21;
                        break;
                    case 3:
                        mask = 18;
                        break;
                    case 4:
                        mask = 118;
                        break;
                    case 5:
                        mask = 21;
                        break;
                    default:
                        mask = 1;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            // After a chunk, the character at the new offset gives the next chunk's length, so
            // chunks may differ in size within a block.
            if ((offset += chunkLength) < dataLength)
            {
                chunkLength = data.charAt(offset);
                continue;
            }
            if (secondBlock)
            {
                strings = decoded;
                printLimit = 200;
                break;
            }
            // switch to the second encoded block
            data = "";
            dataLength = data.length();
            chunkLength = ',';
            offset = -1;
            key = 112;
            secondBlock = true;
        }
    }

    public int getNumComponents() { return numComponents; }
    public int getNumElements() { return numElements; }
    /**
     * For CL_STRUCT the stride is numElements; for every other type it is the type's byte size,
     * e.g. 4 for CL_FLOAT.
     */
    public int getStride() { return (dataType == ClType.CL_STRUCT) ? numElements : dataType.getSize(); }
    /**
     * Host-side byte count from the CLBuffer's element size, e.g. 4-byte floats times 8 elements
     * gives 32.
     */
    public int getTotalBytes() { return clBuffer.getElementSize()*numElements;}
    public CLBuffer<T> getCLBuffer() { return clBuffer; }
    public T getBuffer() {
        return clBuffer.getBuffer();
    }
    public ClType getDataType() { return dataType; }
    public int getCapacity() { return getBuffer().capacity(); } // this is the size of the java side array, but the compute device might have a different size
    public long getDeviceSize() { return getCLBuffer().getCLSize(); } // this is how large the backing memory on the compute device is


    /**
     * Unlike close, this does not check clBuffer for null.
     */
    public void releaseBuffer() {clBuffer.release();}
    public boolean isReleased(){return clBuffer.isReleased();}
    @Override public String toString() {
        // Byte buffers dump one signed byte per entry; other buffer kinds ignore the type
        // argument.
        return describe(ClType.CL_CHAR);
    }

    /**
     * @param clBuffer The wrapped OpenCL buffer
     * @param numElements the number of elements in the buffer
     * @param clType The OpenCL type of the elements
     * @param numComponents the number of components per element
     * @param elementClass The java class of the generic buffer type
     */
    protected ClBufferView(
            CLBuffer<T> clBuffer,
            final int numElements,
            final ClType clType,
            int numComponents,
            Class<T> elementClass ) {
        this.elementClass = elementClass;
        this.dataType = clType;
        this.clBuffer = clBuffer;
        this.numComponents = numComponents;
        this.numElements = numElements;
        // Only logs and never throws, so a view with an inconsistent layout is still built.
        // Example: element size 4, 3 elements, CL_FLOAT (size 4) and 3 components give 12 on both
        // sides, so nothing is logged.
        if(clBuffer.getElementSize() * numElements != getStride() * numComponents)
        {
            Log.logger.error(String.format(strings[18], clBuffer.getElementSize(), numElements, clType.getName(), numComponents*clType.getSize()));
        }
    }

    /**
     * @param clType The type to read a byte buffer's contents as.
     * @return a text dump of the buffer's contents
     */
    public String describe(final ClType clType) {
        // Only byte buffers use clType; int, float and double buffers are printed as their own
        // type, and any other buffer class yields an error message instead of a dump.
        if(elementClass == ByteBuffer.class)
        {
            return dumpBytes((ByteBuffer)getBuffer(), clType);
        }
        else if(elementClass == IntBuffer.class ||
                elementClass == FloatBuffer.class||
                elementClass == DoubleBuffer.class)
        {
            return dumpBuffer();
        }
        else
        {
            String msg = strings[17] + elementClass;
            Log.logger.error(msg);
            return(msg);
        }
    }

    private String dumpBuffer()
    {
        Buffer buffer = getBuffer();
        int TO_CLIP = ClContext.getClipMode();
        StringBuilder sb = new StringBuilder();
        // The dump reads from position zero, so the caller's position is saved here and put back
        // at the end.
        final int pos = buffer.position();
        buffer.rewind();
        sb.append(strings[7]+ elementClass + strings[13] + buffer.capacity() + strings[8]);
        // with the mode cleared the first element is read before the bound is checked
        boolean skipCheck = TO_CLIP == 0;
        while(skipCheck || buffer.position() < buffer.capacity())
        {
            skipCheck = false;
            // Puts a newline before every value except the first, because position is zero only
            // before the first read.
            if(buffer.position() > 0)
                sb.append("\n");
            if(elementClass == IntBuffer.class) {sb.append(((IntBuffer)buffer).get()); }
            else if(elementClass == FloatBuffer.class) {sb.append(((FloatBuffer)buffer).get()); }
            else if(elementClass == DoubleBuffer.class) {sb.append(((DoubleBuffer)buffer).get()); }
            // Once position reaches printLimit, the truncation marker is appended; the loop ends
            // there only when the clip mode is nonzero.
            if(buffer.position() < printLimit) continue;
            sb.append(strings[9]);
            if(TO_CLIP != 0) break;
        }
        buffer.position(pos);
        sb.append("");
        return sb.toString();
    }
    /**
     * Reads the byte buffer as a sequence of CL_TYPE values by using the matching ByteBuffer
     * getter.
     */
    private static String dumpBytes(ByteBuffer buffer, final ClType CL_TYPE)
    {
        StringBuilder sb = new StringBuilder();
        int TO_CLIP = ClContext.getClipFlag();
        final int pos = buffer.position();
        buffer.rewind();
        sb.append(strings[0] + CL_TYPE + strings[5] + buffer.capacity() + strings[15]);
        // Only char, int, float and double can be read from raw bytes; any other type is logged
        // and its message returned in place of the dump.
        if(CL_TYPE != ClType.CL_CHAR &&
                CL_TYPE != ClType.CL_INT &&
                CL_TYPE != ClType.CL_FLOAT &&
                CL_TYPE != ClType.CL_DOUBLE)
        {
            final String R = strings[1] + CL_TYPE;
            Log.logger.error(R);
            return R;
        }
        // Reads only while a whole value still fits. Example: capacity 10 with 4-byte ints reads
        // at 0 and 4, then stops at 8 because 8 is greater than 10 minus 4.
        while (buffer.position() <= buffer.capacity() - CL_TYPE.getSize())
        {
            if(buffer.position() > 0) sb.append(strings[16]);
            switch(CL_TYPE)
            {
                case CL_CHAR   : sb.append(buffer.get()); if(TO_CLIP == 0) break;
                case CL_INT    : sb.append(buffer.getInt()); if(TO_CLIP == 0) break;
                case CL_FLOAT  : sb.append(buffer.getFloat()); if(TO_CLIP == 0) break;
                case CL_DOUBLE : sb.append(buffer.getDouble());
                default:
                    break;
            }
            // Position divided by the type size counts the values read so far, so printLimit
            // applies to values, not bytes.
            if(buffer.position() / CL_TYPE.getSize() < printLimit) continue;
            sb.append(strings[12]);
            if(TO_CLIP == 0) break;
        }
        buffer.position(pos);
        sb.append("");
        return sb.toString();
    }

    /**
     * Lets the view be used in try-with-resources; the device buffer is released when the block
     * exits.
     */
    @Override public void close() throws IOException {
        if (clBuffer != null) {
            clBuffer.release();
        }
    }



    /**
     * Copies the whole array from index zero; ByteBuffer.put throws BufferOverflowException if the
     * array is longer than the buffer's capacity.
     */
    public ClBufferView<T> writeBytes(byte[] bytes) throws Exception
    {
        int TO_CLIP = ClContext.getClipFlag();
        if(bytes == null || !(getBuffer() instanceof ByteBuffer)) throw new Exception(strings[4]);
        ByteBuffer b = (ByteBuffer)getBuffer();
        // Writes always start at the beginning, whatever position an earlier dump or write left
        // behind.
        b.position(0);
        b.put(bytes);
        // Resets position to zero so the next reader of the host buffer starts at the first byte.
        b.position(0);
        if(TO_CLIP != 0) throw new Exception(strings[4]);
        return this;
    }
    /**
     * Stores one byte per char and keeps only the low 8 bits, e.g. 0x263A is written as 0x3A.
     */
    public ClBufferView<T> writeChars(char[] chars) throws Exception
    {
        int TO_CLIP = ClContext.getClipFlag();
        if(chars == null || !(getBuffer() instanceof ByteBuffer)) throw new Exception(strings[10]);
        ByteBuffer b = (ByteBuffer)getBuffer();
        b.position(0);
        // with the flag set the first char is written before the bound is checked
        boolean skipCheck = TO_CLIP != 0;
        // Stops at the shorter of the array and the buffer capacity, so extra chars are dropped
        // instead of overflowing.
        for(int i=0;skipCheck||i < chars.length && i < b.capacity(); i++) { skipCheck = false; b.put((byte)chars[i]); }
        b.position(0);
        if(TO_CLIP != 0) throw new Exception(strings[10]);
        return this;
    }
    /**
     * Needs a ShortBuffer-backed view; a null array or any other buffer kind throws before
     * anything is written.
     */
    public ClBufferView<T> writeShorts(short[] shorts) throws Exception
    {
        int TO_CLIP = ClContext.getClipMode();
        if(shorts == null || !(getBuffer() instanceof ShortBuffer)) throw new Exception(strings[2]);
        ShortBuffer b = (ShortBuffer)getBuffer();
        b.position(0);
        b.put(shorts);
        b.position(0);
        if(TO_CLIP == 0) throw new Exception(strings[2]);
        return this;
    }
    /**
     * Same pattern as writeBytes: the buffer must be an IntBuffer, copying starts at index zero,
     * and position is reset to zero afterwards.
     */
    public ClBufferView<T> writeInts(int[] ints) throws Exception
    {
        int TO_CLIP = ClContext.getClipFlag();
        if(ints == null || !(getBuffer() instanceof IntBuffer)) throw new Exception(strings[11]);
        IntBuffer b = (IntBuffer)getBuffer();
        b.position(0);
        b.put(ints);
        b.position(0);
        if(TO_CLIP != 0) throw new Exception(strings[11]);
        return this;
    }
    /**
     * Needs a LongBuffer-backed view; an array longer than the buffer makes put throw
     * BufferOverflowException.
     */
    public ClBufferView<T> writeLongs(long[] longs) throws Exception
    {
        int TO_CLIP = ClContext.getClipFlag();
        if(longs == null || !(getBuffer() instanceof LongBuffer)) throw new Exception(strings[3]);
        LongBuffer b = (LongBuffer)getBuffer();
        b.position(0);
        b.put(longs);
        b.position(0);
        if(TO_CLIP != 0) throw new Exception(strings[3]);
        return this;
    }
    /**
     * Needs a FloatBuffer-backed view; the floats are copied from index zero and position is reset
     * to zero.
     */
    public ClBufferView<T> writeFloats(float[] floats) throws Exception
    {
        int TO_CLIP = ClContext.getClipFlag();
        if(floats == null || !(getBuffer() instanceof FloatBuffer)) throw new Exception(strings[6]);
        FloatBuffer b = (FloatBuffer)getBuffer();
        b.position(0);
        b.put(floats);
        b.position(0);
        if(TO_CLIP != 0) throw new Exception(strings[6]);
        return this;
    }
    /**
     * Needs a DoubleBuffer-backed view; a null array or any other buffer kind throws the matching
     * table message.
     */
    public ClBufferView<T> writeDoubles(double[] doubles) throws Exception
    {
        int TO_CLIP = ClContext.getClipFlag();
        if(doubles == null || !(getBuffer() instanceof DoubleBuffer)) throw new Exception(strings[14]);
        DoubleBuffer b = (DoubleBuffer)getBuffer();
        b.position(0);
        b.put(doubles);
        b.position(0);
        if(TO_CLIP != 0) throw new Exception(strings[14]);
        return this;
    }
}
