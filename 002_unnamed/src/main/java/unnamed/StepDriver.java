/*
 * Forwards an AbstractTask's suspend, finish and resume steps to a CameraShotDialog with the
 * matching argument, passing the task itself on finish and resume; both after-hooks do nothing.
 */
package unnamed;

class StepDriver extends AbstractTask {
	
	final CameraShotDialog dialog;

	StepDriver(CameraShotDialog dialog, byte maxSteps) {
		super(maxSteps);
		this.dialog = dialog;
	}

	@Override
	protected void suspend() {
		dialog.receiveA( pauseArgument );
	}

	@Override
	protected void finish() {
		dialog.receiveB( this, finishArgument );
		onFinish();
	}

	@Override
	protected void onFinish()
	{
		// intentionally left blank
	}

	@Override
	protected void resume() {
		dialog.receiveC( this, resumeArgument );
		onResume();
	}

	@Override
	protected void onResume()
	{
		// intentionally left blank
	}

}
