/*
 * Checks CountingDataInputStream position tracking: the position is the start offset plus the
 * bytes read since the last getAndResetByteCount, which returns that count and clears it.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

class CountingDataInputStreamTest {

    @Test
    void thePositionIsTheStartOffsetPlusTheBytesReadSinceTheLastReset() throws Exception {
        byte[] data = {0x3F, (byte) 0x80, 0, 0, 9, 9};
        try (CountingDataInputStream in = new CountingDataInputStream(new ByteArrayInputStream(data), 40)) {
            assertEquals(1.0f, in.readFloat());
            assertEquals(44, in.getPosition());
            assertEquals(4, in.getAndResetByteCount());
            // After the reset the position is 40 + 1 for the single byte read, not 45.
            in.readByte();
            assertEquals(41, in.getPosition());
        }
        try (CountingDataInputStream in = new CountingDataInputStream(new ByteArrayInputStream(data))) {
            in.readFully(new byte[3]);
            assertEquals(3, in.getPosition(), "no offset given: counts from 0");
        }
    }
}
