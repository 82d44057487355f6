/*
 * Checks DelayedTask timing on the System.nanoTime scale: a task is due only strictly after its
 * deadline minus its interval, and reschedule sets a new deadline measured from now and a new
 * interval.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class DelayedTaskTest {

    private static final long SECOND = 1_000_000_000L;

    @Test
    void aTaskIsDueOnlyOnceItsDeadlineHasPassedAndRunsItsRunnable() {
        AtomicInteger runs = new AtomicInteger();
        DelayedTask task = new DelayedTask(runs::incrementAndGet, 10 * SECOND, 0);

        assertFalse(task.isDue(task.deadline - SECOND));
        // With an interval of zero the task is not yet due at the deadline itself; the comparison
        // is strict.
        assertFalse(task.isDue(task.deadline));
        assertTrue(task.isDue(task.deadline + 1));
        assertFalse(task.isRepeating());
        assertTrue(new RecurringTask(runs::incrementAndGet, SECOND).isRepeating());

        task.run();
        assertEquals(1, runs.get());
    }

    @Test
    void theIntervalMakesATaskDueThatMuchBeforeItsDeadlineAndRescheduleSetsBoth() {
        DelayedTask task = new DelayedTask(() -> { }, 10 * SECOND, 2 * SECOND);
        // A 2 s interval makes the task due from 2 s before the deadline, so 1 s before passes and
        // 3 s before does not.
        assertTrue(task.isDue(task.deadline - SECOND));
        assertFalse(task.isDue(task.deadline - 3 * SECOND));

        long before = System.nanoTime();
        task.reschedule(60 * SECOND, 5 * SECOND);
        assertTrue(task.deadline >= before + 60 * SECOND);
        assertTrue(task.deadline <= System.nanoTime() + 60 * SECOND);
        assertFalse(task.isDue(task.deadline - 6 * SECOND));
        assertTrue(task.isDue(task.deadline - 4 * SECOND));
    }
}
