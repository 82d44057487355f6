package unnamed;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * JPanel with icons as children and additional text label.
 *  <p>The border of component separates the icons from the text.
 *  <ul>
 *  <li>The icon are defined by a string conversion
 *  <li>the text is defined by a property string
 *  </ul>
 *  </p>
 */
public class PanelTreeCellRenderer extends ColumnTreeCellRenderer {
	/** Layout constraint of the icon panel */
	private final static String panelConstraint = decode("", 40);

	public PanelTreeCellRenderer(DraggableTreeTable tree,
			  PropertyMap converter, List<String> keys, String key, int width) {
		super(tree, converter, keys, key, width);
	}

	@Override
	protected JComponent buildRow(NodeTransferable node) {
		JPanel component = new JPanel(new BorderLayout());
		component.setOpaque(true);

		JPanel panel = new JPanel();
		panel.setOpaque(false);
		List<JLabel> labels = new ArrayList<>();

		for (@SuppressWarnings("unused")
		String property : keys) {
			JLabel label = new JLabel(new ImageIcon());
			label.setVisible(false);
			labels.add(label);
			panel.add(label);
		}
		component.add(panel, panelConstraint);

		panel.setBorder(panelBorder);
		setBorder(labelBorder);

		for (int i = 0; i < keys.size(); ++i) {
			final String key = keys.get(i);
			setLabelIcon(node, labels.get(i), key);
		}
		component.setOpaque(false);
		return component;
	}

	/**
	 * Fills in the progress of the analysis behind the node, if there is one. When empty, do nothing.
	 *
	 * @param textStyle
	 *            - output object defining font and style for cell,
	 * @param node
	 *            - a transferable object holding data
	 */
	@Override
	protected void populate(TextStyle textStyle, NodeTransferable node) {
		if (node == null)
			return;

		Object nodeDatum = node.getNode();

		if (!(nodeDatum instanceof TrackTree))
			return;

		Object model = ((TrackTree) nodeDatum).getModel();

		if (!(model instanceof AnalysisModel))
			return;

		AnalysisModel analysisModel = (AnalysisModel) model;
		Analysis2 analysis =
				analysisModel != null ? analysisModel.getElement() : null;
		if (analysis != null) {
			textStyle.level = analysis.getValue();
			textStyle.selected = !analysis.isComplete();
		}
	}

	private static String decode(String part, int key) {
		char[] chars = part.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 47;
					break;
				case 1:
					mask = 2;
					break;
				case 2:
					mask = 35;
					break;
				case 3:
					mask = 33;
					break;
				case 4:
					mask = 102;
					break;
				case 5:
					mask = 65;
					break;
				default:
					mask = 103;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
}
