/*
 * Runnable that refreshes the main window's overview panel.
 */
package unnamed;

class ViewRefreshTask implements Runnable
{
	final MainWindow frame;

	ViewRefreshTask(MainWindow frame)
	{
		this.frame = frame;
	}

	@Override
    public void run()
	{
		this.frame.overviewPanel.refresh();
	}
}
