/*
 * When run, sets the owner's progress bar to the percentage fixed at construction.
 */
package unnamed;

class ProgressUpdateTask implements Runnable {
	
	final MainFrame2 owner;
	
	ProgressUpdateTask(MainFrame2 owner, int percentage) {
		this.owner = owner;
		progressValue = percentage;
	}
	@Override
	public void run() {
		owner.progressModel.getProgressBar().setValue(progressValue);
	}
	private final int progressValue;
}
