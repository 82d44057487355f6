package unnamed;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * One row of an item list: the item's text (empty when it has none).
 */
public class ItemRow extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JLabel label;

	public ItemRow(String text) {
		super(new BorderLayout());
		// A null text becomes empty, so getText never returns null.
		label = new JLabel(text != null ? text : "");
		add(label, BorderLayout.CENTER);
	}

	public String getText() {
		return label.getText();
	}
}
