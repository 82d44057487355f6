package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.jdesktop.swingx.treetable.MutableTreeTableNode;

/**
 * Swing TreeCellRenderer which shows configurable icon(s) beside the name of the node.
 * <p>
 * Each node is held in a {@link NodeTransferable} which provides the values of its base properties.
 * <p>Such a base property value is rendered as icon through a converter ({@link PropertyMap}).
 */
public class ImageTreeCellRenderer extends DefaultTreeCellRenderer {

	private static final long serialVersionUID = 1L;

	/**
	 * encoded string constants, decoded at class initialisation
	 */
	private static final String[] strings;

	static {
		String[] decoded = new String[4];
		int next = unpack(decoded, 0, "", 4, 53);
		unpack(decoded, next, "", 26, 9);
		strings = decoded;
	}

	private static final Icon closedIcon = (Icon) UIManager.get(strings[2]);
	private static final Icon openIcon = (Icon) UIManager.get(strings[1]);

	/**
	 * a negative top inset above each icon label (in order to create a smaller gap between icon labels)
	 */
	private Border border = BorderFactory.createEmptyBorder(-2, 0, 0, 0);
	/**
	 * holds the (visible or invisible) labels as a child of this panel container
	 */
	JPanel container;

	/**
	 * a collection of (different) icons which will be looked up first by a base property
	 * and then by the value of that property
	 */
	PropertyMap converter;
	/**
	 * identifies the list of base properties whose values are shown as icons
	 */
	List<String> keys;

	/**
	 * the base property whose value is shown as text
	 */
	String key;

	/**
	 * defines the label to be displayed
	 */
	JLabel spacer;

	/**
	 * the set of labels as the children of the {@link ImageTreeCellRenderer#container}
	 */
	List<JLabel> labels = new ArrayList<>();
	/**
	 * the row height, used to scale the icons
	 */
	int rowHeight = 16;

	/**
	 * preferred width of the text label
	 */
	int width;

	private static String theme = null;

	public ImageTreeCellRenderer(PropertyMap converter, List<String> keys, String key, int width, int rowHeight) {
		super();

		this.converter = converter;
		this.keys = keys;
		this.key = key;
		this.width = width;
		this.rowHeight = rowHeight;

		container = new JPanel(new BorderLayout());
		container.setOpaque(true);

		/*
		 * there are two children in the container: the icons and the base property label
		 */
		JPanel panel = new JPanel();
		panel.setOpaque(false);

		for (String s : this.keys) {
			JLabel label = new JLabel(new ImageIcon());
			labels.add(label);
			panel.add(label);
		}

		container.add(panel, strings[3]);

		spacer = new JLabel(" ");
		spacer.setPreferredSize(new Dimension(width, 0));
		container.add(spacer, strings[0]);

		if (Extension.assertive() == 0) {
			setTheme("");
		}
	}

	/**
	 * @return the container panel
	 */
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
	                                              boolean leaf, int row, boolean hasFocus) {

		super.getTreeCellRendererComponent(tree, value, leaf, expanded, leaf, row, hasFocus);

		MutableTreeTableNode node = (MutableTreeTableNode) value;

		NodeTransferable data = (NodeTransferable) node.getUserObject();

		for (JLabel label : labels) {
			label.setVisible(false);
		}
		int index = 0;
		rowHeight = tree.getRowHeight();

		for (String key : keys) {
			JLabel label = labels.get(index++);
			Object v = null;

			boolean available = true;

			try {
				v = data.getNodeData(key);
			} catch (Exception ex) {
				available = false;
			}

			if (v != null && available) {
				/*
				   get the PropertyMap which contains the converter
				 */
				PropertyMap converter = (PropertyMap) (this.converter.get(key));

				/*
				   get the icon by looking up the converter with the base property value
				 */
				ImageIcon icon = (ImageIcon) converter.get(v);

				if (icon != null) {
					Image image = icon.getImage();
					icon = new ImageIcon(image.getScaledInstance(rowHeight - 5, rowHeight - 5, Image.SCALE_SMOOTH));
					label.setBorder(border);
					label.setIcon(icon);
					label.setVisible(true);
				}
			}
		}
		setOpenIcon(openIcon);
		setClosedIcon(closedIcon);
		container.setOpaque(false);

		Object value2 = null;

		try {
			value2 = data.getNodeData(this.key);
		} catch (Exception xEx) {
			Context.logger.debug(Context.describe(xEx));
		}
		if (value2 != null) {
			spacer.setText(value2.toString());
		}

		return container;
	}

	public void setRowHeight(int rowHeight) {
		this.rowHeight = rowHeight;
	}

	public static void setTheme(String theme) {
		ImageTreeCellRenderer.theme = theme;
	}

	public static String getTheme() {
		return theme;
	}

	/**
	 * splits an encoded blob into length-prefixed parts and decodes each into {@code target}
	 *
	 * @return the next free index of {@code target}
	 */
	private static int unpack(String[] target, int next, String blob, int firstLength, int key) {
		int position = 0;
		int length = firstLength;
		while (true) {
			target[next++] = decode(blob.substring(position, position + length), key);
			position += length;
			if (position >= blob.length()) {
				return next;
			}
			length = blob.charAt(position);
			position++;
		}
	}

	private static String decode(String part, int key) {
		char[] chars = part.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 38;
					break;
				case 1:
					mask = 14;
					break;
				case 2:
					mask = 72;
					break;
				case 3:
					mask = 98;
					break;
				case 4:
					mask = 8;
					break;
				case 5:
					mask = 64;
					break;
				default:
					mask = 87;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
}
