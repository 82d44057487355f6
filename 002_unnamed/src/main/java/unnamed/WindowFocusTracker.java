/*
 * Sets the owner MainWindow's navigationMode to true when the window gains focus and false when it
 * loses focus, so the flag tracks focus.
 */
package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

class WindowFocusTracker implements WindowFocusListener
{
	final MainWindow owner;
	WindowFocusTracker(MainWindow un)
	{
		owner = un;
	}
	@Override
	public void windowGainedFocus(WindowEvent event)
	{
		owner.navigationMode = true;
	}
	@Override
	public void windowLostFocus(WindowEvent event)
	{
		owner.navigationMode = false;
	}
}
