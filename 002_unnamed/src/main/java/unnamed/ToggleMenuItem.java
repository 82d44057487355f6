/*
 * Check box menu item that shows the text and condition of a SwitchableItem.
 */
package unnamed;

import java.awt.event.MouseEvent;

import javax.swing.JCheckBoxMenuItem;

final class ToggleMenuItem extends JCheckBoxMenuItem
{
	final SwitchableItem model;
	ToggleMenuItem(final SwitchableItem model)
	{
		super();
		this.model = model;
		syncWithModel();
	}

	private void syncWithModel()
	{
		setText(model.getText());
		setSelected(model.isConditionMet());
	}

	@Override
	protected void processMouseEvent(final MouseEvent e)
	{
		boolean debugMode = Flags3.isDebugMode();
		// A single left press hands the negated condition to onChange and then rereads the model,
		// so the check mark reflects the model rather than the click.
		if (e.getID() == MouseEvent.MOUSE_PRESSED && e.getClickCount() == 1 && e.getButton() == MouseEvent.BUTTON1)
		{
			boolean toggledF = !model.isConditionMet();

			if (model.onChange != null)
			{
				model.onChange.accept(toggledF);
			}

			syncWithModel();

			if (debugMode)
			{
				return;
			}
		}
		// Release events never reach the superclass.
		if (e.getID() != MouseEvent.MOUSE_RELEASED)
		{
			super.processMouseEvent(e);
		}
	}
}
