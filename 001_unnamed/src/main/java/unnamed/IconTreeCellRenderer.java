/*
 * Renders a tree node as a panel with a row of icon labels, one per configured attribute, beside a
 * fixed-width text label showing the node's primary attribute. The constructor builds the labels
 * once in attribute order. Each render call hides them all, then shows a label only where the node
 * gives a non-null value for that attribute and its level supplies an icon. The same panel is
 * reused and returned for every row.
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

public class IconTreeCellRenderer extends DefaultTreeCellRenderer {

	private static final long serialVersionUID = 1L;

	private static final Icon closedIcon;
	private static final Icon openIcon;

	private Border labelBorder = BorderFactory.createEmptyBorder(-2, 0, 0, 0);

	// BorderLayout constraints (0, 3) and UIManager icon keys (1, 2)
	private static final String[] constraints = { "", "", "", "" };

	static {
		closedIcon = (Icon) UIManager.get(constraints[1]);
		openIcon = (Icon) UIManager.get(constraints[2]);
	}

	JPanel panel;
	List<String> attributeNames;
	String primaryAttribute;
	int labelWidth;
	int rowHeight = 16;
	JLabel valueLabel;
	List<JLabel> labels = new ArrayList<JLabel>();

	public IconTreeCellRenderer(List<String> nodeAttrs, String attribute,
			int labelSize, int rowHeight) {

		attributeNames = nodeAttrs;
		primaryAttribute = attribute;
		labelWidth = labelSize;
		this.rowHeight = rowHeight;

		panel = new JPanel(new BorderLayout());
		panel.setOpaque(true);

		JPanel iconPanel = new JPanel();
		iconPanel.setOpaque(false);

		// Labels are added in attributeNames order so the render loop can pair each attribute with
		// labels.get(col).
		for (String attributeName : attributeNames) {
			JLabel icon = new JLabel(new ImageIcon());
			labels.add(icon);
			iconPanel.add(icon);
		}

		panel.add(iconPanel, constraints[3]);

		valueLabel = new JLabel(" ");
		valueLabel.setPreferredSize(new Dimension(labelSize, 0));
		panel.add(valueLabel, constraints[0]);
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean selected, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, leaf, expanded, leaf,
				row, hasFocus);

		MutableTreeTableNode atn = (MutableTreeTableNode) value;
		TransferableNode n = (TransferableNode) atn.getUserObject();

		// Visibility left from the previous row is cleared, since every row shares the same
		// labels.
		for (JLabel j : labels)
			j.setVisible(false);

		rowHeight = tree.getRowHeight();
		JLabel label;
		Object o;
		Icon icon1;
		// Icons are scaled a little below the row height, for example 11 pixels for a 16-pixel
		// row.
		int rowRange = rowHeight - 5;

		int col = 0;
		for (String attributeName : attributeNames) {
			label = labels.get(col);
			o = null;
			boolean found = false;
			// A lookup that throws leaves found false, so that label stays hidden.
			try {
				o = n.getProperty(attributeName);
				found = true;
			}
			catch (Exception e) {
				// attribute not available for this node: no icon
			}
			if (o != null && found) {
				// The icon depends only on the node's level and the row height, so every shown
				// label in a row carries the same icon; the attribute decides only whether it
				// appears.
				ProjectNode proto = (ProjectNode) n.getLevel();
				icon1 = proto.getScaledIcon(rowRange);
				label.setVisible(icon1 != null);
				if (icon1 != null) {
					label.setBorder(labelBorder);
					label.setIcon(icon1);
				}
			}

			col++;
		}

		setOpenIcon(openIcon);
		setClosedIcon(closedIcon);

		panel.setOpaque(false);

		Object prop = null;
		try {
			prop = n.getProperty(primaryAttribute);
		}
		catch (Exception e) {
			LogUtils.logger.debug(LogUtils.getStackTrace(e));
		}
		if (prop != null) {
			valueLabel.setText(prop.toString());
		}

		return panel;
	}

	/**
	 * The stored value is overwritten with the tree's row height on every render call.
	 */
	public void setRowHeight(int rowHeight) {

		this.rowHeight = rowHeight;
	}
}
