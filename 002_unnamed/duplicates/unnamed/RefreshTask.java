/*
 * Background task that hands its force and silent flags to the target's refresh, passing itself as
 * the third argument.
 */
package unnamed;

class RefreshTask extends BackgroundTask {
	private final ActiveTarget handler;
	private final boolean force;
	private final boolean silent;

	RefreshTask(ProgressPanel progressPanel, ActiveTarget handler, boolean force, boolean silent) {
		super(progressPanel);
		this.handler = handler;
		this.force = force;
		this.silent = silent;
	}

	@Override
	public Integer doInBackground() {
		super.doInBackground();
		handler.refresh(force, silent, this);
		return null;
	}
}
