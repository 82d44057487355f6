/*
 * Checks that ZlibUtils.compress and decompress round-trip a block of bytes, and that decompress
 * throws IOException on bytes that are not a zlib stream.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class ZlibUtilsTest {

    @Test
    void compressedBlockInflatesBackToTheSameBytes() throws IOException {
        // The repeated text makes sure the packed form comes out shorter than the input.
        byte[] data = "block block block block block block".getBytes(StandardCharsets.UTF_8);
        byte[] packed = ZlibUtils.compress(data);
        assertTrue(packed.length < data.length);
        assertArrayEquals(data, ZlibUtils.decompress(packed));
    }

    @Test
    void bytesThatAreNotZlibAreRefused() {
        // Four arbitrary bytes do not form a valid zlib stream, so decompression fails with
        // IOException.
        assertThrows(IOException.class, () -> ZlibUtils.decompress(new byte[] {1, 2, 3, 4}));
    }
}
