/*
 * Tests InstanceTracker directly: get makes one instance per thread from the supplier and returns
 * that same instance on later calls from the same thread, and getItems lists every instance made,
 * in the order they were created. The second test races four threads over many trackers to check
 * that no instance made concurrently is lost from getItems.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

/**
 * ConnectionManager keeps one statement per connection key and query type in an InstanceTracker:
 * each thread gets its own statement, made once, and every statement made is kept so that
 * closing the connection can close them all.
 */
class StatementTrackerTest {

    @Test
    void eachThreadGetsItsOwnInstanceAndAllAreKeptForClosing() throws InterruptedException {
        AtomicInteger made = new AtomicInteger();
        // The counter records how many times the supplier has run, and also makes each instance
        // distinct.
        InstanceTracker<String> tracker = new InstanceTracker<>(() -> "statement-" + made.incrementAndGet());

        String first = tracker.get();
        assertSame(first, tracker.get());
        // A second get on the same thread reuses the first instance, so the supplier ran only
        // once.
        assertEquals(1, made.get());

        AtomicReference<String> other = new AtomicReference<>();
        Thread thread = new Thread(() -> other.set(tracker.get()));
        thread.start();
        // join makes the other thread's value visible here before the assertions read it.
        thread.join();

        assertNotSame(first, other.get());
        assertEquals(2, made.get());
        // The calling thread's instance comes first because it was made first.
        assertEquals(List.of(first, other.get()), tracker.getItems());
    }

    @Test
    void threadsStartingTogetherAreAllKept() throws InterruptedException {
        List<InstanceTracker<Object>> trackers = new ArrayList<>();
        // Many trackers make it likely that threads call get on the same tracker at overlapping
        // moments.
        for (int i = 0; i < 20000; i++) {
            trackers.add(new InstanceTracker<>(Object::new));
        }
        // The barrier holds all four threads until each has arrived, then releases them together.
        CyclicBarrier start = new CyclicBarrier(4);
        List<Thread> threads = new ArrayList<>();
        for (int t = 0; t < 4; t++) {
            Thread thread = new Thread(() -> {
                try {
                    start.await();
                } catch (Exception e) {
                    // await throws checked exceptions, which a Runnable cannot declare.
                    throw new IllegalStateException(e);
                }
                trackers.forEach(InstanceTracker::get);
            });
            thread.start();
            threads.add(thread);
        }
        for (Thread thread : threads) {
            thread.join();
        }

        for (InstanceTracker<Object> tracker : trackers) {
            // Four threads each made one instance, so every tracker must hold exactly four.
            assertEquals(4, tracker.getItems().size());
        }
    }
}
