/*
 * Tests ScaledBounds, which takes four fifths of a reference SizeSpec, rounded down, and keeps the
 * first nonzero result. Whenever the Reference stub is measured, it records whether the
 * ScaledBounds asking it reports itself resolvable. This shows that the scaled bounds are not
 * resolvable while their own value is being computed.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import sizing.SizeSpec;

import org.junit.jupiter.api.Test;

class ScaledBoundsTest {

    /** A reference whose value can be changed; it records whether the scaled bounds could be resolved while asked. */
    private static final class Reference extends SizeSpec {
        int value;
        ScaledBounds asker;
        Boolean askerResolvable;

        @Override public int getValue() {
            if (asker != null) askerResolvable = asker.isResolvable();
            return value;
        }
        @Override public int getStep() { return 1; }
        @Override protected int getOffset() { return 0; }
    }

    @Test
    void theValueIsFourFifthsOfTheReferenceTakenOnce() {
        Reference ref = new Reference();
        ref.value = 250;
        ScaledBounds scaled = new ScaledBounds();
        scaled.setReference(ref);
        ref.asker = scaled;

        // The first call gives 250 * 4 / 5 = 200.
        assertEquals(200, scaled.getValue());
        assertFalse(ref.askerResolvable, "not resolvable while the reference is measured");
        assertTrue(scaled.isResolvable());
        ref.value = 500;
        assertEquals(200, scaled.getValue(), "kept once computed");
    }

    @Test
    void aZeroResultIsNotKeptAndNoReferenceGivesZero() {
        ScaledBounds scaled = new ScaledBounds();
        // With no reference set, the value is 0.
        assertEquals(0, scaled.getValue());
        Reference ref = new Reference();
        ref.value = 1;
        scaled.setReference(ref);
        // 1 * 4 / 5 rounds down to 0, which is not kept, so the next call measures again: 16 * 4 /
        // 5 = 12.8 gives 12.
        assertEquals(0, scaled.getValue());
        ref.value = 16;
        assertEquals(12, scaled.getValue());
    }
}
