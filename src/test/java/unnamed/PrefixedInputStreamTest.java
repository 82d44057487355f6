package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class PrefixedInputStreamTest {

    /** The prefix stands in for the first bytes of the underlying stream, which are read and dropped. */
    private static PrefixedInputStream over(String stream, String prefix) {
        return new PrefixedInputStream(new ByteArrayInputStream(stream.getBytes(StandardCharsets.US_ASCII)),
                prefix.getBytes(StandardCharsets.US_ASCII));
    }

    @Test
    void singleByteReadsGiveThePrefixInPlaceOfTheStreamsFirstBytes() throws IOException {
        // The stream's first two bytes XY are read and dropped, and the prefix ab is returned in
        // their place.
        PrefixedInputStream in = over("XYcd", "ab");
        assertEquals('a', in.read());
        assertEquals('b', in.read());
        assertEquals('c', in.read());
        assertEquals('d', in.read());
        assertEquals(-1, in.read());
    }

    @Test
    void bulkReadsFillFromThePrefixThenSkipTheReplacedBytesAndPassThrough() throws IOException {
        // Read five bytes: abc come from the prefix, XYZ are skipped, then d and e come from the
        // stream.
        PrefixedInputStream in = over("XYZdefgh", "abc");
        byte[] buf = new byte[5];
        assertEquals(5, in.read(buf));
        assertEquals("abcde", new String(buf, StandardCharsets.US_ASCII));

        // a buffer shorter than the prefix takes only its share; later reads go on inside the prefix
        PrefixedInputStream partial = over("XYZdefgh", "abc");
        byte[] two = new byte[2];
        assertEquals(2, partial.read(two, 0, 2));
        assertEquals("ab", new String(two, StandardCharsets.US_ASCII));
        assertEquals('c', partial.read());
        assertEquals('d', partial.read());

        // past the prefix the stream passes straight through
        byte[] rest = new byte[3];
        // This goes on from where the five-byte read stopped, after "abcde".
        assertEquals(3, in.read(rest, 0, 3));
        assertEquals("fgh", new String(rest, StandardCharsets.US_ASCII));
    }

    @Test
    void resetReturnsToTheMarkedPositionInsideThePrefix() throws IOException {
        PrefixedInputStream in = over("XYcd", "ab");
        in.read();
        // The mark falls inside the prefix. The read limit of 10 covers the two reads that cross
        // into the stream.
        in.mark(10);
        assertEquals('b', in.read());
        assertEquals('c', in.read());
        // Reset goes back across the boundary, from the stream into the prefix.
        in.reset();
        assertEquals('b', in.read());
        assertEquals('c', in.read());
    }
}
