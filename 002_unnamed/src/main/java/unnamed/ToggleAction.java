/*
 * Flips the controller's preview mode on each action event, then asks the controller to refresh.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ToggleAction extends AbstractAction {
	final ToolBarPanel owner;

	ToggleAction( final ToolBarPanel owner, final String title )
	{ super( title );
		this.owner  = owner;

	}

	@Override
	public void actionPerformed( final ActionEvent e )
	{ this.owner.controller.setPreviewMode( !owner.controller.isPreviewMode() );
		owner.controller.refresh();
	}
	
}
