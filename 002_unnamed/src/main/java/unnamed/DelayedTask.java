/*
 * Wraps a Runnable with a deadline on the System.nanoTime clock and an interval; reschedule sets a
 * new deadline counted from now.
 */
package unnamed;

class DelayedTask implements Runnable{
	final Runnable task;
	
	long deadline;
	long interval = 0;
	
	@Override
	public void run() {
		task.run();
	}

	public boolean isRepeating() {
		return false;
	}
	
	public void reschedule(long delay, long period) {
		deadline = System.nanoTime() + delay;
		interval = period;
	}

	public boolean isDue(final long time) {
		
		// Due once time is past deadline minus interval, e.g. deadline 1000 and interval 200 make
		// 801 due but not 800.
		if(time-deadline > -interval) return true;
		
		return false;
	}


	public DelayedTask(Runnable runnable, long timeout, long period) {
		
		task = runnable;
		interval = period;
		
		deadline = System.nanoTime() + timeout;
	}

	
}
