/*
 * Runnable that sets the main window's progress bar to the value given at construction.
 */
package unnamed;

class SetValueTask implements Runnable
{
	final MainWindow frame;

	private final int value;

	SetValueTask(MainWindow frame, int value)
	{
		this.frame = frame;
		this.value = value;
	}

	@Override
    public void run()
	{
		this.frame.progressDialog.getProgressBar().setValue(value);
	}
}
