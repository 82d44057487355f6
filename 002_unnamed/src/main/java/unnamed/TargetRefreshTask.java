package unnamed;

/**
 * A background task that brings an object of the model up to date: its pending changes are committed and it is
 * told of them; with notify it is told that it changed in any case, with redraw the application's window is drawn
 * again.
 */
class TargetRefreshTask extends BackgroundTask {
	private final ActiveTarget handler;
	private final boolean notify;
	private final boolean redraw;

	TargetRefreshTask(ProgressPanel progressPanel, ActiveTarget handler, boolean notify, boolean redraw) {
		super(progressPanel);
		this.handler = handler;
		this.notify = notify;
		this.redraw = redraw;
	}

	@Override
	public Integer doInBackground() {
		// The base task's work runs first, before anything is committed.
		super.doInBackground();
		// Read before the pending change is applied; its answer decides below whether notify sends
		// a change.
		boolean changed = handler.setChangeFlag();
		handler.applyPendingChange();
		// notify sends an appearance change only when setChangeFlag returned false.
		if (notify && !changed) {
			handler.notifyChange(ChangeType.APPEARANCE_MODIFIED, false);
		}
		AppContext2 app = AppContext2.current();
		// With no application context, the redraw is skipped even when asked for.
		if (redraw && app != null) {
			app.refresh();
		}
		// The result is always null; the task runs only for its effects.
		return null;
	}
}
