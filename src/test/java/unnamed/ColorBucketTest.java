/*
 * Checks that a colour bucket keeps the indices of its samples in the order added and averages
 * their red, green and blue channels with integer division. It ignores alpha and returns an opaque
 * colour, or black when it has no samples.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.util.List;

import org.junit.jupiter.api.Test;

class ColorBucketTest {

    @Test
    void bucketAveragesTheColoursOfItsSamplesAndKeepsTheirIndices() {
        ColorBucket bucket = new ColorBucket(2, 1);
        bucket.addSample(7, 0xFF0000);      // red
        bucket.addSample(3, 0x0000FF);      // blue
        bucket.addSample(9, 0x336699);      // (51, 102, 153)
        // (255 + 0 + 51) / 3 = 102, (0 + 0 + 102) / 3 = 34, (0 + 255 + 153) / 3 = 136
        assertEquals(new Color(102, 34, 136), bucket.getAverageColor());
        // Indices stay in the order they were added.
        assertEquals(List.of(7, 3, 9), bucket.getValues());
        assertEquals(3, bucket.getValueCount());
    }

    @Test
    void emptyBucketIsBlackAndAveragesRoundDownIgnoringAlpha() {
        // With no samples the average is black.
        assertEquals(Color.BLACK, new ColorBucket(1, 1).getAverageColor());

        ColorBucket bucket = new ColorBucket(1, 1);
        bucket.addSample(0, 0x80FFFFFF);    // white, half transparent: the alpha is not averaged
        // Transparent black adds 0 to every channel and still counts as a sample.
        bucket.addSample(1, 0x00000000);
        // 255 / 2 = 127.5 rounds down to 127, and the average is opaque
        assertEquals(new Color(127, 127, 127), bucket.getAverageColor());
        assertEquals(255, bucket.getAverageColor().getAlpha());
    }
}
