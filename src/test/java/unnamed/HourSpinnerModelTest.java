/*
 * Checks that HourSpinnerModel steps through the hours 0 to 23 and wraps in both directions.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class HourSpinnerModelTest {

    @Test
    void theHourStepsWithinTheDayAndWrapsAtBothEnds() {
        // A null first argument and 22 as the starting hour.
        HourSpinnerModel model = new HourSpinnerModel(null, 22);
        assertEquals(23, model.getNextValue());
        // Stepping back from 22 gives 21 without changing the model's value.
        assertEquals(21, model.getPreviousValue());
        model.setValue(23);
        assertEquals(0, model.getNextValue(), "after 23 comes 0");
        model.setValue(0);
        assertEquals(23, model.getPreviousValue(), "before 0 comes 23");
    }
}
