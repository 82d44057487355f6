/*
 * Tools-menu action that opens the patch settings dialog, passing the owning menu's project
 * settings plus the document settings and selection read from AppState when it fires.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import app.effect.AppState;

class ExportSelectionAction extends AbstractAction
{

    private static final long serialVersionUID = 1L;
    final ToolsMenu owner;

    ExportSelectionAction(ToolsMenu menu, String s)
    {
        super(s);
        owner = menu;
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        AppState appstate = AppState.getInstance();
        PatchSettingsDialog.showPatchDialog(owner.getProject().getSettings(), appstate.getDocument().getSettings(), appstate.getSelection());
    }
}
