/*
 * Follows the visibility of a component in DisplaySettingsDialog. When it is shown, runs shownTask
 * and then refreshTask. When it is hidden, deselects both radio menu items and clears the holder's
 * value, all before the adapter's default handler runs.
 */
package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JRadioButtonMenuItem;

/* package */ class RadioMenuVisibilityListener extends ComponentAdapter {
	final DisplaySettingsDialog owner;
	private final Runnable shownTask, refreshTask;
	private final JRadioButtonMenuItem firstItem, secondItem;
	private final Holder holder;
	
	RadioMenuVisibilityListener(final DisplaySettingsDialog dialog, final Runnable shownTask, final Runnable refreshTask,
								  final JRadioButtonMenuItem firstItem, final JRadioButtonMenuItem secondItem, final Holder holder)
	{
		this.owner = dialog;
		this.shownTask = shownTask;
		this.refreshTask = refreshTask;
		this.firstItem = firstItem;
		this.secondItem = secondItem;
		this.holder = holder;
	}
	
	@Override
	public void componentShown(final ComponentEvent e) {
		super.componentShown(e);
		this.shownTask.run();
		this.refreshTask.run();
	}
	
	@Override
	public void componentHidden(final ComponentEvent e) {
		this.firstItem.setSelected(false);
		this.secondItem.setSelected(false);
		// Because this happens on every hide, each later show starts with both items off and
		// holder.value null.
		this.holder.value = null;
		super.componentHidden(e);
	}
}
