/*
 * Tests ScaledExtent, which sizes itself at four fifths of a source AbstractExtent, rounded down,
 * and keeps the first nonzero size. The Source stub has a settable size. Each time its getSize is
 * called, it records whether the ScaledExtent asking it reports itself adjustable. The test can
 * therefore see that the scaled extent is adjustable before and after the first computation but
 * not while it asks the source.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.render.AbstractExtent;

import org.junit.jupiter.api.Test;

class ScaledExtentTest {

    /** A source whose size can be changed; it records whether the scaled extent was adjustable while asked. */
    private static final class Source extends AbstractExtent {
        int size;
        ScaledExtent asker;
        Boolean askerAdjustable;

        @Override public int getSize() {
            if (asker != null) askerAdjustable = asker.isAdjustable();
            return size;
        }
        @Override public int getIncrement() { return 1; }
        @Override protected int getOrigin() { return 0; }
    }

    @Test
    void theSizeIsFourFifthsOfTheSourceTakenOnce() {
        Source source = new Source();
        source.size = 250;
        ScaledExtent scaled = new ScaledExtent();
        scaled.setSource(source);
        // asker is set after setSource, so the stub records the flag only from getSize calls made
        // after this point.
        source.asker = scaled;

        assertTrue(scaled.isAdjustable());
        // The first call gives 250 * 4 / 5 = 200.
        assertEquals(200, scaled.getSize());
        assertFalse(source.askerAdjustable, "not adjustable while the source is asked");
        assertTrue(scaled.isAdjustable(), "adjustable again afterwards");
        source.size = 500;
        assertEquals(200, scaled.getSize(), "kept once computed");
    }

    @Test
    void aZeroResultIsNotKeptAndNoSourceGivesZero() {
        ScaledExtent scaled = new ScaledExtent();
        // With no source set, the size is 0.
        assertEquals(0, scaled.getSize());
        Source source = new Source();
        source.size = 1;
        // A 0 result is not kept, so each later call measures the source again.
        scaled.setSource(source);
        assertEquals(0, scaled.getSize(), "4/5 rounds down to 0");
        source.size = 16;
        assertEquals(12, scaled.getSize(), "16*4/5 = 12.8, rounded down");
    }
}
