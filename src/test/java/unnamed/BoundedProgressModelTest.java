/*
 * Checks that the model counts steps up to a fixed total, reports each step's percent to its
 * listener, and refuses steps past the total. tryAdvanceTo raises the total only when the target
 * is above the current count.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class BoundedProgressModelTest {

    @Test
    void stepsReportTheirPercentAndStopAtTheTotal() {
        BoundedProgressModel model = new BoundedProgressModel(4);
        List<Float> seen = new ArrayList<>();
        model.setListener((percent, message) -> seen.add(percent));

        for (int i = 0; i < 4; i++) {
            assertTrue(model.advance(null));
        }
        // Each of the 4 steps adds 1 / 4 of the total, so 25 percent.
        assertEquals(List.of(25f, 50f, 75f, 100f), seen);
        assertTrue(model.isComplete());

        assertFalse(model.advance(null), "a step past the total is refused");
        assertEquals(4, model.getCount());
        assertEquals(4, seen.size(), "and not reported");
    }

    @Test
    void tryAdvanceToRaisesTheTotalOnlyPastTheCount() {
        BoundedProgressModel model = new BoundedProgressModel(3);
        model.advanceToEnd(null);
        // At count 3, a target of 3 is not past the count, so the total stays 3.
        assertFalse(model.tryAdvanceTo(3));
        assertEquals(3, model.getTotal());

        assertTrue(model.tryAdvanceTo(6));
        assertEquals(6, model.getTotal());
        assertFalse(model.isComplete());
        // Count 3 of the new total 6 is 50 percent, so the model is no longer complete.
        assertEquals(50f, model.getPercent());

        // A total of zero is refused when the model is built.
        assertThrows(IllegalArgumentException.class, () -> new BoundedProgressModel(0));
    }
}
