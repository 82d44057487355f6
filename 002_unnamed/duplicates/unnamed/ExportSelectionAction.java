/*
 * Swing action that opens the patch settings dialog over the owner view's window, filled with the
 * ActionRegistry singleton's settings values and options.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import app.layer.ActionRegistry;

class ExportSelectionAction extends AbstractAction
{
	private static final long serialVersionUID = 1L;

	final LayerRegistry owner;

	ExportSelectionAction(LayerRegistry owner, String name)
	{
		super(name);
		this.owner = owner;
	}
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// The registry is fetched on every firing, so the dialog gets its state at click time.
		ActionRegistry registry = ActionRegistry.getInstance();
		PatchSettingsDialog.showPatchDialog(
			owner.getView().getWindow(),
			registry.getSettings().getValues(),
			registry.getOptions());
	}
}
