package unnamed;

import java.awt.Dimension;

import javax.swing.JPanel;

class SizedPanel extends JPanel
{
	private static final long serialVersionUID = -5480653629449387824L;
	final DimensionDialog owner;

	SizedPanel(DimensionDialog owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public void doLayout()
	{
		this.owner.content.setMinimumSize( new Dimension( owner.container.getWidth() - 25, 25 ) );
		super.doLayout();
	}
}
