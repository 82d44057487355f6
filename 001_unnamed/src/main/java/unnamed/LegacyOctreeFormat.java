/*
 * Describes the fixed-size legacy octree point format: each record is RECORD_SIZE bytes, has no
 * normal or flag, and has no layout. Reading and writing are delegated to VertexData.
 * matchesRecord reads exactly one record from a stream and reports whether VertexData could decode
 * it into the sink. Buffer iteration passes the class's TAG text to VertexData.iterate, and
 * spliterator wraps that iterator with no known size.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Spliterator;
import java.util.Spliterators;

public class LegacyOctreeFormat implements PointFormat {
    /**
     * Bytes per point record. matchesRecord reads exactly this many bytes per call.
     */
    public static final int RECORD_SIZE = 20;

    @Override
    public FormatType formatType() {
        return FormatType.OCTREE_LEGACY;
    }

    @Override
    public boolean hasNormal() {
        return false;
    }

    @Override
    public boolean hasFlag() {
        return false;
    }

    @Override
    public FormatHeader header() {
        return LayerType.LEGACY_HEADER;
    }

    @Override
    public DataNode2 layout() {
        // The legacy format has no attribute layout, so callers of layout() must handle null.
        return null;
    }

    @Override
    public boolean isComposite() {
        return false;
    }

    @Override
    public boolean matchesRecord(DataInputStream input, PrimitiveSink v) throws IOException {
        byte[] buffer = new byte[RECORD_SIZE];
        // readFully blocks until all 20 bytes have arrived, or throws EOFException at the end of
        // the stream, so a partial record never reaches the decoder.
        input.readFully(buffer);
        // Decodes from offset 0 of the freshly read buffer; a null result from VertexData means
        // the record did not decode.
        return VertexData.readInto(buffer, 0, v) != null;
    }

    @Override
    public int recordSize() {
        return RECORD_SIZE;
    }

    @Override
    public void writeRecord(DataOutputStream output, PositionedColor record) throws IOException {
        VertexData.writeTo(output, record);
    }

    /**
     * Text passed to VertexData.iterate on each buffer iteration; it is set once by the static
     * initializer below.
     */
    private static final String TAG;

    // Decodes the text constant of this class.
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 34;
                    break;
                case 1:
                    mask = 17;
                    break;
                case 2:
                    mask = 74;
                    break;
                case 3:
                    mask = 110;
                    break;
                case 4:
                    mask = 12;
                    break;
                case 5:
                    mask = 120;
                    break;
                default:
                    mask = 78;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (30 ^ mask));
            index++;
        } while (index < chars.length);
        TAG = new String(chars).intern();
    }

    @Override
    public Iterator < PositionedColor > iterate(int pointCount, ByteBuffer buffer) {
        return VertexData.iterate(pointCount, buffer, TAG);
    }

    @Override
    public Spliterator < PositionedColor > spliterator(ByteBuffer buffer) {
        // Wraps an iterator built with a point count of 1 in a spliterator of unknown size that is
        // flagged IMMUTABLE only, so streams get no size or order guarantee from it.
        return Spliterators.spliteratorUnknownSize(iterate(1, buffer), Spliterator.IMMUTABLE);
    }
}
