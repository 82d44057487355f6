/*
 * Panel whose setEnabled applies the state to itself and then to each direct child; it keeps the
 * CameraShotDialog passed at construction.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JPanel;

class CascadingEnablePanel extends JPanel {

		final CameraShotDialog stateHolder;

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		// Children added after this call keep their own enabled state until the next call.
		for (Component component : getComponents())
			component.setEnabled(enabled);
	}
		
		CascadingEnablePanel(CameraShotDialog stateHolder)
		{super();
				this.stateHolder = stateHolder;
		}

}
