/*
 * On focus gain, runs the two tasks given at construction, firstTask then secondTask, after the
 * adapter's default handler. Focus loss is not handled by this listener.
 */
package unnamed;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/* package */ class FocusCallbackListener extends FocusAdapter {
	final DisplaySettingsDialog owner;
	private final Runnable firstTask, secondTask;
	
	FocusCallbackListener(final DisplaySettingsDialog dialog, final Runnable firstTask, final Runnable secondTask) {
		this.owner = dialog;
		this.firstTask = firstTask;
		this.secondTask = secondTask;
	}
	
	@Override
	public void focusGained(final FocusEvent e) {
		super.focusGained(e);
		this.firstTask.run();
		this.secondTask.run();
	}
}
