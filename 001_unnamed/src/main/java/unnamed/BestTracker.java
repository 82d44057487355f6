package unnamed;

import java.util.Comparator;
import java.util.function.Predicate;

/**
 * Keeps the best of the values offered so far, safely from several threads.
 *
 * @param <T> type of the values
 */
public final class BestTracker<T> {

    private T best;

    private BestTracker() {
    }

    public static <T> BestTracker<T> create() {
        return new BestTracker<>();
    }

    /**
     * Takes value as the best if there is none yet or order ranks it before the current best;
     * returns whether it was taken.
     */
    public synchronized boolean offer(T value, Comparator<? super T> order) {
        // Nulls are never taken, so a null from getBest always means nothing has been offered yet.
        if (value == null) {
            return false;
        }
        // The test is strictly less than, so a value ranked equal to the current best does not
        // replace it and the first of equal values stays.
        if (best == null || order.compare(value, best) < 0) {
            best = value;
            return true;
        }
        return false;
    }

    /** Whether there is a best value and it passes test. */
    public synchronized boolean anyMatch(Predicate<? super T> test) {
        return best != null && test.test(best);
    }

    /** The best value so far, or null. */
    public synchronized T getBest() {
        return best;
    }
}
