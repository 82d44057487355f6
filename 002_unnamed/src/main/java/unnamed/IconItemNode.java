package unnamed;

import java.util.List;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * A tree row renderer that puts a fixed icon, framed by a BevelLabel, in front of the columns that
 * ColumnTreeCellRenderer shows.
 */
public class IconItemNode extends ColumnTreeCellRenderer {

	private final ImageIcon icon;

	public IconItemNode(DraggableTreeTable config, PropertyMap converter, List<String> keys, String key,
			ImageIcon icon, int width) {
		super(config, converter, keys, key, width);
		this.icon = icon;
	}

	public ImageIcon getIcon() {
		return icon;
	}

	@Override
	protected JComponent buildRow(NodeTransferable node) {
		JComponent row = super.buildRow(node);
		if (icon != null) {
			// Both are inserted at index 0, so the order becomes label, gap of 5, then the
			// columns.
			row.add(Box.createHorizontalStrut(5), 0);
			row.add(new BevelLabel(this, icon), 0);
		}
		return row;
	}
}
