package unnamed;

import annotations.Nullable2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public abstract class BasePanel extends JPanel implements ActionListener
{
	// =======================
	// Fields
	// =======================

	protected AppContext3 controller;
	protected Bindable target;

	protected boolean dirty;
	private boolean locked;

	// =======================
	// String decoding
	// =======================

	private static String[] decodedStrings;
	private static final String[] strings;

	static
	{
		String[] decoded = new String[2];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		setDecodedStrings((String[]) null);
		int chunkLength = '\u0007';
		int position = -1;
		while (true)
		{
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do
			{
				int key;
				switch (index % 7)
				{
					case 0:
						key = 82;
						break;
					case 1:
						key = 88;
						break;
					case 2:
						key = 70;
						break;
					case 3:
						key = 61;
						break;
					case 4:
						key = 124;
						break;
					case 5:
						key = 12;
						break;
					default:
						key = 110;
						break;
				}
				chars[index] = (char) (chars[index] ^ (126 ^ key));
				index++;
			}
			while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) >= encodedLength)
			{
				break;
			}
			// each chunk is preceded by its length
			chunkLength = encoded.charAt(position);
		}
		strings = decoded;
		label = strings[0];
		rendererMap = new HashMap<Class<? extends Bindable>, Renderer>();
	}

	// =======================
	// Constructor
	// =======================

	public BasePanel(AppContext3 controller)
	{
		String[] saved = getDecodedStrings();
		dirty = false;
		locked = false;
		String[] savedCopy = saved;
		this.controller = null;
		this.controller = controller;
		if (Diagnostics.getFlags() == null)
		{
			setDecodedStrings(new String[5]);
		}
	}

	// =======================
	// Lifecycle
	// =======================

	public abstract void update();

	@Override
	public void actionPerformed(ActionEvent e)
	{
	}

	// =======================
	// Model binding
	// =======================

	public void setTarget(@Nullable2 Bindable target)
	{
		if (target != null)
		{
			Bindable previous = this.target;
			target = prepareModel(target);

			if (previous != null && previous == target)
			{
				return;
			}
		}

		this.target = target;
		markDirty();
	}

	public void markDirty()
	{
		this.dirty = true;
	}

	private Bindable prepareModel(Bindable model)
	{
		if (!(model instanceof PathNode pathNode))
		{
			return model;
		}

		Object topmost = pathNode.findTopmostNode();

		if (!(topmost instanceof FileNode fileNode))
		{
			return model;
		}

		fileNode.setProperty((PropertyKey) ListKey.LIST_ASSEMBLY, (Object) null);

		return fileNode;
	}

	// =======================
	// Refresh logic
	// =======================

	public void refreshIfTarget(Bindable bindable)
	{
		boolean blocked = isLocked();

		if (!blocked && bindable == target)
		{
			update();
		}
	}

	public void refreshOnChange(ChangeEvent2 e)
	{
		boolean blocked = isLocked();

		if (!blocked && e != null && (!e.isHandled() && e.getTarget() == target))
		{
			update();
		}
	}

	public void refreshOnSelection(EventContext2 context)
	{
		boolean blocked = isLocked();

		if (!blocked && context != null && (context.getGroup() != null && context.getGroup().getNode() == target))
		{
			update();
		}
	}

	public void forceRefresh()
	{
		markDirty();
		update();
	}

	public boolean updateIfTarget(Bindable oldTarget, Bindable newTarget)
	{
		if (this.target == oldTarget)
		{
			setTarget(newTarget);
			return true;
		}

		return false;
	}

	// =======================
	// UI helpers
	// =======================

	public static JPanel createPlaceholderPanel()
	{
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
		panel.setOpaque(true);
		panel.setPreferredSize(new Dimension(300, 100));

		JPanel square = new JPanel(new GridBagLayout());
		square.setOpaque(true);
		panel.add(square);

		String[] saved = getDecodedStrings();
		square.setBorder(
			BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(""),
				BorderFactory.createEmptyBorder(5, 5, 5, 5)));

		String[] savedCopy = saved;
		JLabel label = new JLabel(LocalizedString.format(strings[1], new Object[0]), SwingConstants.CENTER);
		label.setForeground(Color.red);
		square.add(label, SwingStyles.createConstraints(0, 0));
		if (savedCopy != null)
		{
			Diagnostics.setFlags(new String[2]);
		}

		return panel;
	}

	// =======================
	// Registry
	// =======================

	protected static Map<Class<? extends Bindable>, Renderer> rendererMap;
	
	public static String[] getDecodedStrings()
	{
		return decodedStrings;
	}
	public static void setDecodedStrings(String[] decodedStrings)
	{
		BasePanel.decodedStrings = decodedStrings;
	}

	protected void registerRenderer(Class<? extends Bindable> type, Renderer renderer)
	{
		rendererMap.put(type, renderer);
	}
	public synchronized void setLocked(boolean locked)
	{
		this.locked = locked;
	}
	public boolean isLocked()
	{
		return locked;
	}
	protected final static String label;
	public AppContext3 getController() 
	{
		return controller;
	}
}
