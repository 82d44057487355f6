package unnamed;

import annotations.Nullable;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JMenuItem;

/**
* A menu item that runs an action when it is chosen.
*/
public class ActionMenuItem extends JMenuItem implements ActionListener, Runnable
{
	/**
	* The Runnable that is run every time this item is chosen.
	*/
	private Runnable action;

	final ContextPopupMenu parentMenu;
	
	public ActionMenuItem(final @Nullable ContextPopupMenu parentMenu, final @Nullable String text, final @Nullable Icon icon, Runnable action)
	{
		super(text, icon);
		this.parentMenu = parentMenu;
		// Can be null
		this.action = action;
		
		if (parentMenu != null) setFont(parentMenu.font);
		
		addActionListener(this);
	}
	
	@Override
	public void paint(Graphics g)
	{
		Diagnostics[] dd = Project.getDiagnostics();
		
		setOpaque(false);
		
		if (isActionSet())
		{
			setForeground(SwingStyles.getAccentColor());
		}
		else
		{
			setArmed(false);
			if (dd != null)
			{
				setForeground(SwingStyles.getAccentColor());
			}
		}
		
		super.paint(g);
	}
	
	/**
	* Returns whether an action other than the no-op one is set.
	* 
	* @return   As stated.
	*/
	private boolean isActionSet()
	{
		return action != null && action != CollectionUtil.NO_OP;
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		run();
	}
	
	@Override
	public void run()
	{
		if (action != null) action.run();
	}
}
