/*
 * Checks TimestampedFileStream. writeBuffer consumes a ByteBuffer's remaining bytes into the
 * internal buffer, closing appends them to an existing file, and flush empties the buffer to disk.
 * Streams sort by the number of bytes they hold, largest first.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TimestampedFileStreamTest {

    /**
     * JUnit gives each test its own fresh directory.
     */
    @TempDir
    Path dir;

    @Test
    void writeBufferTakesTheRemainingBytesAndTheFileIsAppendedTo() throws Exception {
        File file = dir.resolve("sub/cell.bin").toFile();
        Files.createDirectories(file.toPath().getParent());
        // A byte already in the file shows that output is appended, not overwritten.
        Files.write(file.toPath(), new byte[] {9});

        ByteBuffer buf = ByteBuffer.wrap(new byte[] {1, 2, 3, 4, 5});
        // With the position at 2, only 3, 4 and 5 remain to be taken.
        buf.position(2);
        try (TimestampedFileStream out = new TimestampedFileStream(file, 64)) {
            assertEquals(3, out.writeBuffer(buf));
            assertEquals(0, buf.remaining());
            // The three bytes wait in the buffer.
            assertEquals(3, out.getCount(), "held in the buffer until flushed");
            assertTrue(out.lastModified > 0);
        }
        // Closing writes the buffered bytes after the existing 9.
        assertArrayEquals(new byte[] {9, 3, 4, 5}, Files.readAllBytes(file.toPath()));
    }

    @Test
    void streamsHoldingMoreBufferedBytesSortFirst() throws Exception {
        try (TimestampedFileStream small = new TimestampedFileStream(dir.resolve("a").toFile(), 64);
             TimestampedFileStream large = new TimestampedFileStream(dir.resolve("b").toFile(), 64);
             TimestampedFileStream empty = new TimestampedFileStream(dir.resolve("c").toFile(), 64)) {
            small.write(7);
            large.write(new byte[] {1, 2, 3}, 0, 3);
            List<TimestampedFileStream> all = new ArrayList<>(List.of(small, empty, large));
            Collections.sort(all);
            // The streams hold 3, 1 and 0 bytes, so they sort as large, small, empty.
            assertEquals(List.of(large, small, empty), all);
            large.flush();
            assertEquals(0, large.getCount(), "a flush empties the buffer");
            // The flushed three bytes are now on disk in file b.
            assertEquals(3, Files.size(dir.resolve("b")));
        }
    }
}
