package unnamed;

/** Counts down from a start value to zero, one step at a time. */
public class Countdown {

    private final int start;
    private int remaining;

    public Countdown(int start) {
        // A negative start becomes 0; such a countdown is finished at once, and countDown returns
        // false.
        this.start = Math.max(0, start);
        this.remaining = this.start;
    }

    /** Takes one step; false once zero was already reached. */
    public synchronized boolean countDown() {
        // remaining never goes below zero.
        if (remaining == 0) {
            return false;
        }
        remaining--;
        return true;
    }

    public synchronized int getRemaining() {
        return remaining;
    }

    public synchronized boolean isFinished() {
        return remaining == 0;
    }

    /** Starts again from the start value. */
    public synchronized void reset() {
        remaining = start;
    }
}
