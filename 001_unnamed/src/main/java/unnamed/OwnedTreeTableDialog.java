package unnamed;

import java.awt.Window;

class OwnedTreeTableDialog extends TreeTableDialog
{
	/**
	* The owner whose {@code visibleDialog} tracks this dialog while it is shown.
	*/
	final PathRegistry parentPD;

	OwnedTreeTableDialog(PathRegistry parentPathDialog,
			Window ownerWindow, CheckableTreeTableModel model, String title)
	{
		super(ownerWindow, model, title);
		
		this.parentPD = parentPathDialog;
	}
	
	/**
	* Sets the owner's {@code visibleDialog} to this dialog while it is
	* visible and to {@code null} otherwise.
	*/
	@Override
	public void setVisible(boolean visible_ix)
	{
		boolean notHeadMode = GLPanel.isNotHeadMode();
		
		super.setVisible(visible_ix);
		
		if (isVisible())
		{
			parentPD.visibleDialog = this;
			if (notHeadMode) return;
		}
		parentPD.visibleDialog = null;
	}
}
