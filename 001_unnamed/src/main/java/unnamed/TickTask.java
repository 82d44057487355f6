/*
 * Runnable that refreshes a Viewer3DPanel's info panel, skipping a panel that has none.
 */
package unnamed;

class TickTask implements Runnable
{
	final Viewer3DPanel limb;

	TickTask(Viewer3DPanel limb)
	{
		this.limb = limb;
	}

	@Override
    public void run()
	{
		if (this.limb.infoPanel != null)
			this.limb.infoPanel.refresh();
	}
}
