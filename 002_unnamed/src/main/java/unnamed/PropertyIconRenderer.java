/*
 * Renders each tree row as one shared panel that holds an icon label for each configured property
 * name and a text label showing one chosen property's value. The constructor builds the panel and
 * labels once. Each call to getTreeCellRendererComponent hides every icon label, then shows again
 * those whose property returns non-null data and whose node supplies an icon sized from the tree's
 * row height. Static initialisation unmasks a small string table, used as UIManager keys and
 * layout constraints. Because the same panel serves every row, anything not overwritten carries
 * over from the previous row.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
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

public class PropertyIconRenderer extends DefaultTreeCellRenderer {
	private static final long serialVersionUID = 1L;
	private static final Icon closedIcon;
	private static final Icon openIcon;
	private static final String[] strings;
	
	private Border cellBorder = BorderFactory.createEmptyBorder(-2, 0, 0, 0);
	List<String> propertyNames;
	String propertyName;
	int labelWidth;
	int rowHeight = 16;
	
	JPanel panel;
	JLabel textLabel;
	List<JLabel> labels = new ArrayList<>();
	
	static {
		String[] table = new String[4];
		int count = decodeChunks("", '\u001a', 126, table, 0);
		decodeChunks("", '\u001a', 97, table, count);
		strings = table;
		closedIcon = (Icon) UIManager.get(strings[2]);
		openIcon = (Icon) UIManager.get(strings[0]);
	}
	
	// Splits a masked blob into chunks; every chunk after the first is preceded by its length
	private static int decodeChunks(String blob, char firstLength, int key, String[] out, int index) {
		int pos = -1;
		char length = firstLength;
		while (true) {
			pos++;
			out[index++] = unmask(blob.substring(pos, pos + length), key);
			pos += length;
			if (pos >= blob.length())
				return index;
			length = blob.charAt(pos);
		}
	}
	
	private static String unmask(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int pos = 0;
		do {
			// Each char is XORed with the key combined with a position mask that repeats every 7
			// chars.
			chars[pos] = (char) (chars[pos] ^ (key ^ maskAt(pos)));
			pos++;
		} while (pos < chars.length);
		return new String(chars).intern();
	}
	
	private static int maskAt(int pos) {
		switch (pos % 7) {
		case 0:
			return 28;
		case 1:
			return 127;
		case 2:
			return 40;
		case 3:
			return 46;
		case 4:
			return 25;
		case 5:
			return 117;
		default:
			return 40;
		}
	}
	
	public PropertyIconRenderer(List<String> propertyNames, String propertyName, int labelWidth, int rowHeight) {
		this.propertyNames = propertyNames;
		this.propertyName = propertyName;
		this.labelWidth = labelWidth;
		this.rowHeight = rowHeight; 
		
		panel = new JPanel(new BorderLayout());
		panel.setOpaque(true);
		
		JPanel labelPanel = new JPanel();
		labelPanel.setOpaque(false);
		// One label per name, in list order; rendering pairs them with propertyNames by index.
		for (String s : this.propertyNames) {
			JLabel label = new JLabel(new ImageIcon());
			labels.add(label);
			labelPanel.add(label);
		}
			

		panel.add(labelPanel, strings[3]);

		textLabel = new JLabel(" ");
		textLabel.setPreferredSize(new Dimension(labelWidth, 0));
		panel.add(textLabel, strings[1]);
		
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean selected, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, leaf, expanded, leaf, row, hasFocus);
		MutableTreeTableNode node = (MutableTreeTableNode)value;
		NodeTransferable item = (NodeTransferable)node.getUserObject();
		
		for (JLabel l : labels)
			l.setVisible(false);
			
		// Overwrites the constructor value and any setRowHeight call on every render.
		rowHeight = tree.getRowHeight();
				
		int i = 0;
		// This loop variable shadows the field, so the text lookup below still uses the field.
		for (String propertyName : propertyNames) {
			JLabel label = labels.get(i);
			Object data = null;
			boolean valid = false;
			try {
				data = item.getNodeData(propertyName);
				valid = true;
			} catch (Exception e) { }
		
			if (data != null && valid) {
				// The icon depends only on the node, not the property; its size is row height
				// minus 5, so 16 gives 11.
				Icon icon = ((FileItem)item.getNode()).getIcon(rowHeight - 5);
				label.setVisible(icon != null);
				if (icon != null) {
					label.setBorder(cellBorder);
					label.setIcon(icon);
				}
			}
				
			i++;
		}
		
		setOpenIcon(openIcon);
		setClosedIcon(closedIcon);
		panel.setOpaque(false);
		
		Object o = null;
		try {
			o = item.getNodeData(propertyName);
		} catch (Exception e) {Log.logger.debug(Log.format(e));}
		// Text changes only on non-null data; otherwise the previous row's text stays.
		if (o != null) {
			textLabel.setText(o.toString());
		}
			
		return panel;
	}

	public void setRowHeight(int rowHeight) {
		this.rowHeight = rowHeight;
	}
	
}
