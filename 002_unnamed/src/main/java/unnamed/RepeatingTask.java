/*
 * A DelayedTask with zero interval that reports itself as repeating.
 */
package unnamed;

class RepeatingTask extends DelayedTask {

	public RepeatingTask(Runnable runnable, long timeout) {
		super(runnable,timeout,0);
	}
	
	@Override
	public boolean isRepeating() {
		return true;
	}
	
}
