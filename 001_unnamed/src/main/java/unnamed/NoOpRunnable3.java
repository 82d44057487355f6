/*
 * A Runnable whose run method does nothing, for places that require some task.
 */
package unnamed;

class NoOpRunnable3 implements Runnable {

	@Override
	public void run() {
		// No operation
	}

}
