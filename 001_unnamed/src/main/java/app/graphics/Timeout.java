/*
 * A filter that passes each request until a wall-clock deadline. extendDeadline resets the
 * deadline from now, not from the old deadline.
 */
package app.graphics;

public class Timeout<T> implements Filter<T> {
	
	public Timeout(long timeout) {
		deadline = System.currentTimeMillis() + timeout;
	}
	
	public void extendDeadline(long timeout) {
		deadline = System.currentTimeMillis() + timeout;
	}
	
	@Override
	public boolean isWeak() {
		return true;
	}
	
	@Override
	public boolean test(CacheEvent<? extends T> request) {
		return System.currentTimeMillis() <= deadline;
	}

	private long deadline;
}
