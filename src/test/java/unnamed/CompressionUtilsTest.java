/*
 * Checks that inflate reads zlib data written by the library's own Deflater, and that deflate
 * writes data an Inflater reads back. Round trips hold for empty and 300-byte inputs. Input that
 * is not compressed fails with a ZipException.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import java.util.zip.ZipException;

import org.junit.jupiter.api.Test;

class CompressionUtilsTest {

    @Test
    void inflateRestoresZlibDataAsResourcesAreStored() throws Exception {
        byte[] original = "resource line\nresource line\nresource line\n".getBytes(StandardCharsets.UTF_8);

        // data compressed by another zlib writer (as stored resources are) reads back unchanged
        Deflater deflater = new Deflater();
        deflater.setInput(original);
        deflater.finish();
        // 256 bytes is ample for this short, repetitive input, and deflate returns how many bytes
        // it wrote.
        byte[] buffer = new byte[256];
        byte[] stored = Arrays.copyOf(buffer, deflater.deflate(buffer));
        // end frees the deflater's native memory.
        deflater.end();
        assertArrayEquals(original, CompressionUtils.inflate(stored));

        // deflate writes zlib data that another reader understands, and it is smaller for repetitive input
        byte[] packed = CompressionUtils.deflate(original);
        assertTrue(packed.length < original.length);
        Inflater inflater = new Inflater();
        inflater.setInput(packed);
        // 8 spare bytes, and finished() confirms the whole stream fit into the buffer.
        byte[] out = new byte[original.length + 8];
        int n = inflater.inflate(out);
        assertTrue(inflater.finished());
        inflater.end();
        assertArrayEquals(original, Arrays.copyOf(out, n));

        // round trips, the empty array included
        assertArrayEquals(new byte[0], CompressionUtils.inflate(CompressionUtils.deflate(new byte[0])));
        byte[] bytes = new byte[300];
        for (int i = 0; i < bytes.length; i++) {
            // i * 7 wraps in a byte, giving a varied 300-byte pattern.
            bytes[i] = (byte) (i * 7);
        }
        assertArrayEquals(bytes, CompressionUtils.inflate(CompressionUtils.deflate(bytes)));
    }

    @Test
    void inflateRefusesDataThatIsNotCompressed() {
        byte[] plain = "not compressed".getBytes(StandardCharsets.UTF_8);
        IOException e = assertThrows(IOException.class, () -> CompressionUtils.inflate(plain));
        // Not just any IOException: plain text lacks a zlib header, so the exact class must be
        // ZipException.
        assertEquals(ZipException.class, e.getClass());
    }
}
