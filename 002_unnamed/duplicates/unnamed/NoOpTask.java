package unnamed;

/**
 * No-operation Runnable.
 */
class NoOpTask implements Runnable {
	/** Does nothing. */
	@Override
	public void run() {}
}
