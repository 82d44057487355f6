package app.graphics;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TimeoutTest {

    @Test
    void acceptsCacheEventsUntilItsDeadlineAndCanBeExtended() {
        Timeout<Object> open = new Timeout<>(60_000);
        assertTrue(open.test(null));
        // a timeout does not keep its resource alive
        assertTrue(open.isWeak());

        // A negative span puts the deadline in the past from the start.
        Timeout<Object> expired = new Timeout<>(-1_000);
        assertFalse(expired.test(null));
        expired.extendDeadline(60_000);
        assertTrue(expired.test(null));

        // the extension counts from now, not from the old deadline
        Timeout<Object> shortened = new Timeout<>(60_000);
        shortened.extendDeadline(-1_000);
        assertFalse(shortened.test(null));
    }
}
