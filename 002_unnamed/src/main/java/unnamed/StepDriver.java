package unnamed;

class StepDriver extends Step {
	
	final CameraShotDialog dialog;

	StepDriver(CameraShotDialog dialog, byte maxSteps) {
		super(maxSteps);
		this.dialog = dialog;
	}

	@Override
	protected void sendA() {
		dialog.receiveA( valueA );
	}

	@Override
	protected void sendB() {
		dialog.receiveB( this, valueB );
		afterB();
	}

	@Override
	protected void afterB()
	{
		// intentionally left blank
	}

	@Override
	protected void sendC() {
		dialog.receiveC( this, valueC );
		afterC();
	}

	@Override
	protected void afterC()
	{
		// intentionally left blank
	}

}
