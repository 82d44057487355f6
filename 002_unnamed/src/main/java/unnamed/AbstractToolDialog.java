/*
 * Base class for tool dialogs whose constructor runs a fixed chain of steps: frame setup, icon,
 * toolbar, the subclass's setupContent, toolbar placement, then layout. Subclasses must implement
 * setupContent and may override the other hooks. Title, icon name, toolbar keys and the layout
 * constraint all come from a string table built once in the static initializer. setVisible keeps
 * the dialog registered with the window manager only while it is shown outside headless mode. As a
 * KeyFilter, it lets through only navigation keys, and only while toolsEnabled is set.
 */
package unnamed;

import annotations.NonNull;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JRadioButton;
import javax.swing.JToolBar;

import app.core.AbstractCache;
import app.core.ClCounter;

@Deprecated
public abstract class AbstractToolDialog extends JDialog implements KeyFilter
{
	protected JToolBar toolBar;
	protected TabbedPanelHelper view;
	protected boolean toolsEnabled = false;
	protected JRadioButton alwaysOnTopBox = null;

	public boolean isAlwaysOnTop2()
	{
		// The radio button exists only after initToolBar ran with true; until then this field is
		// null.
		return this.alwaysOnTopBox.isSelected();
	}

	private static final String[] stringTable;

	// Decodes the string table used by this class.
	static 
	{
		String[] table = new String[9];
		int tableIndex = 0;
		String encoded = "";
		int encodedLength = "".length();
		int segmentLength = 8;
		int position = -1;
		int xorKey = 31;
		boolean lastBlock = false;
		while (true)
		{
			// Each pass takes the next segment and XORs every char with xorKey combined with a
			// mask picked by the char's index modulo 7.
			position++;
			char[] segment = encoded.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do
			{
				int mask;
				switch (index % 7)
				{
					case 0:
						mask = 44;
						break;
					case 1:
						mask = 111;
						break;
					case 2:
						mask = 42;
						break;
					case 3:
						mask = 95;
						break;
					case 4:
						mask = 111;
						break;
					case 5:
						mask = 62;
						break;
					default:
						mask = 8;
						break;
				}
				segment[index] = (char) (segment[index] ^ (xorKey ^ mask));
				index++;
			}
			while (index < segment.length);

			// Interning makes equal table entries share one String instance.
			table[tableIndex++] = new String(segment).intern();
			position += segmentLength;
			if (position < encodedLength)
			{
				// The char after a segment gives the length of the next segment.
				segmentLength = encoded.charAt(position);
				continue;
			}

			if (lastBlock)
				break;

			// A second pass starts with its own key and segment length; lastBlock makes the loop
			// stop once that pass is done.
			encoded = "";
			encodedLength = "".length();
			segmentLength = 5;
			position = -1;
			xorKey = 19;
			lastBlock = true;
		}

		stringTable = table;
	}

	/**
	 * Constructor using the default icon.
	 * 
	 * @param parent
	 * @param settings
	 */
	protected AbstractToolDialog(Window parent, PropertyMap settings)
	{
		this(parent, settings, stringTable[5]);
	}
	
	/**
	 * Constructor
	 * 
	 * @param parent
	 * @param settings
	 * @param iconName
	 */
	protected AbstractToolDialog(Window parent, PropertyMap settings, @NonNull String iconName)
	{
		super(parent);

		// The order matters: setupContent fills the dialog before addContent places the toolbar
		// and finishLayout packs and sizes it. Subclass field initializers have not run yet when
		// these overridable calls execute.
		initFrame();
		setIcon(iconName);
		initToolBar(true);
		setupContent(settings);
		addContent();
		finishLayout();
	}

	private void setIcon(String iconName)
	{
		BufferedImage image = AbstractCache.imageCache.loadImage(iconName)
				.getImage();
		setIconImage(image);
	}

	/**
	 * Sets up frame properties
	 */
	protected void initFrame()
	{
		setAlwaysOnTop(false);
		// track if this dialog is currently focused (needed for keystrokes)
		this.addWindowFocusListener(new WindowFocusTracker2(this));
		setTitle(stringTable[2]);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}
	
	
	/**
	 * Sets up the toolbar.
	 * @param saveButton whether the always-on-top button is added
	 */
	protected void initToolBar(boolean saveButton)
	{
		toolBar = new JToolBar(JToolBar.HORIZONTAL);
		toolBar.setFloatable(false);
		
		if(!saveButton)
			return;

		String group = null;
		AlwaysOnTopAction3 alwaysOnTopAction = new AlwaysOnTopAction3(this, "");
		List<String> keys = ButtonFactory.toList(new String[] { stringTable[4], stringTable[3], stringTable[0], stringTable[1] });
		LocalizedMessage msg = new LocalizedMessage(stringTable[8]);
		this.alwaysOnTopBox = ButtonFactory.createRadioButton(LocalizedMessage.EMPTY, keys, stringTable[6], group, alwaysOnTopAction, msg, 32);
		// The initial selection mirrors the window's always-on-top state, which initFrame has just
		// set to false.
		alwaysOnTopBox.setSelected(isAlwaysOnTop());
		toolBar.add(alwaysOnTopBox);	
	}
	
	/**
	 * Set up dialog contents
	 * 
	 * @param settings
	 */
	protected abstract void setupContent(PropertyMap settings);

	/**
	 * Adds the toolbar to the content pane.
	 */
	protected void addContent()
	{
		getContentPane().add(stringTable[7], toolBar);
	}
	
	/**
	 * Finalize the layout.
	 */
	protected void finishLayout()
	{
		pack();
		setLocationByPlatform(true);
		// pack computes a preferred size, but setSize then fixes the dialog at 500 by 400. The
		// following call centres it over the parent, replacing the platform placement.
		setSize(500, 400);
		setLocationRelativeTo(getParent());
	}
				
	/**
	 * Sets the control to be visible or invisible.
	 *
	 * @param visible Whether the control should be shown.
	 */
	@Override
	public void setVisible(boolean visible)
	{
		boolean headless = EnvironmentFlags.isHeadless();
		if(visible) 
		{
			// In headless mode the dialog is registered and then at once unregistered, so it stays
			// registered only when really shown. super.setVisible runs in every case.
			AppContext2.getWindowManager().register(this);
			
			if(headless) 
				AppContext2.getWindowManager().unregister(this);
		}
		else
		{
			AppContext2.getWindowManager().unregister(this);
		}
		
		super.setVisible(visible);
		
	}
	

	@Override
	public boolean accepts(KeyEvent event)
	{
		// toolsEnabled starts false, so by default every key is refused. With it set, VK_LEFT
		// returns true and VK_A returns false.
		if(toolsEnabled)
			switch(event.getKeyCode())
			{
			// accept the navigation keys while tools are enabled
				case KeyEvent.VK_LEFT:
				case KeyEvent.VK_RIGHT:
				case KeyEvent.VK_HOME:
				case KeyEvent.VK_END:
				case KeyEvent.VK_UP:
				case KeyEvent.VK_DOWN:
				return true;

				default:
					return false;
			}
		else
			return false;
	}
}
