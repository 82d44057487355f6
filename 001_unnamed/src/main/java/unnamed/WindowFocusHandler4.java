/*
 * Keeps the main window's navigationMode flag true while the watched window holds focus and false
 * once it loses it.
 */
package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

class WindowFocusHandler4 implements WindowFocusListener
{
	final MainWindow frame;

	WindowFocusHandler4(MainWindow frame)
	{
		this.frame = frame;
	}

	@Override
	public void windowGainedFocus(WindowEvent event)
	{
		this.frame.navigationMode = true;
	}

	@Override
	public void windowLostFocus(WindowEvent event)
	{
		this.frame.navigationMode = false;
	}
}
