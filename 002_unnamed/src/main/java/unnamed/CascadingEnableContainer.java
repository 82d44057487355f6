/*
 * Panel whose setEnabled applies the same state to itself and to each direct child; it also keeps
 * the CascadeOwner given at construction.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JPanel;

class CascadingEnableContainer extends JPanel {
	final CascadeOwner ownerCheck;
			
			CascadingEnableContainer(CascadeOwner ownerCheck) {
				super();
				this.ownerCheck = ownerCheck;
			}
			
			@Override
			public void setEnabled(boolean enabled)
			{
				super.setEnabled(enabled);
				// Only direct children are set; deeper components follow only if a child cascades
				// in the same way.
				for (Component component : getComponents())
					component.setEnabled(enabled);
			}
		}
