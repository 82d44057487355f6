/*
 * Checks the position arithmetic of CountingDataInput from a start offset of 100, across
 * big-endian reads and a reset that returns the count and rewinds to the offset.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

class CountingDataInputTest {

    @Test
    void thePositionIsTheStartOffsetPlusTheBytesReadSinceTheLastReset() throws Exception {
        byte[] data = {0, 0, 1, 2, 7, 1, 2, 3};
        try (CountingDataInput in = new CountingDataInput(new ByteArrayInputStream(data), 100)) {
            assertEquals(100, in.getPosition());
            // The bytes 0, 0, 1, 2 read big-endian give 1 * 256 + 2 = 258, and the read advances
            // the position by four.
            assertEquals(258, in.readInt());
            assertEquals(104, in.getPosition());
            assertEquals(7, in.readByte());
            assertEquals(105, in.getPosition());
            assertEquals(5, in.resetPosition(), "returns the bytes counted so far");
            assertEquals(100, in.getPosition(), "back at the start offset");
            in.readShort();
            assertEquals(102, in.getPosition());
        }
    }
}
