package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.jdesktop.swingx.treetable.MutableTreeTableNode;

public class ColumnTreeCellRenderer extends DefaultTreeCellRenderer {

	/**
	 * converts a primitive base property to its designated icon on a per-base property basis
	 */
	PropertyMap converter;

	/**
	 * the base properties shown as icons
	 */
	List<String> keys;

	/**
	 * the descriptive base property shown as text
	 */
	String key;

	/**
	 * the column width
	 */
	int width;

	/**
	 * the tree table given to the constructor
	 */
	DraggableTreeTable config;

	/**
	 * border of the text label
	 */
	protected Border labelBorder = BorderFactory.createEmptyBorder(-1, 0, 0, 0);

	/**
	 * separates the icons from the descriptive label
	 */
	protected Border panelBorder = BorderFactory.createEmptyBorder(-1, 0, 0, 0);

	/**
	 * encoded string constants, decoded at class initialisation
	 */
	private static final String[] strings;

	static {
		String[] decoded = new String[5];
		int next = unpack(decoded, 0, "", 26, 77);
		unpack(decoded, next, "", 105, 3);
		strings = decoded;
	}

	/**
	 * default properties
	 */
	static final Font labelFont = (new JLabel(" ")).getFont();
	static final Color labelBackground = (new JLabel(" ")).getBackground();
	static final Color labelForeground = (new JLabel(" ")).getForeground();

	private static final Icon closedIcon = (Icon) UIManager.get(strings[0]);
	private static final Icon openIcon = (Icon) UIManager.get(strings[4]);

	/**
	 * @param width - column width
	 * @param converter - lookup converter which creates the designated icon for a base property value
	 * @param keys - list of base properties
	 * @param key - base property shown as text
	 */
	public ColumnTreeCellRenderer(DraggableTreeTable config,
	                              PropertyMap converter, List<String> keys, String key, int width) {
		this.converter = converter;
		this.keys = keys;
		this.key = key;
		this.width = width;
		this.config = config;
		setOpenIcon(openIcon);
		setClosedIcon(closedIcon);
	}

	/**
	 * builds icons by looking up the designated icon from the icon converter
	 * <p>
	 * The icons are followed by a label with the value of the descriptive base property.
	 */
	protected JComponent buildRow(NodeTransferable node) {
		Box panel = Box.createHorizontalBox();

		panel.setOpaque(false);

		for (int i = 0; i < keys.size(); i++) {
			String key = keys.get(i);
			ImageIcon icon = null;
			try {

				Object v = node.getNodeData(key);
				if (v != null) {
					icon = converter.getAs(key, PropertyMap.class).getAs(v, ImageIcon.class);
					if (icon != null) {
						final JLabel label = new JLabel(icon);
						if (i > 0) panel.add(Box.createHorizontalStrut(5));
						panel.add(label);
					}
				}
			} catch (Exception e) {
				// properties that cannot be read or converted are skipped
			}
		}

		int rowHeight = getHeight();
		if (rowHeight == 0)
			rowHeight = 25;

		try {
			Object value = node.getNodeData(key);
			if (value != null) {
				final JLabel label = new JLabel(value.toString());
				label.setPreferredSize(new Dimension(width, rowHeight));
				if (panel.getComponentCount() > 0) panel.add(Box.createHorizontalStrut(5));
				panel.add(label);
			}
		} catch (Exception e) {
			String[] arguments = {key, node.getClass().getName()};
			String format = MessageFormat.format(strings[3], (Object[]) arguments);
			Context.logger.error(format);
		}

		return panel;
	}

	/**
	 * @return the row component
	 */
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
	                                              boolean leaf, int row, boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, leaf, expanded, leaf, row, hasFocus);

		MutableTreeTableNode node = (MutableTreeTableNode) value;
		NodeTransferable data = (NodeTransferable) node.getUserObject();
		JComponent component = buildRow(data);
		decorate(data, component);
		return component;
	}

	/**
	 * decorate the row cell by cell
	 *
	 * @param node      - passed model value
	 * @param component - row component
	 */
	private void decorate(NodeTransferable node, JComponent component) {
		loadCell(node, component);
	}

	protected void setLabelIcon(NodeTransferable node, JLabel label, String key) {
		Object v = null;
		boolean available = true;
		ImageIcon icon = null;
		try {
			v = node.getNodeData(key);
			PropertyMap converter =
					(PropertyMap) (this.converter.get(key));

			if (converter != null) {
				icon = converter.getAs(v, ImageIcon.class);
			}
		} catch (Exception e) {
			available = false;
		}
		if (v != null && available && icon != null) {
			label.setIcon(icon);
			label.setVisible(true);
		} else
			label.setVisible(false);
	}

	/**
	 * Add the cell content: a progress bar if the style asks for one, followed by the text label
	 * unless the mode ends the method after the progress bar.
	 *
	 * @param style     - font, color property of the string
	 * @param component - row component
	 */
	protected void addCell(TextStyle style, JComponent component) {
		int compact = DraggableTreeTable.isCompact();
		if (style.selected) {
			JProgressBar progress = new JProgressBar(0, 100);
			progress.setValue(style.level);
			progress.setString(style.label);
			progress.setStringPainted(true);
			progress.setForeground(Color.GREEN);
			component.add(progress, strings[2]);

			if (compact != 0)
				return;
		}

		final JLabel label = new JLabel(" ");
		label.setPreferredSize(new Dimension(width, 0));
		label.setBorder(labelBorder);
		label.setFont(style.font);
		label.setBackground(labelBackground);
		label.setForeground(style.color);
		label.setText(style.label);
		component.add(label, strings[1]);
	}

	private void loadCell(NodeTransferable node, JComponent component) {

		TextStyle style = new TextStyle();
		try {
			if (FeatureFlags2.TOUCH_SCREEN.isEnabled()) {
				Object recipient = node.getNode();
				if (recipient instanceof ChangeNotice) {
					style.font = style.font.deriveFont(UserSettings.emphasisStyle);
				}
			}

			final Object value = node != null ?
					node.getNodeData(key) : null;
			if (value != null) {
				style.label = (value.toString());
			}
			populate(style, node);
		} catch (Exception e) {
			Context.logger.error(e);
		}
		addCell(style, component);
	}

	/**
	 * translate the context content into the text properties for the JLabel.
	 * Subclasses may override it.
	 */
	protected void populate(TextStyle textStyle, NodeTransferable data) {
		// specialized class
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
					mask = 11;
					break;
				case 1:
					mask = 71;
					break;
				case 2:
					mask = 112;
					break;
				case 3:
					mask = 120;
					break;
				case 4:
					mask = 111;
					break;
				case 5:
					mask = 83;
					break;
				default:
					mask = 119;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
}
