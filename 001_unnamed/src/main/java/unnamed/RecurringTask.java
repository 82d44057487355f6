package unnamed;

/**
 * A delayed task that is marked as recurring.
 */
class RecurringTask extends DelayedTask {
    public RecurringTask(Runnable task, long delay) {
        super(task, delay, 0L);
    }

    @Override
    public boolean isRepeating() {
        return true;
    }
}
