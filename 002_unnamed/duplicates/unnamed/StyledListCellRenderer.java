/*
 * Draws list cells by taking the label from one shared DefaultListCellRenderer and then restyling
 * it. An Object[] value gives the font, color, icon and text in slots 0 to 3. Any other value gets
 * the list's font and color and empty text.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class StyledListCellRenderer implements ListCellRenderer {
	protected DefaultListCellRenderer renderer;
	final ListOwner owner;

	StyledListCellRenderer(ListOwner t) {
		owner = t;
		renderer = new DefaultListCellRenderer();
	}

	@Override
  public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		Font font = null;
		Color fgColor = null;
		Icon icon = null;
		String itemData = null;

		JLabel label = (JLabel)this.renderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// The array must have at least four elements of these types, or indexing or the casts
		// throw.
		if ((value instanceof Object[])) {
			Object[] entry = (Object[])value;
			font = (Font)entry[0];
			fgColor = (Color)entry[1];
			icon = (Icon)entry[2];
			itemData = (String)entry[3];
		} else {
			font = list.getFont();
			fgColor = list.getForeground();
			itemData = "";
		}
		// Selected cells keep the delegate's selection foreground.
		if (!isSelected) {
			label.setForeground(fgColor);
		}
		if (icon != null) {
			label.setIcon(icon);
		}
		label.setText(itemData);
		label.setFont(font);
		return label;
	}
}
