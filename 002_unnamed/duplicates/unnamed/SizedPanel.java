/*
 * Before each layout pass, sets the owner's sized component to a minimum width 25 pixels under the
 * reference component's current width, then lays out normally.
 */
package unnamed;

import java.awt.Dimension;

import javax.swing.JPanel;

class SizedPanel extends JPanel
{
	private static final long serialVersionUID = -5480653629449387824L;
	final ParentWindow owner;

	SizedPanel(ParentWindow owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public void doLayout()
	{
		this.owner.sizedComponent.setMinimumSize( new Dimension( owner.referenceComponent.getWidth() - 25, 25 ) );
		super.doLayout();
	}
}
