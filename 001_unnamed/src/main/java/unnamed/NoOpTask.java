/*
 * A Runnable whose run method does nothing, for places that require some task.
 */
package unnamed;

class NoOpTask implements Runnable {

	@Override
	public void run() {
		// No operation
	}
	
}
