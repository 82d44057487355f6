/*
 * Checks that DerivedColumnSource splits 32-bit words into 16-bit values without sign extension:
 * the word -1 gives 65535 twice, and the following zero word gives two zeros.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.IntBuffer;

import org.junit.jupiter.api.Test;

class DerivedColumnSourceTest {

    @Test
    void aNegativeWordDoesNotFillTheFollowingValuesWithOnes() {
        IntBuffer words = IntBuffer.wrap(new int[] {-1, 0});
        DerivedColumnSource source = new DerivedColumnSource(16, words::get, 4, 32, null, 0.0, 1.0);
        assertEquals(65535.0, source.get().doubleValue());
        assertEquals(65535.0, source.get().doubleValue());
        assertEquals(0.0, source.get().doubleValue());
        assertEquals(0.0, source.get().doubleValue());
    }
}
