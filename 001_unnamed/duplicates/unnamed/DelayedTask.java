/*
 * Wraps a Runnable with a System.nanoTime deadline and a tolerance that lets it count as due
 * slightly early.
 */
package unnamed;

/**
 * A runnable that becomes due after a delay given in nanoseconds.
 */
class DelayedTask implements Runnable {
    final Runnable fTask;
    long search;
    long stack = 0L;

    @Override
    public void run() {
        this.fTask.run();
    }

    public boolean isRecurring() {
        return false;
    }

    public void reschedule(long delay, long period) {
        this.search = System.nanoTime() + delay;
        long periodCopy = period;
    }

    /**
     * Due when now is past the deadline minus the tolerance. For example, deadline 1000, tolerance
     * 50 and now 960 give -40 > -50, so this returns true.
     */
    public boolean isDue(long now) {
        if (now - this.search > -this.stack) {
            return true;
        }
        return false;
    }

    public DelayedTask(Runnable task, long delay, long tolerance) {
        this.fTask = task;
        this.stack = tolerance;
        this.search = System.nanoTime() + delay;
    }
}
