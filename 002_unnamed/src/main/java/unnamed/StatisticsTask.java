/*
 * Background task that forces a refresh of the target, passing whether the current app context is
 * ready and the value 1.0.
 */
package unnamed;

class StatisticsTask extends BackgroundTask {

	private final ActiveTarget handler;

	StatisticsTask(ProgressPanel progressPanel, ActiveTarget handler) {
		super(progressPanel);
		this.handler = handler;

	}

	@Override
	public Integer doInBackground() {
		super.doInBackground();
		handler.refresh(true, AppContext2.current().isReady(), 1.0);
		return null;
	}
}
