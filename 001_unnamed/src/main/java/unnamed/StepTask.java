/*
 * Task that forwards its lifecycle steps to a CameraEditorPanel. Suspend, finish and resume each
 * call the runner with the matching argument from the base class, and finish and resume then run
 * hooks that are empty here.
 */
package unnamed;

class StepTask extends AbstractTask {
	final CameraEditorPanel runner;

	StepTask(CameraEditorPanel runner, byte b) {
		super(b);
		this.runner = runner;
	}

	@Override
	protected void suspend() {
		this.runner.pauseTask(this.pauseArgument);
	}

	@Override
	protected void finish() {
		this.runner.finishTask(this, this.finishArgument);
		this.onFinish();
	}

	@Override
	protected void onFinish() {
	}

	@Override
	protected void resume() {
		this.runner.resumeTask(this, this.resumeArgument);
		this.onResume();
	}

	@Override
	protected void onResume() {
	}
}
