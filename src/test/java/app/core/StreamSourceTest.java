/*
 * Checks that a StreamSource built from bytes decodes according to its file extension. A name
 * ending in .gz is unpacked by openStream, while openData returns the stored bytes as given. Each
 * open reads again from the first byte.
 */
package app.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;

import unnamed.FileExtension;

class StreamSourceTest {

    @Test
    void bytesInMemoryOpenThroughTheirExtensionEachTimeFromTheStart() throws Exception {
        byte[] plain = "v 1 2 3\nv 4 5 6\n".getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(packed)) {
            gz.write(plain);
        }

        StreamSource gzipped = StreamSource.of(packed.toByteArray(), new FileExtension("points.xyz.gz"));
        try (InputStream in = gzipped.openStream()) {
            assertArrayEquals(plain, in.readAllBytes(), "a gz source is unpacked while read");
        }
        // A second open must read the whole content again, so the source cannot hand out one
        // stream that the first read has used up.
        try (InputStream in = gzipped.openStream()) {
            assertArrayEquals(plain, in.readAllBytes(), "opened again, it reads from the start");
        }
        try (InputStream in = gzipped.openData()) {
            assertArrayEquals(packed.toByteArray(), in.readAllBytes(), "the data itself stays packed");
        }

        // A plain extension leaves the bytes as they are on openStream.
        StreamSource raw = StreamSource.of(plain, new FileExtension("xyz"));
        try (InputStream in = raw.openStream()) {
            assertArrayEquals(plain, in.readAllBytes());
        }
    }
}
